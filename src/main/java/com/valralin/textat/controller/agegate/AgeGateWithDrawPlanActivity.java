/*
 * Explains what happens to an under-age account and offers withdrawal or a support report. At
 * start LoadWithDrawPlanTask fetches a date string from UtilService while a loading overlay is
 * shown. The date is then reformatted in Korean style in front of a fixed description. The
 * withdraw button opens AgeGateWithDrawActivity, and the back button simply finishes.
 */
package com.valralin.textat.controller.agegate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.UtilService;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.model.AsyncTaskResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AgeGateWithDrawPlanActivity extends BaseFragmentActivity {

  private ConstraintLayout loadingContainer;
  private ImageButton backButton;
  private TextView descriptionText;
  private TextView additionalCSText;
  private CustomButton withdrawButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_age_gate_withdraw_plan);

    loadingContainer = findViewById(
        R.id.activity_age_gate_withdraw_plan_loading_container);
    backButton = findViewById(R.id.activity_age_gate_withdraw_back_button);
    descriptionText = findViewById(
        R.id.activity_age_gate_withdraw_plan_description_text);
    additionalCSText = findViewById(
        R.id.activity_age_gate_withdraw_plan_additional_cs_button);
    withdrawButton = findViewById(
        R.id.activity_age_gate_withdraw_plan_button);

    backButton.setOnClickListener(view -> finish());
    // Opens the report writer through ActionService, with the flag set to true.
    additionalCSText.setOnClickListener(
        view -> ActionService.getInstance()
            .launchWriteReport(AgeGateWithDrawPlanActivity.this, true));
    withdrawButton.setOnClickListener(view -> startActivity(
        new Intent(this, AgeGateWithDrawActivity.class)));

    // Hidden until the load task finishes, so the default text does not flash before the date is
    // set.
    descriptionText.setVisibility(View.INVISIBLE);
    new LoadWithDrawPlanTask().execute();
  }

  @Override
  protected void initActivity() {
  }


  class LoadWithDrawPlanTask extends
      AsyncTask<Void, Void, AsyncTaskResult<String>> {

    @Override
    protected void onPreExecute() {
      loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected AsyncTaskResult<String> doInBackground(Void... voids) {
      // The service comes from the application object; any exception it throws becomes the task's
      // error.
      UtilService utilService = ((TextAt) getApplication()).getUtilService();

      try {
        return new AsyncTaskResult<>(utilService.getUnderAgeDetail());
      } catch (Exception e) {
        return new AsyncTaskResult<>(e);
      }
    }

    @Override
    protected void onPostExecute(
        AsyncTaskResult<String> taskResult) {
      // If loading failed, the result holds only the error, so this is null.
      String dateString = taskResult.getResult();

      // The result is null when loading failed
      if (dateString != null) {
        try {
          // Expects an eight-digit year-month-day string. The output has a Korean-style year, an
          // unpadded month and a two-digit day.
          Date date = new SimpleDateFormat("yyyyMMdd", Locale.KOREA)
              .parse(dateString);
          String koreaFormatDate = new SimpleDateFormat("yyyy년 M월 dd일",
              Locale.KOREA)
              .format(date);
          descriptionText.setText(koreaFormatDate + getString(R.string.age_gate_withdraw_plan_description));
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
      // Reached on success, on load failure and on parse failure alike, so the overlay never stays
      // on screen.
      descriptionText.setVisibility(View.VISIBLE);
      loadingContainer.setVisibility(View.GONE);
    }
  }
}
