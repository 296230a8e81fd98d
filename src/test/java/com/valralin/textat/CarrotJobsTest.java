/*
 * Drives the app end to end under Robolectric to check how carrots are earned, bought and spent:
 * store purchases, reward rows, attendance and pushed pieces, event installs, review requests,
 * love book episodes, badges and rankings. Each test sets up a login and backend data through
 * AppDriver, starts the app, follows each newly started screen with next, and taps views as a user
 * would. Results are checked on screen and again on the backend through item(), which reads the
 * carrot fields of the home call. The static helpers at the end are also imported by
 * CarrotRulesTest.
 */
package com.valralin.textat;

import static com.valralin.textat.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.google.firebase.messaging.RemoteMessage;
import com.valralin.textat.business.dialog.ActivityHelpDialog;
import com.valralin.textat.business.fcm.PushMessageService;
import com.valralin.textat.controller.badge.BadgeActivity;
import com.valralin.textat.controller.lovebook.EpisodeWebViewActivity;
import com.valralin.textat.controller.lovebook.LoveBookActivity;
import com.valralin.textat.controller.lovebook.LoveBookEpisodeActivity;
import com.valralin.textat.controller.ranking.RankingListActivity;
import com.valralin.textat.controller.ranking.RankingMainActivity;
import com.valralin.textat.controller.your.UploadActivity;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(TextAtRunner.class)
public class CarrotJobsTest {
    @Test
    public void marketTabBuysCarrotsThroughPlayBilling() throws Exception {
        storedLogin(nick("당근"), User.Sex.MALE);
        // Billing is installed before startApp so the store opened below pays through BillingFake;
        // CarrotRulesTest's unpaid case installs nothing, and there no purchase completes.
        BillingFake play = BillingFake.install();
        Activity home = next(startApp().get()).get();
        home.findViewById(R.id.home_count_carrot_btn).performClick();
        Activity store = next(home).get();

        buy(store, "당근 10개");
        // pay acts on the screen the store started for the purchase and returns the token the app
        // is then expected to consume.
        String token = play.pay(next(store).get(), 0);
        press(dialog("당근 10개를 구매하였습니다."), DialogInterface.BUTTON_POSITIVE);

        assertTrue(store.isFinishing());
        returnTo(home, store);
        assertEquals("10", text(home, R.id.home_count_carrot_textview));
        // The token must appear exactly once in consumed, so the purchase is consumed a single
        // time after it is applied.
        assertEquals(Arrays.asList(token), play.consumed);
        // The screen count and the backend count must agree, so the grant reached the server and
        // not only the local user.
        assertEquals(10, item().getInt("carrotCount"));
    }

    @Test
    public void rewardTabOpensEachReward() throws Exception {
        storedLogin(nick("당근"), User.Sex.FEMALE);
        Activity home = next(startApp().get()).get();
        home.findViewById(R.id.home_freecarrot_btn).performClick();
        Activity store = next(home).get();

        row(store, "페이스북 좋아요").performClick();
        // Each reward row opens an outside link through an intent; this first row also pays 1
        // carrot on its first tap, checked both on the app's user and on the backend.
        assertEquals("https://www.facebook.com/textat", nextIntent(store).getDataString());
        assertEquals(1, app().getCurrentUser().getCarrotCount());
        assertEquals(1, item().getInt("carrotCount"));
        row(store, "페이스북 좋아요").performClick();
        // A second tap on the same reward pays nothing and shows the already-joined dialog
        // instead.
        press(dialog("이미 참여 하셨습니다."), DialogInterface.BUTTON_POSITIVE);

        row(store, "트위터 팔로우").performClick();
        assertEquals("twitter://user?screen_name=exampleapp", nextIntent(store).getDataString());

        row(store, "여름 이벤트").performClick();
        Activity event = next(store).get();
        // The event page address is built from backend().url() plus /event/summer, so it follows
        // the backend's base URL and not a fixed host.
        assertEquals(backend().url() + "/event/summer", shadowOf((WebView) event.findViewById(R.id.event_webview)).getLastLoadedUrl());

        row(store, "친구 초대").performClick();
        Intent invite = nextIntent(store);
        // The invite is aimed at the com.kakao.talk package and its text must carry the current
        // user's invite id.
        assertEquals("com.kakao.talk", invite.getPackage());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(app().getCurrentUser().getInviteId()));

        row(store, "무료 당근 충전소").performClick();
        dialog("지금 참여할 수 있는 광고가 없어요.");
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("무료 당근"));
        // With no ad available the offer dialog pays nothing, leaving the count at the 1 carrot
        // from the first reward row.
        assertEquals(1, item().getInt("carrotCount"));
    }

    @Test
    public void firstLoginOfTheDayShowsTheAttendanceCarrot() throws Exception {
        String email = userWithPartner();
        // Worked example: 3 pieces held plus the day's attendance pieces make 5, which the dialog
        // turns into 1 carrot with 0 left; CarrotRulesTest shows a fresh day alone gives 2 pieces,
        // so 3 + 2 = 5.
        backend().rewardPieces(email, 3);
        backend().newDay(email);

        Activity home = next(startApp().get()).get();

        assertTrue(texts(dialog("출석 조각 5개가 모여 당근 1개가 되었어요!")).contains("출석 보상"));
        assertEquals("1", text(home, R.id.home_count_carrot_textview));
        assertEquals("0", text(home, R.id.home_count_piece_textview));
    }

    @Test
    public void pushedCarrotPiecesShowOnHome() throws Exception {
        String email = userWithPartner();
        Activity home = next(startApp().get()).get();

        // rewardPieces grants the pieces on the backend and returns the data map used as the push
        // payload, so the message carries the same grant.
        RemoteMessage push = new RemoteMessage.Builder("textat@fcm.googleapis.com").setData(backend().rewardPieces(email, 4)).build();
        // The service is created directly and handed the message as an FCM delivery would, while
        // home is still shown, so home must show the dialog and refresh its counts.
        Robolectric.buildService(PushMessageService.class).create().get().onMessageReceived(push);

        dialog("축하합니다! 당근 퍼즐조각 4개를 획득하셨어요!");
        assertEquals("1", text(home, R.id.home_count_carrot_textview));
        assertEquals("0", text(home, R.id.home_count_piece_textview));
        assertEquals(1, item().getInt("carrotCount"));
    }

    @Test
    public void fullScreenEventIsCompletedByInstallingTheAdvertisedApp() throws Exception {
        String email = userWithPartner();
        backend().openEvent(email, "quiz");
        // With an open event, the home started by startApp itself starts the event screen, which
        // is why next is called on home right away.
        ActivityController<? extends Activity> home = next(startApp().get());
        Activity event = next(home.get()).get();
        assertEquals(backend().url() + "/event/quiz", shadowOf((WebView) event.findViewById(R.id.event_webview)).getLastLoadedUrl());
        // a store link on a phone with no store app is ignored
        WebView page = event.findViewById(R.id.event_webview);
        // checkActivities(true) makes Robolectric refuse to start an activity no app can handle,
        // so the true return shows the market link was caught and not passed on; it is switched
        // back off so later starts are not checked.
        shadowOf(app()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.quizfriends"));
        shadowOf(app()).checkActivities(false);

        PackageInfo quiz = new PackageInfo();
        quiz.packageName = "com.example.quizfriends";
        shadowOf(app().getPackageManager()).installPackage(quiz);
        // Installing the advertised package is what completes the event; home is then stopped and
        // restarted twice, and the carrot dialog is checked only after the second return.
        home.pause().stop();
        event.finish();
        home.restart().start().resume().pause().stop();
        home.restart().start().resume();

        dialog("퀴즈 친구를 설치해 주셔서 고마워요. 당근 1개를 드렸어요!");
        // optInt reads 0 while the field is missing, so the wait does not throw on a home call
        // that lacks it before the grant lands.
        runUntil(() -> item().optInt("carrotCount") == 1);
    }

    @Test
    public void reviewRequestAfterAnAnalysisIsAnsweredAndOpensTheStore() throws Exception {
        String email = userWithPartner();
        // This partner's report gives the user a first analysis; the upload below adds a second,
        // after which the return to home asks for a review.
        partnerWithReport("하나", chat("리뷰", "하나", 10, "뭐해?", "그냥 있어"));
        ActivityController<? extends Activity> home = next(startApp().get());
        // Home is stopped before the upload so the restart below runs its resume path again and
        // can show the review dialog.
        home.pause().stop();

        Your your = new Your();
        your.setId(partner("두리"));
        // The chat is written under the cache dir's kakao folder and wrapped in a KAKAOTALK
        // FileInfo with its parent path, which UploadActivity takes from the FILE_INFO extra
        // together with the partner in YOUR.
        File file = new File(app().getCacheDir(), "kakao/두리.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), chat("리뷰", "두리", 10, "오늘 재밌었어", "나도 ㅋㅋ").getBytes(StandardCharsets.UTF_8));
        FileInfo info = new FileInfo(FileInfo.Type.KAKAOTALK, file.getPath(), file.getName(), file.getParent(), 0);
        info.setParentPath(file.getParent());
        Activity upload = launch(new Intent(app(), UploadActivity.class).putExtra("FILE_INFO", info).putExtra("YOUR", your)).get();
        // The upload screen finishes once its analysis is done, so waiting on isFinishing keeps
        // home from resuming before the report exists.
        runUntil(upload::isFinishing);
        home.restart().start().resume();

        press(dialog("텍스텟 분석이 도움이 되셨나요? 리뷰로 응원해주세요!"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.valralin.textat", nextIntent(home.get()).getDataString());
        // The review answer reaches the backend later, so its flag is polled until it reads
        // "true".
        runUntil(() -> "true".equals(backend().review(email)));
    }

    @Test
    public void loveBookEpisodeCostsACarrotAndIsBookmarked() throws Exception {
        String email = storedLogin(nick("당근"), User.Sex.FEMALE);
        // Two carrots are granted so the paid episode below can be opened, leaving 1 afterwards.
        backend().grantCarrots(email, 2);
        next(startApp().get());
        Activity books = launch(new Intent(app(), LoveBookActivity.class)).get();
        clickItem(books.findViewById(R.id.lovebook_bottom_gridview), "연애의 온도");
        Activity episodes = next(books).get();
        assertEquals(LoveBookEpisodeActivity.class, episodes.getClass());
        // The first visit opens the help overlay over the whole screen.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof ActivityHelpDialog && help.isShowing());
        // Covering the whole screen here means the dialog window's width attribute equals
        // app().getWidthPixels().
        assertEquals(app().getWidthPixels(), help.getWindow().getAttributes().width);
        runUntil(() -> ((AbsListView) episodes.findViewById(R.id.lovebook_episode_bottom_listview)).getCount() > 0);

        // The alarm checkbox subscribes to the book once its confirm dialog is accepted; the
        // backend reports subscription true for it at the end.
        episodes.findViewById(R.id.lovebook_episode_top_alarm_checkbox).performClick();
        press(dialog(app().getString(R.string.lovebook_episode_alarm)), DialogInterface.BUTTON_POSITIVE);
        clickItem(episodes.findViewById(R.id.lovebook_episode_bottom_listview), "2. 밀고 당기기의 기술");
        press(dialog(app().getString(R.string.lovebook_episode_open)), DialogInterface.BUTTON_POSITIVE);
        Activity page = next(episodes).get();
        assertEquals(EpisodeWebViewActivity.class, page.getClass());
        runUntil(() -> shadowOf((WebView) page.findViewById(R.id.lovebook_webview)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.lovebook_webview)).getLastLoadDataWithBaseURL().data.contains("답장 속도에 담긴 마음"));
        // Opening the episode costs one carrot: 2 granted minus 1 leaves 1, in the app and on the
        // backend alike.
        assertEquals(1, app().getCurrentUser().getCarrotCount());
        assertEquals(1, item().getInt("carrotCount"));

        page.finish();
        returnTo(episodes, page);
        // The read episode's row shows its bookmark icon, and after the episode screen closes the
        // book's grid row shows its own.
        View bookmark = row(episodes.findViewById(R.id.lovebook_episode_bottom_listview), "2. 밀고 당기기의 기술")
                .findViewById(R.id.row_lovebook_episode_bookmark_icon);
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        episodes.finish();
        returnTo(books, episodes);
        bookmark = row(books.findViewById(R.id.lovebook_bottom_gridview), "연애의 온도").findViewById(R.id.row_lovebook_bookmark_icon);
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        // This book is expected first in the service's list, now both subscribed and unlocked.
        JSONObject book = new JSONObject(app().getLoveBookService().getLoveBooks()).getJSONArray("loveBooks").getJSONObject(0);
        assertTrue(book.getBoolean("subscription"));
        assertTrue(book.getBoolean("unlock"));
    }

    @Test
    public void badgesEarnedByReportsShowTheirPartners() throws Exception {
        storedLogin(nick("당근"), User.Sex.MALE);
        // One report with one partner is enough for the 개근상 badge screen to show its title, its
        // description and that partner's name.
        partnerWithReport("지수", chat("뱃지", "지수", 10, "좋은 아침!", "응 좋은 아침"));
        Activity home = next(startApp().get()).get();
        home.findViewById(R.id.home_badge_btn).performClick();
        Activity badges = next(home).get();

        clickItem(badges.findViewById(R.id.badge_grid_gridview), "개근상");
        Activity badge = next(badges).get();

        assertEquals(BadgeActivity.class, badge.getClass());
        List<String> shown = texts(badge.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("개근상", "7일 연속으로 대화했어요", "지수")));
    }

    @Test
    public void rankingShowsTheTopThreeOfTheChosenTypeAndPeriod() throws Exception {
        storedLogin(nick("당근"), User.Sex.MALE);
        // Two partners with different chats fill gold and silver; with no third partner the bronze
        // name stays empty.
        partnerWithReport("가은", chat("랭킹", "가은", 20, "보고싶어 사랑해", "나도 사랑해 ♥ 보고싶어"));
        partnerWithReport("나래", chat("랭킹", "나래", 3, "내일 봐", "응"));
        next(startApp().get());
        Activity list = launch(new Intent(app(), RankingListActivity.class)).get();
        AbsListView types = list.findViewById(R.id.ranking_list_view);
        // Position 0 is the first ranking type; clicking it opens RankingMainActivity for that
        // type.
        types.performItemClick(types.getChildAt(0), 0, 0);
        Activity ranking = next(list).get();
        assertEquals(RankingMainActivity.class, ranking.getClass());
        ranking.findViewById(R.id.ranking_recent_year).performClick();
        View yours = ranking.findViewById(R.id.ranking_your_include);
        // The year filter reloads the lists, so the gold name is polled before the other places
        // are read.
        runUntil(() -> text(yours, R.id.ranking_gold_nickname_textview).equals("가은"));
        assertEquals("나래", text(yours, R.id.ranking_silver_nickname_textview));
        assertEquals("", text(yours, R.id.ranking_bronze_nickname_textview));
        // The user's own ranking block is checked too, with 가은 first there as well.
        assertEquals("가은", text(ranking.findViewById(R.id.ranking_my_include), R.id.ranking_gold_nickname_textview));
    }

    // ---- helpers (also used by CarrotRulesTest) ----

    /** A stored login with a partner, as after an earlier session today whose home showed the day's attendance. */
    static String userWithPartner() throws Exception {
        String email = storedLogin(nick("당근"), User.Sex.FEMALE);
        partner("도윤");
        // Consuming the attendance flag here means a test sees the attendance dialog only after
        // backend().newDay.
        app().isNewCarrotPieceByAttendanceAndReset();
        return email;
    }

    static String partner(String nickname) throws Exception {
        // Every partner made through these helpers has the LOVER relation.
        return addPartner(nickname, Emotion.Relation.LOVER);
    }

    /** Adds a partner and analyses a chat with them as the upload screen does; returns the partner id. */
    static String partnerWithReport(String nickname, String chat) throws Exception {
        String id = partner(nickname);
        analyse(id, chat);
        return id;
    }

    /** The user's carrot fields on the stand-in (the home call). */
    static JSONObject item() {
        try {
            // JSON errors are rethrown as an AssertionError so item() needs no try block at its
            // call sites, including inside runUntil conditions.
            return new JSONObject(app().getUserService().getHome()).getJSONObject("item");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the buy button of a store row and answers the price question. */
    static void buy(Activity store, String count) {
        row(store, count).performClick();
        // The price question repeats the row's label, so the dialog is found by that label before
        // the positive answer.
        press(dialog(count), DialogInterface.BUTTON_POSITIVE);
    }

    /** The buy button of the store row showing this name. */
    static View row(Activity store, String name) {
        // The store fills its list after opening; waiting for rows avoids a miss on a list that is
        // still empty.
        runUntil(() -> ((AbsListView) store.findViewById(R.id.store_listview)).getCount() > 0);
        // The view returned is the row's buy button, so performClick on it acts as the buy tap and
        // not as an item click.
        return row(store.findViewById(R.id.store_listview), name).findViewById(R.id.store_row_buy_button);
    }

    /** The row of a list or grid that shows this text (built by its adapter, as scrolling to it would). */
    static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built by the adapter with no convertView, so items off screen are found
            // too; the returned view is not attached to the list, and clicks on it reach only the
            // listeners the adapter set.
            View v = list.getAdapter().getView(i, null, list);
            if (texts(v).contains(text)) {
                return v;
            }
        }
        // A missing label fails the test at once, naming the text looked for.
        throw new AssertionError("no row " + text);
    }

    static void clickItem(AbsListView list, String text) {
        runUntil(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // The match is found in an adapter-built view but clicked through the list's child
                // at the same index, with the position also passed as the id.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
