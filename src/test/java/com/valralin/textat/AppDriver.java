package com.valralin.textat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valralin.textat.backend.BackendServer;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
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
        long end = System.currentTimeMillis() + 20000;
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
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(next[0]);
    }
}
