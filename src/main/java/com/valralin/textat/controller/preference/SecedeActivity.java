/*
 * Collects a withdrawal reason and an agreement checkbox, validates them, and sends the request to
 * UserService on a background SecedeTask. The shared asyncTask field doubles as a running flag:
 * attemptSecede starts a task only when it is null, a failed request resets it so the user can
 * retry, and onDestroy cancels a task still in flight. On success the app's TEXTAT preferences are
 * cleared and a non-cancelable dialog returns SECEDE=OK to the caller; PreferenceActivity handles
 * that by logging out.
 */
package com.valralin.textat.controller.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valralin.textat.R;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.UserService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.User;

public class SecedeActivity extends BaseSubFragmentActivity implements View.OnClickListener {

    /**
     * Outcomes of checkFormLayout that attemptSecede switches on: submit the request, or show one
     * of two alerts.
     */
    private static final int COMPLETE = 0;
    private static final int NO_CHECK = 1;
    private static final int NO_COMMENT = 2;

    private User user;

    private UserService userService;

    private EditText comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRestart()) {
            return;
        }

        setContentView(R.layout.activity_preference_secede);

        setTitle(R.string.preference_secede);

        setLeftBtn(R.string.previous);

        findViewById(R.id.preference_secede_button).setOnClickListener(this);

        comment = (EditText) findViewById(R.id.preference_secede_edittext);

        user = textAt.getCurrentUser();

        userService = textAt.getUserService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Cancels a withdrawal request still running when the screen is destroyed;
            // onPostExecute then returns without touching the views.
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
        } catch (Exception e) {}
    }

    @Override
    protected void initActivity() {}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_secede_button) {
            this.attemptSecede();
        }
    }

    private void attemptSecede() {
        switch (this.checkFormLayout()) {
        case COMPLETE:
            // A non-null asyncTask means a request is already in flight, so repeated taps do not
            // send a second withdrawal.
            if (asyncTask == null) {
                asyncTask = new SecedeTask().execute(comment.getText().toString());
            }
            break;
        case NO_COMMENT:
            baseFragmentUtil.defaultAlert(getString(R.string.secede_nocommnet));
            break;
        case NO_CHECK:
            baseFragmentUtil.defaultAlert(getString(R.string.secede_noagree));
            break;
        }
    }

    /**
     * The agreement is checked before the comment, so an unchecked box with an empty reason
     * reports NO_CHECK; a reason of only spaces has non-zero length and counts as given.
     */
    private int checkFormLayout() {
        boolean isChecked = ((CheckBox) findViewById(R.id.preference_secede_agree_checkbox))
                .isChecked();
        if (!isChecked) {
            return NO_CHECK;
        } else if (comment.getText().toString().length() == 0) {
            return NO_COMMENT;
        } else {
            return COMPLETE;
        }
    }

    /*
     * =================== Async Task area ===================
     */

    /**
     * 사용자 탈퇴 Task
     */
    private class SecedeTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (ConstraintLayout) findViewById(R.id.preference_secede_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                userService.secede(user.getId(), params[0]);

                // The empty string only marks success; the caller reads nothing but the error
                // field.
                return new AsyncTaskResult<String>("");
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // A cancelled task returns here before hiding progress or resetting asyncTask.
            if (asyncTask.isCancelled()) {
                return;
            }

            if (relativeLayout != null) {
                baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
            }

            if (result.getError() != null) {
                // allow retrying after a failed request
                asyncTask = null;
                baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
            } else {

                try {
                    // Clears every entry in the TEXTAT preferences file in private mode, and
                    // apply() writes the change in the background.
                    SharedPreferences sharedPreferences = getSharedPreferences("TEXTAT", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.apply();

                    // The dialog is shown only while the activity is not finishing, so it is never
                    // attached to a screen that is closing.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(SecedeActivity.this)
                            .setCancelable(false)
                            .setMessage(getString(R.string.secede_complete))
                            .setPositiveButton(getString(R.string.close), (
                                    dialog, which) -> {
                                // Result only returned once the user closes the dialog;
                                // PreferenceActivity checks for exactly this SECEDE value.
                                setResult(RESULT_OK,  new Intent().putExtra("SECEDE", "OK"));
                                finish();
                            }).show();
                    }
                } catch (Exception e) {
                    baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT);
                } finally {
                    // Reset in finally so the guard clears even if clearing preferences or showing
                    // the dialog throws.
                    asyncTask = null;
                }
            }
        }
    }
}
