/*
 * Runs the sign-up form. Next starts CheckFormTask, which copies email, password, confirmation,
 * nickname and invite id into the shared intent and validates them off the UI thread, both locally
 * and through UtilService. Once the user confirms the email, RequestEmailVerificationTask asks the
 * server to mail a verification link and keeps the key it returns. A later deep-link intent whose
 * path matches that key starts VerificationTask, and a "true" reply launches SignUpDetailActivity
 * with that intent plus the key. The intent field, the key and the checkFormTask guard carry state
 * between these steps, so the steps depend on that order.
 */
package com.valralin.textat.controller.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.UtilService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.User;

import java.util.Locale;
import java.util.UUID;

public class SignUpActivity extends BaseSubFragmentActivity implements View.OnClickListener {
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText verifyPasswordEditText;
    private EditText nicknameEditText;
    private EditText inviteIdEditText;
    private ViewGroup viewGroup;
    private CustomButton nextButton;

    /**
     * Key returned by the last successful verification-email request, and the value incoming deep
     * links are compared with. It stays null until a request succeeds, so any link that arrives
     * before then fails the comparison.
     */
    private String emailVerificationSha256;
    /**
     * Non-null only while a form check is pending. onClick uses it to ignore repeated taps, and it
     * is reset to null when the check finishes or when verification succeeds.
     */
    private AsyncTask<Intent, Void, AsyncTaskResult<String>> checkFormTask;
    private UtilService utilService;
    /**
     * Intent for SignUpDetailActivity that carries the form values between steps. It is reused
     * across attempts and is replaced by the data returned when the detail screen comes back with
     * result code 0.
     */
    private Intent intent;
    /**
     * Consent choices passed in by the agreement screen. saveState forwards them to the detail
     * screen, changing only the format of optionalPrivacyPolicy.
     */
    private boolean optionalPrivacyPolicy;
    private boolean optIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both default to false when the extras are absent.
        optionalPrivacyPolicy = getIntent().getBooleanExtra("optionalPrivacyPolicy", false);
        optIn = getIntent().getBooleanExtra("optIn", false);

        setContentView(R.layout.activity_sign_up);

        setTitle(R.string.signup);
        setLeftBtn(R.string.previous);
        // The left button and the back key both go through the same exit-confirmation dialog
        // instead of closing directly.
        leftBtn.setOnClickListener(v -> finishDialog());
        setLayout();
        utilService = textAt.getUtilService();
    }

    private void setLayout() {
        viewGroup = (ViewGroup) findViewById(R.id.sign_up_layout);
        // Horizontal padding of 3.75% of the device width on each side. For example, a
        // 1080-pixel-wide screen gives (int) 40.5 = 40 pixels.
        viewGroup.setPadding((int) (deviceWidth * 0.0375), 0, (int) (deviceWidth * 0.0375), 0);
        nextButton = (CustomButton) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        LinearLayout tableLayout = (LinearLayout) findViewById(R.id.signup_table);
        emailEditText = (EditText) tableLayout.findViewById(R.id.email_edit_text);
        LinearLayout emailLayout = (LinearLayout) findViewById(R.id.signup_email_layout);
        // Each row's surrounding layout gets a touch listener, so tapping anywhere in the row
        // focuses its field and opens the keyboard.
        showSoftInputMethod(emailLayout, emailEditText);

        passwordEditText = (EditText) tableLayout.findViewById(R.id.password_edit_text);
        LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.signup_password_layout);
        showSoftInputMethod(passwordLayout, passwordEditText);

        verifyPasswordEditText = (EditText) tableLayout.findViewById(R.id.verify_password_edit_text);
        LinearLayout verifyPasswordLayout = (LinearLayout) findViewById(R.id.signup_verify_password_layout);
        showSoftInputMethod(verifyPasswordLayout, verifyPasswordEditText);

        nicknameEditText = (EditText) tableLayout.findViewById(R.id.nickname_edit_text);
        LinearLayout nicknameLayout = (LinearLayout) findViewById(R.id.signup_nickname_layout);
        showSoftInputMethod(nicknameLayout, nicknameEditText);

        inviteIdEditText = (EditText) tableLayout.findViewById(R.id.invite_id_text);
        LinearLayout inviteLayout = (LinearLayout) findViewById(R.id.signup_invite_layout);
        showSoftInputMethod(inviteLayout, inviteIdEditText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Interrupts an in-flight form check. CheckFormTask.onPostExecute tests isCancelled
            // and returns early, so it leaves the UI untouched.
            if (checkFormTask != null) {
                checkFormTask.cancel(true);
            }
        } catch (Exception e) {
            // 상관없는 exception (cancel fail, ...)
        }
    }

    @Override
    protected void initActivity() {
    }

    private void showSoftInputMethod(LinearLayout layout, final EditText editText) {
        // Returning true consumes the touch. SHOW_FORCED forces the keyboard open for the view
        // that requestFocus has just focused.
        layout.setOnTouchListener((v, event) -> {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            return true;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED. The intent returned by the detail screen replaces the
        // stored one and is reused on the next launch; if it is null, the next click builds a
        // fresh intent.
        if (resultCode == 0) {
            intent = data;
        } else if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getData() != null) {
            // The key is the link's path with every slash removed. For example, a path of
            // "/abc123" yields "abc123", which must equal the stored key exactly.
            String receiveKey = intent.getData().getPath().replace("/", "");
            // A mismatch, including any link that arrives before a key is stored, shows a
            // non-cancellable failure alert and leaves the flow where it was.
            if (receiveKey.equals(emailVerificationSha256)) {
                new VerificationTask().execute();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(false);
                dialog.setMessage("인증을 실패했습니다. 다시 인증해주세요.");
                dialog.setPositiveButton("확인", (dialog1, which) -> {
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.next_button) {
            // The intent is created once and kept, so extras from earlier attempts stay on it
            // until saveState overwrites them.
            if (intent == null) {
                intent = new Intent(this, SignUpDetailActivity.class);
            }
            // After a verification email has been requested, the button reads re_send, so a tap
            // resends the email instead of rechecking the form. The comparison uses the button's
            // visible text.
            if (((CustomButton) v).getText().equals(getString(R.string.re_send))) {
                new RequestEmailVerificationTask().execute();
                return;
            }
            // Only one form check runs at a time, and taps while one is pending are ignored.
            if (checkFormTask == null) {
                checkFormTask = new CheckFormTask().execute(saveState(intent));
            }
        }
    }

    private void finishDialog() {
        // Skipped while finishing, so no dialog is attached to a closing activity.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("10초를 투자해서 회원가입을 하면, 당신에 대한 그 사람의 마음을 정확히 알 수 있는데두요?ㅠ");
        // The positive button only dismisses, keeping the user on the form. Only the negative
        // button sets RESULT_CANCELED and closes.
        builder.setPositiveButton("한 번 해보죠", (dialog, which) -> {
        });
        builder.setNegativeButton("필요 없어요", (dialog, which) -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        builder.show();
    }

    private void showRequestEmailVerificationDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(emailEditText.getText().toString());
        dialog.setMessage(getString(R.string.signup_request_email_verification_message));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
        });
        // The negative button sends another verification request, which generates a new random
        // value.
        dialog.setNegativeButton(getString(R.string.re_send), (dialog12, which) -> new RequestEmailVerificationTask().execute());
        dialog.show();
    }

    private void showVerificationFailDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(emailEditText.getText().toString());
        dialog.setMessage(getString(R.string.signup_request_email_verification_failed_message));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
        });
        dialog.show();
    }

    /**
     * Requests a verification email for the current email field. The button is disabled and shows
     * wait while the request runs, so it cannot be tapped again mid-request.
     */
    private class RequestEmailVerificationTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {
        @Override
        protected void onPreExecute() {
            nextButton.setEnabled(false);
            nextButton.setText(getString(R.string.wait));
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Void... params) {
            // A new random UUID string is generated for every request and sent along with the
            // email. The key later stored is the service's return value.
            String sha256Text = UUID.randomUUID().toString();
            try {
                // The address comes straight from the field, without the lowercasing that
                // saveState applies to the email extra.
                String result = textAt.getUtilService().requestVerificationEmail(sha256Text, emailEditText.getText().toString());
                return new AsyncTaskResult<>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> asyncTaskResult) {
            // The button is re-enabled as re_send either way; the key is only replaced when the
            // request succeeded.
            nextButton.setEnabled(true);
            nextButton.setText(getString(R.string.re_send));
            if (asyncTaskResult.getError() != null) {
                baseFragmentUtil.exceptionHandler(viewGroup, asyncTaskResult.getError(), BaseFragmentUtil.ALERT);
                return;
            }
            emailVerificationSha256 = asyncTaskResult.getResult();
            showRequestEmailVerificationDialog();
        }
    }

    /**
     * Confirms the stored key with the server after a matching link arrives. Only the exact string
     * "true" counts as success, so an error result (which has no result value) or any other reply
     * takes the failure branch.
     */
    private class VerificationTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {
        @Override
        protected void onPreExecute() {
            nextButton.setEnabled(false);
            nextButton.setText(getString(R.string.wait));
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Void... params) {
            try {
                String result = textAt.getUtilService().verificationEmail(emailVerificationSha256);
                return new AsyncTaskResult<>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> asyncTaskResult) {
            if ("true".equals(asyncTaskResult.getResult())) {
                // The key travels with the intent, so the detail screen receives it alongside the
                // form extras and the User that checkForm built.
                intent.putExtra("key", emailVerificationSha256);
                startActivityForResult(intent, 1);
                // Clearing the guard lets a later tap run a new form check. Resetting the label to
                // next stops a tap from triggering a resend.
                checkFormTask = null;
                nextButton.setEnabled(true);
                nextButton.setText(getString(R.string.next));
            } else {
                nextButton.setEnabled(true);
                nextButton.setText(getString(R.string.re_send));
                showVerificationFailDialog();
            }
        }
    }

    /**
     * Validates the form off the UI thread and, on success, asks the user to confirm the email
     * before any verification email is sent.
     */
    private class CheckFormTask extends AsyncTask<Intent, Void, AsyncTaskResult<String>> {
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The returned overlay is kept so onPostExecute can remove it, which it skips when
            // relativeLayout is null.
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Intent... params) {
            try {
                String result = checkForm(params[0]);
                return new AsyncTaskResult<>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> asyncTaskResult) {
            super.onPostExecute(asyncTaskResult);
            // Reads the activity's field, which still points at this task. A cancel from onDestroy
            // makes this return before any UI work.
            if (checkFormTask.isCancelled()) {
                return;
            }

            if (relativeLayout != null) {
                baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
            }

            try {
                Exception e = asyncTaskResult.getError();
                if (e != null) {
                    // Only a TextAtException with code 400 counts as a validation failure, and its
                    // message is a code mapped to a string resource. Every other exception goes to
                    // the shared handler.
                    if (e instanceof TextAtException && ((TextAtException) e).getCode() == 400) {
                        String message = e.getMessage();
                        if (message == null) {
                            baseFragmentUtil.defaultAlert(getString(R.string.network_err));
                        } else if (e.getMessage().equals("emailnotinbetafalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.emailnotinbetafalse));
                        } else if (e.getMessage().equals("emaildup")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.emaildup));
                        } else if (e.getMessage().startsWith("email")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.emailfalse));
                        } else if (e.getMessage().equals("passlen")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.passlen));
                        } else if (e.getMessage().equals("passverify")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.passverify));
                        } else if (e.getMessage().equals("nickdup")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.nickdup));
                        } else if (e.getMessage().startsWith("nick")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.nickfalse));
                        } else if (e.getMessage().equals("inviteidfalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.inviteidfalse));
                        } else if (e.getMessage().equals("passrequirementfalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.passwordfalse));
                        } else {
                            baseFragmentUtil.defaultAlert(getString(R.string.network_err));
                        }
                    } else {
                        baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);
                    }
                    return;
                }

                // No confirmation is shown if the activity is already closing. The dialog repeats
                // the email with a warning that it cannot be changed, and OK sends the
                // verification email.
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
                    builder.setMessage(emailEditText.getText().toString() +
                            "\n" + "입력하신 이메일이 확실하죠?" +
                            "\n" +  "(이메일은 변경할 수 없으니 꼭 확인해 주세요)");
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> new RequestEmailVerificationTask().execute());
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();
                }
            } finally {
                // Runs on every path after the cancel check, including validation errors, so the
                // next tap can start a new check.
                checkFormTask = null;
            }
        }
    }

    /**
     * Copies every form field onto the given intent and returns it. checkForm reads these extras,
     * so this must run first.
     */
    private Intent saveState(Intent intent) {
        intent.putExtra("email", emailEditText.getText().toString().toLowerCase(Locale.US));
        intent.putExtra("password", passwordEditText.getText().toString());
        intent.putExtra("verifyPassword", verifyPasswordEditText.getText().toString());
        intent.putExtra("nickname", nicknameEditText.getText().toString());
        intent.putExtra("inviteId", inviteIdEditText.getText().toString());
        // The optional privacy consent is stored as "Y" or "N", while optIn stays a boolean extra.
        intent.putExtra("optionalPrivacyPolicy", optionalPrivacyPolicy ? "Y" : "N");
        intent.putExtra("optIn", optIn);

        return intent;
    }

    /**
     * Runs on the background thread, and each failure throws TextAtException(400, code), which
     * CheckFormTask maps to a message. The local password checks come first, so the server is
     * asked about email, nickname and invite id only after the password passes.
     */
    private String checkForm(Intent intent) throws Exception {
        // Fewer than 6 characters gives passlen. A 6- or 7-character password passes here but then
        // fails isValidPassword's 8-character minimum with passrequirementfalse.
        if (intent.getStringExtra("password").equals("") ||
                intent.getStringExtra("password").length() < 6) {
            throw new TextAtException(400, "passlen");
        }

        if (!intent.getStringExtra("password").equals(intent.getStringExtra("verifyPassword"))) {
            throw new TextAtException(400, "passverify");
        }

        if (!isValidPassword(intent.getStringExtra("password"))) {
            throw new TextAtException(400, "passrequirementfalse");
        }

        // Any exception from the server check propagates unchanged to CheckFormTask, where its
        // type and code decide the alert.
        utilService.checkSignup(intent.getStringExtra("email"),
                intent.getStringExtra("nickname"),
                intent.getStringExtra("inviteId"));

        // The User built from the checked values is stored on the intent for the detail screen.
        User user = new User(intent.getStringExtra("email"),
                intent.getStringExtra("password"),
                intent.getStringExtra("nickname"),
                intent.getStringExtra("inviteId"));
        intent.putExtra("user", user);

        return "ok";
    }

    /**
     * NOTE : 비밀번호 정규식 표현
     * 8~24자, 공백 없이 숫자/영문자/특수문자(!@#$%^&*)를 각각 하나 이상 포함
     */
    public boolean isValidPassword(String password) {
        // Letters must be ASCII, and symbols outside the listed set are also accepted by the final
        // dot. For example, "abcd123!" matches, and "abcd1234" fails for lack of a special
        // character.
        final String passwordPattern = "^(?=.*[0-9])(?=.*[A-Za-z])(?=.*[!@#$%^&*])(?=\\S+$).{8,24}$";
        return password.matches(passwordPattern);
    }
}
