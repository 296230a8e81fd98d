/*
 * Shows an emotion report as an intro overlay over three tabs: relation, badge and content.
 * onCreate works out where the report comes from using the intent extras, fills the header with
 * both avatars, nicknames and message counts, then adds IntroFragment and starts a chain of async
 * tasks. The chain fetches the report from the service, reads a sample asset, or skips loading,
 * and always ends in LoadFirstFragmentTask. That task adds RelationFragment and only then connects
 * the tab and wrapper click listeners. The first of those clicks removes the intro through
 * replaceFragment, and later clicks swap the fragment in the contents frame.
 */
package com.valralin.textat.controller.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.dialog.ReportHelpDialog;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.EmotionReport;
import com.valralin.textat.model.ReportIntroMetaInfo;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmotionReportMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Each value is used both as a tab view's tag and as the switch key in replaceFragment;
     * setFrontButton assumes they are exactly 0, 1 and 2.
     */
    private static final int RELATION = 0;
    private static final int BADGE = 1;
    private static final int CONTENT = 2;

    /**
     * Set in onCreate for UPLOAD and LETTER loads; stays null for REPOSITORY and SAMPLE until
     * their load task parses a result.
     */
    private JSONObject report;
    private Your yourForReport;
    private User userForReport;
    private ConstraintLayout wrapperLayout;
    private int deviceWidth;
    private int deviceHeight;

    private ImageView relationTab;
    private ImageView badgeTab;
    private ImageView contentTab;
    /**
     * -1 means no tab is chosen yet; LoadFirstFragmentTask sets it to RELATION.
     */
    private int currentTab = -1;

    /**
     * Non-null while the intro overlay is shown; replaceFragment removes it and nulls it, and the
     * null is what marks the intro as dismissed.
     */
    private Fragment introFragment;
    private TextAtConst.ReportLoadType reportLoadType;

    /**
     * Returns null when the report has not been loaded yet, or when the sample asset could not be
     * parsed.
     */
    public JSONObject getReport() {
        return report;
    }

    public Your getYour() {
        return yourForReport;
    }

    @Override
    protected void initActivity() { }

    /**
     * Reads the whole help asset as a JSON array, takes entry n, and shows its TITLE and CONTENT
     * in a dialog; any failure just shows no dialog.
     */
    public void showHelpDialog(int n) {
        try{
            InputStream is = getAssets().open("report_help.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer);
            JSONObject helpInfo = new JSONArray(json).getJSONObject(n);

            Dialog dialog = new ReportHelpDialog.Builder(this,helpInfo.getString("TITLE"),helpInfo.getString("CONTENT")).create();
            dialog.setCanceledOnTouchOutside(true);
            // A fully transparent window background, so only the dialog's own layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            dialog.show();
        }catch(Exception e){}
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // When the intent carries "your" and isRestart() is true, no layout is set and nothing is
        // loaded.
        if(getIntent().hasExtra("your") && isRestart()) return;

        setContentView(R.layout.activity_report);

        deviceWidth = textAt.getWidthPixels();
        deviceHeight = textAt.getHeightPixels();

        try{
            ReportIntroMetaInfo reportMetaInfo = null;
            // Picks the load type from the extras, in this order: reportMetaData gives REPOSITORY,
            // emotion_report gives SAMPLE, and otherwise a report string gives UPLOAD (if "your"
            // is also present) or LETTER.
            if(getIntent().hasExtra("reportMetaData")){
                reportLoadType = TextAtConst.ReportLoadType.REPOSITORY;
                userForReport = textAt.getCurrentUser();
                yourForReport = getIntent().getExtras().getParcelable("your");
                reportMetaInfo = getIntent().getExtras().getParcelable("reportMetaData");
            }else if(getIntent().hasExtra("emotion_report")){
                // The JSON here is used only for the header and intro data; the report itself is
                // read later from the sample asset by LoadSampleReportTask.
                reportLoadType = TextAtConst.ReportLoadType.SAMPLE;
                JSONObject json = new JSONObject(getIntent().getStringExtra("emotion_report"));

                EmotionReport emotionReport = new Gson().fromJson(json.toString(), EmotionReport.class);
                userForReport = new Gson().fromJson(json.getJSONObject("user").toString(), User.class);
                yourForReport = new Gson().fromJson(json.getJSONObject("your").toString(), Your.class);
                reportMetaInfo = new ReportIntroMetaInfo(yourForReport.getNickname(), emotionReport);
            }else{
                String reportJsonStr = getIntent().getExtras().getString("report");
                report = new JSONObject(reportJsonStr);

                EmotionReport emotionReport = new Gson().fromJson(report.toString(), EmotionReport.class);
                userForReport = new Gson().fromJson(report.getJSONObject("user").toString(), User.class);
                if(getIntent().hasExtra("your")){
                    reportLoadType = TextAtConst.ReportLoadType.UPLOAD;
                    yourForReport = getIntent().getExtras().getParcelable("your");
                }else{
                    reportLoadType = TextAtConst.ReportLoadType.LETTER;
                    yourForReport = new Gson().fromJson(report.getJSONObject("your").toString(), Your.class);
                }
                reportMetaInfo = new ReportIntroMetaInfo(yourForReport.getNickname(), emotionReport);
            }

            // A missing extra, a parse error or a null meta info lands in the catch, which alerts
            // and finishes the activity.
            setLayout(reportMetaInfo.getSendMsgCnt(), reportMetaInfo.getRecvMsgCnt());
            initTabMenu();
            initIntroFragment(reportMetaInfo);
        }catch(Exception e){
            e.printStackTrace();
            baseFragmentUtil.defaultAlert(getString(R.string.load_report_fail), BaseFragmentUtil.ACTIVITY_FINISH);
        }
    }

    /**
     * The "your" avatar is drawn from the array for the opposite sex of the current user.
     * Nicknames longer than 4 characters are cut, so "Valentine" becomes "Vale...".
     */
    private void setLayout(String myTextCnt, String yourextCnt) throws Exception{
        wrapperLayout = findViewById(R.id.report_layout_wrapper);

        ImageView myThumbImg = findViewById(R.id.report_mythumb_image);
        myThumbImg.setImageResource(userForReport.getSex() == User.Sex.MALE ? TextAtConst.avatarMaleImg[userForReport.getAvatar()] : TextAtConst.avatarFemaleImg[userForReport.getAvatar()]);
        TextView myNick = findViewById(R.id.report_myname_text);
        String nick = (userForReport.getNickname().length() > 4) ? userForReport.getNickname().substring(0, 4) + "..." : userForReport.getNickname();
        myNick.setText(nick);
        TextView myTextCntText = findViewById(R.id.report_mytextcnt_text);
        myTextCntText.setText(myTextCnt);

        ImageView yourThumbImg = findViewById(R.id.report_yourthumb_image);
        yourThumbImg.setImageResource(userForReport.getSex() == User.Sex.MALE ? TextAtConst.avatarFemaleImg[yourForReport.getAvatar()] : TextAtConst.avatarMaleImg[yourForReport.getAvatar()]);
        TextView yourNick = findViewById(R.id.report_yourname_text);
        nick = (yourForReport.getNickname().length() > 4) ? yourForReport.getNickname().substring(0, 4) + "..." : yourForReport.getNickname();
        yourNick.setText(nick);
        TextView yourTextCntText = findViewById(R.id.report_yourtextcnt_text);
        yourTextCntText.setText(yourextCnt);

        FrameLayout contentWrapperLayout = findViewById(R.id.report_contents_layout);

        // Padding scales with the screen; with a width of 1080 and a height of 1920, left is 59,
        // right is 54 and bottom is 106.
        int left = (int)(deviceWidth * 0.055);
        int top = 0;
        int right = (int)(deviceWidth * 0.05);
        int bottom = (int)(deviceHeight * 0.05521);
        contentWrapperLayout.setPadding(left, top, right, bottom);

        findViewById(R.id.report_close_btn).setOnClickListener(this);
    }

    /**
     * The tags set here let onClick read the tab from the view and let setFrontButton find the
     * views by tag. Click listeners are attached only once the first fragment has loaded.
     */
    private void initTabMenu(){
        relationTab = findViewById(R.id.report_tab0_btn);
        relationTab.setTag(RELATION);
        badgeTab = findViewById(R.id.report_tab1_btn);
        badgeTab.setTag(BADGE);
        contentTab = findViewById(R.id.report_tab2_btn);
        contentTab.setTag(CONTENT);
    }

    @Override
    public void onBackPressed(){
        setResult(RESULT_OK);
        finish(R.anim.slide_down);
    }

    /**
     * A tab click is acted on when it picks a different tab or when the intro is still shown, so
     * clicking the current tab still dismisses the intro.
     */
    @Override
    public void onClick(View v){
        if(v.getId() == R.id.report_close_btn){
            setResult(RESULT_OK);
            finish(R.anim.slide_down);
        }else{
            int arg = (int) v.getTag();
            if(currentTab != arg || introFragment != null){
                currentTab = arg;
                replaceFragment(currentTab);
            }
        }
    }

    /**
     * The callers set currentTab before calling, so the RELATION check below matches the tab
     * argument.
     */
    protected void replaceFragment(int tab){
        setFrontButton(tab);

        // Dismissing the intro also switches the top background and makes the wrapper
        // non-clickable, so its dismiss listener fires only once.
        if(introFragment != null){
            findViewById(R.id.top_page_image_container).setBackgroundResource(R.drawable.report_top_exist_tab_bg);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.setTransition(FragmentTransaction.TRANSIT_NONE);
            t.remove(introFragment);
            t.commit();

            wrapperLayout.setClickable(false);
            findViewById(R.id.report_intro_frame).setVisibility(View.GONE);
            introFragment = null;

            // RelationFragment is already in the contents frame from LoadFirstFragmentTask, so
            // only the intro has to go.
            if(currentTab == RELATION){
                return;
            }
        }

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_NONE);
        switch(tab){
            case RELATION:
                t.replace(R.id.report_contents_layout, new RelationFragment());
                break;
            case CONTENT:
                t.replace(R.id.report_contents_layout, new ContentFragment());
                break;
            case BADGE:
                t.replace(R.id.report_contents_layout, new BadgeFragment());
                break;
        }
        t.commit();
    }

    /**
     * The three deselect runnables are posted before the select runnable, so the chosen tab ends
     * up selected with elevation 1 once they run.
     */
    private void setFrontButton(int tab){
        for( int i=0; i<3; i++ ){
            final int index = i;
            wrapperLayout.findViewWithTag(i).post( () -> {
                wrapperLayout.findViewWithTag(index).setSelected(false);
                wrapperLayout.findViewWithTag(index).setElevation(0.0f);
                wrapperLayout.findViewWithTag(index).setStateListAnimator(null);
            } );
        }
        wrapperLayout.findViewWithTag(tab).post( () -> {
            wrapperLayout.findViewWithTag(tab).setSelected(true);
            wrapperLayout.findViewWithTag(tab).setElevation(1.0f);
            wrapperLayout.requestLayout();
        } );
    }

    /**
     * Clears both frames, then adds IntroFragment with the meta info and the EMOTION report type
     * as arguments.
     */
    private void initIntroFragment(ReportIntroMetaInfo reportMetaInfo){
        try{
            FrameLayout introLayout = findViewById(R.id.report_intro_frame);
            introLayout.removeAllViews();

            FrameLayout contentLayout = findViewById(R.id.report_contents_layout);
            contentLayout.removeAllViews();

            Bundle args = new Bundle();
            args.putParcelable("reportIntroMetaInfo", reportMetaInfo);
            args.putInt("from", TextAtConst.ReportType.EMOTION.ordinal());

            introFragment = new IntroFragment();
            introFragment.setArguments(args);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.report_intro_frame, introFragment);
            t.commit();
        }catch(Exception e){
            // finally also runs after this catch, and the asyncTask null check there stops a
            // second load from starting.
            if(asyncTask != null) return;

            // Only REPOSITORY needs a network fetch and SAMPLE needs an asset read; UPLOAD and
            // LETTER already hold the report, so they go straight to LoadFirstFragmentTask.
            if(reportLoadType == TextAtConst.ReportLoadType.REPOSITORY){
                asyncTask = new LoadReportTask().execute(reportMetaInfo.getEmotionReportId());
            }else if(reportLoadType == TextAtConst.ReportLoadType.SAMPLE){
                asyncTask = new LoadSampleReportTask().execute();
            }else {
                asyncTask = new LoadFirstFragmentTask().execute();
            }
        }finally{
            if(asyncTask != null) return;

            if(reportLoadType == TextAtConst.ReportLoadType.REPOSITORY){
                asyncTask = new LoadReportTask().execute(reportMetaInfo.getEmotionReportId());
            }else if(reportLoadType == TextAtConst.ReportLoadType.SAMPLE){
                asyncTask = new LoadSampleReportTask().execute();
            }else {
                asyncTask = new LoadFirstFragmentTask().execute();
            }
        }
    }

    /**
     * Reads sample.txt off the main thread and returns its sample_report object as a JSON string,
     * or a parse_err error if reading or parsing fails.
     */
    private class LoadSampleReportTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try{
                InputStream is = getAssets().open("sample.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer);
                JSONObject data = new JSONObject(json);

                return new AsyncTaskResult<>(data.getJSONObject("sample_report").toString());
            }catch( Exception e ){
                return new AsyncTaskResult<>(new TextAtException("parse_err"));
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try{
                // On error the report stays null, but the chain still carries on to the first
                // fragment.
                if (result.getError() == null) {
                    report = new JSONObject(result.getResult());
                }
            }catch(Exception e){
            }finally{
                // asyncTask is not reassigned here, so it keeps pointing at this task until
                // LoadFirstFragmentTask clears it.
                new LoadFirstFragmentTask().execute();
            }
        }
    }

    private class LoadReportTask extends AsyncTask<String, Void, AsyncTaskResult<String>>{

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try{
                // Fetches the report by the partner's id and the report id passed to execute,
                // under the "emotion" kind.
                return new AsyncTaskResult<>(textAt.getEmotionReportService().getReport(yourForReport.getId(), params[0], "emotion"));
            }catch(Exception e){
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result){
            super.onPostExecute(result);

            try{
                if(result.getError() != null){
                    // A TextAtException with code 400 and the literal message carrotfalse gets a
                    // choice dialog; any other error shows the network alert and finishes the
                    // activity.
                    if(result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getCode() == 400 && result.getError().getMessage().equals("carrotfalse")){
                        new AlertDialog.Builder(EmotionReportMainActivity.this).setCancelable(false).setMessage(getString(R.string.carrotfalse))
                                .setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int which) -> {
                                    finish(R.anim.slide_down);
                                }).setNegativeButton(getString(R.string.go_store), (DialogInterface dialog, int which) -> {
                                    startActivity(new Intent(EmotionReportMainActivity.this, StoreActivity.class));
                                    finish();
                                    overridePendingTransition( R.anim.slide_up, R.anim.slide_stop );
                                }).show();
                    }else{
                        baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
                    }
                }else{
                    report = new JSONObject(result.getResult());
                    new LoadFirstFragmentTask().execute();
                }
            }catch(Exception e){
                e.printStackTrace();
                baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
            }
        }
    }

    /**
     * doInBackground does nothing; the task only lets onPostExecute run on the main thread after
     * the load step.
     */
    private class LoadFirstFragmentTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.report_contents_layout, new RelationFragment());
            // commitAllowingStateLoss lets the commit go through even if the activity state has
            // already been saved by the time the task finishes.
            t.commitAllowingStateLoss();

            // Clearing asyncTask here marks the load chain as finished. The tab listeners are
            // attached only from this point, so no tab click can run before the first fragment
            // exists.
            asyncTask = null;
            currentTab = RELATION;
            relationTab.setOnClickListener(EmotionReportMainActivity.this);
            badgeTab.setOnClickListener(EmotionReportMainActivity.this);
            contentTab.setOnClickListener(EmotionReportMainActivity.this);
            // A click anywhere on the wrapper while it is still clickable dismisses the intro and
            // keeps the relation tab.
            wrapperLayout.setOnClickListener(view -> replaceFragment(currentTab = RELATION));
            ((IntroFragment)introFragment).doneLoading();
        }
    }
}
