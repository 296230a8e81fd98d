/*
 * Shows the reply-time report held by the host ReportMainActivity: two arc charts (reply time and
 * first-talk reply time), each with a user half and an other-person half, their range seek bars
 * and greenzone texts, and notification, past-mission and mission lists. onCreateView reads the
 * report and Your from the activity, builds each section in setLayout, then draws all four chart
 * halves grey or coloured. startMakeArcChart and isArcChartStart let the coloured version be drawn
 * whether the view exists at that moment or is made later. A reply time below zero means no value:
 * its chart shows "-" and the first-talk seek bar is hidden.
 */
package com.valralin.textat.controller.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.adapter.ReportMissionAdapter;
import com.valralin.textat.adapter.ReportNotificationAdapter;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.customview.ArcChartView;
import com.valralin.textat.customview.RangeSeekBar;
import com.valralin.textat.model.ReplyTimeReport;
import com.valralin.textat.model.Your;
import com.valralin.textat.util.DateUtil;

import java.util.HashMap;

/**
 * 답장시간 리포트 프래그먼트
 * */
public class ReplyTimeFragment extends BaseFragment implements ArcChartView.OnHelpClickListener, View.OnClickListener {

    // special_report_help.txt 의 도움말 인덱스
    private static final int REPLYTIME_HELP = 0;
    /**
     * The help index also forms the chart's wrapper tag suffix, e.g. "wrapperView_user_1".
     */
    private static final int FIRSTTALK_REPLYTIME_HELP = 1;
    private static final int NOTIFICATION_HELP = 2;
    /**
     * Shared by the past-mission and the mission list.
     */
    private static final int MISSION_HELP = 3;

    // RelationFragment 의 아크차트와 같은 색 (나 / 상대방)
    private static final int USER_COLOR = 0xff6592ff;
    private static final int YOUR_COLOR = 0xfff93370;

    private View thisView;
    private ReplyTimeReport replyTimeReport;
    private Your yourForReport;

    private ArcChartView replyTimeArcChart;
    /**
     * Set together with replyTimeArcChart in setLayout; only replyTimeArcChart is checked for null
     * in startMakeArcChart.
     */
    private ArcChartView firstTalkReplyTimeArcChart;

    // 뷰가 만들어지기 전에 startMakeArcChart 가 불린 경우 true
    private boolean isArcChartStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the try, so onDestroy has a view to unbind even when reading the report
        // fails.
        thisView = inflater.inflate(R.layout.fragment_report_replytime, container, false);

        // 액티비티로부터 리포트 정보 받아오기
        try {
            // A host that is not ReportMainActivity throws ClassCastException here, which the
            // catch below handles like missing data.
            replyTimeReport = ((ReportMainActivity) getActivity()).getReplyTimeReport();
            yourForReport = ((ReportMainActivity) getActivity()).getYour();

            // Sends missing data down the same alert path as any failure in setLayout.
            if (replyTimeReport == null || yourForReport == null) throw new Exception();

            // Must run before drawArcChart, which needs both chart views assigned and initialised
            // here.
            setLayout();

            // 인트로가 닫히기 전에는 회색 차트, 닫힌 뒤(탭 이동으로 다시 만들어진 경우 포함)에는 색 차트
            drawArcChart(isArcChartStart || ((ReportMainActivity) getActivity()).isIntroFinish());

            return thisView;
        } catch (Exception e) {
            // When isRestart is true, no alert is shown and the fragment returns no view.
            if (isRestart()) return null;
            // Otherwise an error alert is shown, with the flag that finishes the activity.
            baseFragmentUtil.defaultAlert(getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // 뷰 전체 리소스 해제
        ViewUnbindHelper.unbindReferences(thisView);
        // The view tree is unbound before the superclass teardown.
        super.onDestroy();
    }

    /**
     * 인트로가 닫힐 때 호스트가 부른다. 회색 차트를 색이 채워지는 차트로 바꾼다.
     * 뷰가 아직 없으면 onCreateView 에서 그린다.
     */
    public void startMakeArcChart() {
        // Set first, so a view built later still draws in colour.
        isArcChartStart = true;
        if (replyTimeArcChart == null) return;
        // A failure while redrawing is ignored and the charts stay as they were.
        try {
            drawArcChart(true);
        } catch (Exception e) {
        }
    }

    /** 레이아웃 설정 */
    private void setLayout() throws Exception {
        LinearLayout containerLayout = (LinearLayout) thisView.findViewById(R.id.report_replytime_layout);
        // 5.4% of the device width on each side; a 1080 px wide screen gives 58 px.
        containerLayout.setPadding((int) (deviceWidth * 0.054), 0, (int) (deviceWidth * 0.054), 0);

        // 답장 시간
        replyTimeArcChart = (ArcChartView) thisView.findViewById(R.id.report_replytime_arcchart_include);
        // Taps on either chart's help icon come back through onHelpClickListener.
        replyTimeArcChart.setOnHelpClickListener(this);
        replyTimeArcChart.initDrawArcChart(getString(R.string.report_replytime_title, yourForReport.getNicknameForList()), REPLYTIME_HELP);
        // The replyType picks which pair of times the seek bar shows.
        setRangeSeekBar(R.id.report_replytime_seekbar, TextAtConst.ReplyTimeType.REPLYTIME);
        ((TextView) thisView.findViewById(R.id.report_replytime_greenzone_text)).setText(replyTimeReport.getReplyTimeGreenzoneDescription());

        // 선톡 답장 시간 - 값이 없으면(-1) 차트만 비워 두고 막대는 감춘다
        firstTalkReplyTimeArcChart = (ArcChartView) thisView.findViewById(R.id.report_replytime_firsttalk_arcchart_include);
        firstTalkReplyTimeArcChart.setOnHelpClickListener(this);
        firstTalkReplyTimeArcChart.initDrawArcChart(getString(R.string.report_firsttalk_replytime_title), FIRSTTALK_REPLYTIME_HELP);
        // One missing side is enough to hide the bar; both chart halves are still drawn in
        // drawArcChart.
        if (replyTimeReport.getUserFirstTalkReplyTime() < 0 || replyTimeReport.getYourFirstTalkReplyTime() < 0) {
            thisView.findViewById(R.id.report_replytime_firsttalk_seekbar_layout).setVisibility(View.GONE);
        } else {
            setRangeSeekBar(R.id.report_replytime_firsttalk_seekbar, TextAtConst.ReplyTimeType.FIRSTTALKREPLYTIME);
            ((TextView) thisView.findViewById(R.id.report_replytime_firsttalk_greenzone_text)).setText(replyTimeReport.getFirstTalkReplyTimeGreenzoneDescription());
        }

        // 피드백, 지난 미션, 이번 미션
        if (replyTimeReport.getNotifications() != null)
            setListLayout(R.id.report_replytime_notification_layout, R.string.report_notification_title, NOTIFICATION_HELP,
                    new ReportNotificationAdapter(getActivity(), R.layout.row_report_notification, replyTimeReport.getNotifications(), TextAtConst.ReportType.REPLYTIME));
        // A null list skips the section; an empty one is dropped inside setListLayout.
        if (replyTimeReport.getPreMissions() != null)
            setListLayout(R.id.report_replytime_premission_layout, R.string.report_premission_title, MISSION_HELP,
                    new ReportMissionAdapter(getActivity(), R.layout.row_report_mission_last_icon, replyTimeReport.getPreMissions()));
        if (replyTimeReport.getMissions() != null)
            setListLayout(R.id.report_replytime_mission_layout, R.string.report_mission_title, MISSION_HELP,
                    new ReportMissionAdapter(getActivity(), R.layout.row_report_mission_last_icon, replyTimeReport.getMissions()));
    }

    /**
     * 80% of the width and 12% of the height, e.g. 864 x 230 px on 1080 x 1920.
     */
    private void setRangeSeekBar(int seekBarId, TextAtConst.ReplyTimeType replyType) {
        RangeSeekBar rangeSeekBar = (RangeSeekBar) thisView.findViewById(seekBarId);
        rangeSeekBar.setReplyTimeRangeSeekBar((int) (deviceWidth * 0.8), (int) (deviceHeight * 0.12), replyTimeReport, replyType);
    }

    /**
     * 목록 영역 - 제목과 도움말 버튼 아래에 어댑터의 행을 차례로 붙인다. 행이 없으면 영역을 감춘 채로 둔다.
     */
    private void setListLayout(int layoutId, int titleId, int helpIndex, ArrayAdapter<?> adapter) {
        // With no rows the title and help button are not set up either.
        if (adapter.getCount() == 0) return;

        // Made visible here before its rows are added.
        LinearLayout listLayout = (LinearLayout) thisView.findViewById(layoutId);
        listLayout.setVisibility(View.VISIBLE);
        ((TextView) listLayout.findViewById(R.id.report_list_title_text)).setText(titleId);
        View helpBtn = listLayout.findViewById(R.id.report_list_help_btn);
        // onClick reads this tag back as an Integer for the help dialog.
        helpBtn.setTag(helpIndex);
        helpBtn.setOnClickListener(this);

        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, and all rows are added at once rather
            // than recycled.
            listLayout.addView(adapter.getView(i, null, listLayout));
        }
    }

    /** 아크차트 4개 (답장 시간, 선톡 답장 시간 x 나, 상대방) */
    private void drawArcChart(boolean isAnim) {
        // The first-talk halves are drawn even when their seek bar was hidden, so a missing time
        // shows "-" there.
        setArcChart(replyTimeArcChart, REPLYTIME_HELP, "user", replyTimeReport.getUserReplyTime(),
                replyTimeReport.getUserReplyTimeLevel(), replyTimeReport.getUserReplyTimePosition(), USER_COLOR, isAnim);
        setArcChart(replyTimeArcChart, REPLYTIME_HELP, "your", replyTimeReport.getYourReplyTime(),
                replyTimeReport.getYourReplyTimeLevel(), replyTimeReport.getYourReplyTimePosition(), YOUR_COLOR, isAnim);
        setArcChart(firstTalkReplyTimeArcChart, FIRSTTALK_REPLYTIME_HELP, "user", replyTimeReport.getUserFirstTalkReplyTime(),
                replyTimeReport.getUserFirstTalkReplyTimeLevel(), replyTimeReport.getUserFirstTalkReplyTimePosition(), USER_COLOR, isAnim);
        setArcChart(firstTalkReplyTimeArcChart, FIRSTTALK_REPLYTIME_HELP, "your", replyTimeReport.getYourFirstTalkReplyTime(),
                replyTimeReport.getYourFirstTalkReplyTimeLevel(), replyTimeReport.getYourFirstTalkReplyTimePosition(), YOUR_COLOR, isAnim);
    }

    /**
     * 아크차트 한 쪽 그리기. isAnim 이 false 이면 회색 정적 차트, true 이면 색이 채워지는 차트.
     * 위치(0~50)의 두 배가 호의 비율(0~100)이 된다. 답장 시간이 없으면(-1) "-" 만 표시한다.
     */
    private void setArcChart(ArcChartView arcChartView, int helpSid, String person, int replyTime, String level,
                             int position, int color, boolean isAnim) {
        // The tag joins person and help index, so the two charts' halves never share a tag.
        RelativeLayout wrapperLayout = (RelativeLayout) arcChartView.findViewWithTag("wrapperView_" + person + "_" + helpSid);
        // Clears the previous chart so a redraw does not stack a second one.
        wrapperLayout.removeAllViews();

        // Seconds are formatted by DateUtil; -1 gives "-".
        SpannableStringBuilder value = new SpannableStringBuilder(replyTime < 0 ? "-" : DateUtil.getSecondsToShortMinutesForKor(replyTime));
        // Colour only when animation is asked for and a time exists; position 30 draws a 60% arc.
        // Without a time the grey chart gets 0, with one it gets 1.
        HashMap<String, View> chartMap = (isAnim && replyTime >= 0) ?
                arcChartView.setReplyPercentChart(value, position * 2, level, color, person, R.style.font11_black_444444) :
                arcChartView.setReplyPercentChart(value, replyTime < 0 ? 0 : 1, level, person, R.style.font11_black_444444);

        // Keys are "arcChartView_user" / "arcTextView_user" and the same with "your".
        wrapperLayout.addView(chartMap.get("arcChartView_" + person));
        wrapperLayout.addView(chartMap.get("arcTextView_" + person));
    }

    /** 목록 영역 도움말 버튼 */
    @Override
    public void onClick(View v) {
        ((ReportMainActivity) getActivity()).showHelpDialog((Integer) v.getTag());
    }

    /**
     * The chart's help icon hands its help index straight through.
     */
    @Override
    public void onHelpClickListener(View v, int helpSid) {
        ((ReportMainActivity) getActivity()).showHelpDialog(helpSid);
    }
}
