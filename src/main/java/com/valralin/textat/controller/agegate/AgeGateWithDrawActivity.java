/*
 * Runs the final account withdrawal for an under-age user. The confirm button is enabled only
 * while the agreement box is checked. A tap runs WithDrawTask. The task locks the button and back
 * navigation and calls the user service's secede. On failure it restores the button; on success it
 * shows a completion dialog. Confirming that dialog logs out and restarts the app at
 * SplashActivity.
 */
package com.valralin.textat.controller.agegate;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.controller.SplashActivity;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.model.AsyncTaskResult;

public class AgeGateWithDrawActivity extends BaseFragmentActivity {

  private CustomButton agreeButton;
  /**
   * True from the start of WithDrawTask until it fails; while true, back presses are ignored.
   */
  private boolean isProcessing;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_under_age_withdraw);

    setTitle(getString(R.string.preference_secede));
    setLeftBtn(R.string.previous);

    agreeButton = findViewById(R.id.activity_under_age_withdraw_confirm_button);
    CheckBox agreeCheckBox = findViewById(R.id.activity_under_age_withdraw_agree_checkbox);

    // A second task cannot start from a double tap, because onPreExecute disables this button.
    agreeButton.setOnClickListener(view -> new WithDrawTask().execute());
    // Unchecking the box disables the button again.
    agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      agreeButton.setEnabled(isChecked);
    });
  }

  @Override
  public void onBackPressed() {
    if (!isProcessing) {
      super.onBackPressed();
    }
  }

  @Override
  protected void initActivity() {

  }

  class WithDrawTask extends AsyncTask<Void, Void, AsyncTaskResult<Void>> {

    private CharSequence label;

    @Override
    protected void onPreExecute() {
      isProcessing = true;
      // The original label is kept so a failed withdrawal can restore it.
      label = agreeButton.getText();
      agreeButton.setText(getString(R.string.age_gate_withdraw_processing));
      agreeButton.setEnabled(false);
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(Void... voids) {
      try {
        // A failed secede is logged and returned as the error, so the completion dialog is not
        // shown for it.
        textAt.getUserService().secede(textAt.getCurrentUser().getId(), "");//-- user secede
      } catch (Exception e) {
        e.printStackTrace();
        return new AsyncTaskResult<>(e);
      }
      try {
        return new AsyncTaskResult<>((Void) null);
      } catch (Exception e) {
        return new AsyncTaskResult<>(e);
      }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Void> taskResult) {
      // Failure undoes the processing state: it re-enables back, restores the label and the
      // button, then shows an alert.
      if (taskResult.getError() != null) {
        isProcessing = false;
        agreeButton.setText(label);
        agreeButton.setEnabled(true);
        baseFragmentUtil.exceptionHandler(null, taskResult.getError(), BaseFragmentUtil.ALERT);
        return;
      }
      // Not cancelable, so the only way out is OK, which logs out.
      new AlertDialog.Builder(AgeGateWithDrawActivity.this)
          .setMessage(
              getString(R.string.secede_complete) + "\n" + getString(R.string.age_gate_under_age_thank_you))
          .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            textAt.logout();
            Intent intent = new Intent(AgeGateWithDrawActivity.this,
                SplashActivity.class);
            startActivity(intent);
            // finishAffinity closes this activity and the ones below it in the task, leaving only
            // the splash screen.
            finishAffinity();
          })
          .setCancelable(false)
          .show();
    }
  }
}
