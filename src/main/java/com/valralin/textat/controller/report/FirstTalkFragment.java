/*
 * Shows the first-talk report held by the host ReportMainActivity: a rate arc chart for the user
 * and the other person, rate and frequency seek bars, a calendar of first talks, and notification,
 * past-mission and mission lists. onCreateView reads the report and Your from the activity, builds
 * each section in setLayout, then draws the arc chart grey or coloured. startMakeArcChart and
 * isArcChartStart let the colour version be drawn whether the view exists at that moment or is
 * made later. Both the section help buttons and the chart's help icon open the activity's help
 * dialog with an index.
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
import com.valralin.textat.customview.FirstTalkCalendarView;
import com.valralin.textat.customview.RangeSeekBar;
import com.valralin.textat.model.FirstTalkReport;
import com.valralin.textat.model.Your;

import java.util.HashMap;

/**
 * 선톡 리포트 프래그먼트
 * */
public class FirstTalkFragment extends BaseFragment implements ArcChartView.OnHelpClickListener, View.OnClickListener {

    // special_report_help.txt 의 도움말 인덱스
    private static final int FIRSTTALK_RATE_HELP = 4;
    private static final int FIRSTTALK_FREQUENCY_HELP = 5;
    private static final int FIRSTTALK_CALENDAR_HELP = 6;
    /**
     * setListLayout passes this index to every list section, the notification list included.
     */
    private static final int FIRSTTALK_MISSION_HELP = 7;

    // RelationFragment 의 아크차트와 같은 색 (나 / 상대방)
    private static final int USER_COLOR = 0xff6592ff;
    /**
     * ARGB with full alpha.
     */
    private static final int YOUR_COLOR = 0xfff93370;

    private View thisView;
    private FirstTalkReport firstTalkReport;
    private Your yourForReport;

    /**
     * Stays null until setLayout runs; startMakeArcChart takes null to mean the view is not built
     * yet.
     */
    private ArcChartView firstTalkRateArcChart;

    // 뷰가 만들어지기 전에 startMakeArcChart 가 불린 경우 true
    private boolean isArcChartStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the try, so onDestroy has a view to unbind even when reading the report
        // fails.
        thisView = inflater.inflate(R.layout.fragment_report_firsttalk, container, false);

        // 액티비티로부터 리포트 정보 받아오기
        try {
            // A host that is not ReportMainActivity throws ClassCastException here, which the
            // catch below handles like missing data.
            firstTalkReport = ((ReportMainActivity) getActivity()).getFirstTalkReport();
            yourForReport = ((ReportMainActivity) getActivity()).getYour();

            // Sends missing data down the same alert path as any failure in setLayout.
            if (firstTalkReport == null || yourForReport == null) throw new Exception();

            // Must run before drawArcChart, which needs firstTalkRateArcChart assigned and
            // initialised here.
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
        if (firstTalkRateArcChart == null) return;
        // A failure while redrawing is ignored and the chart stays as it was.
        try {
            drawArcChart(true);
        } catch (Exception e) {
        }
    }

    /** 레이아웃 설정 */
    private void setLayout() throws Exception {
        LinearLayout containerLayout = (LinearLayout) thisView.findViewById(R.id.report_firsttalk_layout_wrapper);
        // 5.4% of the device width on each side; a 1080 px wide screen gives 58 px.
        containerLayout.setPadding((int) (deviceWidth * 0.054), 0, (int) (deviceWidth * 0.054), 0);

        // Shared by both seek bars: 80% of the width and 12% of the height, e.g. 864 x 230 px on
        // 1080 x 1920.
        int seekBarWidth = (int) (deviceWidth * 0.8);
        int seekBarHeight = (int) (deviceHeight * 0.12);

        // 선톡 비율
        firstTalkRateArcChart = (ArcChartView) thisView.findViewById(R.id.report_firsttalk_arcchart_include);
        // Taps on the chart's help icon come back through onHelpClickListener.
        firstTalkRateArcChart.setOnHelpClickListener(this);
        // The help index also becomes the tag suffix setArcChart looks up, e.g.
        // "wrapperView_user_4".
        firstTalkRateArcChart.initDrawArcChart(getString(R.string.report_firsttalk_rate_title, yourForReport.getNicknameForList()), FIRSTTALK_RATE_HELP);
        ((RangeSeekBar) thisView.findViewById(R.id.report_firsttalk_rate_seekbar)).setFirstTalkRangeSeekBar(seekBarWidth, seekBarHeight, firstTalkReport);
        ((TextView) thisView.findViewById(R.id.report_firsttalk_rate_greenzone_text)).setText(firstTalkReport.getFirstTalkRateGreenzoneDescription());

        // 선톡 빈도
        setTitleLayout(R.id.report_firsttalk_frequency_layout, R.string.report_firsttalk_frequency_title, FIRSTTALK_FREQUENCY_HELP);
        ((RangeSeekBar) thisView.findViewById(R.id.report_firsttalk_frequency_seekbar)).setFirstTalkLevelSeekBar(seekBarWidth, seekBarHeight, firstTalkReport);
        ((TextView) thisView.findViewById(R.id.report_firsttalk_frequency_text)).setText(firstTalkReport.getFirstTalkFrequencyDescription());

        // 선톡 달력 - 선톡 기록이 없으면 영역을 감춘다
        if (firstTalkReport.getFirstTalks() == null || firstTalkReport.getFirstTalks().isEmpty()) {
            // A null or empty list of first talks hides the whole calendar section.
            thisView.findViewById(R.id.report_firsttalk_calendar_layout).setVisibility(View.GONE);
        } else {
            setTitleLayout(R.id.report_firsttalk_calendar_layout, R.string.report_firsttalk_calendar_title, FIRSTTALK_CALENDAR_HELP);
            ((FirstTalkCalendarView) thisView.findViewById(R.id.report_firsttalk_calendar_include)).setFirsttalkCalendar(firstTalkReport);
        }

        // 피드백, 지난 미션, 이번 미션
        if (firstTalkReport.getNotifications() != null)
            setListLayout(R.id.report_firsttalk_notification_layout, R.string.report_notification_title,
                    new ReportNotificationAdapter(getActivity(), R.layout.row_report_notification, firstTalkReport.getNotifications(), TextAtConst.ReportType.FIRSTTALK));
        // A null list skips the section; an empty one is dropped inside setListLayout.
        if (firstTalkReport.getPreMissions() != null)
            setListLayout(R.id.report_firsttalk_premission_layout, R.string.report_premission_title,
                    new ReportMissionAdapter(getActivity(), R.layout.row_report_mission_last_icon, firstTalkReport.getPreMissions()));
        if (firstTalkReport.getMissions() != null)
            setListLayout(R.id.report_firsttalk_mission_layout, R.string.report_mission_title,
                    new ReportMissionAdapter(getActivity(), R.layout.row_report_mission_last_icon, firstTalkReport.getMissions()));
    }

    /** 영역 제목과 도움말 버튼 */
    private LinearLayout setTitleLayout(int layoutId, int titleId, int helpIndex) {
        // Returned so setListLayout can show and fill the same layout.
        LinearLayout layout = (LinearLayout) thisView.findViewById(layoutId);
        ((TextView) layout.findViewById(R.id.report_list_title_text)).setText(titleId);
        View helpBtn = layout.findViewById(R.id.report_list_help_btn);
        // onClick reads this tag back as an Integer for the help dialog.
        helpBtn.setTag(helpIndex);
        helpBtn.setOnClickListener(this);
        return layout;
    }

    /**
     * 목록 영역 - 제목 아래에 어댑터의 행을 차례로 붙인다. 행이 없으면 영역을 감춘 채로 둔다.
     */
    private void setListLayout(int layoutId, int titleId, ArrayAdapter<?> adapter) {
        // With no rows the title and help button are not set up either.
        if (adapter.getCount() == 0) return;

        // Every list section here uses the mission help index.
        LinearLayout listLayout = setTitleLayout(layoutId, titleId, FIRSTTALK_MISSION_HELP);
        listLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, and all rows are added at once rather
            // than recycled.
            listLayout.addView(adapter.getView(i, null, listLayout));
        }
    }

    /** 선톡 비율 아크차트 (나, 상대방) */
    private void drawArcChart(boolean isAnim) {
        // The user half and the other person's half are each cleared and rebuilt.
        setArcChart("user", firstTalkReport.getUserFirstTalkRate(), firstTalkReport.getUserFirstTalkRateLevel(), USER_COLOR, isAnim);
        setArcChart("your", firstTalkReport.getYourFirstTalkRate(), firstTalkReport.getYourFirstTalkRateLevel(), YOUR_COLOR, isAnim);
    }

    /**
     * 아크차트 한 쪽 그리기. isAnim 이 false 이면 회색 정적 차트, true 이면 선톡 비율(%)만큼 색이 채워지는 차트.
     */
    private void setArcChart(String person, float rate, String level, int color, boolean isAnim) {
        // Tag is "wrapperView_" + person + "_4"; if it is missing, the resulting exception is
        // caught in onCreateView or ignored in startMakeArcChart.
        RelativeLayout wrapperLayout = (RelativeLayout) firstTalkRateArcChart.findViewWithTag("wrapperView_" + person + "_" + FIRSTTALK_RATE_HELP);
        // Clears the previous chart so a redraw does not stack a second one.
        wrapperLayout.removeAllViews();

        // Rounded half up: a rate of 62.5 becomes 63 and the label "63%".
        int percent = Math.round(rate);
        SpannableStringBuilder value = new SpannableStringBuilder(percent + "%");
        // The coloured chart gets the percent and colour; the grey one gets 1 and no colour.
        HashMap<String, View> chartMap = isAnim ?
                firstTalkRateArcChart.setReplyPercentChart(value, percent, level, color, person, R.style.font11_black_444444) :
                firstTalkRateArcChart.setReplyPercentChart(value, 1, level, person, R.style.font11_black_444444);

        // Keys are "arcChartView_user" / "arcTextView_user" and the same with "your".
        wrapperLayout.addView(chartMap.get("arcChartView_" + person));
        wrapperLayout.addView(chartMap.get("arcTextView_" + person));
    }

    /** 영역 도움말 버튼 */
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
