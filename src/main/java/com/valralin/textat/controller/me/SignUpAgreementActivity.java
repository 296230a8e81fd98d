/*
 * Shows the sign-up consent screen: three required agreements (age gate, terms of service, privacy
 * policy), an optional privacy consent and a marketing opt-in, with their texts in web views or
 * behind a link. Every change to a required box sets Next's enabled state to whether all three are
 * checked. Next starts SignUpActivity with the optional consent and opt-in choices as boolean
 * extras. Toggling the marketing box shows a notice stamped with the current Korean date, and this
 * screen closes once SignUpActivity returns.
 */
package com.valralin.textat.controller.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.customview.CustomTextView;
import com.valralin.textat.customview.CustomWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SignUpAgreementActivity extends BaseFragmentActivity {
    /**
     * Master box: checking or unchecking it sets all five boxes to the same state.
     */
    private CheckBox allCheckBox;

    private CustomTextView ageGateTitle;
    private CheckBox ageGateCheckBox;
    private CustomWebView ageGateWebView;

    private CustomTextView termsOfServiceTitle;
    private CheckBox termsOfServiceCheckBox;
    private CustomTextView termsOfServiceViewAll;

    private CustomTextView privacyPolicyTitle;
    private CheckBox privacyPolicyCheckBox;
    private CustomWebView privacyPolicyWebView;

    private CheckBox privacyPolicyOptionalCheckBox;
    private CustomWebView privacyPolicyOptionalWebView;

    private CheckBox marketingCheckbox;
    private CustomWebView marketingWebView;

    private CustomButton nextButton;

    @Override
    protected void initActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up_agreement);

        setLeftBtn(R.string.previous);
        setTitle(getString(R.string.signup));

        allCheckBox = (CheckBox)findViewById(R.id.activity_sign_up_agreement_all_checkbox);

        ageGateTitle = (CustomTextView)findViewById(R.id.activity_sign_up_agreement_age_gate_title);
        ageGateCheckBox = (CheckBox)findViewById(R.id.activity_sign_up_agreement_age_gate_checkbox);
        ageGateWebView = (CustomWebView)findViewById(R.id.activity_sign_up_agreement_age_gate_webview);

        termsOfServiceTitle = (CustomTextView)findViewById(R.id.activity_sign_up_agreement_terms_of_service_title);
        termsOfServiceCheckBox = (CheckBox)findViewById(R.id.activity_sign_up_agreement_terms_of_service_checkbox);
        termsOfServiceViewAll = (CustomTextView)findViewById(R.id.activity_sign_up_agreement_terms_of_service_read_all_button);

        privacyPolicyTitle = (CustomTextView)findViewById(R.id.activity_sign_up_agreement_privacy_policy_title);
        privacyPolicyCheckBox = (CheckBox)findViewById(R.id.activity_sign_up_agreement_privacy_policy_checkbox);
        privacyPolicyWebView = (CustomWebView)findViewById(R.id.activity_sign_up_agreement_privacy_policy_webview);

        privacyPolicyOptionalCheckBox = (CheckBox)findViewById(R.id.activity_sign_up_agreement_privacy_policy_optional_checkbox);
        privacyPolicyOptionalWebView = (CustomWebView)findViewById(R.id.activity_sign_up_agreement_privacy_policy_optional_webview);

        marketingCheckbox = (CheckBox)findViewById(R.id.activity_sign_up_agreement_marketing_checkbox);
        marketingWebView = (CustomWebView)findViewById(R.id.activity_sign_up_agreement_marketing_webview);

        nextButton = (CustomButton)findViewById(R.id.activity_sign_up_agreement_next_button);

        ageGateTitle.setText(Html.fromHtml(getString(R.string.signup_agreement_age_gate_title)));
        termsOfServiceTitle.setText(Html.fromHtml(getString(R.string.signup_agreement_terms_of_service_title)));
        privacyPolicyTitle.setText(Html.fromHtml(getString(R.string.signup_agreement_privacy_policy_title)));

        // setChecked notifies a box's own listener only when its state actually changes. So
        // marketingCheckbox may raise its notice here, and each changed required box calls
        // checkGoNextStep. The final explicit call covers the case where none of them changed.
        allCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            ageGateCheckBox.setChecked(isChecked);
            termsOfServiceCheckBox.setChecked(isChecked);
            privacyPolicyCheckBox.setChecked(isChecked);
            privacyPolicyOptionalCheckBox.setChecked(isChecked);
            marketingCheckbox.setChecked(isChecked);
            checkGoNextStep();
        });
        // The optional privacy box has no listener. It never affects Next and is read only when
        // Next is tapped.
        ageGateCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> checkGoNextStep());
        termsOfServiceCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> checkGoNextStep());
        privacyPolicyCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> checkGoNextStep());
        // The marketing box does not gate Next; its listener only shows the agree or disagree
        // notice.
        marketingCheckbox.setOnCheckedChangeListener((compoundButton, b) -> showMarketingAgreeDialog(b));

        privacyPolicyWebView.loadUrl(TextAtConst.SIGN_UP_AGREEMENT_PRIVACY_POLICY);
        privacyPolicyOptionalWebView.loadUrl(TextAtConst.SIGN_UP_AGREEMENT_OPTIONAL_PRIVACY_POLICY);
        ageGateWebView.loadUrl(TextAtConst.SIGN_UP_AGREEMENT_AGE_GATE);
        marketingWebView.loadUrl(TextAtConst.SIGN_UP_AGREEMENT_MARKETING);

        // The full terms open through ActionService rather than in an inline web view like the
        // other agreements.
        termsOfServiceViewAll.setOnClickListener(v -> ActionService.getInstance().goTermsOfService(SignUpAgreementActivity.this));

        nextButton.setOnClickListener(v -> {
            Intent intent = new Intent(SignUpAgreementActivity.this, SignUpActivity.class);
            // Both choices are passed as booleans, and SignUpActivity later stores the privacy
            // choice as "Y" or "N".
            intent.putExtra("optionalPrivacyPolicy", privacyPolicyOptionalCheckBox.isChecked());
            intent.putExtra("optIn", marketingCheckbox.isChecked());
            // onActivityResult ignores both this request code and the result code.
            startActivityForResult(intent, 1);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes on any result, so the agreement screen goes away whether SignUpActivity completes
        // or is abandoned.
        finish();
    }

    private void checkGoNextStep() {
        // Only the three required agreements count, so the optional privacy and marketing boxes
        // can stay unchecked.
        boolean isAgree = ageGateCheckBox.isChecked()
                && termsOfServiceCheckBox.isChecked()
                && privacyPolicyCheckBox.isChecked();
        nextButton.setEnabled(isAgree);
    }

    private void showMarketingAgreeDialog(boolean isAgree) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpAgreementActivity.this);
        // The date is taken and formatted in the Asia/Seoul zone, so the stamp shows the Korean
        // calendar day whatever the device zone. For example, at 20:00 UTC it is already 05:00 the
        // next day there.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        Date currentTime = calendar.getTime();
        // Gives a four-digit year, then a two-digit month and day, each followed by a dot and a
        // space except the last.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy. MM. dd", Locale.KOREA);
        simpleDateFormat.setTimeZone(calendar.getTimeZone());

        if (isAgree) {
            alertDialogBuilder.setTitle(R.string.preference_marketing_agree_title);
            alertDialogBuilder.setMessage(getString(R.string.preference_marketing_agree_description) + " " + simpleDateFormat.format(currentTime));
        } else {
            alertDialogBuilder.setTitle(R.string.preference_marketing_disagree_title);
            alertDialogBuilder.setMessage(getString(R.string.preference_marketing_disagree_description) + " " + simpleDateFormat.format(currentTime));
        }

        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok),
                (dialog, which) -> dialog.dismiss());
        // Non-cancellable, so the notice must be acknowledged with OK.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }
}
