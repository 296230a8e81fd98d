/*
 * Lets the user choose a date range inside the span of a chat file and shows the span's day count,
 * its carrot cost per report and an estimated analysis time. LoadPeriodTask reads the file's first
 * and last dates into fromLimit and toLimit and seeds currentFrom and currentTo from them. The
 * date pickers then narrow that range. The analyze button compares the cost with the user's carrot
 * count. It then either offers the store or starts UploadActivity with the original extras plus
 * FROM and TO. Dates are handled as yyyyMMdd strings and parsed by substring.
 */
package com.valralin.textat.controller.your;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.AnimationService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.dialog.CustomDatePickerDialog;
import com.valralin.textat.business.file.FileService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.User;
import com.valralin.textat.util.DateUtil;

import java.io.File;
import java.util.Locale;

public class PeriodActivity extends BaseSubFragmentActivity implements View.OnClickListener {

    private static final String LOG = "PERIOD_ACTIVITY";
    /**
     * Request code for the store screen, checked in onActivityResult to refresh the carrot count.
     */
    private static final int ITEM_REQUEST = 1;

    /**
     * Range the user has chosen, set from the file limits on load and changed by the pickers.
     */
    private String currentFrom;
    private String currentTo;

    /**
     * Earliest and latest dates found in the file, which bound the pickers.
     */
    private String fromLimit;
    private String toLimit;

    /**
     * Divisor used by getAnalyzeTime, kept at least 1.
     */
    private int conversationPerDay;

    private Intent loadingIntent;

    private TextView periodDateTextView;
    private TextView periodCarrotTextView;
    private TextView periodMyCarrotTextView;
    private TextView analyzeTimeTextView;

    private Button toPeriodBtn;
    private Button fromPeriodBtn;
    private User user;

    @Override
    protected void initActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isRestart()) {
            return;
        }
        setContentView(R.layout.activity_period);

        setTitle(R.string.period_title);

        setCloseRightBtn(R.anim.slide_down);
        user = textAt.getCurrentUser();
        loadingIntent = new Intent(this, UploadActivity.class);
        // Copies all incoming extras, FILE_INFO included, so UploadActivity gets them along with
        // FROM and TO.
        loadingIntent.putExtras(getIntent().getExtras());

        setLayout();
        // The file is read by the task, and the date views are refilled only when it finishes.
        new LoadPeriodTask().execute((FileInfo) getIntent().getExtras().getParcelable("FILE_INFO"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_down);
    }

    private void setPeriodDate(FileInfo fileInfo) {

        try {

            fromLimit = FileService.getFirstDateInFile(fileInfo);
            currentFrom = fromLimit;

            if (fromLimit == null)
                currentFrom = fromLimit;

            toLimit = FileService.getLastDateInFile(fileInfo);
            if (currentTo == null)
                currentTo = toLimit;

            String nfiltered = toLimit;
            // Scales the file size in bytes into a rate: for 1,000,000 bytes, log10 is 6,
            // 6*2.0133-5.8010 is about 6.28, and 2^6.28 is about 77.6.
            double count = Math.pow(2, Math.log10(new File(fileInfo.getPath()).length()) * 2.0133 - 5.8010);
            // Small files give a value below 1, for example about 0.29 at 100 bytes, so it is
            // clamped to avoid inflating the result.
            if (count < 1)
                count = 1;
            // With a span value of 366 and a rate of 77.6 this gives 4.7, truncated to 4.
            conversationPerDay = (int) ((DateUtil.getDateDiff(fromLimit, nfiltered) + 1) / count);
            if (conversationPerDay <= 0)
                conversationPerDay = 1;
        } catch (Exception ex) {
            return;
        }
    }

    private void setLayout() {

        TextAt textAt = (TextAt) getApplication();

        int width = textAt.getWidthPixels();
        int height = textAt.getHeightPixels();

        RelativeLayout periodLayout = (RelativeLayout) findViewById(R.id.period_layout);

        // Ratio of screen width: a 1080-pixel width gives 50 pixels of side padding.
        int PADDING_5 = (int) (width * 0.046875);
        periodLayout.setPadding(PADDING_5, 0, PADDING_5, 0);

        fromPeriodBtn = (Button) findViewById(R.id.period_start_date_btn);
        // Both date buttons get a height of height*0.05625, for example 108 pixels on a 1920-pixel
        // screen.
        int PERIOD_SPACING = (int) (height * 0.05625);
        LayoutParamsService.resizeHeight(fromPeriodBtn, PERIOD_SPACING);
        fromPeriodBtn.setOnClickListener(this);

        toPeriodBtn = (Button) findViewById(R.id.period_end_date_btn);
        LayoutParamsService.resizeHeight(toPeriodBtn, PERIOD_SPACING);
        toPeriodBtn.setOnClickListener(this);

        periodDateTextView = (TextView) findViewById(R.id.period_date_textview);
        periodCarrotTextView = (TextView) findViewById(R.id.period_carrot_textview);

        periodMyCarrotTextView = (TextView) findViewById(R.id.period_my_carrot_textview);
        periodMyCarrotTextView.setText(user.getCarrotCount() + "개");

        analyzeTimeTextView = (TextView) findViewById(R.id.period_analyze_time_textview);


        // Placeholders until the task ends: a rate of 1 keeps getAnalyzeTime from dividing by
        // zero, and today's date fills both buttons.
        conversationPerDay = 1;

        fromLimit = DateUtil.getDateStr();
        toLimit = DateUtil.getDateStr();

        setDateLayout(fromLimit, toLimit);

        // Handed to AnimationService.animSubtractIcon by the button handler below rather than set
        // on a view directly.
        final OnClickListener analyzeBtnListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cost is one carrot per started 30 days of the chosen inclusive span.
                if (user.getCarrotCount() < getCarrotCount((int) DateUtil.getDateDiff(currentFrom, currentTo) + 1)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PeriodActivity.this).setCancelable(false)
                            .setMessage(getString(R.string.carrotfalse_open))
                            .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // going to buy carrot
                                    Intent intent = new Intent(PeriodActivity.this, StoreActivity.class);
                                    // Store result comes back through onActivityResult with
                                    // ITEM_REQUEST.
                                    startActivityForResult(intent, ITEM_REQUEST);
                                    overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                                }
                            });

                    alertDialog.show();

                    return;
                }

                // Reaches here only when the balance covers the cost.
                loadingIntent.putExtra("FROM", currentFrom);
                loadingIntent.putExtra("TO", currentTo);

                startActivity(loadingIntent);
                finish(R.anim.slide_up, R.anim.slide_stop);
            }
        };
        findViewById(R.id.period_analyze_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView analyzeBtn = (ImageView) findViewById(R.id.dialog_analyze_base_icon);

                AnimationService.animSubtractIcon(PeriodActivity.this, analyzeBtn, analyzeBtnListener, v);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Skips view updates when the activity is already closing.
        if (isFinishing())
            return;

        switch (requestCode) {
            case ITEM_REQUEST:
                User user = textAt.getCurrentUser();

                if (user == null) {
                    return;
                }
                // Redisplays the balance read from the current user after a store visit.
                periodMyCarrotTextView.setText(user.getCarrotCount() + "개");

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.period_start_date_btn: {
                callDatePickerDialog(true);
                break;
            }
            case R.id.period_end_date_btn: {
                callDatePickerDialog(false);
                break;
            }
        }

    }

    /**
     * The start picker is bounded by fromLimit and currentTo, and the end picker by currentFrom
     * and toLimit, so a chosen start never passes the chosen end within the picker limits.
     */
    private void callDatePickerDialog(boolean isFromDate) {

        int year = 0;
        int month = 0;
        int day = 0;
        int minYear = 0;
        int minMonth = 0;
        int minDay = 0;
        int maxYear = 0;
        int maxMonth = 0;
        int maxDay = 0;

        if (isFromDate) {
            year = Integer.parseInt(currentFrom.substring(0, 4));
            // One is subtracted because DatePicker months are zero-based.
            month = Integer.parseInt(currentFrom.substring(4, 6)) - 1;
            day = Integer.parseInt(currentFrom.substring(6, 8));

            minYear = Integer.parseInt(fromLimit.substring(0, 4));
            minMonth = Integer.parseInt(fromLimit.substring(4, 6)) - 1;
            minDay = Integer.parseInt(fromLimit.substring(6, 8));

            maxYear = Integer.parseInt(currentTo.substring(0, 4));
            maxMonth = Integer.parseInt(currentTo.substring(4, 6)) - 1;
            maxDay = Integer.parseInt(currentTo.substring(6, 8));
        } else {
            year = Integer.parseInt(currentTo.substring(0, 4));
            month = Integer.parseInt(currentTo.substring(4, 6)) - 1;
            day = Integer.parseInt(currentTo.substring(6, 8));

            minYear = Integer.parseInt(currentFrom.substring(0, 4));
            minMonth = Integer.parseInt(currentFrom.substring(4, 6)) - 1;
            minDay = Integer.parseInt(currentFrom.substring(6, 8));

            maxYear = Integer.parseInt(toLimit.substring(0, 4));
            maxMonth = Integer.parseInt(toLimit.substring(4, 6)) - 1;
            maxDay = Integer.parseInt(toLimit.substring(6, 8));
        }

        DatePickerDialog.OnDateSetListener listener = isFromDate ? fromDatePickerListener : toDatePickerListener;
        // CustomDatePickerDialog takes the maximum date before the minimum.
        CustomDatePickerDialog pickerDialog = new CustomDatePickerDialog(this, listener, year, month, day, maxYear,
                maxMonth, maxDay,
                minYear, minMonth, minDay);

        pickerDialog.show();
    }

    DatePickerDialog.OnDateSetListener fromDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            currentFrom = getDatePicker(datePicker);
            setDateLayout(currentFrom, currentTo);
        }
    };

    DatePickerDialog.OnDateSetListener toDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            currentTo = getDatePicker(datePicker);
            setDateLayout(currentFrom, currentTo);
        }
    };

    /**
     * Rebuilds a yyyyMMdd string, with the month shifted back to one-based and both fields
     * zero-padded: month index 2 and day 5 give the suffix "0305". With no view it falls back to
     * today's date string.
     */
    private String getDatePicker(DatePicker view) {

        if (view != null) {
            int day = view.getDayOfMonth();
            int month = view.getMonth() + 1;
            int year = view.getYear();

            return year + "" + String.format(Locale.getDefault(), "%02d", month) + "" + String.format(Locale.getDefault(), "%02d", day);
        }

        return DateUtil.getDateStr();
    }

    private void setDateLayout(String from, String to) {

        // Buttons are left unchanged for non-positive values.
        if (Long.parseLong(from) > 0)
            fromPeriodBtn.setText(DateUtil.getTimeKor8(from));
        if (Long.parseLong(to) > 0)
            toPeriodBtn.setText(DateUtil.getTimeKor8(to));

        // The +1 makes the span inclusive, so equal start and end dates count as one day.
        long diffDate = DateUtil.getDateDiff(from, to) + 1;
        // An end date before the start date is reset to the start date and counted as one day.
        if (diffDate <= 0) {
            currentTo = currentFrom;
            toPeriodBtn.setText(DateUtil.getTimeKor8(currentTo));
            diffDate = 1;
        }
        periodDateTextView.setText(diffDate + "일");
        periodCarrotTextView.setText("보고서당 " + getCarrotCount((int) diffDate) + "개");

        analyzeTimeTextView.setText(getAnalyzeTime((int) diffDate) + "초");
    }

    /**
     * Ceiling of date/30: 30 gives 1, 31 gives 2 and 0 gives 0.
     */
    private int getCarrotCount(int date) {
        return date / 30 + ((date % 30) > 0 ? 1 : 0);
    }

    private String getAnalyzeTime(int date) {
        // Integer division by the rate: 366 days at a rate of 4 give 91*3+10, or 283 seconds.
        int result = (date / conversationPerDay) * 3 + 10;

        // Results below 20, such as 13 for one day at rate 1, are raised to 20.
        if (result < 20)
            return Integer.toString(20);

        return Integer.toString(result);
    }


    /**
     * Shows a progress overlay on period_layout and runs setPeriodDate with the FileInfo given to
     * execute. It then hides the overlay and either fills the date views from the file limits or
     * alerts that the file is not supported and finishes.
     */
    private class LoadPeriodTask extends AsyncTask<FileInfo, Void, Void> {

        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.period_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected Void doInBackground(FileInfo... params) {
            setPeriodDate(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(relativeLayout != null) {
                baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
            }

            // A null date means the file's dates could not be read, and the alert closes the
            // activity.
            if (currentFrom == null) {
                baseFragmentUtil.defaultAlert(getString(R.string.notsupport_language_file), BaseFragmentUtil.ACTIVITY_FINISH);
                return;
            }

            if (currentTo == null) {
                baseFragmentUtil.defaultAlert(getString(R.string.notsupport_language_file), BaseFragmentUtil.ACTIVITY_FINISH);
                return;
            }

            // Uses the file limits, which replace the today placeholders set in setLayout.
            setDateLayout(fromLimit, toLimit);
        }
    }
}
