/*
 * Holds the user on an updated-policy screen: the policy page loads in a WebView whose progress
 * view is hidden when loading finishes, links open the full terms and privacy policy, and a
 * withdrawal option opens AgeGateWithDrawActivity. Ticking the checkbox enables the agree button,
 * which opens PolicyUpdateBirthDateAddActivity for a result; a RESULT_OK reply closes this screen
 * too.
 */
package com.valralin.textat.controller.policyupdate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.valralin.textat.R;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.controller.agegate.AgeGateWithDrawActivity;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.customview.CustomButton;

public class PolicyUpdateAgreementActivity extends BaseFragmentActivity {

    private CustomButton agreeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_update_agreement);

        agreeButton = (CustomButton) findViewById(R.id.activity_policy_update_agreement_agree_button);

        initUpdatedPolicySeeAllAction();
        initWithDrawAction();
        initAgreeFlow();
        loadUpdatedPolicyPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the birth date screen is started for a result, so its RESULT_OK after a successful
        // re-agree closes this screen as well.
        if(resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    public void onBackPressed() {}

    private void loadUpdatedPolicyPage() {
        WebView policyWebView = (WebView) findViewById(R.id.activity_policy_update_agreement_webview);
        policyWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress view is hidden only at 100 percent, so a page that never finishes
                // loading keeps it visible.
                if (newProgress == 100) {
                    findViewById(R.id.activity_policy_update_agreement_progress).setVisibility(View.GONE);
                }
            }
        });
        policyWebView.loadUrl(TextAtConst.UPDATE_POLICY_AGREEMENT);
        policyWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initUpdatedPolicySeeAllAction() {
        findViewById(R.id.activity_policy_update_agreement_see_all_changed_tos).setOnClickListener(view -> {
            ActionService.getInstance().goTermsOfService(PolicyUpdateAgreementActivity.this);
        });
        findViewById(R.id.activity_policy_update_agreement_see_privacy_policy).setOnClickListener(view -> {
            ActionService.getInstance().goPrivacyPolicy(PolicyUpdateAgreementActivity.this);
        });
    }

    private void initWithDrawAction() {
        findViewById(R.id.activity_policy_update_agreement_not_agree_and_withdraw).setOnClickListener(view -> {
            startActivity(new Intent(this, AgeGateWithDrawActivity.class));
        });

    }

    private void initAgreeFlow() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.activity_policy_update_agreement_agree_checkbox);

        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            // The button follows the checkbox, so unticking after ticking disables agreement
            // again.
            agreeButton.setEnabled(checked);
        });

        agreeButton.setOnClickListener(v -> {
            // Request code 1 is not read back; onActivityResult acts on the result code alone.
            startActivityForResult(new Intent(this, PolicyUpdateBirthDateAddActivity.class), 1);
        });
    }

    @Override
    protected void initActivity() {

    }
}
