package com.valralin.textat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.backend.BackendServer;
import com.valralin.textat.controller.preference.PreferenceActivity;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Drives the app in the tests: the backend stand-in, accounts, screens and their tasks. */
public final class AppDriver {
    public static BackendServer backend() {
        return TextAtRunner.backend();
    }

    public static TextAt app() {
        return (TextAt) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and real time for the tasks' worker threads, until the condition holds. */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runFor(20);
        }
    }

    public static void runFor(long millis) {
        try {
            Thread.sleep(millis / 2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A new e-mail address, so that each test has its own account on the shared stand-in (which
     * outlives Robolectric's sandboxes, where this class and its statics are loaded anew).
     */
    public static String newEmail() {
        return "user" + UUID.randomUUID().toString().substring(0, 13) + "@textat.test";
    }

    /** A nickname no other user of the shared stand-in has (at most 10 characters): the base and six hex digits. */
    public static String nick(String base) {
        return base + UUID.randomUUID().toString().substring(0, 6);
    }

    /** Creates an account as the sign-up screens do: the e-mail verified by the mailed key, then the details. */
    public static void signUp(String email, String password, String nickname, User.Sex sex) throws Exception {
        String key = app().getUtilService().requestVerificationEmail(UUID.randomUUID().toString(), email);
        app().getUtilService().verificationEmail(key);
        User user = new User(email, password, nickname, "");
        user.setSex(sex);
        user.setJob(User.Job.CIVILIAN);
        user.setAvatar(1);
        user.setOptIn("N");
        app().getUserService().signUp(user, key, "20000101", "Y");
    }

    /** A signed-up user whose login is stored as after an earlier session: the next start logs in. */
    public static String storedLogin(String nickname, User.Sex sex) throws Exception {
        String email = newEmail();
        signUp(email, "pass1234!", nickname, sex);
        app().login(email, "pass1234!");
        app().setUser(null);
        return email;
    }

    /** Adds a KakaoTalk partner as the add-partner screen and its poll do; returns its id. */
    public static String addPartner(String nickname, Emotion.Relation relation) throws Exception {
        Your your = new Your();
        your.setNickname(nickname);
        your.setSex(Your.Sex.FEMALE);
        your.setJob(Your.Job.STUDENT);
        your.setAvatar(2);
        your.setMessageUploadType(Your.MessageUploadType.KAKAOTALK);
        your.addEmotionHistory(new Emotion(relation, 0, 0, 0, "444444444444", null));
        return app().getYourService().add(your);
    }

    /** A KakaoTalk export: one exchange a day from 1 March 2024, "me" first. */
    public static String chat(String me, String you, int days, String mine, String yours) {
        StringBuilder b = new StringBuilder(you + " 님과 카카오톡 대화\n");
        for (int d = 1; d <= days; d++) {
            b.append("2024년 3월 ").append(d).append("일 오후 8:01, ").append(me).append(" : ").append(mine).append('\n');
            b.append("2024년 3월 ").append(d).append("일 오후 8:05, ").append(you).append(" : ").append(yours).append('\n');
        }
        return b.toString();
    }

    /** Uploads a KakaoTalk export as the upload screen does and waits for its analysis; returns the report id. */
    public static String analyse(String yourId, String chat) throws Exception {
        File file = new File(app().getCacheDir(), "KakaoTalkChats.txt");
        Files.write(file.toPath(), chat.getBytes(StandardCharsets.UTF_8));
        String job = app().getMessageService().uploadMessage(yourId, file.getPath(), FileInfo.Type.KAKAOTALK, null, null);
        JSONObject[] status = new JSONObject[1];
        runUntil(() -> {
            try {
                status[0] = new JSONObject(app().getEmotionReportService().getAnalysisStatus(yourId, job));
                return status[0].getString("analysisStatus").equals("END");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        file.delete();
        return status[0].getString("emotionReportId");
    }

    /** Starts the app as a phone does: the launcher intent of the manifest. */
    public static ActivityController<? extends Activity> startApp() {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    public static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen to start another activity, and opens that one. */
    public static ActivityController<? extends Activity> next(Activity from) {
        return launch(nextIntent(from));
    }

    /** Waits for the screen to start another activity; returns its intent. */
    public static Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app with the stored login (storage allowed) and waits for the Home grid: partners + the add item. */
    public static ActivityController<? extends Activity> home(int items) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<? extends Activity> homeCtl = next(startApp().get());
        GridView grid = homeCtl.get().findViewById(R.id.home_gridview);
        runUntil(() -> grid.getAdapter() != null && grid.getCount() == items);
        return homeCtl;
    }

    /** Taps a partner on the Home grid and opens its screen. */
    public static ActivityController<? extends Activity> openPartner(ActivityController<? extends Activity> homeCtl, int position) {
        Activity home = homeCtl.get();
        ((GridView) home.findViewById(R.id.home_gridview)).performItemClick(null, position, 0);
        ActivityController<? extends Activity> yourCtl = next(home);
        runFor(100);
        return yourCtl;
    }

    public static Activity openPreference(Activity home) {
        click(home, R.id.title_right_btn);
        Activity preference = next(home).get();
        assertEquals(PreferenceActivity.class, preference.getClass());
        return preference;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void returnTo(Activity parent, Activity child) {
        runUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        runFor(100);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        runFor(20);
    }

    /** Taps a date button, picks the date in the picker it opens (month 0-based) and confirms it. */
    public static void pickDate(Activity a, int button, int year, int month, int day) {
        click(a, button);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the latest dialog to be a showing alert. */
    public static AlertDialog alert() {
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown alert with this message. */
    public static AlertDialog alert(String message) {
        runUntil(() -> {
            Dialog l = ShadowDialog.getLatestDialog();
            return l instanceof AlertDialog && l.isShowing() && l.findViewById(android.R.id.message) != null && message.equals(message(l));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown dialog (an alert or the app's own) with this text among its texts. */
    public static Dialog dialog(String text) {
        runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && String.join("\n", texts(d)).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button; the dialog handles the tap through the main looper. */
    public static void press(Dialog d, int which) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        runFor(20);
    }

    /** Waits for an alert, reads it and taps its OK; returns its message. */
    public static String answer() {
        AlertDialog d = alert();
        String m = message(d);
        press(d, DialogInterface.BUTTON_POSITIVE);
        return m;
    }

    public static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static List<String> texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    /** The texts of the visible text views in this view, in layout order. */
    public static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                l.add(((TextView) v).getText().toString());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                l.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return l;
    }
}
