/*
 * Checks the limits and failure paths around carrots: no Play Store, an unpaid or pending
 * purchase, the carrot cap, passes and memberships, the attendance dialog, event pages, a paid
 * episode without carrots and an empty ranking. It reuses the login, store and list helpers of
 * CarrotJobsTest and the AppDriver calls, and checks each outcome on the app's user and in the
 * home call read by item(). clickText at the end presses buttons found by their label inside a
 * dialog's view tree.
 */
package com.valralin.textat;

import static com.valralin.textat.AppDriver.*;
import static com.valralin.textat.CarrotJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.valralin.textat.controller.EventActivity;
import com.valralin.textat.controller.lovebook.LoveBookActivity;
import com.valralin.textat.controller.ranking.RankingMainActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.customview.CustomWebView;
import com.valralin.textat.host.PlayStore;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

@RunWith(TextAtRunner.class)
public class CarrotRulesTest {

    @Test
    public void withoutPlayStoreTheStoreSaysSoAndNothingIsPaid() throws Exception {
        storedLogin(nick("당근"), User.Sex.MALE);
        // The billing service is removed before startApp, so the store finds no Play Store as it
        // opens and shows playstore_err.
        shadowOf(app().getPackageManager()).removeService(PlayStore.SERVICE);
        Activity home = next(startApp().get()).get();
        home.findViewById(R.id.home_count_carrot_btn).performClick();
        Activity store = next(home).get();

        press(dialog(app().getString(R.string.playstore_err)), DialogInterface.BUTTON_POSITIVE);

        assertTrue(store.isFinishing());
        assertEquals(0, item().getInt("carrotCount"));
    }

    @Test
    public void anUnpaidPurchaseLeavesTheCarrotsAndTheStoreOpen() throws Exception {
        storedLogin(nick("당근"), User.Sex.MALE);
        Activity home = next(startApp().get()).get();
        home.findViewById(R.id.home_count_carrot_btn).performClick();
        Activity store = next(home).get();

        buy(store, "당근 10개");
        // With no BillingFake installed the purchase never completes; the test waits for the price
        // dialog to close and then checks that nothing changed.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(store.isFinishing());
        // The store started no activity, so no payment screen opened.
        assertNull(shadowOf(store).getNextStartedActivity());
        assertEquals(0, app().getCurrentUser().getCarrotCount());
        assertEquals(0, item().getInt("carrotCount"));
    }

    @Test
    public void aPendingPlayPurchaseIsRefusedAndNotApplied() throws Exception {
        storedLogin(nick("당근"), User.Sex.MALE);
        BillingFake play = BillingFake.install();
        Activity home = next(startApp().get()).get();
        home.findViewById(R.id.home_count_carrot_btn).performClick();
        Activity store = next(home).get();

        buy(store, "당근 33개");
        // Unlike the 0 passed in the successful purchases, 4 is refused with purchase_err and the
        // 33 carrots are not applied.
        play.pay(next(store).get(), 4);
        press(dialog(app().getString(R.string.purchase_err)), DialogInterface.BUTTON_POSITIVE);

        assertTrue(store.isFinishing());
        assertEquals(0, app().getCurrentUser().getCarrotCount());
        assertEquals(0, item().getInt("carrotCount"));
    }

    @Test
    public void carrotCapComesBeforePlayAndPassesAreApplied() throws Exception {
        String email = storedLogin(nick("당근"), User.Sex.MALE);
        // With 995 carrots, adding 10 more is refused with carrot_full before Play is asked, so
        // skusAsked stays empty.
        backend().grantCarrots(email, 995);
        BillingFake play = BillingFake.install();
        Activity home = next(startApp().get()).get();
        // The pass expiry is read before buying so the new date can be checked against it.
        String expires = app().getCurrentUser().getPurchaseExpiresDate();
        home.findViewById(R.id.home_count_carrot_btn).performClick();
        Activity store = next(home).get();

        buy(store, "당근 10개");
        press(dialog(app().getString(R.string.carrot_full)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(play.skusAsked.isEmpty());

        buy(store, "30일 분석정기권");
        play.pay(next(store).get(), 0);
        press(dialog(app().getString(R.string.period_purchased)), DialogInterface.BUTTON_POSITIVE);
        DateTimeFormatter d8 = DateTimeFormatter.ofPattern("yyyyMMdd");
        // Both dates are yyyyMMdd strings; the new expiry must be the old one plus 30 days, so the
        // pass extends the date already held.
        assertEquals(LocalDate.parse(expires, d8).plusDays(30).format(d8), app().getCurrentUser().getPurchaseExpiresDate());

        home.findViewById(R.id.home_count_carrot_btn).performClick();
        store = next(home).get();
        buy(store, "플러스 멤버십");
        play.pay(next(store).get(), 0);
        press(dialog(app().getString(R.string.subscription_purchased)), DialogInterface.BUTTON_POSITIVE);
        // Only the two paid purchases reached Play, in this order, so the refused carrot buy never
        // did.
        assertEquals(Arrays.asList("textat_period_30", "textat_membership"), play.skusAsked);
        // The membership sets the purchase type to SUBSCRIPTION and leaves the 995 carrots as they
        // were.
        assertEquals("SUBSCRIPTION", item().getString("purchaseType"));
        assertEquals(995, item().getInt("carrotCount"));

        // Empties the queue of intents started from home so the assertNull below sees only what
        // the next tap starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.home_count_carrot_btn).performClick();
        // With a membership active, the carrot button shows already_subscription and opens no
        // store.
        dialog(app().getString(R.string.already_subscription));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void attendancePieceLeadsToTheRewardTab() throws Exception {
        String email = userWithPartner();
        backend().newDay(email);
        Activity home = next(startApp().get()).get();

        dialog(app().getString(R.string.attendance_title));
        // A fresh day with no pieces held gives 2 pieces, shown on home.
        assertEquals("2", text(home, R.id.home_count_piece_textview));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_metabs_button).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // getIntExtra falls back to 0, so 1 shows the dialog set the tab extra explicitly when
        // opening StoreActivity.
        assertEquals(1, store.getIntExtra("STORE_TYPE_TAB", 0));
    }

    @Test
    public void avatarSlideAndNoticeEvents() throws Exception {
        String email = userWithPartner();
        backend().openEvent(email, "summer_avatar");
        ActivityController<? extends Activity> home = next(startApp().get());
        AbsListView grid = home.get().findViewById(R.id.home_gridview);
        clickItem(grid, "아바타받기");
        Activity avatar = next(home.get()).get();
        WebView page = avatar.findViewById(R.id.event_webview);
        assertEquals(backend().url() + "/event/summer_avatar", shadowOf(page).getLastLoadedUrl());
        ((CustomWebView.RequestBridge) shadowOf(page).getJavascriptInterface("TEXTAT_BRIDGE")).goLoveFacebook();
        assertTrue(avatar.isFinishing());
        returnTo(home.get(), avatar);
        dialog(app().getString(R.string.avatar_summerevent_complete));
        // After completion the home grid no longer offers the avatar item.
        assertFalse(texts(grid).contains("아바타받기"));

        backend().openEvent(email, "summer");
        // Home goes through two stop and restart cycles before the event dialog is expected.
        home.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
        assertTrue(texts(dialog("여름 아바타를 받아가세요")).contains("여름 이벤트"));
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's decor view is kept so both its buttons can be pressed by label: join first,
        // then close after the event screen has started.
        clickText(dialog, "참여하기");
        Activity slide = next(home.get()).get();
        assertEquals(EventActivity.class, slide.getClass());
        assertEquals(backend().url() + "/event/summer", shadowOf((WebView) slide.findViewById(R.id.event_webview)).getLastLoadedUrl());
        clickText(dialog, "닫기");

        backend().openEvent(email, "notice");
        home.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
        assertTrue(texts(dialog("내일 새벽 2시부터 4시까지 서버를 점검해요")).containsAll(Arrays.asList("서버 점검 안내", "확인")));
    }

    @Test
    public void aPaidEpisodeWithoutCarrotsSendsToTheStore() throws Exception {
        storedLogin(nick("당근"), User.Sex.FEMALE);
        next(startApp().get());
        Activity books = launch(new Intent(app(), LoveBookActivity.class)).get();
        clickItem(books.findViewById(R.id.lovebook_bottom_gridview), "우정 수업");
        Activity episodes = next(books).get();

        clickItem(episodes.findViewById(R.id.lovebook_episode_bottom_listview), "2. 서운함을 말하는 법");
        press(dialog(app().getString(R.string.carrotfalse)), DialogInterface.BUTTON_NEGATIVE);
        // The negative button of the carrotfalse dialog is the one that opens the store, as in the
        // letter screens.
        assertEquals(StoreActivity.class.getName(), shadowOf(episodes).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, item().getInt("carrotCount"));
        // The book at index 1 stays locked and no carrot was spent.
        assertFalse(new org.json.JSONObject(app().getLoveBookService().getLoveBooks()).getJSONArray("loveBooks")
                .getJSONObject(1).getBoolean("unlock"));
    }

    @Test
    public void rankingWithoutReportsSaysThereIsNoData() throws Exception {
        storedLogin(nick("당근"), User.Sex.FEMALE);
        next(startApp().get());
        // The ranking type is passed straight in the RANKING_TYPE extra, skipping the type list;
        // with no reports the screen shows nodata_ranking.
        Activity ranking = launch(new Intent(app(), RankingMainActivity.class).putExtra("RANKING_TYPE", 4)).get();
        runUntil(() -> texts(ranking.getWindow().getDecorView()).contains(app().getString(R.string.nodata_ranking)));
    }

    private static void clickText(android.view.View v, String text) {
        // Depth first; the return only ends the current branch, so every TextView in the tree
        // whose text equals this label is clicked, not just the first.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            v.performClick();
            return;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            clickText(((android.view.ViewGroup) v).getChildAt(i), text);
        }
    }
}
