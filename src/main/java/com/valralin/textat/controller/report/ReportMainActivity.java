/*
 * Shows a stored report about a conversation between the current user and one partner. The intent
 * extras give the report type and the intro metadata. The header is filled with both avatars,
 * nicknames and message counts, and an intro fragment is laid over the content area.
 * initIntroFragment starts LoadReportTask, which fetches the report JSON and parses it into the
 * model for its type, then runs LoadFirstFragmentTask, which adds the first report fragment and
 * tells the intro that loading is done. A tap on the wrapper or on a tab goes through
 * replaceFragment, which removes the intro and starts the chart. Report fragments read the parsed
 * model back through the getters. The inherited asyncTask field stops a second load from starting
 * until LoadFirstFragmentTask clears it.
 */
package com.valralin.textat.controller.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.TextAtActivityManager;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.dialog.ReportHelpDialog;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.me.StartHelpActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.CounselReport;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.FirstTalkReport;
import com.valralin.textat.model.ReplyTimeReport;
import com.valralin.textat.model.ReportIntroMetaInfo;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextAtConst.ReportLoadType reportLoadType; //리포트 로드 형태
    /**
     * Set from the ordinal in the "reportType" extra. It decides which report is fetched, which
     * fragment opens first, and whether the first-talk tab menu is built.
     */
    private TextAtConst.ReportType reportType;

    private User userForReport;
    private Your yourForReport;
    /**
     * Comes from the intro metadata's emotion report id and is sent with the fetch request.
     */
    private String reportId;

    /**
     * Non-null while the intro overlays the content. replaceFragment removes it and sets it to
     * null, which is what isIntroFinish reports.
     */
    private Fragment introFragment;
    /**
     * The first fragment added by LoadFirstFragmentTask. replaceFragment uses it only to start its
     * arc chart when the intro is removed.
     */
    private Fragment reportFragment;

    /**
     * Tab index of the shown fragment. It stays 0 (REPLYTIME) until LoadFirstFragmentTask sets it,
     * and replaceFragment skips the swap when asked for this index again.
     */
    private int currentTab;
    /**
     * Built only for FIRSTTALK reports. Otherwise it stays null and setFrontButton does nothing.
     */
    private HashMap<Integer, ImageView> tabBtns;

    private ReplyTimeReport replyTimeReport;
    private FirstTalkReport firstTalkReport;
    private CounselReport counselReport;
    /**
     * While the intro is shown, a click here calls replaceFragment(currentTab) to dismiss it. It
     * is made unclickable once the intro is gone.
     */
    private RelativeLayout wrapperLayout;

    /**
     * Tab indexes serve as button tags, tabBtns keys and replaceFragment switch cases.
     * setFrontButton scans 0 to 3 to cover all four.
     */
    private static final int REPLYTIME = 0;
    private static final int FIRSTTALK = 1;
    private static final int RECOMMENDTIME = 2;
    private static final int COUNSEL = 3;

    public ReplyTimeReport getReplyTimeReport() {
        return replyTimeReport;
    }

    public FirstTalkReport getFirstTalkReport() {
        return firstTalkReport;
    }

    public void setFirstTalkReport(FirstTalkReport firstTalkReport) {
        this.firstTalkReport = firstTalkReport;
    }

    public CounselReport getCounselReport(){
        return counselReport;
    }

    public Your getYour() {
        return yourForReport;
    }

    public String getReportId() {
        return reportId;
    }

    public boolean isIntroFinish() {
        return introFragment == null;
    }

    /**
     * Reads the whole asset as a JSON array and shows the object at index type, using its TITLE
     * and CONTENT. Any failure, such as a missing asset, an index out of range or a missing key,
     * is swallowed and no dialog appears.
     */
    public void showHelpDialog(int type) {
        try {
            InputStream inputStream = getAssets().open("special_report_help.txt");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            JSONArray jsonArray = new JSONArray(new String(buffer));
            JSONObject jsonObject = jsonArray.getJSONObject(type);
            ReportHelpDialog.Builder builder = new ReportHelpDialog.Builder(this, jsonObject.getString("TITLE"),
                    jsonObject.getString("CONTENT"));
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            // A fully transparent window background, so only the dialog's own layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a "your" extra and isRestart() true, onCreate stops here without setting the
        // content view or loading anything.
        if (getIntent().hasExtra("your") && isRestart()) {
            return;
        }

        setContentView(R.layout.activity_report);

        deviceWidth = textAt.getWidthPixels();
        deviceHeight = textAt.getHeightPixels();

        try {
            // Metadata without a report type cannot pick a report, and the else branch fails when
            // metadata is absent. Only intents that carry both go on.
            if (getIntent().hasExtra("reportType") == false
                    && getIntent().hasExtra("reportMetaData") == true) {
                throw new Exception();
            }

            if (getIntent().hasExtra("reportMetaData")) {
                this.reportLoadType = TextAtConst.ReportLoadType.REPOSITORY;
                this.userForReport = textAt.getCurrentUser();
                this.yourForReport = getIntent().getExtras().getParcelable("your");
                ReportIntroMetaInfo introMetaData = getIntent().getExtras().getParcelable("reportMetaData");

                this.reportId = introMetaData.getEmotionReportId();
                // The extra is an ordinal into ReportType.values(). An out-of-range value throws
                // and ends in the load-failure alert.
                this.reportType = TextAtConst.ReportType.values()[getIntent().getExtras().getInt("reportType")];

                // Must come after reportType and yourForReport are set, since setLayout reads
                // both.
                setLayout(introMetaData.getSendMsgCnt(), introMetaData.getRecvMsgCnt());

                initIntroFragment(introMetaData);
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above cancels the result and shows an alert that finishes the activity.
            setResult(Activity.RESULT_CANCELED);
            baseFragmentUtil.defaultAlert(getString(R.string.load_report_fail), BaseFragmentUtil.ACTIVITY_FINISH);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        TextAtActivityManager textAtActivityManager = TextAtActivityManager.getInstance();

        // If the last activity tracked by the manager is StartHelpActivity, this activity finishes
        // whenever it is paused.
        if (textAtActivityManager.getLastActivity() != null
                && textAtActivityManager.getLastActivity() instanceof StartHelpActivity) {
            finish();
        }
    }

    @Override
    protected void initActivity() {

    }

    @Override
    public void onBackPressed() {
        // Back and the close button both return RESULT_OK and leave with the slide_down animation.
        setResult(Activity.RESULT_OK);
        finish(R.anim.slide_down);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.report_close_btn) {
            setResult(Activity.RESULT_OK);
            finish(R.anim.slide_down);
        } else {
            // Tab buttons carry an Integer tab index as their tag. Clicked views without a tag are
            // ignored.
            if (v.getTag() != null) {
                replaceFragment((Integer) v.getTag());
            }
        }
    }

    /**
     * Nicknames longer than 4 characters are cut to 4 plus "...", so "Valentine" shows "Vale...".
     * The partner's avatar comes from the array for the opposite sex of the user: a male user gets
     * it from avatarFemaleImg. Both avatars are indexes into those arrays.
     */
    private void setLayout(String userTextCnt, String yourTextCnt) throws Exception {
        wrapperLayout = (RelativeLayout) findViewById(R.id.report_layout);
        findViewById(R.id.report_close_btn).setOnClickListener(this);

        RelativeLayout tabBtnLayout = (RelativeLayout) findViewById(R.id.top_page_image_container);
        // Cleared before any tab buttons are wired.
        tabBtnLayout.removeAllViews();

        if (reportType == TextAtConst.ReportType.FIRSTTALK) {
            initFirstTalkTabMenu(tabBtnLayout);
        }

        LinearLayout informationLayout = (LinearLayout) findViewById(R.id.report_info_include);
        ((ImageView) informationLayout.findViewById(R.id.report_mythumb_image))
                .setImageResource(userForReport.getSex() == User.Sex.MALE ?
                        TextAtConst.avatarMaleImg[userForReport.getAvatar()] :
                            TextAtConst.avatarFemaleImg[userForReport.getAvatar()]);
        ((TextView) informationLayout.findViewById(R.id.report_myname_text))
                .setText(userForReport.getNickname().length() > 4 ?
                        userForReport.getNickname().substring(0, 4) + "..." :
                            userForReport.getNickname());
        ((TextView) informationLayout.findViewById(R.id.report_mytextcnt_text)).setText(userTextCnt);
        ((ImageView) informationLayout.findViewById(R.id.report_yourthumb_image))
        	.setImageResource(userForReport.getSex() == User.Sex.MALE ?
        	        TextAtConst.avatarFemaleImg[yourForReport.getAvatar()] :
        	            TextAtConst.avatarMaleImg[yourForReport.getAvatar()]);
        ((TextView) informationLayout.findViewById(R.id.report_yourname_text))
                .setText(yourForReport.getNickname().length() > 4 ?
                        yourForReport.getNickname().substring(0, 4) + "..." :
                            yourForReport.getNickname());
        ((TextView) informationLayout.findViewById(R.id.report_yourtextcnt_text)).setText(yourTextCnt);

        FrameLayout contentsLayout = (FrameLayout) findViewById(R.id.report_contents_layout);
        // Bottom padding is 5.521% of the device height. For 1920 px that is 1920 * 0.05521 =
        // 106.0, cast to 106.
        contentsLayout.setPadding(0, 0, 0, (int) (deviceHeight * 0.05521));
    }

    /**
     * Hides the general button group, shows the first-talk group and registers its two buttons
     * under FIRSTTALK and RECOMMENDTIME.
     */
    private void initFirstTalkTabMenu(RelativeLayout tabBtnLayout) {
        Group group = (Group) findViewById(R.id.report_layout_wrapper_top_button_group);
        Group firstTalkGroup = (Group) findViewById(R.id.report_layout_wrapper_top_button_firsttalk_group);
        group.setVisibility(View.INVISIBLE);
        firstTalkGroup.setVisibility(View.VISIBLE);
        tabBtns = new HashMap<>();

        //first talk
        ImageView firstBtn = (ImageView) findViewById(R.id.report_firsttalk_tab0_btn);
        firstBtn.setTag(FIRSTTALK);
        firstBtn.setOnClickListener(this);
        tabBtns.put(FIRSTTALK, firstBtn);

        //recommend time
        ImageView secondBtn = (ImageView) findViewById(R.id.report_firsttalk_tab1_btn);
        secondBtn.setTag(RECOMMENDTIME);
        secondBtn.setOnClickListener(this);
        tabBtns.put(RECOMMENDTIME, secondBtn);
    }

    /**
     * A negative index means re-show the current tab. The wrapper click passes currentTab, so it
     * only removes the intro and starts the first fragment's chart, then returns at the equality
     * check.
     */
    protected void replaceFragment(int index) {
        if (index < 0) {
            index = currentTab;
        }

        setFrontButton(index);

        if (introFragment != null) {
            // The top container switches to the background used when tabs exist once the report
            // itself is visible.
            findViewById(R.id.top_page_image_container).setBackgroundResource(R.drawable.report_top_exist_tab_bg);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.remove(introFragment);
            transaction.commit();

            wrapperLayout.setClickable(false);
            findViewById(R.id.report_intro_frame).setVisibility(View.GONE);
            introFragment = null;

            if (reportFragment instanceof ReplyTimeFragment) {
                ((ReplyTimeFragment) reportFragment).startMakeArcChart();
            } else if (reportFragment instanceof FirstTalkFragment) {
                ((FirstTalkFragment) reportFragment).startMakeArcChart();
            }
        }

        // Re-selecting the shown tab creates no new fragment.
        if (currentTab == index) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        Fragment fragment = null;
        switch (index) {
            case REPLYTIME:
                fragment = new ReplyTimeFragment();
                break;
            case FIRSTTALK:
                fragment = new FirstTalkFragment();
                break;
            case RECOMMENDTIME:
                fragment = new RecommendTimeFragment();
                break;
            case COUNSEL:
                fragment = new CounselFragment();
            default:
                break;
        }

        // An index matching no case leaves fragment null. The empty transaction still commits and
        // currentTab still takes that index.
        if (fragment != null) {
            transaction.replace(R.id.report_contents_layout, fragment);
        }
        transaction.commit();

        currentTab = index;
    }


    /**
     * isLover comes from the relation in the first emotion history entry, and "from" is the
     * ordinal of reportType. If building the intro throws, for example on an empty history, the
     * catch starts the load. The finally then sees asyncTask set and returns, so only one task
     * starts.
     */
    private void initIntroFragment(ReportIntroMetaInfo introMetaData) throws Exception{
        try {
            ((FrameLayout) findViewById(R.id.report_intro_frame)).removeAllViews();
            ((FrameLayout) findViewById(R.id.report_contents_layout)).removeAllViews();

            Bundle bundle = new Bundle();
            bundle.putParcelable("reportIntroMetaInfo", introMetaData);
            bundle.putBoolean("isLover",
                    yourForReport.getEmotionHistory().get(0).getRelation() == Emotion.Relation.LOVER);
            bundle.putInt("from", reportType.ordinal());

            // The general top button group is hidden for every type but EMOTION.
            if (reportType != TextAtConst.ReportType.EMOTION) {
                ((Group) findViewById(R.id.report_layout_wrapper_top_button_group)).setVisibility(View.INVISIBLE);
            }

            introFragment = new IntroFragment();
            introFragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The intro goes into its own frame above the content layout, so the report fragment
            // can be added underneath while the intro is visible.
            transaction.add(R.id.report_intro_frame, introFragment);
            transaction.commit();

        } catch (Exception ex) {
            if (asyncTask != null) {
                return;
            }

            if (reportLoadType == TextAtConst.ReportLoadType.REPOSITORY) {
                LoadReportTask reportTask = new LoadReportTask(reportType);
                asyncTask = reportTask.execute();
            } else {
                LoadFirstFragmentTask firstFragmentTask = new LoadFirstFragmentTask();
                asyncTask = firstFragmentTask.execute();
            }
        } finally {
            // Runs after both success and the catch. This check is what keeps the catch's task
            // from being started twice.
            if (asyncTask != null) {
                return;
            }

            // Repository loads fetch the report first. Other load types go straight to adding the
            // fragment.
            if (reportLoadType == TextAtConst.ReportLoadType.REPOSITORY) {
                LoadReportTask reportTask = new LoadReportTask(reportType);
                asyncTask = reportTask.execute();
            } else {
                LoadFirstFragmentTask firstFragmentTask = new LoadFirstFragmentTask();
                asyncTask = firstFragmentTask.execute();
            }
        }
    }

    /**
     * Errors from the service are wrapped in AsyncTaskResult instead of thrown, so onPostExecute
     * branches on getError.
     */
    private class LoadReportTask extends AsyncTask<String, Void, AsyncTaskResult<String>>{
        private final TextAtConst.ReportType reportType;

        public LoadReportTask(TextAtConst.ReportType reportType) {
            super();
            this.reportType = reportType;
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Lower-casing with Locale.US keeps the requested name the same on every device
                // locale, so REPLYTIME becomes "replytime".
                return new AsyncTaskResult<>(textAt.getEmotionReportService()
                        .getReport(yourForReport.getId(), reportId, reportType.name().toLowerCase(Locale.US)));
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            try {
                if (result.getError() == null) {
                    if (reportType == TextAtConst.ReportType.REPLYTIME) {
                        replyTimeReport = new Gson().fromJson(result.getResult(), ReplyTimeReport.class);

                        // An absent key is marked as -1, so a missing first-talk reply time reads
                        // -1 rather than whatever Gson left in the field.
                        if (new JSONObject(result.getResult()).has("userFirstTalkReplyTime") == false) {
                            replyTimeReport.setUserFirstTalkReplyTime(-1);
                        }

                        if (new JSONObject(result.getResult()).has("yourFirstTalkReplyTime") == false) {
                            replyTimeReport.setYourFirstTalkReplyTime(-1);
                        }

                    } else if (reportType == TextAtConst.ReportType.FIRSTTALK) {
                        firstTalkReport = new Gson().fromJson(result.getResult(), FirstTalkReport.class);
                    } else if (reportType== TextAtConst.ReportType.COUNSEL) {
                        counselReport = new Gson().fromJson(result.getResult(), CounselReport.class);
                    }
                    
                    // asyncTask still points at this task until LoadFirstFragmentTask clears it,
                    // so no new load can start in between.
                    LoadFirstFragmentTask firstFragmentTask = new LoadFirstFragmentTask();
                    firstFragmentTask.execute();

                } else {
                    if (result.getError() instanceof TextAtException) {
                        // A 400 error whose message is "carrotfalse" gets a dialog offering to
                        // close or open the store. Every other error falls through to the network
                        // error alert.
                        if (((TextAtException) result.getError()).getCode() == 400) {
                            setResult(Activity.RESULT_CANCELED);
                            if (result.getError().getMessage().equals("carrotfalse")) {
                                new AlertDialog.Builder(ReportMainActivity.this)
                                        .setCancelable(false)
                                        .setMessage(getString(R.string.carrotfalse))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish(R.anim.slide_down);
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(ReportMainActivity.this, StoreActivity.class);
                                                startActivity(intent);
                                                // Finishing before overriding the transition makes
                                                // the store slide up while this screen stays still.
                                                finish();
                                                overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                                            }
                                        }).show();

                                return;
                            }
                        }
                    }

                    baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
            }
        }

    }

    /**
     * Has no background work. It only defers creating the report fragment to onPostExecute on the
     * main thread, and it clears asyncTask so another load may start.
     */
    private class LoadFirstFragmentTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            asyncTask = null;

            // Each of the three report types maps to its fragment and tab index.
            if (reportType == TextAtConst.ReportType.REPLYTIME) {
                reportFragment = new ReplyTimeFragment();
                currentTab = REPLYTIME;
            } else if (reportType == TextAtConst.ReportType.FIRSTTALK) {
                reportFragment = new FirstTalkFragment();
                currentTab = FIRSTTALK;
            } else if(reportType == TextAtConst.ReportType.COUNSEL){
                reportFragment = new CounselFragment();
                currentTab = COUNSEL;
            }



            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.report_contents_layout, reportFragment);
            // Allows the commit even if it lands after the activity's state has been saved.
            transaction.commitAllowingStateLoss();

            // Until the intro is removed, a tap anywhere on the wrapper dismisses it through
            // replaceFragment(currentTab).
            wrapperLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragment(currentTab);
                }
            });
            // Lets the intro know the report is ready.
            if (introFragment != null) {
                ((IntroFragment) introFragment).doneLoading();
            }
        }
    }

    /**
     * Runs only when index is a registered tab. Every registered tab in 0 to 3 is deselected and
     * brought forward, then the chosen one is selected and brought forward last so it draws on
     * top.
     */
    private void setFrontButton(int index) {
        if (tabBtns != null && tabBtns.containsKey(index)) {
            for (int i = 0; i < 4; i++) {
                if (tabBtns.containsKey(i) || tabBtns.get(i) != null) {
                    tabBtns.get(i).setSelected(false);
                    tabBtns.get(i).bringToFront();
                }
            }

            tabBtns.get(index).setSelected(true);
            tabBtns.get(index).bringToFront();
            tabBtns.get(index).requestLayout();
        }
    }
}
