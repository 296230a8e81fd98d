/*
 * Shows the recommended first-talk-time section of a report and lets the user unlock it by
 * spending one carrot. onCreateView reads the report, the Your and the report id from the hosting
 * ReportMainActivity, builds the title, and then picks one of three ViewFlipper children according
 * to the recommend status. A tap on the locked child asks for confirmation and starts
 * LoadRecommandTask. On success the task decrements the local carrot count, copies the JSON
 * response into the shared FirstTalkReport, redraws the open child and hands the report back to
 * the activity. The recommandTask field is non-null only while a request is in flight, which
 * blocks a second request.
 */
package com.valralin.textat.controller.report;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.customview.ArcChartView;
import com.valralin.textat.customview.CustomTextView;
import com.valralin.textat.customview.CustomTypefaceSpan;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.FirstTalkReport;
import com.valralin.textat.model.ReportMission;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;
import com.valralin.textat.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides flipper clicks, it also receives help taps from ArcChartView and forwards them to the
 * activity.
 */
public class RecommendTimeFragment extends BaseFragment implements ArcChartView.OnHelpClickListener, View.OnClickListener {

    /**
     * Help index passed to ReportMainActivity.showHelpDialog when the icon at the end of the title
     * is tapped.
     */
    private static final int RECOMMAND_HELP = 8;

    /**
     * Root of the inflated layout; every findViewById runs against it, and onDestroy unbinds it.
     */
    private View thisView;
    /**
     * Screen size in pixels, read once in onCreateView; each padding, margin and size below is a
     * fraction of it.
     */
    private int deviceWidth;
    private int deviceHeight;

    private FirstTalkReport firstTalkReport;
    private Your yourForReport;
    private String reportId;

    private ViewFlipper layoutFlipper;
    /**
     * Set when the user confirms an unlock and cleared in onPostExecute's finally block; while
     * non-null, onClick ignores taps.
     */
    private AsyncTask<String, Void, AsyncTaskResult<String>> recommandTask;

    public RecommendTimeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thisView = inflater.inflate(R.layout.fragment_report_firsttalk_recommand, container, false);
        deviceWidth = textAt.getWidthPixels();
        deviceHeight = textAt.getHeightPixels();

        try {
            // The cast requires the host to be ReportMainActivity; a different host throws
            // ClassCastException, which the catch below reports as an unknown error.
            firstTalkReport = ((ReportMainActivity)getActivity()).getFirstTalkReport();
            yourForReport = ((ReportMainActivity)getActivity()).getYour();
            reportId = ((ReportMainActivity)getActivity()).getReportId();
            // Throwing here sends all three missing-data cases to the same catch path as any
            // layout failure.
            if(firstTalkReport == null || yourForReport == null || reportId == null) {
                throw new Exception();
            }

            // Must run before any set*Layout call, because those methods use layoutFlipper, which
            // is assigned here.
            setLayout();

            // Status dispatch: null or CLOSE shows child 2 (empty), NEW or RENEW shows child 0
            // (locked), and any other status shows child 1 (open).
            if(firstTalkReport.getRecommendFirstTalkTimeStatus() == null || firstTalkReport.getRecommendFirstTalkTimeStatus() == FirstTalkReport.RecommandStatus.CLOSE) {
                setRecommandTimeEmptyLayout();

            } else if(firstTalkReport.getRecommendFirstTalkTimeStatus() == FirstTalkReport.RecommandStatus.NEW || firstTalkReport.getRecommendFirstTalkTimeStatus() == FirstTalkReport.RecommandStatus.RENEW) {
                setRecommandTimeLockLayout();

            } else {
                setRecommandTimeOpenLayout(yourForReport.getNicknameForList());
            }

            return thisView;

        } catch(Exception e) {
            // On a restart no alert is shown and the fragment gets no view.
            if(isRestart()) return null;
            // Otherwise an unknown-error alert is shown, and BaseFragmentUtil.ACTIVITY_FINISH is
            // passed with it.
            baseFragmentUtil.defaultAlert(getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Releases references held by the view tree before the fragment itself is destroyed.
        ViewUnbindHelper.unbindReferences(thisView);
        super.onDestroy();
    }

    private void setLayout() throws Exception {

        RelativeLayout titleLayout = (RelativeLayout) thisView.findViewById(R.id.report_firsttalk_recommandtime_title_layout);
        titleLayout.setVisibility(View.VISIBLE);
        // On a 1080 px wide screen, 0.054 gives 58 px of side padding.
        titleLayout.setPadding((int)(deviceWidth * 0.054), 0, (int)(deviceWidth * 0.054), 0);
        LayoutParamsService.setMargin(titleLayout, LayoutParamsService.ParentType.LINEARLAYOUT, (int)(deviceWidth *0.0605), (int)(deviceHeight * 0.027), (int)(deviceWidth * 0.0605), (int)(deviceHeight * 0.01));

        ImageView titleIcon = (ImageView) thisView.findViewById(R.id.report_firsttalk_recommandtime_title_icon);
        LayoutParamsService.resizeWithMargin(titleIcon, LayoutParamsService.ParentType.RELATIVELAYOUT, (int)(deviceWidth * 0.017), (int)(deviceWidth * 0.017), 0, (int)(deviceHeight * 0.006), (int)(deviceWidth * 0.0125), 0);

        TextView titleText = (TextView) thisView.findViewById(R.id.report_firsttalk_recommandtime_title_textview);
        // Without LinkMovementMethod, the ClickableSpan added by setTitleHelpImageSpan would not
        // receive taps.
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        // The text ends with " ." because setTitleHelpImageSpan covers the final character with
        // the help icon, so the period itself is never drawn.
        titleText.setText(setTitleHelpImageSpan(getActivity(), yourForReport.getNickname() + "님이 당신과 가장 대화를 하기 좋아하는 시간은 언제일까요? ."));



        layoutFlipper = (ViewFlipper) thisView.findViewById(R.id.report_firsttalk_layout);
        layoutFlipper.setPadding((int)(deviceWidth * 0.054), 0, (int)(deviceWidth * 0.054), 0);
        // With false, the flipper measures only the child that is shown rather than the tallest of
        // the three, so its height follows the current state.
        layoutFlipper.setMeasureAllChildren(false);
        // The fades play whenever setDisplayedChild changes the child, for example when a purchase
        // switches the locked child to the open one.
        layoutFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        layoutFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        LayoutParamsService.setMargin(layoutFlipper, LayoutParamsService.ParentType.LINEARLAYOUT, (int)(deviceWidth * 0.036), 0, (int)(deviceWidth *0.036), 0);

    }

    /**
     * Puts a square help icon, 4% of screen width per side, over the last character of letter, and
     * makes the same range tappable to open help RECOMMAND_HELP. letter must be non-empty, because
     * the span starts at length minus one.
     */
    private SpannableString setTitleHelpImageSpan(Context context, String letter) {
        SpannableString spanString = new SpannableString(letter);
        Drawable wanggwanIcon = getResources().getDrawable(R.drawable.report_help_icon);
        wanggwanIcon.setBounds(0, 0, (int)(deviceWidth*0.04), (int)(deviceWidth*0.04));
        ImageSpan imageSpan = new ImageSpan(wanggwanIcon, ImageSpan.ALIGN_BOTTOM);
        spanString.setSpan(imageSpan, letter.length() - 1, letter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Reads back the range just given to the image span, so the click span covers exactly the
        // icon.
        int start = spanString.getSpanStart(imageSpan);
        int end = spanString.getSpanEnd(imageSpan);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((ReportMainActivity)getActivity()).showHelpDialog(RECOMMAND_HELP);
            }
        };

        spanString.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    private void setRecommandTimeEmptyLayout() {
        // Child index 2 of the flipper is the empty-state layout.
        layoutFlipper.setDisplayedChild(2);

        LinearLayout recommandTimeEmptyLayout = (LinearLayout) thisView.findViewById(R.id.report_firsttalk_recommandtime_empty_layout);
        // On a 1920 px tall screen, 0.11 gives a 211 px high box.
        LayoutParamsService.resizeHeight(recommandTimeEmptyLayout, (int)(deviceHeight * 0.11));

        String emptyReportDesc;
        // A null status gets the "empty" message and a CLOSE status gets the "close" message; no
        // other status reaches this method.
        if(firstTalkReport.getRecommendFirstTalkTimeStatus() == null)
            emptyReportDesc = getString(R.string.firsttalk_recommand_empty);
        else
            emptyReportDesc = getString(R.string.firsttalk_recommand_close);

        TextView emptyReportDescView = (TextView) thisView.findViewById(R.id.report_firsttalk_recommandtime_empty_text);
        emptyReportDescView.setText(emptyReportDesc);
    }

    private void setRecommandTimeLockLayout() {
        // Child 0 is the locked layout, and only this state makes the whole flipper a click target
        // handled by onClick.
        layoutFlipper.setDisplayedChild(0);
        layoutFlipper.setOnClickListener(this);

        LinearLayout recommandTimeLockLayout = (LinearLayout) thisView.findViewById(R.id.report_firsttalk_recommandtime_lock_layout);
        LayoutParamsService.resizeHeight(recommandTimeLockLayout, (int) (deviceHeight * 0.11));
        thisView.findViewById(R.id.report_firsttalk_recommandtime_lock_text).setPadding(0, (int) (deviceHeight * 0.01), 0, 0);

        ImageView stateIcon = (ImageView) thisView.findViewById(R.id.report_firsttalk_recommandtime_lock_state_icon);
        // The state icon is a square 7.2% of screen width per side, aligned to the right edge and
        // centred vertically.
        LayoutParamsService.resizeWithMarginAndRule(stateIcon, (int) (deviceWidth * 0.072), (int) (deviceWidth * 0.072), 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, -1, RelativeLayout.CENTER_VERTICAL, -1);

        // The only caller reaches this method for NEW or RENEW, so the new badge is shown on every
        // locked layout.
        if(firstTalkReport.getRecommendFirstTalkTimeStatus() == FirstTalkReport.RecommandStatus.RENEW || firstTalkReport.getRecommendFirstTalkTimeStatus() == FirstTalkReport.RecommandStatus.NEW) {
            ImageView newIcon = (ImageView) thisView.findViewById(R.id.report_firsttalk_recommandtime_lock_new_icon);
            newIcon.setVisibility(View.VISIBLE);
            LayoutParamsService.resizeWithMargin(newIcon, LayoutParamsService.ParentType.RELATIVELAYOUT, (int) (deviceWidth * 0.059), (int) (deviceWidth * 0.059), 0, (int) (deviceHeight * 0.023), 0, 0);
        }
    }

    /**
     * Called from onCreateView for an already open report, and from LoadRecommandTask after a
     * purchase; reads week, time, reasons and due date from firstTalkReport.
     */
    private void setRecommandTimeOpenLayout(String yourName) {
        // Child 1 is the open layout.
        layoutFlipper.setDisplayedChild(1);

        LinearLayout recommandTimeLayout = (LinearLayout) thisView.findViewById(R.id.report_firsttalk_recommandtime_layout);
        LinearLayout recommandTimeTopLayout = (LinearLayout) thisView.findViewById(R.id.report_firsttalk_recommandtime_top_layout);
        recommandTimeTopLayout.setPadding((int)(deviceWidth * 0.025), (int)(deviceHeight * 0.017), (int)(deviceWidth * 0.031), (int)(deviceHeight * 0.021));

        // With a due date, an update notice is shown above the top box, and the top box takes the
        // middle background so both read as one box.
        if(firstTalkReport.getRecommendFirstTalkTimeDueDate() != null) {

            recommandTimeTopLayout.setBackgroundResource(R.drawable.box_type1_mid_content_bg);

            LinearLayout recommandTimeUpdateNotiLayout = (LinearLayout) thisView.findViewById(R.id.report_firsttalk_recommandtime_updatenoti_layout);
            recommandTimeUpdateNotiLayout.setBackgroundResource(R.drawable.box_type1_top_title_bg);
            recommandTimeUpdateNotiLayout.setVisibility(View.VISIBLE);

            TextView recommandTimeUpdateNotiText = (TextView) thisView.findViewById(R.id.report_firsttalk_recommandtime_updatenoti_text);
            recommandTimeUpdateNotiText.setPadding(0, (int) (deviceHeight * 0.017), 0, (int) (deviceHeight * 0.013));
            // The date text comes from DateUtil.getMonthDateStr applied to the due date string.
            recommandTimeUpdateNotiText.setText(DateUtil.getMonthDateStr(firstTalkReport.getRecommendFirstTalkTimeDueDate()) + "일 이후 추천대화시간이 업데이트됩니다.");
        }

        LinearLayout timeLayout = (LinearLayout) thisView.findViewById(R.id.report_firsttalk_recommandtime_date_layout);
        LayoutParamsService.resize(timeLayout, (int)(deviceWidth * 0.235), (int)(deviceHeight * 0.159));

        // Both spans are applied to the week and time strings below to shrink part of each and set
        // its font.
        TextAppearanceSpan smallerSpan = new TextAppearanceSpan(getActivity(), R.style.font11_black_444444);
        CustomTypefaceSpan touchSpan = new CustomTypefaceSpan("", Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSansKR-Regular-Hestia.otf"));

        TextView weekTextView = (TextView) thisView.findViewById(R.id.report_firsttalk_recommandtime_week_text);
        LayoutParamsService.setMargin(weekTextView, LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int)(deviceHeight * 0.025));
        String week = firstTalkReport.getRecommendFirstTalkTimeWeek();
        SpannableStringBuilder weekStringBuilder = new SpannableStringBuilder(week);
        // Styles the last two characters of the week text; for a five-character string that is
        // indices 3 to 5 (exclusive). A week string shorter than two characters makes setSpan
        // throw.
        weekStringBuilder.setSpan(smallerSpan, week.length() - 2, week.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        weekStringBuilder.setSpan(touchSpan, week.length() - 2, week.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        weekTextView.setText(weekStringBuilder);

        TextView timeTextView = (TextView) thisView.findViewById(R.id.report_firsttalk_recommandtime_time_text);
        String time = firstTalkReport.getRecommendFirstTalkTime();
        SpannableStringBuilder timeStringBuilder = new SpannableStringBuilder(time);
        // Styles the first two characters of the time text, so the time string needs at least two
        // characters.
        timeStringBuilder.setSpan(smallerSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        timeStringBuilder.setSpan(touchSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeTextView.setText(timeStringBuilder);


        // The reasons array must be non-null; an empty array adds no rows.
        String[] reasonArray = firstTalkReport.getRecommendFirstTalkTimeReasons();

        // Rows are appended to recommandTimeLayout after whatever it already holds; nothing is
        // removed first.
        for(int i = 0; i<reasonArray.length; i++) {
            LinearLayout reasonBackLayout = new LinearLayout(getActivity());
            reasonBackLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The last row gets the bottom background, which closes the box started by the top
            // layout; earlier rows use the middle background.
            if(i == reasonArray.length-1)
                reasonBackLayout.setBackgroundResource(R.drawable.box_type1_bottom_content_bg);
            else
                reasonBackLayout.setBackgroundResource(R.drawable.box_type1_mid_content_bg);

            CustomTextView reasonTextView = new CustomTextView(getActivity(), null, R.style.font11_black_444444, "NotoSansKR-Regular-Hestia.otf");
            reasonTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            reasonTextView.setText(reasonArray[i]);
            reasonTextView.setPadding(0, (int)(deviceHeight * 0.016), 0, (int)(deviceHeight * 0.008));
            // Adds 8 px of extra space between lines while keeping the normal line height
            // multiplier.
            reasonTextView.setLineSpacing(8, 1f);

            reasonBackLayout.addView(reasonTextView);
            recommandTimeLayout.addView(reasonBackLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the flipper is registered with this listener, and only while the locked child is
        // shown or after a failed carrot check.
        if (v.getId() == R.id.report_firsttalk_layout) {
            // A request is already running, so no second dialog is opened.
            if(recommandTask != null)
                return;

            // Confirmation dialog for spending one carrot; the cancel button does nothing and
            // leaves the flipper clickable.
            new AlertDialog.Builder(getActivity()).setMessage("당근 1개를 사용하여 추천대화 시간을 열어보시겠어요?")
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clicks are removed before the task starts, so further taps cannot
                            // reopen the dialog; they come back only when the server reports too
                            // few carrots.
                            v.setOnClickListener(null);
                            v.setClickable(false);
                            // The task takes no parameters; doInBackground reads the Your id and
                            // report id from fragment fields.
                            recommandTask = new LoadRecommandTask().execute();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * ArcChartView callback; the help index chosen by the chart goes straight to the activity's
     * help dialog.
     */
    @Override
    public void onHelpClickListener(View v, int helpIndex) {
        ((ReportMainActivity)getActivity()).showHelpDialog(helpIndex);
    }

    /**
     * Runs the unlock request off the main thread, then applies the result to the fragment's
     * fields and views on the main thread.
     */
    private class LoadRecommandTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private ViewGroup parentLayout;
        private RelativeLayout progressLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress overlay is attached to the activity's report_layout, not to this
            // fragment's view, and is kept so onPostExecute can remove it.
            parentLayout = (RelativeLayout) getActivity().findViewById(R.id.report_layout);
            progressLayout = baseFragmentUtil.showProgress(parentLayout);


        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String...param) {
            try {
                // The response is a JSON string; it is parsed in onPostExecute, not here.
                String result = textAt.getEmotionReportService().getRecommendTime(yourForReport.getId(), reportId);
                return new AsyncTaskResult<String>(result);

            } catch(Exception e) {
                // Any failure is wrapped rather than thrown, so onPostExecute decides between the
                // carrot dialog and the network-error alert.
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                // The overlay is removed first, whatever the outcome and even if the fragment is
                // no longer added.
                if(progressLayout != null) {
                    baseFragmentUtil.hideProgress(parentLayout, progressLayout);
                }

                // If the fragment has been detached, the result is dropped without touching views,
                // but the finally block still clears recommandTask.
                if(isAdded()) {
                    if(result.getError() == null) {
                        User user = textAt.getCurrentUser();
                        // The local count drops by one before the response is parsed, so a later
                        // parse failure still leaves it decremented.
                        user.setCarrotCount(user.getCarrotCount() - 1);

                        JSONObject jsonObject = new JSONObject(result.getResult());

                        // Returns true only when the response carries both mission keys; in that
                        // case the mission popup text is shown in a dialog.
                        boolean isMission = setRecommendFirstTalkData(jsonObject);

                        if(isMission) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(firstTalkReport.getRecommendFirstTalkTimeMissionPopup());
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }

                    } else {
                        // An error message of exactly "carrotfalse" means the unlock was refused
                        // for lack of carrots. Clicks on the flipper are restored so the user can
                        // retry, and a non-cancelable dialog offers OK or a trip to the store.
                        if(result.getError() instanceof TextAtException && result.getError().getMessage() != null && ((TextAtException)result.getError()).getMessage().equals("carrotfalse")) {
                            layoutFlipper.setOnClickListener(RecommendTimeFragment.this);
                            layoutFlipper.setClickable(true);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(getString(R.string.carrotfalse));
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens StoreActivity with a slide-up transition and leaves
                                    // this screen on the back stack.
                                    Intent intent = new Intent(getActivity(), StoreActivity.class);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                                }
                            });
                            builder.show();
                        } else {
                            // Any other error, including network failures, shows the network-error
                            // alert and passes ACTIVITY_FINISH.
                            baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
                        }
                    }
                }
            } catch(Exception e) {
                // A failure while parsing or drawing the result, for example a missing JSON key or
                // an unknown status name, gets the unknown-error alert if the fragment is still
                // added.
                if(isAdded()) {
                    baseFragmentUtil.defaultAlert(getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);
                }

            } finally {
                // Clearing here in all cases lets a later tap start a new request.
                recommandTask = null;
            }
        }

        /**
         * Copies the response into firstTalkReport, shows the open layout and returns whether a
         * mission was included. Missing required keys make getJSONArray or getString throw, which
         * the caller catches.
         */
        private boolean setRecommendFirstTalkData(JSONObject jsonObject) throws Exception {

            boolean isMission = false;

            // The mission is set only when both the mission object and its popup text are present;
            // either one alone is ignored.
            if (jsonObject.has("recommendFirstTalkTimeMission") && jsonObject.has("recommendFirstTalkTimeMissionPopup")) {
                ReportMission mission = new Gson().fromJson(jsonObject.getJSONObject("recommendFirstTalkTimeMission").toString(), ReportMission.class);
                firstTalkReport.setRecommendFirstTalkTimeMission(mission);
                firstTalkReport.setRecommendFirstTalkTimeMissionPopup(jsonObject.getString("recommendFirstTalkTimeMissionPopup"));

                isMission = true;
            }

            JSONArray recommendFirstTalkTimeReasonsArray = jsonObject.getJSONArray("recommendFirstTalkTimeReasons");
            String[] recommendFirstTalkTimeReasons = new String[recommendFirstTalkTimeReasonsArray.length()];
            for (int j = 0; j < recommendFirstTalkTimeReasons.length; j++) {
                recommendFirstTalkTimeReasons[j] = recommendFirstTalkTimeReasonsArray.getString(j);
            }

            firstTalkReport.setRecommendFirstTalkTimeReasons(recommendFirstTalkTimeReasons);
            // valueOf throws IllegalArgumentException for a status name that the enum lacks.
            firstTalkReport.setRecommendFirstTalkTimeStatus(FirstTalkReport.RecommandStatus.valueOf(jsonObject.getString("recommendFirstTalkTimeStatus")));
            firstTalkReport.setRecommendFirstTalkTime(jsonObject.getString("recommendFirstTalkTime"));
            firstTalkReport.setRecommendFirstTalkTimeWeek(jsonObject.getString("recommendFirstTalkTimeWeek"));
            firstTalkReport.setRecommendFirstTalkTimeDueDate(jsonObject.getString("recommendFirstTalkTimeDueDate"));

            // The open layout is shown whatever status the response carries, and the fade
            // animations set in setLayout play on the switch.
            setRecommandTimeOpenLayout(yourForReport.getNicknameForList());
            ((ReportMainActivity)getActivity()).setFirstTalkReport(firstTalkReport);

            return isMission;
        }
    }
}
