/*
 * These Robolectric tests drive the partner screen's report list from start to finish. Each test
 * logs a user in, adds a partner and uploads generated chats through the AppDriver helpers, then
 * taps a report entry and answers the carrot dialogs. It then checks the rendered text, the app's
 * carrot count, the backend's carrot count and the stored report status. Screens are built by
 * open() from the intent the previous screen started, with frames paused so they advance only
 * through runFor and runUntil. Most text checks are substring matches on shown(), which joins the
 * visible texts with "|".
 */
package com.valralin.textat;

import static com.valralin.textat.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valralin.textat.controller.core.TextAtConst.ReportType;
import com.valralin.textat.controller.lovebook.EpisodeWebViewActivity;
import com.valralin.textat.controller.report.EmotionReportMainActivity;
import com.valralin.textat.controller.report.ReportMainActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.controller.your.YourActivity;
import com.valralin.textat.customview.CustomExpandableListView;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.ReportDetails;
import com.valralin.textat.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The reports the stand-in computed from an uploaded KakaoTalk chat. */
@RunWith(TextAtRunner.class)
public class ReportJobsTest {
    /**
     * Partner id returned by addPartner, set by each test or by userWithReports before any service
     * call that reads it.
     */
    private String yourId;

    /**
     * open() pauses the shared choreographer, so it is released after every test to keep the next
     * test from starting with frames frozen.
     */
    @After
    public void runFrames() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * One chat is analysed here, not the month chats, so the partner's replies hold no topic words
     * at all.
     */
    @Test
    public void contentsTabShowsThemeSharesWhenThePartnerUsesNoTopicWord() throws Exception {
        String me = nick("나");
        storedLogin(me, User.Sex.MALE);
        yourId = addPartner("지은", Emotion.Relation.LOVER);
        // Qualified because the private chat(String, int) below shadows every statically imported
        // chat method of the same name.
        analyse(yourId, AppDriver.chat(me, "지은", 10, "밥 먹고 영화 보러 가자 사랑해", "응 ㅎㅎ"));
        YourActivity your = partnerScreen();
        tap(your.findViewById(R.id.your_report_listview), 0, ReportType.EMOTION);
        EmotionReportMainActivity report = (EmotionReportMainActivity) open(your);
        View wrapper = report.findViewById(R.id.report_layout_wrapper);
        // The wrapper only gets its click listener once the report has loaded, and tapping earlier
        // would do nothing.
        runUntil(wrapper::hasOnClickListeners);
        wrapper.performClick();
        // Gives the intro's fade time to finish on the paused clock before the tab is switched.
        runFor(500);
        click(report, R.id.report_tab2_btn);

        ViewGroup page = report.findViewById(R.id.report_contents_layout);
        String mine = shown(page.findViewById(R.id.report_myinterest_layout));
        // The joined text is passed as the message so a failure shows what was on screen; the
        // three shares add up to 100, as 34 + 33 + 33.
        assertTrue(mine, mine.contains("감정|34%|음식|33%|취미|33%"));
        // With no topic word in the partner's messages, the whole share falls into a single
        // category at 100%.
        assertTrue(shown(page.findViewById(R.id.report_yourinterest_layout)).contains("기타|100%"));
    }

    /**
     * Without the analysis pass the reports cost carrots, and the one granted carrot is spent on
     * the reply-time report.
     */
    @Test
    public void openReportsFromThePartnerList() throws Exception {
        String email = userWithReports(false, 1);
        backend().grantCarrots(email, 1);
        YourActivity your = partnerScreen();
        CustomExpandableListView list = your.findViewById(R.id.your_report_listview);

        tap(list, 0, ReportType.REPLYTIME);
        // Confirming the spend starts the report screen, which open() then builds.
        press(alert("당근 1개를 사용하여 보고서를 열어보시겠어요?"), DialogInterface.BUTTON_POSITIVE);
        Activity report = open(your);
        runUntil(() -> shown(report).contains("상대의 답장 시간은 평균"));
        click(report, R.id.report_close_btn);
        returnTo(your, report);
        // The spend has to show up in both places: the app's cached user and the backend.
        assertEquals(0, app().getCurrentUser().getCarrotCount());
        assertEquals(0, backend().carrots(email));
        assertEquals(ReportDetails.Status.OPEN, list.getChild(0, ReportType.REPLYTIME).getStatus());
        // The service's stored list must also hold the report as OPEN, not just the adapter's
        // copy.
        assertTrue(app().getEmotionReportService().getReportList(yourId, 0).contains("{\"id\":\"" + list.getGroup(0).getId()
                + "\",\"type\":\"REPLYTIME\",\"status\":\"OPEN\"}"));

        // OPEN opens with no question; FIRST tells the first report is free; CARROT without carrots leads to the store
        tap(list, 0, ReportType.REPLYTIME);
        // An OPEN report starts directly, with no dialog; reading the next started intent also
        // consumes it, so the following checks see only later intents.
        Intent again = shadowOf(your).getNextStartedActivity();
        assertEquals(ReportMainActivity.class.getName(), again.getComponent().getClassName());
        // The report screen learns its type from the ordinal passed in the "reportType" extra.
        assertEquals(ReportType.REPLYTIME.ordinal(), again.getIntExtra("reportType", -1));
        tap(list, 0, ReportType.EMOTION);
        // The emotion report is still in the FIRST state, so its free-first-report notice appears
        // instead of a carrot prompt.
        press(alert(app().getString(R.string.your_report_status_first)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(EmotionReportMainActivity.class.getName(), shadowOf(your).getNextStartedActivity().getComponent().getClassName());
        tap(list, 0, ReportType.FIRSTTALK);
        // With the carrot gone, the no-carrot dialog appears, and its negative button leads to the
        // store.
        press(alert(app().getString(R.string.carrotfalse)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(StoreActivity.class.getName(), shadowOf(your).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two analyses give the relation tab a previous report, so the change values can be non-zero.
     */
    @Test
    public void emotionReportShowsItsTabsAndHelp() throws Exception {
        userWithReports(true, 2);
        YourActivity your = partnerScreen();
        tap(your.findViewById(R.id.your_report_listview), 0, ReportType.EMOTION);
        EmotionReportMainActivity report = (EmotionReportMainActivity) open(your);
        View wrapper = report.findViewById(R.id.report_layout_wrapper);
        runUntil(wrapper::hasOnClickListeners);
        assertTrue(shown(report.findViewById(R.id.report_intro_frame)).contains("감정분석 보고서"));
        // the relation tab, already current, also dismisses the intro
        click(report, R.id.report_tab0_btn);
        assertEquals(View.GONE, report.findViewById(R.id.report_intro_frame).getVisibility());
        assertTrue(report.findViewById(R.id.report_tab0_btn).isSelected());
        runFor(300);
        ViewGroup page = report.findViewById(R.id.report_contents_layout);

        JSONObject relation = report.getReport().getJSONObject("relation");
        String text = shown(page);
        // The screen shows the love value cut to an int, so the expected value is cast the same
        // way.
        assertTrue(text, text.contains("애정도 분석|" + (int) relation.getJSONObject("userFinalValue").getDouble("love") + "|%|"));
        // the change since the last report
        double up = relation.getJSONObject("userUpDownValue").getDouble("intimacy");
        // Builds the arrow text the screen shows: up = 3.7 gives "▲3", up = -2.2 gives "▼2", and
        // zero gives "-".
        String change = up > 0 ? "\u25B2" + (int) up : up < 0 ? "\u25BC" + (int) -up : "-";
        // (?s) lets the dot cross newlines in the joined text, and [^|]+ skips the one field
        // between the percent sign and the change.
        assertTrue(text.matches("(?s).*\\|친밀도 분석\\|" + (int) relation.getJSONObject("userFinalValue").getDouble("intimacy")
                + "\\|%\\|[^|]+\\|" + change + "\\|.*"));
        assertTrue(text.contains(relation.getString("yourEmotionStatus")));
        assertTrue(text.contains(relation.getJSONObject("textEmotion").getJSONArray("textEmotionForLove").getJSONObject(0).getString("recvText")));
        // the love chart redrawn weekly and monthly
        View love = page.findViewById(R.id.report_relation_linechartbox0_include);
        ViewGroup graph = love.findViewById(R.id.linegraph_layout);
        // Each period button must replace the graph's first child. The old child is kept so the
        // wait can tell a real redraw from the old chart.
        for (int period : new int[] {R.id.chart_btn1, R.id.chart_btn2}) {
            View before = graph.getChildAt(0);
            love.findViewById(period).performClick();
            runUntil(() -> graph.getChildCount() > 0 && graph.getChildAt(0) != before);
        }
        assertEquals("감정 분석", help(page.findViewWithTag("report_help_0_btn")));

        click(report, R.id.report_tab1_btn);
        // The first badge entry holds its title and description at indices 1 and 2, and those lead
        // the badge tab's text.
        JSONArray badge = report.getReport().getJSONArray("badge").getJSONArray(0);
        assertTrue(shown(page).startsWith(badge.getString(1) + "|" + badge.getString(2)));

        click(report, R.id.report_tab2_btn);
        JSONObject mine = report.getReport().getJSONObject("contents").getJSONObject("user");
        text = shown(page);
        // The first entry of detailThemeCount is the top theme, and the screen lists it right
        // after the heading.
        assertTrue(text, text.contains("나의 관심사|" + mine.getJSONArray("detailThemeCount").getJSONArray(0).getString(0)));
        assertTrue(text.contains(mine.getJSONArray("interestPattern").getJSONArray(0).getString(2)));
        assertTrue(text.contains("문자개수|일별|주별|월별|문자길이"));
        // the word ranking filtered by length (1 word) and part of speech (noun)
        View ranking = page.findViewById(R.id.report_mytalk_rank_include);
        ((Spinner) ranking.findViewById(R.id.report_talkranking_length_spinner)).setSelection(1);
        ((Spinner) ranking.findViewById(R.id.report_talkranking_type_spinner)).setSelection(4);
        // Lets both spinner selections apply before the rows are read.
        runFor(200);
        // The expected words come from the report JSON for length "1" and part "NOUN", in its
        // order, where each entry starts with the word.
        JSONArray nouns = mine.getJSONObject("detailPatternCount").getJSONObject("1").getJSONArray("NOUN");
        List<String> want = new ArrayList<>();
        for (int i = 0; i < nouns.length(); i++) {
            want.add(nouns.getJSONArray(i).getString(0));
        }
        List<String> rows = new ArrayList<>();
        // The ranking has five row slots tagged by index; hidden slots are skipped, so fewer nouns
        // give fewer rows.
        for (int i = 0; i < 5; i++) {
            TextView row = page.findViewWithTag("main_speech_user_" + i);
            if (row.isShown()) {
                rows.add(row.getText().toString());
            }
        }
        // 영화 is in the generated chat lines, so this ties the ranking to the uploaded data and not
        // just to the JSON.
        assertTrue(rows.contains("영화"));
        assertEquals(want, rows);
        assertEquals("많이 쓰는 말", help(ranking.findViewById(R.id.report_speech_help_btn)));
    }

    /**
     * Each special report is opened through the first analysis, checked, and closed again before
     * the next one.
     */
    @Test
    public void specialReportsShowWithTheirHelp() throws Exception {
        userWithReports(true, 1);
        YourActivity your = partnerScreen();
        CustomExpandableListView list = your.findViewById(R.id.your_report_listview);

        ReportMainActivity report = special(your, list, ReportType.REPLYTIME);
        String text = shown(report);
        // In chat(me, 3), messages on a day are 4 minutes apart (10 + 4i + d) and the speakers
        // alternate, so both sides answer in 4 minutes.
        assertTrue(text, text.contains("나와 지은님의 답장 시간|4분|빠름|4분|빠름"));
        assertTrue(text.contains("상대의 답장 속도(4분)와 비슷하게 답하면 대화가 편안해져요"));
        assertTrue(text.contains("피드백|내 답장 속도|내 답장 시간은 평균 4분(빠름)이에요"));
        assertTrue(text.contains("이번 미션|다음 분석까지 답장 시간을 8분 안으로 맞춰보세요"));
        assertEquals("답장 시간", help(report.findViewById(R.id.include_report_arcchart_help_btn)));
        // Closing returns to the partner screen, which must be current again for the next tap.
        close(your, report);

        report = special(your, list, ReportType.FIRSTTALK);
        text = shown(report);
        // The first speaker alternates by day ((d + i) % 2 at i = 0), so over 14 days each side
        // speaks first on 7 days, 50% each.
        assertTrue(text, text.contains("나와 지은님의 선톡 비율|50%|적당함|50%|적당함|50%"));
        assertTrue(text.contains("선톡 빈도|14.0일|자주 대화를 나누고 있어요"));
        assertTrue(text.contains("선톡 달력|2024. 03"));
        assertTrue(text.contains("나의 선톡| 7일|상대방의 선톡| 7일|전체| 14일"));
        assertTrue(text.contains("피드백|내 선톡 비율|대화한 날의 50%는 내가 먼저 말을 걸었어요"));
        assertTrue(text.contains("이번 미션|다음 분석까지 먼저 8번 말을 걸어보세요"));
        assertEquals("선톡 비율", help(report.findViewById(R.id.include_report_arcchart_help_btn)));
        assertEquals("선톡 달력", help(report.findViewById(R.id.report_firsttalk_calendar_layout).findViewById(R.id.report_list_help_btn)));
        close(your, report);

        report = special(your, list, ReportType.COUNSEL);
        // Counsel items stay locked until a carrot is spent on them one by one, and the locked
        // item's text sits between the item titles.
        assertTrue(shown(report).contains("답장 속도|새로운 상담이 도착했어요!\n당근 1개로 열어보세요.|선톡 균형"));
    }

    @Test
    public void unlockTheRecommendedFirstTalkTime() throws Exception {
        String email = userWithReports(true, 1);
        backend().grantCarrots(email, 1);
        YourActivity your = partnerScreen();
        ReportMainActivity report = special(your, your.findViewById(R.id.your_report_listview), ReportType.FIRSTTALK);
        // The recommendation tab starts locked behind a carrot.
        click(report, R.id.report_firsttalk_tab1_btn);
        assertTrue(shown(report).contains("당근 1개로 추천대화 시간을 열어보세요."));

        click(report, R.id.report_firsttalk_layout);
        // Two dialogs follow: the spend confirmation and then the mission notice. Both must be
        // confirmed before the unlocked times show.
        press(alert("당근 1개를 사용하여 추천대화 시간을 열어보시겠어요?"), DialogInterface.BUTTON_POSITIVE);
        press(alert("미션이 시작됐어요! 추천 시간에 먼저 말을 걸어보세요."), DialogInterface.BUTTON_POSITIVE);
        String text = shown(report);
        assertTrue(text, text.contains("일 이후 추천대화시간이 업데이트됩니다.|월요일|오후 2시|지은님은 월요일에 가장 많이 대화했어요(5개)"));
        assertEquals(0, app().getCurrentUser().getCarrotCount());
        assertEquals(0, backend().carrots(email));
        // The unlock must also be stored in the firsttalk report the service returns.
        assertTrue(app().getEmotionReportService().getReport(yourId, report.getReportId(), "firsttalk").contains("\"recommendFirstTalkTimeStatus\":\"OPEN\""));
    }

    @Test
    public void unlockCounselItemsUntilTheCarrotsRunOut() throws Exception {
        String email = userWithReports(true, 1);
        backend().grantCarrots(email, 1);
        YourActivity your = partnerScreen();
        ReportMainActivity report = special(your, your.findViewById(R.id.your_report_listview), ReportType.COUNSEL);

        // Counsel items are found by their index tags; item "1" takes the only carrot.
        report.findViewById(R.id.report_contents_layout).findViewWithTag("1").performClick();
        press(alert("당근 1개를 사용하여 이 상담을 열어보시겠어요?"), DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> shown(report).contains("내 답장 시간은 평균 4분, 상대는 4분이에요. 지금처럼만 해 주세요."));
        assertEquals(0, app().getCurrentUser().getCarrotCount());
        assertEquals(0, backend().carrots(email));

        report.findViewById(R.id.report_contents_layout).findViewWithTag("2").performClick();
        press(alert("당근 1개를 사용하여 이 상담을 열어보시겠어요?"), DialogInterface.BUTTON_POSITIVE);
        // The second item passes the confirmation but then fails for lack of carrots, and the
        // no-carrot dialog's negative button opens the store.
        press(alert(app().getString(R.string.carrotfalse)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(StoreActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // The refused item keeps its locked text.
        assertTrue(shown(report).contains("선톡 균형|새로운 상담이 도착했어요!"));
    }

    /**
     * Two analyses without the pass: the love-book page of group 1 opens free, and the one of
     * group 0 costs the carrot.
     */
    @Test
    public void loveBookPagesOfThePartnersReports() throws Exception {
        String email = userWithReports(false, 2);
        backend().grantCarrots(email, 1);
        YourActivity your = partnerScreen();
        CustomExpandableListView list = your.findViewById(R.id.your_report_listview);

        tap(list, 1, ReportType.LOVEBOOK);
        press(alert(app().getString(R.string.lovebook_free)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(page(your).contains("<h2>1. 처음 설렘을 느낄 때</h2>"));
        // The free page leaves the granted carrot untouched.
        assertEquals(1, app().getCurrentUser().getCarrotCount());

        tap(list, 0, ReportType.LOVEBOOK);
        press(alert("당근 1개를 사용하여 '밀고 당기기의 기술'을 열어보시겠어요?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(page(your).contains("<h2>2. 밀고 당기기의 기술</h2>"));
        assertEquals(0, backend().carrots(email));
        assertEquals(0, app().getCurrentUser().getCarrotCount());
        assertEquals(ReportDetails.Status.OPEN, list.getChild(0, ReportType.LOVEBOOK).getStatus());
    }

    /**
     * The app still believes it has one carrot, so it asks for confirmation, and only the server's
     * refusal sends the user to the store.
     */
    @Test
    public void aReportTheServerRefusesForCarrotsLeadsToTheStore() throws Exception {
        String email = userWithReports(false, 2);
        backend().grantCarrots(email, 1);
        YourActivity your = partnerScreen();
        CustomExpandableListView list = your.findViewById(R.id.your_report_listview);
        // the carrot is spent elsewhere (another phone) after the list was shown
        app().getEmotionReportService().getRecommendTime(yourId, list.getGroup(1).getId());

        // The emotion report screen opens first and gets the refusal there, so the store intent
        // comes from the report, not the partner screen.
        tap(list, 0, ReportType.EMOTION);
        press(alert("당근 1개를 사용하여 보고서를 열어보시겠어요?"), DialogInterface.BUTTON_POSITIVE);
        Activity report = open(your);
        press(alert(app().getString(R.string.carrotfalse)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(StoreActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        returnTo(your, report);
        // After the refusal the list entry stays at CARROT, and the cached count stays at 1.
        assertEquals(ReportDetails.Status.CARROT, list.getChild(0, ReportType.EMOTION).getStatus());
        assertEquals(1, app().getCurrentUser().getCarrotCount());

        tap(list, 0, ReportType.LOVEBOOK);
        press(alert("당근 1개를 사용하여 '밀고 당기기의 기술'을 열어보시겠어요?"), DialogInterface.BUTTON_POSITIVE);
        Activity page = open(your);
        press(alert(app().getString(R.string.carrotfalse)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(StoreActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The backend count was already zero from the earlier recommend-time call.
        assertEquals(0, backend().carrots(email));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /**
     * A user (stored login) with the KakaoTalk partner 지은 and the given number of her chats
     * uploaded and analysed (two weeks each, from March 2024 on); without the sign-up's analysis
     * pass, the reports cost carrots. Returns the e-mail.
     */
    private String userWithReports(boolean pass, int analyses) throws Exception {
        // Every user is named by nick("나") and logs in as male, with the partner 지은 as lover.
        String me = nick("나");
        String email = storedLogin(me, User.Sex.MALE);
        // Ending the pass is what makes opened reports charge carrots.
        if (!pass) {
            backend().endPass(email);
        }
        yourId = addPartner("지은", Emotion.Relation.LOVER);
        // Analysis k uses month 3 + k, so two analyses upload month 3 and then month 4.
        for (int month = 3; month < 3 + analyses; month++) {
            analyse(yourId, chat(me, month));
        }
        return email;
    }

    /**
     * Two weeks of chat in a month of 2024 (from April on a message less a day): each day the two
     * take turns to speak first, a few minutes apart.
     */
    private static String chat(String me, int month) {
        // Header of the chat export, followed by the day lines and message lines in the parsed
        // format.
        StringBuilder b = new StringBuilder("지은 님과 카카오톡 대화\n저장한 날짜 : 2024년 " + month + "월 15일 오후 9:00\n\n");
        String[] lines = {"오늘 뭐해? 보고싶어", "영화 보러 갈래 ㅋㅋ", "좋아 같이 가자 ♥", "사랑해 잘자 ㅎㅎ", "진짜 재밌었어 고마워"};
        for (int d = 1; d <= 14; d++) {
            String day = "2024년 " + month + "월 " + d + "일";
            b.append(day).append('\n');
            // Messages per day are 5 + 3 − month: 5 in month 3 and 4 in month 4.
            for (int i = 0; i < lines.length + 3 - month; i++) {
                // The hour is 1 + d % 9 (d = 1 gives 2, d = 9 gives 1). The minute is 10 + 4i + d,
                // at most 40 in month 3 (i = 4, d = 14), so it never reaches 60. The speaker
                // alternates by (d + i) % 2, and the lines cycle by (i + d) % 5.
                b.append(day).append(" 오후 ").append(1 + d % 9).append(':').append(10 + 4 * i + d).append(", ")
                        .append((d + i) % 2 == 0 ? "지은" : me).append(" : ").append(lines[(i + d) % lines.length]).append('\n');
            }
        }
        return b.toString();
    }

    /** Starts the app with the stored login and taps the partner on Home; returns its screen once the report list is in. */
    private static YourActivity partnerScreen() {
        // The partner screen is only returned after openPartner's activity is up.
        YourActivity your = (YourActivity) openPartner(home(2), 0).get();
        CustomExpandableListView list = your.findViewById(R.id.your_report_listview);
        // The report list fills asynchronously, so taps before it has groups would find no
        // children.
        runUntil(() -> list.getGroupCount() > 0);
        return your;
    }

    /** Taps the report of this type in the given analysis of the list. */
    private static void tap(CustomExpandableListView list, int group, ReportType type) {
        // Scans the analysis's children in order for the first of the wanted type, which must be
        // present.
        int c = 0;
        while (list.getChild(group, c).getType() != type) {
            c++;
        }
        // Converts the group and child pair into the flat position the list's item-click path
        // expects; no row view is passed.
        list.performItemClick(null, list.getFlatListPosition(CustomExpandableListView.getPackedPositionForChild(group, c)), 0);
        // A short run lets the click's dialog or intent appear.
        runFor(20);
    }

    /** Opens a special report of the first analysis (free) and taps its intro away once loaded. */
    private static ReportMainActivity special(YourActivity your, CustomExpandableListView list, ReportType type) {
        tap(list, 0, type);
        ReportMainActivity report = (ReportMainActivity) open(your);
        // Special reports use report_layout as their tap target, where the emotion report uses
        // report_layout_wrapper.
        View wrapper = report.findViewById(R.id.report_layout);
        runUntil(wrapper::hasOnClickListeners);
        wrapper.performClick();
        // Lets the intro's fade-out finish before the content is read.
        runFor(500);
        return report;
    }

    private static void close(YourActivity your, Activity report) {
        // The close button finishes the report, and returnTo brings the partner screen back.
        click(report, R.id.report_close_btn);
        returnTo(your, report);
    }

    /** Opens the love-book page the partner screen started; returns the HTML it shows. */
    private static String page(YourActivity your) {
        Activity page = open(your);
        // Love-book entries must open the episode web view, not a report screen.
        assertEquals(EpisodeWebViewActivity.class, page.getClass());
        WebView web = page.findViewById(R.id.lovebook_webview);
        // The page is loaded through loadDataWithBaseURL, which the shadow records once loading is
        // done.
        runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page is finished by hand, since the test has no close button to tap.
        page.finish();
        returnTo(your, page);
        return html;
    }

    /**
     * Opens the screen this one started. From here on frames run only as the clock moves: a
     * report intro's fade loops forever, so idle() would never return.
     */
    private static Activity open(Activity from) {
        // The next screen is built from the intent the given screen started.
        Intent next = nextIntent(from);
        try {
            // Pausing happens before setup so the intro animation never runs unbounded.
            ShadowChoreographer.setPaused(true);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            runFor(50);
            // Some screens wait for window focus before loading, so focus is granted explicitly.
            return c.windowFocusChanged(true).get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Gives the click's work 200 ms of clock to settle before the next check.
        runFor(200);
    }

    /** Taps a help button; returns the title of the help it shows, and closes it. */
    private static String help(View button) {
        button.performClick();
        runFor(20);
        // The help dialog is taken to be the most recent one shown.
        Dialog d = ShadowDialog.getLatestDialog();
        String title = ((TextView) d.findViewById(R.id.dialog_title_text)).getText().toString();
        // It is dismissed so a later help() call reads its own dialog.
        d.dismiss();
        return title;
    }

    private static String shown(Activity a) {
        // Report screens put their readable text under report_contents_layout.
        return shown(a.findViewById(R.id.report_contents_layout));
    }

    /** The texts on screen in this view, in order, joined by "|". */
    private static String shown(View v) {
        // Texts of visible views are joined with "|", so assertions must use the same separator
        // and order.
        return String.join("|", texts(v));
    }
}
