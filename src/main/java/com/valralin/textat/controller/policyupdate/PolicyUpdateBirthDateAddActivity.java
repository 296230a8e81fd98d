/*
 * Collects a birth date before re-agreeing to updated policies. Tapping the date text opens a date
 * picker seeded with the last accepted date or today; a pick is kept only if the person is at
 * least 14 in the Asia/Seoul time zone, which stores it as yyyyMMdd in birthDate and enables the
 * agree button. Agree runs ReAgreeTask, which sends birthDate to UserService.reAgree, updates the
 * current user and, on success, returns RESULT_OK and closes.
 */
package com.valralin.textat.controller.policyupdate;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.UserService;
import com.valralin.textat.business.dialog.CustomDatePickerDialog;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PolicyUpdateBirthDateAddActivity extends BaseFragmentActivity {

    private TextView birthDateText;
    private CustomButton agreeButton;
    private RelativeLayout progressBarContainer;

    /**
     * Birth date as yyyyMMdd, set only by an accepted pick and sent by ReAgreeTask; null after a
     * rejected pick.
     */
    String birthDate;
    /**
     * Display form of the accepted date, also used to reopen the picker on the same day; null
     * until a pick is accepted.
     */
    String birthDateHumanizeString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_update_birthdate);

        birthDateText = (TextView) findViewById(R.id.activity_policy_update_birthdate_text);
        agreeButton = (CustomButton) findViewById(R.id.activity_policy_update_birthdate_button);
        progressBarContainer = (RelativeLayout) findViewById(R.id.activity_policy_update_birthdate_loading_container);

        findViewById(R.id.activity_policy_update_birthdate_text).setOnClickListener(view -> {
            initBirthDateSetFlow();
        });

        agreeButton.setOnClickListener(view -> {
            new ReAgreeTask().execute();
        });
    }

    @Override
    protected void initActivity() {

    }

    @Override
    public void onBackPressed() {}

    private void initBirthDateSetFlow() {
        String currentYmd = DateUtil.getDateStr();
        // The substrings below need an eight-digit yyyyMMdd string, so the display form is
        // converted back before parsing.
        String prevYmd = birthDateHumanizeString == null ? currentYmd : DateUtil.getTimeFromKor(birthDateHumanizeString);

        int prevYear = Integer.parseInt(prevYmd.substring(0, 4));
        // Minus one because DatePicker and Calendar months start at 0; "03" becomes 2.
        int prevMonth = Integer.parseInt(prevYmd.substring(4, 6)) - 1;
        int prevDay = Integer.parseInt(prevYmd.substring(6, 8));

        int currentYear = Integer.parseInt(currentYmd.substring(0, 4));
        int currentMonth = Integer.parseInt(currentYmd.substring(4, 6)) - 1;
        int currentDay = Integer.parseInt(currentYmd.substring(6, 8));

        CustomDatePickerDialog datePickerDialog = new CustomDatePickerDialog(this,
                (DatePicker view, int year, int monthOfYear, int dayOfMonth) -> {
                    if (isServiceAvailableAge(getDateFromDatePicker(view))) {
                        birthDateHumanizeString = DateUtil.getDatePickerToKor8(view);
                        String dateStr1 = String.valueOf(year);
                        // The month is shifted back to 1-based and both parts zero-padded, so
                        // monthOfYear 2 and day 5 give "03" and "05".
                        String dateStr2 = String.valueOf((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : monthOfYear + 1);
                        String dateStr3 = String.valueOf(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                        birthDateText.setText(birthDateHumanizeString);
                        birthDateText.setTextColor(Color.parseColor("#4A4A4A"));
                        birthDate = dateStr1 + dateStr2 + dateStr3;

                        agreeButton.setEnabled(true);
                    } else {
                        baseFragmentUtil.defaultAlert(getString(R.string.agefalse));
                        birthDate = null;
                        birthDateHumanizeString = null;

                        birthDateText.setText(getString(R.string.birthday_input));
                        birthDateText.setTextColor(Color.parseColor("#C5B3A4"));
                        agreeButton.setEnabled(false);
                    }
                },
                prevYear,
                prevMonth,
                prevDay,
                currentYear,
                currentMonth,
                currentDay
        );
        datePickerDialog.show();

        findViewById(R.id.activity_policy_update_birthdate_text).setOnClickListener(view -> {
            initBirthDateSetFlow();
        });
    }

    private boolean isServiceAvailableAge(Date birthDate) {
        Calendar dateOfBirth = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        dateOfBirth.setTime(birthDate);
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        // Counts whole years: the year difference, minus one if this year's birthday is still
        // ahead.
        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);

        // Month times 100 plus day orders dates within a year; a birthday at month index 5, day 20
        // gives 520 against today's 5, 10 giving 510, so age drops by one and a 14-year gap yields
        // 13, which is rejected.
        if (dateOfBirth.get(Calendar.MONTH) * 100 + dateOfBirth.get(Calendar.DAY_OF_MONTH)
                > today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH))
            age--;
        return age >= 14;
    }

    private Date getDateFromDatePicker(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set; the time of day stays the current time from getInstance.
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    private class ReAgreeTask extends AsyncTask<Void, Void, AsyncTaskResult<String>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is shown before the server call and hidden in onPostExecute on both
            // outcomes.
            progressBarContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Void... voids) {
            TextAt textAt = (TextAt) getApplication();
            final UserService userService = textAt.getUserService();

            try{
                // The local user is updated only after the server call succeeds.
                String result = userService.reAgree(birthDate);
                textAt.getCurrentUser().setBirthdate(birthDate);
                // The agree time is stored as epoch milliseconds in string form.
                textAt.getCurrentUser().setPrivacyPolicyAgreeTime(String.valueOf(System.currentTimeMillis()));
                return new AsyncTaskResult<>(result);
            }catch (Exception e){
                // Any exception, including one from reAgree, is returned as the result error
                // instead of thrown.
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            // If reAgree failed, the error is shown and the agreement screen stays open, so the user
            // can submit again.
            progressBarContainer.setVisibility(View.GONE);
            if (result.getError() != null) {
                baseFragmentUtil.exceptionHandler(null, result.getError(), BaseFragmentUtil.ALERT);
                return;
            }

            // RESULT_OK tells PolicyUpdateAgreementActivity to finish as well, so both screens
            // close together.
            setResult(RESULT_OK);
            finish();
        }
    }
}
