/*
 * Drives the app end to end under Robolectric through its partner flows: adding, editing and
 * deleting a partner, polls and re-surveys, importing chat exports, analysing them into reports,
 * period pricing in carrots, and ads shown while an analysis runs. Each test starts from a stored
 * login, then works the screens by clicking views, picking dates and pressing dialog buttons. It
 * follows the activities each screen starts with the statically imported driver helpers. It then
 * checks what the screens show, what the services stored and what the backend driver recorded. The
 * private helpers at the end build the share and upload intents, write chat files into app storage
 * and reach into radio groups. Those helpers let each test hold only the steps that matter to it.
 */
package com.valralin.textat;

import static com.valralin.textat.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.valralin.textat.business.dialog.AddReportDialog;
import com.valralin.textat.business.dialog.YourReportUploadHelpDialog;
import com.valralin.textat.business.file.FileService;
import com.valralin.textat.controller.HomeActivity;
import com.valralin.textat.controller.your.PeriodActivity;
import com.valralin.textat.controller.your.UploadActivity;
import com.valralin.textat.controller.your.YourActivity;
import com.valralin.textat.customview.CustomExpandableListView;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;
import com.valralin.textat.model.YourReport;
import com.valralin.textat.util.DateUtil;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every test builds its own state from login() and addPartner, so no test depends on another's
 * order or leftovers.
 */
@RunWith(TextAtRunner.class)
public class PartnerJobsTest {

    @Test
    public void addPartnerThroughThePollShowsItOnHome() throws Exception {
        login();
        // home(1) expects only the add tile, because no partner exists yet, so position 0 of the
        // grid opens the add-partner screen.
        ActivityController<? extends Activity> homeCtl = home(1);
        Activity home = homeCtl.get();
        GridView grid = home.findViewById(R.id.home_gridview);
        grid.performItemClick(null, 0, 0);

        Activity add = next(home).get();
        ((EditText) add.findViewById(R.id.nickname_edit_text)).setText("지은");
        add.findViewById(R.id.select_avatar_button01).performClick();
        Activity avatars = next(add).get();
        ((GridView) avatars.findViewById(R.id.select_avatar_gridview)).performItemClick(null, 2, 0);
        returnTo(add, avatars);
        // Radio index 1 of the job group is what the test later expects to read back as COLLEGIAN.
        check(add, R.id.job_radio_group, 1);
        ((RadioButton) add.findViewById(R.id.lover_radio_button)).setChecked(true);
        // The month argument is zero-based, as in Calendar, so 2 means March, and the first date
        // is stored as 20230314.
        pickDate(add, R.id.addyour_startday_btn, 2023, 2, 14);
        add.findViewById(R.id.next_button).performClick();

        Activity poll = next(add).get();
        // Row i gets button i % 7, giving indexes 1,2,3,4,5,6,0,1,2,3,4,5. Stored one-based, these
        // become the poll string 234567123456 checked at the end.
        for (int i = 1; i <= 12; i++) {
            check(row(poll, i), R.id.poll_radio_group, i % 7);
        }
        poll.findViewById(R.id.complete_button).performClick();
        AlertDialog done = alert();
        assertEquals(poll.getString(R.string.add_your_complete), message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        returnTo(add, poll);
        // Pausing home before returning and resuming it after makes home reload its grid, which
        // then counts the new partner plus the add tile, 2 in all.
        homeCtl.pause();
        returnTo(home, add);
        homeCtl.resume();
        runUntil(() -> grid.getCount() == 2);

        Your your = (Your) grid.getAdapter().getItem(0);
        assertEquals("지은", your.getNickname());
        assertEquals(3, your.getAvatar());
        assertEquals(Your.Job.COLLEGIAN, your.getJob());
        assertEquals("20230314", your.getFirstDate());
        assertEquals(Emotion.Relation.LOVER, your.getEmotionHistory().get(0).getRelation());
        assertEquals("234567123456", your.getEmotionHistory().get(0).getPoll());
    }

    @Test
    public void editPartnerNicknameAndAvatar() throws Exception {
        login();
        addPartner("지은", Emotion.Relation.FRIEND);
        // home(2) is the grid with one partner and the add tile. Position 0 is the partner, and
        // its screen is a YourActivity.
        YourActivity screen = (YourActivity) openPartner(home(2), 0).get();
        screen.findViewById(R.id.your_info_config_btn).performClick();
        // Menu item 0 of the config context menu opens the modify screen. The delete test uses
        // item 1.
        screen.onContextItemSelected(new RoboMenuItem(0));

        Activity modify = next(screen).get();
        ((EditText) modify.findViewById(R.id.nickname_edit_text)).setText("지은이");
        modify.findViewById(R.id.select_avatar_button02).performClick();
        Activity avatars = next(modify).get();
        ((GridView) avatars.findViewById(R.id.select_avatar_gridview)).performItemClick(null, 5, 0);
        returnTo(modify, avatars);
        modify.findViewById(R.id.next_button).performClick();
        AlertDialog done = alert();
        assertEquals(modify.getString(R.string.modify_your_complete), message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        returnTo(screen, modify);

        assertEquals("지은이", ((TextView) screen.findViewById(R.id.your_info_nickname_textview)).getText().toString());
        Your stored = app().getYourService().getYours().get(0);
        assertEquals("지은이", stored.getNickname());
        assertEquals(6, stored.getAvatar());
    }

    @Test
    public void deletePartnerRemovesItFromHome() throws Exception {
        login();
        addPartner("지은", Emotion.Relation.FRIEND);
        // One analysed chat gives the partner a report, so the test can show that deleting the
        // partner removes its reports too.
        analyse(app().getYourService().getYours().get(0).getId(), CHAT);
        assertEquals(1, app().getWorryPostboxService().emotionReportSubList(0).size());
        ActivityController<? extends Activity> homeCtl = home(2);
        YourActivity screen = (YourActivity) openPartner(homeCtl, 0).get();
        screen.findViewById(R.id.your_info_config_btn).performClick();
        screen.onContextItemSelected(new RoboMenuItem(1));
        AlertDialog confirm = alert();
        assertEquals(screen.getString(R.string.alert_del_your), message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The deletion result arrives as a second dialog after the confirm, so the wait holds
        // until a dialog other than the confirm is showing.
        runUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog deleted = alert();
        assertEquals(screen.getString(R.string.del_your), message(deleted));
        press(deleted, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        assertTrue(app().getYourService().getYours().isEmpty());
        assertTrue(app().getWorryPostboxService().emotionReportSubList(0).isEmpty());
        homeCtl.pause().resume();
        GridView grid = homeCtl.get().findViewById(R.id.home_gridview);
        // With no partner left, the grid shrinks to the single tile whose id is AddYour.
        runUntil(() -> grid.getCount() == 1 && "AddYour".equals(((Your) grid.getItemAtPosition(0)).getId()));
    }

    @Test
    public void sharedKakaoExportOpensTheAddReportDialog() throws Exception {
        login();
        addPartner("지은", Emotion.Relation.FRIEND);
        ActivityController<? extends Activity> yourCtl = openPartner(home(2), 0);
        // With no export to pick up yet, the button shows the no-export message and then the
        // upload help dialog. These are the last two dialogs shown, in that order.
        yourCtl.get().findViewById(R.id.your_add_report_imgbtn).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(yourCtl.get().getString(R.string.msg_noexist_kakao), message(shown.get(shown.size() - 2)));
        assertTrue(shown.get(shown.size() - 1) instanceof YourReportUploadHelpDialog);

        Dialog dialog = share(yourCtl, CHAT);

        assertTrue(dialog instanceof AddReportDialog);
        // The shared stream is copied byte for byte into the app's files directory under the
        // export's file name.
        assertEquals(CHAT, new String(Files.readAllBytes(new File(app().getFilesDir(), "KakaoTalkChats.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void analyseRecentChatAddsTheReportToThePartnerList() throws Exception {
        login();
        addPartner("지은", Emotion.Relation.FRIEND);
        ActivityController<? extends Activity> yourCtl = openPartner(home(2), 0);
        YourActivity screen = (YourActivity) yourCtl.get();
        share(yourCtl, CHAT);
        // The first share's dialog is dismissed with back. A second share must still open a fresh
        // add-report dialog.
        screen.onBackPressed();
        Dialog dialog = share(yourCtl, CHAT);
        dialog.findViewById(R.id.dialog_addreport_recent_layout).performClick();

        Activity list = next(screen).get();
        // The list holds one entry, the single export copied by the shares.
        assertEquals(1, ((ListView) list.findViewById(R.id.upload_list)).getCount());
        ((ListView) list.findViewById(R.id.upload_list)).performItemClick(null, 0, 0);
        Activity upload = next(list).get();
        // Choosing an entry starts the upload and finishes the list at once. The upload finishes
        // by itself when the analysis is done.
        assertTrue(list.isFinishing());
        runUntil(upload::isFinishing);
        returnTo(screen, list);

        CustomExpandableListView reports = screen.findViewById(R.id.your_report_listview);
        runUntil(() -> reports.getGroupCount() == 1);
        YourReport report = reports.getGroup(0);
        assertEquals(YourReport.Type.RECENT, report.getType());
        // In the export the user sends 4 lines and the partner sends 3. The RECENT report counts
        // all of them, and the partner's totals add up to the same 7.
        assertEquals(4, report.getSendMessageCount());
        assertEquals(3, report.getRecvMessageCount());
        assertEquals(7, app().getYour(report.getYourId()).getUserMessageCount() + app().getYour(report.getYourId()).getYourMessageCount());
    }

    @Test
    public void analysedChatIsDeletedOnlyWithTheDeleteSettingOn() throws Exception {
        String email = login();
        addPartner("지은", Emotion.Relation.FRIEND);
        // Logging in again before an upload launched outside the screens gives the upload a
        // signed-in session.
        app().login(email, "pass1234!");
        Your your = app().getYourService().getYours().get(0);
        File chat = new File(app().getFilesDir(), "KakaoTalkChats.txt");

        // With the delete setting off, the analysed copy of the export stays on disk.
        runUntil(upload(your, CHAT)::isFinishing);
        assertTrue(chat.exists());
        // commit writes synchronously, so the next upload already sees FILE_DELETE set.
        app().getSharedPreferences("TEXTAT", 0).edit().putBoolean("FILE_DELETE", true).commit();
        // One extra line makes the export differ from the one already analysed, which would
        // otherwise be refused as already_analyzed. This time the copy is deleted after the
        // analysis.
        runUntil(upload(your, CHAT + "2024년 3월 4일 오전 1:12, 지은 : 너도\n")::isFinishing);
        assertFalse(chat.exists());
    }

    @Test
    public void periodicReSurveyIsAnsweredAndSaved() throws Exception {
        String email = login();
        addPartner("지은", Emotion.Relation.FRIEND);
        // The backend driver ages the partner's poll, so opening the partner screen asks the
        // new_poll question first.
        backend().agePolls(email, 20);
        YourActivity screen = (YourActivity) openPartner(home(2), 0).get();
        AlertDialog ask = alert();
        assertEquals(screen.getString(R.string.new_poll), message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);

        // The stand-in asks questions 2 and 8 again after the first poll.
        Activity poll = next(screen).get();
        check(row(poll, 1), R.id.poll_radio_group, 6);
        check(row(poll, 2), R.id.poll_radio_group, 0);
        poll.findViewById(R.id.complete_button).performClick();
        // The result is reported as a toast, and the poll screen finishes after saving.
        assertEquals(poll.getString(R.string.new_poll_complete), answer());
        assertTrue(poll.isFinishing());

        Your stored = app().getYourService().getYours().get(0);
        // The expected string holds 7 at its third character and 1 at its ninth, from button
        // indexes 6 and 0. So the existing note's question numbers are zero-based positions, and
        // the other ten answers keep the earlier poll's values.
        assertEquals("447444441444", stored.getLastPoll());
        assertEquals(DateUtil.getDateStr(), stored.getLastPollDate());
        // The re-survey adds a second emotion-history entry instead of replacing the first.
        assertEquals(2, stored.getEmotionHistory().size());
    }

    @Test
    public void analyseChosenPeriodGivesAReportOfJustThatRange() throws Exception {
        String email = login();
        addPartner("지은", Emotion.Relation.FRIEND);
        // One carrot is enough for the two-day range chosen below, which costs 1.
        backend().grantCarrots(email, 1);
        // The period choice opens once a first analysis is done.
        app().getSharedPreferences("TEXTAT", 0).edit().putBoolean("HIDE_REPORTHELP_COMMENT", true).commit();
        ActivityController<? extends Activity> yourCtl = openPartner(home(2), 0);
        YourActivity screen = (YourActivity) yourCtl.get();
        share(yourCtl, CHAT).findViewById(R.id.dialog_addreport_period_layout).performClick();
        Activity list = next(screen).get();
        ((ListView) list.findViewById(R.id.upload_list)).performItemClick(null, 0, 0);

        Activity period = next(list).get();
        // The export spans 2024-03-01 to 03-03, because its 01:10 message on the 4th counts to the
        // 3rd. Counted inclusively, that is 3 days.
        runUntil(() -> "3일".equals(text(period, R.id.period_date_textview)));
        assertEquals("2024년 03월 01일", text(period, R.id.period_start_date_btn));
        assertEquals("2024년 03월 03일", text(period, R.id.period_end_date_btn));
        // Moving the start to March 2 (zero-based month 2) shortens the range to 2 inclusive days.
        pickDate(period, R.id.period_start_date_btn, 2024, 2, 2);
        assertEquals("2일", text(period, R.id.period_date_textview));
        assertEquals("보고서당 1개", text(period, R.id.period_carrot_textview));
        period.findViewById(R.id.period_analyze_btn).performClick();

        Activity upload = next(period).get();
        runUntil(upload::isFinishing);
        returnTo(screen, list);
        CustomExpandableListView reports = screen.findViewById(R.id.your_report_listview);
        runUntil(() -> reports.getGroupCount() == 1);
        YourReport report = reports.getGroup(0);
        assertEquals(YourReport.Type.PERIOD, report.getType());
        assertEquals("2024.03.02~2024.03.03", report.getPeriodDate());
        // From March 2 on, the user's lines at 10:05, 23:40 and the 01:10 counted to the 3rd make
        // 3 sent, and the partner's 10:07 reply makes 1 received.
        assertEquals(3, report.getSendMessageCount());
        assertEquals(1, report.getRecvMessageCount());
    }

    @Test
    public void adShownWhileAnalysingIsClickedAndItsInstallReportedAtTheNextStart() throws Exception {
        String email = login();
        addPartner("지은", Emotion.Relation.FRIEND);
        ActivityController<? extends Activity> yourCtl = openPartner(home(2), 0);
        share(yourCtl, CHAT).findViewById(R.id.dialog_addreport_recent_layout).performClick();
        Activity list = next(yourCtl.get()).get();
        ((ListView) list.findViewById(R.id.upload_list)).performItemClick(null, 0, 0);

        Activity upload = next(list).get();
        ViewPager pager = upload.findViewById(R.id.loading_viewpager);
        // With an ad, the loading pager has two pages. The wait also needs a laid-out child before
        // it can click one.
        runUntil(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0);
        assertTrue(text(upload, R.id.ad_message_textview).startsWith("친구와 함께 푸는 연애 퀴즈"));
        pager.getChildAt(0).performClick();
        Intent store = shadowOf(upload).getNextStartedActivity();
        // Clicking the ad page opens the market page for the ad's package, and the backend records
        // a click for it.
        assertEquals("market://details?id=" + AD, store.getDataString());
        runUntil(() -> backend().adActions(email).contains("click:" + AD));
        // Returning from the store with RESULT_CANCELED must not stop the analysis, which still
        // finishes the upload screen.
        shadowOf(upload).receiveResult(store, Activity.RESULT_CANCELED, null);
        runUntil(upload::isFinishing);

        PackageInfo quiz = new PackageInfo();
        quiz.packageName = AD;
        // With the ad's package now installed and the in-memory user cleared, a fresh app start is
        // expected to report the install to the backend.
        shadowOf(app().getPackageManager()).installPackage(quiz);
        app().setUser(null);
        next(startApp().get());
        runUntil(() -> backend().adActions(email).contains("installed:" + AD));
    }

    @Test
    public void adWithNeitherAWebNorAMarketLinkDoesNotHoldTheReport() throws Exception {
        String email = login();
        addPartner("지은", Emotion.Relation.FRIEND);
        app().login(email, "pass1234!");
        // The backend driver holds the analysis until the returned Runnable runs, so the ad click
        // happens while the report is still pending.
        Runnable analysis = backend().holdAnalyses();
        Activity upload = launch(uploadIntent(app().getYourService().getYours().get(0), CHAT)
                .putExtra("AD", "{\"image\":\"ad_quiz_1.png\",\"url\":\"kakaotalk://plusfriend\",\"message\":\"퀴즈\"}")).get();
        ViewPager pager = upload.findViewById(R.id.loading_viewpager);
        runUntil(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        analysis.run();
        runUntil(upload::isFinishing);
    }

    @Test
    public void reportListLoadsPageByPageAsItScrolls() throws Exception {
        login();
        addPartner("지은", Emotion.Relation.FRIEND);
        String yourId = app().getYourService().getYours().get(0).getId();
        // Day d adds one partner line and d user lines. The eleven exports therefore carry 1
        // through 11 sent lines, one report each.
        for (int day = 1; day <= 11; day++) {
            String chat = "지은 님과 카카오톡 대화\n\n";
            for (int i = 0; i <= day; i++) {
                chat += "2024년 1월 " + day + "일 오후 " + (i + 1) + ":00, " + (i == 0 ? "지은" : "민수") + " : 안녕 " + i + "\n";
            }
            analyse(yourId, chat);
        }

        YourActivity screen = (YourActivity) openPartner(home(2), 0).get();
        CustomExpandableListView reports = screen.findViewById(R.id.your_report_listview);
        // The first page shows 10 report groups.
        runUntil(() -> reports.getGroupCount() == 10);
        int rows = reports.getCount();
        // The reported window reaches three rows from the end (rows-8 plus 5 visible of rows),
        // which loads the next page with the eleventh group.
        reports.onScroll(reports, rows - 8, 5, rows);
        runUntil(() -> reports.getGroupCount() == 11);
        // 66 is 1+2+...+11, the user's lines over all eleven exports, in the first group. The last
        // group holds the single line of the first export.
        assertEquals(66, reports.getGroup(0).getSendMessageCount());
        assertEquals(1, reports.getGroup(10).getSendMessageCount());
    }

    @Test
    public void lineBackupSharedToHomeIsSaved() throws Exception {
        login();
        app().loginByEncpassword();
        // Saving a LINE backup writes to external storage, so both storage permissions are granted
        // first.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(lineShare("/jp.naver.line.android/backup/LINE_지은.txt"));

        // The backup is stored under textat with a textat_line_ prefix before the shared file's
        // name, and its content is unchanged.
        File saved = new File(Environment.getExternalStorageDirectory(), "textat/textat_line_LINE_지은.txt");
        assertEquals(LINE, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals("새로운 라인대화가 저장되었습니다.\n해당되는 상대방 화면에서 분석해주세요.", ShadowToast.getTextOfLatestToast());
    }

    // ---- rules and error paths -----------------------------------------------------------------

    @Test
    public void addPartnerFormIsCheckedAndTwelvePartnersAreTheMost() throws Exception {
        login();
        addPartner("지은", Emotion.Relation.FRIEND);
        ActivityController<? extends Activity> homeCtl = home(2);
        GridView grid = homeCtl.get().findViewById(R.id.home_gridview);
        // With one partner, position 1 is the add tile.
        grid.performItemClick(null, 1, 0);
        Activity add = next(homeCtl.get()).get();
        EditText nickname = add.findViewById(R.id.nickname_edit_text);
        nickname.setText("지은");
        add.findViewById(R.id.next_button).performClick();
        // The form is checked in a fixed order: a duplicate nickname, then avatar, job, first
        // date, and finally the poll. Each step fixes only the error just shown.
        assertEquals(add.getString(R.string.nickdup), answer());
        nickname.setText("하늘");
        add.findViewById(R.id.next_button).performClick();
        assertEquals(add.getString(R.string.avatarfalse), answer());
        add.findViewById(R.id.select_avatar_button01).performClick();
        Activity avatars = next(add).get();
        ((GridView) avatars.findViewById(R.id.select_avatar_gridview)).performItemClick(null, 0, 0);
        returnTo(add, avatars);
        add.findViewById(R.id.next_button).performClick();
        assertEquals(add.getString(R.string.jobfalse), answer());
        check(add, R.id.job_radio_group, 0);
        ((RadioButton) add.findViewById(R.id.lover_radio_button)).setChecked(true);
        add.findViewById(R.id.next_button).performClick();
        assertEquals(add.getString(R.string.firstdate_false), answer());
        pickDate(add, R.id.addyour_startday_btn, 2023, 2, 14);
        add.findViewById(R.id.next_button).performClick();
        Activity poll = next(add).get();
        poll.findViewById(R.id.complete_button).performClick();
        // The poll refusal appends the text of the first unanswered question to the pollfalse
        // message.
        assertEquals(poll.getString(R.string.pollfalse) + "\n\nQ. 나는 그 사람과 편하게 이야기할 수 있다.", answer());

        // Eleven more partners make twelve in all.
        for (int i = 2; i <= 12; i++) {
            addPartner("친구" + i, Emotion.Relation.FRIEND);
        }
        homeCtl.pause().resume();
        runUntil(() -> grid.getCount() == 12);
        for (int i = 0; i < 12; i++) {
            // At twelve partners, the add tile is gone and every grid position holds a real
            // partner.
            assertFalse("AddYour".equals(((Your) grid.getItemAtPosition(i)).getId()));
        }
    }

    @Test
    public void declinedReSurveyIsSavedAndNotAskedAgain() throws Exception {
        String email = login();
        addPartner("지은", Emotion.Relation.FRIEND);
        backend().agePolls(email, 20);
        ActivityController<? extends Activity> homeCtl = home(2);
        YourActivity screen = (YourActivity) openPartner(homeCtl, 0).get();
        // Declining the re-survey still stamps today's date as the last poll date. It adds no
        // history entry, as the size check of 1 shows.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        // call turns any checked exception from the lookup into an AssertionError, so the lookup
        // can run inside the wait condition.
        runUntil(() -> DateUtil.getDateStr().equals(call(() -> app().getYourService().getYours().get(0).getLastPollDate())));
        assertEquals(1, app().getYourService().getYours().get(0).getEmotionHistory().size());

        screen.finish();
        homeCtl.pause().resume();
        GridView grid = homeCtl.get().findViewById(R.id.home_gridview);
        // The wait holds until home has reloaded the partner with the new date, so that reopening
        // reads the declined state.
        runUntil(() -> DateUtil.getDateStr().equals(((Your) grid.getItemAtPosition(0)).getLastPollDate()));
        Dialog before = ShadowDialog.getLatestDialog();
        openPartner(homeCtl, 0);
        // Reopening must not raise a new alert. Any dialog now showing has to be the one that was
        // already there.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
    }

    @Test
    public void sharedFileIsRefusedUnlessThePartnerScreenIsOpen() throws Exception {
        login();
        addPartner("지은", Emotion.Relation.FRIEND);
        Activity home = home(2).get();
        // With only home open, and no partner screen, the share target refuses the file with a
        // toast and starts no activity from either screen.
        Activity provider = launch(kakaoShare(CHAT)).get();
        assertEquals(provider.getString(R.string.file_provider_access_denied), answer());
        assertEquals(null, shadowOf(provider).getNextStartedActivity());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void uploadRefusalsAreAnsweredAsTheCodeExpects() throws Exception {
        String email = login();
        addPartner("지은", Emotion.Relation.FRIEND);
        app().login(email, "pass1234!");
        Your your = app().getYourService().getYours().get(0);
        // Renaming one speaker adds a third speaker to the export, so it is refused as a group
        // chat.
        String group = CHAT.replace("오전 10:07, 지은", "오전 10:07, 하늘");
        // The header lines alone hold no message, which gives the zero-conversation refusal.
        String empty = "지은 님과 카카오톡 대화\n저장한 날짜 : 2024년 3월 4일 오후 9:00\n\n";

        Activity upload = upload(your, group);
        assertEquals(upload.getString(R.string.group_message), answer());
        assertTrue(upload.isFinishing());
        upload(your, empty);
        assertEquals(upload.getString(R.string.zeroconversationfalse), answer());
        // Text with no chat header or message lines fails as an unreadable upload.
        upload(your, "장보기 목록\n우유\n계란\n");
        assertEquals(upload.getString(R.string.upload_fail), answer());
        runUntil(upload(your, CHAT)::isFinishing);
        upload(your, CHAT);
        // The same export analysed a second time is refused, and only the first report exists.
        assertEquals(upload.getString(R.string.already_analyzed), answer());
        assertEquals(1, new JSONArray(app().getEmotionReportService().getReportList(your.getId(), 0)).length());
    }

    @Test
    public void periodCostsOneCarrotPerThirtyDaysAndIsCheckedBeforeTheUpload() throws Exception {
        String email = login();
        addPartner("지은", Emotion.Relation.FRIEND);
        backend().grantCarrots(email, 2);
        app().login(email, "pass1234!");
        File file = new File(app().getFilesDir(), "KakaoTalkChats.txt");
        // An English-format export spanning Jan 1 to Mar 1, 2024, which gives 61 inclusive days.
        Files.write(file.toPath(), ("KakaoTalk Chats with 지은\n\nJan 1, 2024, 9:00 PM, 지은 : hi\n"
                + "Mar 1, 2024, 10:30 PM, 민수 : bye\n").getBytes(StandardCharsets.UTF_8));
        Intent open = new Intent(app(), PeriodActivity.class)
                .putExtra("FILE_INFO", new FileInfo(FileInfo.Type.KAKAOTALK, file.getPath(), "KakaoTalk Chats with 지은", file.getParent(), 1))
                .putExtra("YOUR", app().getYourService().getYours().get(0));
        Activity period = launch(open).get();
        runUntil(() -> "61일".equals(text(period, R.id.period_date_textview)));
        // Cost rounds up per 30 days: 61 days cost 3, 31 cost 2, 30 cost 1. So two carrots cannot
        // pay for the full range.
        assertEquals("보고서당 3개", text(period, R.id.period_carrot_textview));
        period.findViewById(R.id.period_analyze_btn).performClick();
        AlertDialog refused = alert();
        assertEquals(period.getString(R.string.carrotfalse_open), message(refused));
        press(refused, DialogInterface.BUTTON_NEGATIVE);
        // Picking 2023-12-01 (zero-based month 11), before the export's first day, snaps the start
        // back to 2024-01-01, and the range stays at 61 days.
        pickDate(period, R.id.period_start_date_btn, 2023, 11, 1);
        assertEquals("2024년 01월 01일", text(period, R.id.period_start_date_btn));
        assertEquals("61일", text(period, R.id.period_date_textview));

        pickDate(period, R.id.period_start_date_btn, 2024, 0, 31);
        assertEquals("31일", text(period, R.id.period_date_textview));
        assertEquals("보고서당 2개", text(period, R.id.period_carrot_textview));
        pickDate(period, R.id.period_start_date_btn, 2024, 1, 1);
        assertEquals("보고서당 1개", text(period, R.id.period_carrot_textview));
        period.findViewById(R.id.period_analyze_btn).performClick();
        Intent next = next(period).get().getIntent();
        // From Feb 1 to Mar 1 is 30 inclusive days at 1 carrot, so the analysis goes on and passes
        // the range as yyyyMMdd extras.
        assertEquals("20240201", next.getStringExtra("FROM"));
        assertEquals("20240301", next.getStringExtra("TO"));
    }

    @Test
    public void firstAndLastDatesAreFoundInKakaoTalkLineAndSmsFiles() throws Exception {
        File dir = app().getCacheDir();
        String[][] kakao = {
            {CHAT, "20240301", "20240303"},
            {"지은 님과 카카오톡 대화\n\n2024. 3. 1. 오후 3:21, 지은 : 안녕\n2024. 3. 9. 오전 9:05, 민수 : 응\n", "20240301", "20240309"},
            {"KakaoTalk Chats with 지은\n\n1 Mar 2024 15:21, 지은 : hi\n9 Mar 2024 04:10, 민수 : bye\n", "20240301", "20240308"},
            {"지은 님과 카카오톡 대화\n\n2024. 3. 1. 오후 3:21, 지은 : 안녕\n2024. 3. 9. 오전 12:30, 민수 : 응\n", "20240301", "20240308"},
        };
        for (String[] k : kakao) {
            FileInfo f = file(dir, FileInfo.Type.KAKAOTALK, k[0]);
            assertEquals(k[1], FileService.getFirstDateInFile(f));
            assertEquals(k[2], FileService.getLastDateInFile(f));
        }
        FileInfo line = file(dir, FileInfo.Type.LINE, LINE);
        assertEquals("20240301", FileService.getFirstDateInFile(line));
        assertEquals("20240302", FileService.getLastDateInFile(line));
        // A trailing LINE date header with no messages under it does not move the last date.
        assertEquals("20240302", FileService.getLastDateInFile(file(dir, FileInfo.Type.LINE, LINE + "2024/03/04(월)\n")));
        FileInfo sms = file(dir, FileInfo.Type.SMS, "R 2024-03-01 15:21 안녕\nS 2024-03-05 23:59 잘자\n");
        assertEquals("20240301", FileService.getFirstDateInFile(sms));
        assertEquals("20240305", FileService.getLastDateInFile(sms));
        // With one SMS line, the first and last dates are the same day.
        assertEquals("20240301", FileService.getLastDateInFile(file(dir, FileInfo.Type.SMS, "R 2024-03-01 15:21 안녕\n")));
    }

    @Test
    public void sharedFileOutsideTheLineBackupIsNotSaved() throws Exception {
        login();
        app().loginByEncpassword();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file outside LINE's backup folder is not saved, and the user gets the
        // unrecognised-format toast.
        launch(lineShare("/Download/LINE_하늘.txt"));

        assertFalse(new File(Environment.getExternalStorageDirectory(), "textat/textat_line_LINE_하늘.txt").exists());
        assertEquals("인식할 수 없는 대화형식입니다.\n네이버 라인 대화를 넣어주세요.", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A KakaoTalk export of a chat between the user 민수 and 지은: 4 messages sent, 3 received. */
    private static final String CHAT = "지은 님과 카카오톡 대화\n저장한 날짜 : 2024년 3월 4일 오후 9:00\n\n"
            + "2024년 3월 1일 금요일\n"
            + "2024년 3월 1일 오후 3:21, 지은 : 안녕 뭐해?\n"
            + "2024년 3월 1일 오후 3:22, 민수 : 영화 보러 갈래 ㅋㅋ\n"
            + "2024년 3월 1일 오후 3:30, 지은 : 좋아!\n"
            + "2024년 3월 2일 토요일\n"
            + "2024년 3월 2일 오전 10:05, 민수 : 잘 잤어?\n"
            + "2024년 3월 2일 오전 10:07, 지은 : 응 너무 잘 잤어\n"
            + "2024년 3월 3일 일요일\n"
            + "2024년 3월 3일 오후 11:40, 민수 : 오늘 고마웠어\n"
            + "2024년 3월 4일 오전 1:10, 민수 : 잘자\n";

    /** A male user, with a nickname of his own, whose login is stored from an earlier session. */
    private static String login() throws Exception {
        // The nickname is the user side of CHAT, so its lines count as sent.
        return storedLogin(nick("민수"), User.Sex.MALE);
    }

    /** Shares a chat export from KakaoTalk (SEND of a content uri) while the partner screen is open; returns the dialog it opens. */
    private static Dialog share(ActivityController<? extends Activity> yourCtl, String chat) {
        // The share target copies the stream and finishes at once. It then starts the partner
        // screen with an intent, which is delivered here through newIntent.
        Activity provider = launch(kakaoShare(chat)).get();
        assertTrue(provider.isFinishing());
        Dialog before = ShadowDialog.getLatestDialog();
        yourCtl.newIntent(shadowOf(provider).getNextStartedActivity());
        // Capturing the previous dialog first lets the wait spot the dialog the delivered intent
        // opens.
        runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The package that the ad's market link and the install check both refer to.
     */
    private static final String AD = "com.example.quizfriends";

    /** A LINE backup of the same chat; its last message, at 01:10, belongs to the day before. */
    private static final String LINE = "[LINE] 지은와의 대화\n저장한 날짜：2024/03/04 21:00\n\n2024/03/01(금)\n"
            + "오후 3:21\t지은\t안녕 뭐해?\n오후 3:22\t민수\t영화 보러 갈래\n2024/03/03(일)\n오전 1:10\t민수\t잘자\n";

    private static <T> T call(Callable<T> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View row(Activity poll, int n) {
        // The rows have numbered ids from 1, looked up by resource name instead of by generated
        // constant.
        return poll.findViewById(poll.getResources().getIdentifier("poll_radio_group" + n, "id", poll.getPackageName()));
    }

    /** The SEND of a KakaoTalk export, as the share sheet sends it to the app's share target. */
    private static Intent kakaoShare(String chat) {
        Uri uri = Uri.parse("content://com.kakao.talk.FileProvider/export/KakaoTalkChats.txt");
        // The registered stream is what the share target reads back from the content uri.
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(chat.getBytes(StandardCharsets.UTF_8)));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri);
        // The SEND is resolved through the package manager to the app's own share target, and then
        // made explicit with that class.
        ActivityInfo target = app().getPackageManager().resolveActivity(send, 0).activityInfo;
        return send.setClassName(target.packageName, target.name);
    }

    /** The SEND_MULTIPLE of LINE's backup file at the given path, as shared to Home. */
    private static Intent lineShare(String path) {
        Uri uri = Uri.parse("content://jp.naver.line.android.provider" + path);
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(LINE.getBytes(StandardCharsets.UTF_8)));
        // Home receives the backup as a one-item stream list, since the intent is SEND_MULTIPLE.
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app(), HomeActivity.class).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(uri)));
    }

    /** Opens the upload screen on a copied KakaoTalk export, as the upload list does without an ad. */
    private static Activity upload(Your your, String chat) throws Exception {
        return launch(uploadIntent(your, chat)).get();
    }

    /** The upload list's intent for a copied KakaoTalk export, without an ad. */
    private static Intent uploadIntent(Your your, String chat) throws Exception {
        File file = new File(app().getFilesDir(), "KakaoTalkChats.txt");
        // The upload reads from this fixed path, so each call overwrites the export left by the
        // call before.
        Files.write(file.toPath(), chat.getBytes(StandardCharsets.UTF_8));
        // The export's first line, its chat header, serves as the FileInfo name.
        FileInfo info = new FileInfo(FileInfo.Type.KAKAOTALK, file.getPath(), chat.split("\n")[0], file.getParent(), 1);
        return new Intent(app(), UploadActivity.class).putExtra("FILE_INFO", info).putExtra("YOUR", your);
    }

    private static FileInfo file(File dir, FileInfo.Type type, String text) throws Exception {
        File f = File.createTempFile("chat", ".txt", dir);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // SMS files use the FileInfo constructor with message fields. The other types share a
        // fixed name string, because only the file content decides the dates.
        return type == FileInfo.Type.SMS ? new FileInfo(0, f.getPath(), "0", "1", "01000000000", "1", "지은")
                : new FileInfo(type, f.getPath(), "지은\n지은 님：2024/03/04 21:00", dir.getPath(), 1);
    }

    /** Checks the n-th button (0-based) of a radio group. */
    private static void check(Object in, int groupId, int n) {
        // Both Activity and View have findViewById but no common type, so the holder is cast by
        // its kind. The index n is zero-based.
        RadioGroup g = in instanceof Activity ? ((Activity) in).findViewById(groupId) : ((View) in).findViewById(groupId);
        ((RadioButton) g.getChildAt(n)).setChecked(true);
    }
}
