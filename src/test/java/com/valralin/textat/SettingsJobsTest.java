/*
 * Drives the app's settings-related features end to end on Robolectric. It covers the PIN lock
 * (setting, changing and removing it, and the lock that appears on return, by PIN or biometrics),
 * the notice and FAQ boards, the version check and update link, the bug-report mail, invite
 * sharing and its deep link, the push, marketing and file-delete toggles, the period pass, push
 * notifications, and partner shortcuts with logout. Most tests reach the home screen through
 * homeController, which stores a login, clears tracked screens via newProcess and starts the app.
 * Preference rows are addressed by index, through ids built as "preference_item<i>_include". The
 * LockService singleton, the biometric shadow and the backend release are shared between tests, so
 * tests that change the last two restore them in finally blocks.
 */
package com.valralin.textat;

import static com.valralin.textat.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.valralin.textat.business.LockService;
import com.valralin.textat.business.fcm.PushMessageService;
import com.valralin.textat.controller.HomeActivity;
import com.valralin.textat.controller.KakaoReceiverActivity;
import com.valralin.textat.controller.LockActivity;
import com.valralin.textat.controller.SplashActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.preference.SetLockActivity;
import com.valralin.textat.controller.your.YourActivity;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.Your;
import com.valralin.textat.model.User;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(TextAtRunner.class)
public class SettingsJobsTest {
    @Test
    public void setChangeAndRemoveThePinLock() throws Exception {
        Activity prefs = openPreference(home());
        // With no PIN stored, row 0 opens the set-lock screen in new-PIN mode; the prompt text
        // checked here tells the modes apart.
        Activity set = setLock(prefs, "새 비밀번호를 입력해 주세요.");
        pin(set, "1234");
        assertEquals("새 비밀번호를 한 번 더 입력해 주세요.", text(set, R.id.lockset_setinfo_text));
        // A confirmation that differs from the first entry shows an answer dialog and keeps the
        // screen open, so the user can try the confirmation again.
        pin(set, "1235");
        assertEquals("비밀번호가 일치하지 않습니다.", answer());
        assertFalse(set.isFinishing());
        pin(set, "1234");
        assertTrue(set.isFinishing());
        // The PIN is stored as an int, so the entry "1234" reads back as 1234.
        assertEquals(1234, LockService.getInstance().getPwSharedPref(app()));
        returnTo(prefs, set);
        assertTrue(box(prefs, 0).isChecked());

        // A change: the old PIN takes the lock off, then a new one is set.
        set = setLock(prefs, "현재 비밀번호를 입력해 주세요.");
        // With a PIN already set, row 0 first asks for the current PIN, and a wrong one is refused
        // the same way as a mismatched confirmation.
        pin(set, "4321");
        assertEquals("비밀번호가 일치하지 않습니다.", answer());
        pin(set, "1234");
        assertTrue(set.isFinishing());
        returnTo(prefs, set);
        assertFalse(box(prefs, 0).isChecked());
        // Removing the lock deletes the APP_PASSWORD key from the TEXTAT preferences rather than
        // overwriting its value.
        assertFalse(app().getSharedPreferences("TEXTAT", 0).contains("APP_PASSWORD"));
        set = setLock(prefs, "새 비밀번호를 입력해 주세요.");
        pin(set, "5678");
        pin(set, "5678");
        returnTo(prefs, set);
        assertTrue(box(prefs, 0).isChecked());
        assertEquals(5678, LockService.getInstance().getPwSharedPref(app()));
    }

    @Test
    public void comingBackToTheAppAsksForThePin() throws Exception {
        ActivityController<? extends Activity> home = homeController();
        // The PIN is written straight through LockService, and biometrics are turned off, so the
        // lock screen must rely on the keypad alone.
        LockService.getInstance().setPwSharedPref(app(), 2580);
        biometrics(false);

        Activity lock = leaveAndComeBack(home);
        assertEquals(LockActivity.class, lock.getClass());
        assertEquals("비밀번호를 입력해 주세요.", text(lock, R.id.lockset_setinfo_text));
        // With biometrics off, no prompt may be started, only the PIN screen.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        pin(lock, "2581");
        assertEquals("비밀번호가 일치하지 않습니다.", answer());
        assertFalse(lock.isFinishing());
        pin(lock, "2580");
        assertTrue(lock.isFinishing());

        lock = leaveAndComeBack(home);
        // Backing out of the lock screen also finishes home, so the app cannot be reached past the
        // lock.
        lock.onBackPressed();
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void theBiometricPromptUnlocksWhereTheDeviceOffersIt() throws Exception {
        ActivityController<? extends Activity> home = homeController();
        LockService.getInstance().setPwSharedPref(app(), 2580);
        biometrics(true);
        // The biometric shadow keeps its setting across tests, so the finally block turns it off
        // again even when an assertion fails.
        try {
            Activity lock = leaveAndComeBack(home);
            // The prompt is shown asynchronously after the lock screen opens, hence the wait
            // before reading its title.
            runUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            assertEquals("텍스트앳 잠금 해제", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            runUntil(lock::isFinishing);
        } finally {
            biometrics(false);
        }
    }

    @Test
    public void noticeAndFaqBoardsOpenFromPreferences() throws Exception {
        Activity prefs = openPreference(home());
        row(prefs, 2);
        // page reads the URL that the board's WebView last loaded, and fetch then loads the same
        // address from the test backend.
        String notice = page(next(prefs).get());
        assertEquals(backend().url() + "/api/board/notice/android", notice);
        assertTrue(fetch(notice).contains("<h3>발렌타인 당근 이벤트</h3><p>2024.02.14</p>"));
        // Opening the notice board records a stamp of exactly 14 digits under
        // lastNoticeCreateTime.
        assertTrue(app().getSharedPreferences("TEXTAT", 0).getString("lastNoticeCreateTime", "").matches("\\d{14}"));
        row(prefs, 3);
        String faq = page(next(prefs).get());
        assertEquals(backend().url() + "/api/board/faq/android", faq);
        assertTrue(fetch(faq).contains("<h3>당근은 어디에 쓰나요?</h3><p>특별 보고서를"));
    }

    @Test
    public void versionInfoOffersTheUpdateOfANewerVersion() throws Exception {
        Activity prefs = openPreference(home());
        row(prefs, 5);
        ActivityController<? extends Activity> about = next(prefs);
        Activity a = about.get();
        // The installed version is 2.2.0, and the backend reports the same release at first, so no
        // update is offered.
        assertEquals("버전 2.2.0", text(a, R.id.about_ver_textview));
        settle(a, R.id.about_layout);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.about_update_layout).getVisibility());

        // release returns the previous value so that the finally block can put it back for later
        // tests.
        String was = backend().release("2.3.0");
        try {
            // Pausing and resuming makes the screen ask the server again; settle waits for that
            // call to end.
            about.pause().resume();
            settle(a, R.id.about_layout);
        } finally {
            backend().release(was);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.about_update_layout).getVisibility());
        a.findViewById(R.id.about_update_btn).performClick();
        Intent update = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // The update button opens the store listing through a market: URI with ACTION_VIEW.
        assertEquals("market://details?id=com.valralin.textat", update.getDataString());

        a.findViewById(R.id.about_agreement_textview).performClick();
        assertEquals(TextAtConst.POLICY_TERMS_OF_SERVICE, shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.about_policy_textview).performClick();
        assertEquals(TextAtConst.POLICY_PRIVACY, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void bugReportWritesAMailToSupport() throws Exception {
        Activity prefs = openPreference(home());
        row(prefs, 4);
        Intent mail = shadowOf(prefs).getNextStartedActivity();
        User user = app().getCurrentUser();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] {"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject combines the nickname, the device model, the invite id and the fixed P2.2.0
        // tag, in that order.
        assertEquals("[텍스트앳]" + user.getNickname() + "님의 버그리포트(" + Build.MODEL + "," + user.getInviteId() + ",P2.2.0)",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteFriendsThroughKakaoTalkAndTheLinkOpensTheApp() throws Exception {
        Activity prefs = openPreference(home());
        String code = app().getCurrentUser().getInviteId();
        prefs.findViewById(R.id.activity_preferences_invite_friends_button).performClick();
        // The invite button on the preferences screen and the one on the recommend screen must
        // build the same share intent.
        assertInvite(shadowOf(prefs).getNextStartedActivity(), code);

        row(prefs, 1);
        Activity recommend = next(prefs).get();
        // A freshly logged-in test user has invited nobody yet, so the count reads 0.
        assertEquals("당신의 초대코드: " + code + "\n당신의 초대를 받은 친구: 0명", text(recommend, R.id.preference_recommend_id_textview));
        recommend.findViewById(R.id.preference_recommend_kakao_btn).performClick();
        assertInvite(shadowOf(recommend).getNextStartedActivity(), code);

        // The deep link at the end of the invite text must resolve to KakaoReceiverActivity
        // through the package manager.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaotextat://kakaolink"));
        ResolveInfo receiver = app().getPackageManager().resolveActivity(link, 0);
        assertEquals(KakaoReceiverActivity.class.getName(), receiver.activityInfo.name);
        Activity opened = launch(link.setClassName(app(), receiver.activityInfo.name)).get();
        // The receiver forwards to the splash screen and finishes itself.
        assertEquals(SplashActivity.class, next(opened).get().getClass());
        assertTrue(opened.isFinishing());
    }

    @Test
    public void pushSettingIsSavedOnTheServer() throws Exception {
        Activity prefs = openPreference(home());
        // Row 9 holds the push toggle, which is on for a new user; each click flips it, and the
        // server-side user follows once the call settles.
        CheckBox push = box(prefs, 9);
        assertTrue(push.isChecked());
        row(prefs, 9);
        settle(prefs, R.id.preference_layout);
        assertFalse(push.isChecked());
        assertFalse(app().getUserService().getUser().isPush());
        row(prefs, 9);
        settle(prefs, R.id.preference_layout);
        assertTrue(push.isChecked());
        assertTrue(app().getUserService().getUser().isPush());
    }

    @Test
    public void marketingOptInIsSavedAndConfirmedWithTheDate() throws Exception {
        Activity prefs = openPreference(home());
        row(prefs, 11);
        settle(prefs, R.id.preference_layout);
        // The processing date is formatted in Seoul time with the Korea locale, to match the
        // dialog text the app builds.
        SimpleDateFormat seoul = new SimpleDateFormat("yyyy. MM. dd", Locale.KOREA);
        seoul.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String today = seoul.format(Calendar.getInstance().getTime());
        assertEquals("마케팅 정보 수신에 동의하셨습니다.\n처리 일자: " + today, answer());
        assertTrue(box(prefs, 11).isChecked());
        assertEquals("Y", app().getUserService().getUser().getOptIn());

        row(prefs, 11);
        settle(prefs, R.id.preference_layout);
        assertEquals("마케팅 정보 수신을 거부하셨습니다.\n처리 일자: " + today, answer());
        assertFalse(box(prefs, 11).isChecked());
        assertEquals("N", app().getUserService().getUser().getOptIn());
    }

    @Test
    public void deleteAnalysedChatsSettingIsStoredAfterConfirming() throws Exception {
        Activity prefs = openPreference(home());
        // Turning on file deletion asks a confirmation question first; the stored FILE_DELETE flag
        // then follows the checkbox.
        row(prefs, 7);
        assertEquals("분석이 끝난 카톡 대화 파일을 삭제하시겠어요?", answer());
        assertTrue(box(prefs, 7).isChecked());
        assertTrue(app().getSharedPreferences("TEXTAT", 0).getBoolean("FILE_DELETE", false));
        row(prefs, 7);
        assertFalse(box(prefs, 7).isChecked());
        // The default passed here is true, so the assertion only passes if false is actually
        // stored.
        assertFalse(app().getSharedPreferences("TEXTAT", 0).getBoolean("FILE_DELETE", true));
    }

    @Test
    public void periodPassShowsItsRemainingDays() throws Exception {
        Activity prefs = openPreference(home());
        User user = app().getCurrentUser();
        assertEquals(User.PurchaseType.PERIOD, user.getPurchaseType());
        // DAYS.between counts whole days from today to the expiry parsed as yyyyMMdd; an expiry 30
        // days away gives 30, shown as "30" plus the suffix.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(user.getPurchaseExpiresDate(), DateTimeFormatter.BASIC_ISO_DATE));
        View row = prefs.findViewById(id("preference_item8_include"));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(days + "일 남음", text(row, R.id.pref_item_content_textview));
    }

    @Test
    public void pushMessagesArePostedOnTheNormalChannelAndATapOpensHome() throws Exception {
        home();
        PushMessageService service = Robolectric.setupService(PushMessageService.class);
        NotificationManager manager = app().getSystemService(NotificationManager.class);

        service.onMessageReceived(new RemoteMessage.Builder("textat").addData("message", "새 편지가 도착했어요. 지금 확인해 보세요!").build());
        // Every message is read back from notification id 0, so a later message replaces the
        // earlier one.
        Notification text = shadowOf(manager).getNotification(0);
        assertEquals("normal", text.getChannelId());
        assertNotNull(manager.getNotificationChannel("normal"));
        assertEquals("새 편지가 도착했어요. 지금 확인해 보세요!", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        text.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // A tap on the notification must open home and set the isGCM flag on the application.
        assertTrue(app().isGCM());

        service.onMessageReceived(new RemoteMessage.Builder("textat").addData("message", "이벤트")
                .addData("imageUrl", backend().url() + "/images/push/event.png").build());
        Notification picture = shadowOf(manager).getNotification(0);
        assertEquals("normal", picture.getChannelId());
        // A reachable image URL yields a big-picture notification on the same channel.
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
        picture.contentIntent.send();
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage.Builder("textat").addData("message", "선물")
                .addData("html", "<b>당근 3개</b>를 선물로 받았어요").build());
        Notification html = shadowOf(manager).getNotification(0);
        assertEquals("normal", html.getChannelId());
        // The HTML variant uses a custom big RemoteViews; applying it to a FrameLayout parent
        // renders the message, whose tags are stripped in the text that is shown.
        View big = html.bigContentView.apply(app(), new FrameLayout(app()));
        assertEquals("당근 3개를 선물로 받았어요", text(big, R.id.noti_message));
        html.contentIntent.send();
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partnerShortcutsOpenThePartnerThroughTheLockAndGoAtLogout() throws Exception {
        String me = nick("설정");
        storedLogin(me, User.Sex.FEMALE);
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            // Five FRIEND partners are added, and their ids are kept in order so that partner 3
            // can be matched later.
            ids.add(addPartner("상대" + i, Emotion.Relation.FRIEND));
        }
        // Only the third partner has chats, so it is the most active and must get a shortcut.
        analyse(ids.get(2), chat(me, "상대3", 3, "뭐해?", "그냥 있어"));
        newProcess();
        ActivityController<? extends Activity> home = next(startApp().get());
        // Shortcuts are published asynchronously after start; four are expected out of the five
        // partners.
        runUntil(() -> ShortcutManagerCompat.getDynamicShortcuts(app()).size() == 4);
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app()).stream().anyMatch(s -> s.getId().equals("your_shortcut_" + ids.get(2))));
        // The shortcut id is "your_shortcut_" followed by the partner id, so stripping the prefix
        // gives the partner back.
        ShortcutInfoCompat shortcut = ShortcutManagerCompat.getDynamicShortcuts(app()).get(2);
        String yourId = shortcut.getId().replace("your_shortcut_", "");
        assertTrue(ids.contains(yourId));
        assertEquals(app().getYour(yourId).getNickname(), shortcut.getShortLabel().toString());

        // The app is closed, a PIN is set, and the shortcut is tapped on the launcher.
        LockService.getInstance().setPwSharedPref(app(), 7777);
        // The app is torn down and the user cleared, so the shortcut launch must load the user
        // again from the splash screen.
        home.pause().stop().destroy();
        newProcess();
        app().setUser(null);
        Activity splash = launch(shortcut.getIntent()).get();
        assertEquals(SplashActivity.class, splash.getClass());
        ActivityController<? extends Activity> home2 = next(splash);
        List<Intent> opened = new ArrayList<>();
        // Every started intent is drained on each pass, because the lock screen and the partner
        // screen may start in either order and on different turns.
        runUntil(() -> {
            for (Intent i; (i = shadowOf(home2.get()).getNextStartedActivity()) != null; ) {
                opened.add(i);
            }
            return opened.stream().anyMatch(i -> i.getComponent().getClassName().equals(LockActivity.class.getName()))
                    && opened.stream().anyMatch(i -> i.hasExtra("your"));
        });
        Intent your = opened.stream().filter(i -> i.hasExtra("your")).findFirst().get();
        assertEquals(YourActivity.class.getName(), your.getComponent().getClassName());
        assertEquals(yourId, ((Your) your.getParcelableExtra("your")).getId());

        Activity prefs = openPreference(home2.get());
        prefs.findViewById(R.id.logout_button).performClick();
        runUntil(prefs::isFinishing);
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app()).isEmpty());
        // Logout removes every dynamic shortcut, clears the PIN lock and returns a result carrying
        // logout=true.
        assertFalse(TextAtConst.LockState.INST.isLockSetted(app()));
        assertTrue(shadowOf(prefs).getResultIntent().getBooleanExtra("logout", false));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void onlyLeavingTheAppAsksForThePinAndNotOnExemptScreens() throws Exception {
        ActivityController<? extends Activity> home = homeController();
        LockService.getInstance().setPwSharedPref(app(), 2580);
        // Each screen pauses before the next one opens, matching the order of in-app navigation,
        // so none of these moves counts as leaving the app.
        home.pause();
        home.get().findViewById(R.id.title_right_btn).performClick();
        ActivityController<? extends Activity> prefs = next(home.get());
        assertFalse(lockOpened());
        prefs.pause();
        row(prefs.get(), 5);
        ActivityController<? extends Activity> about = next(prefs.get());
        // A stop and restart of the about screen while it stays in front must not open the lock
        // either.
        about.pause().stop();
        about.restart().resume();
        assertFalse(lockOpened());
        about.pause();
        prefs.resume();
        assertFalse(lockOpened());
        prefs.pause();
        home.resume();
        assertFalse(lockOpened());
    }

    @Test
    public void pinEntryTakesTheDeleteKeyAndLeadingZeros() throws Exception {
        ActivityController<? extends Activity> home = homeController();
        Activity set = setLock(openPreference(home.get()), "새 비밀번호를 입력해 주세요.");
        // Leading zeros are kept as typed keys, so "0042" is accepted twice and the lock is set.
        pin(set, "0042");
        pin(set, "0042");
        assertTrue(set.isFinishing());
        assertTrue(TextAtConst.LockState.INST.isLockSetted(app()));

        Activity lock = leaveAndComeBack(home);
        // Keying "005", deleting the 5 and then keying "42" gives "0042", which unlocks.
        pin(lock, "005");
        lock.findViewById(R.id.lock_keyboard_del_btn).performClick();
        pin(lock, "42");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void versionsCompareByNumberAndAMalformedOneIsAnError() throws Exception {
        Activity prefs = openPreference(home());
        // 2.1.9 is older than 2.2.0, so no update is offered.
        String was = backend().release("2.1.9");
        try {
            row(prefs, 5);
            ActivityController<? extends Activity> about = next(prefs);
            Activity a = about.get();
            settle(a, R.id.about_layout);
            assertEquals(View.INVISIBLE, a.findViewById(R.id.about_update_layout).getVisibility());

            // Compared part by part as numbers, 10 is greater than 2, so 2.10.0 is newer even
            // though a plain string comparison would put it first.
            backend().release("2.10.0");
            about.pause().resume();
            settle(a, R.id.about_layout);
            assertEquals(View.VISIBLE, a.findViewById(R.id.about_update_layout).getVisibility());

            // "2.2" has only two parts; the screen shows the generic error and finishes.
            backend().release("2.2");
            about.pause().resume();
            settle(a, R.id.about_layout);
            assertEquals("알 수 없는 오류가 발생했습니다.", answer());
            assertTrue(a.isFinishing());
        } finally {
            backend().release(was);
        }
    }

    @Test
    public void aRewardPushPostsNothingAndAMissingPictureFallsBackToText() throws Exception {
        home();
        PushMessageService service = Robolectric.setupService(PushMessageService.class);
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Earlier tests may already have posted notifications, so the count is compared with the
        // number taken before this message.
        int before = shadowOf(manager).getAllNotifications().size();

        // A reward message carrying carrot counts posts nothing and only sets the new-carrot-piece
        // flag.
        service.onMessageReceived(new RemoteMessage.Builder("textat").addData("newCarrotPieceCount", "1")
                .addData("orgCarrotCount", "0").addData("orgCarrotPieceCount", "2").build());
        assertEquals(before, shadowOf(manager).getAllNotifications().size());
        assertTrue(app().isNewCarrotPieceByReward());

        // An image URL the backend cannot serve falls back to a plain text notification, with
        // neither picture nor big text.
        service.onMessageReceived(new RemoteMessage.Builder("textat").addData("message", "이벤트")
                .addData("imageUrl", backend().url() + "/no/such.png").build());
        Notification text = shadowOf(manager).getNotification(0);
        assertEquals("normal", text.getChannelId());
        assertEquals("이벤트", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(text.extras.get(Notification.EXTRA_PICTURE));
        assertNull(text.extras.get(Notification.EXTRA_BIG_TEXT));
        // getSavedIntent inspects the tap target without sending the PendingIntent.
        assertEquals(HomeActivity.class.getName(), shadowOf(text.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // ---- helpers ----

    /** Whether the device offers biometrics (the shadow keeps this across tests). */
    private static void biometrics(boolean offered) {
        ((ShadowBiometricManager) Shadow.extract(app().getSystemService(BiometricManager.class))).setCanAuthenticate(offered);
    }

    /** Whether the screens opened since the last look include the lock screen. */
    private static boolean lockOpened() {
        // The short run lets posted work start its screens before the queue is read.
        runFor(50);
        boolean lock = false;
        // Draining the queue clears it, so the next call sees only screens started after this one;
        // the |= keeps any match found along the way.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            lock |= i.getComponent().getClassName().equals(LockActivity.class.getName());
        }
        return lock;
    }

    /** The user leaves the app and comes back to the screen: the screen that opens next. */
    private static Activity leaveAndComeBack(ActivityController<? extends Activity> screen) {
        // Pausing, stopping and restarting the same screen is how the tests model a round trip out
        // of the app.
        screen.pause().stop();
        screen.restart().resume();
        return next(screen.get()).get();
    }

    /** The app's process starts anew: no screen of an earlier run is left. */
    private static void newProcess() {
        // Every tracked screen is removed from the manager, newest first, until none is left.
        TextAtActivityManager m = TextAtActivityManager.getInstance();
        for (Activity a; (a = m.getLastActivity()) != null; ) {
            m.deleteActivity(a);
        }
        // The lock service's last-screen record is reset along with the list, so state left by an
        // earlier test does not carry into the next start.
        LockService.getInstance().setLastActivity("init");
    }

    private static ActivityController<? extends Activity> homeController() throws Exception {
        // A male user named from the "설정" prefix is stored before the fresh start, and the screen
        // after the splash must be home.
        storedLogin(nick("설정"), User.Sex.MALE);
        newProcess();
        ActivityController<? extends Activity> home = next(startApp().get());
        assertEquals(HomeActivity.class, home.get().getClass());
        return home;
    }

    private static Activity home() throws Exception {
        return homeController().get();
    }

    private static String page(Activity board) {
        // The board screen shows its page in a WebView; the shadow reports the last URL it was
        // asked to load.
        return shadowOf((WebView) board.findViewById(R.id.notice_faq_webview)).getLastLoadedUrl();
    }

    /** The page at this address, as the WebView would fetch it. */
    private static String fetch(String url) throws Exception {
        // The whole response body is read and decoded as UTF-8, and the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits until the screen's server call is over: its progress overlay is gone. */
    private static void settle(Activity a, int layout) {
        ViewGroup g = a.findViewById(layout);
        // The wait keeps going while the layout has any child count other than one.
        runUntil(() -> g.getChildCount() == 1);
    }

    private static void assertInvite(Intent share, String code) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share is aimed at the messenger's package by name, not offered through a chooser.
        assertEquals("com.kakao.talk", share.getPackage());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the message prints the whole share text when an assertion fails.
        assertTrue(text, text.contains("저의 초대코드 [" + code + "]를 넣으면 분석당근이 3개"));
        assertTrue(text, text.endsWith("앱으로 이동: kakaotextat://kakaolink"));
    }

    private static int id(String name) {
        // Ids are looked up by name at runtime, so indexed rows and keypad keys can be built from
        // strings; getIdentifier returns 0 when no id has that name.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    private static void row(Activity prefs, int i) {
        // Clicks the whole included row, not just its checkbox, as a user tap would.
        prefs.findViewById(id("preference_item" + i + "_include")).performClick();
    }

    private static CheckBox box(Activity prefs, int i) {
        // Each row includes its own pref_checkbox, so the lookup is scoped to the row.
        return prefs.findViewById(id("preference_item" + i + "_include")).findViewById(R.id.pref_checkbox);
    }

    private static void pin(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            // Each character picks the keypad button "lock_keyboard_<c>_btn", so only digits map
            // to keys.
            a.findViewById(id("lock_keyboard_" + c + "_btn")).performClick();
        }
        // The short run lets the screen handle the last key, such as checking a completed PIN,
        // before the caller asserts.
        runFor(20);
    }

    private static Activity setLock(Activity prefs, String step) {
        // Row 0 is the lock row, and the screen it opens depends on whether a PIN is stored, so
        // the expected prompt is checked on entry.
        row(prefs, 0);
        Activity set = next(prefs).get();
        assertEquals(SetLockActivity.class, set.getClass());
        assertEquals(step, text(set, R.id.lockset_setinfo_text));
        return set;
    }
}
