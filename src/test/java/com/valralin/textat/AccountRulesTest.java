/*
 * Robolectric tests of the account rules: clearing storage, the under-age and version gates at
 * start, login, password finding, sign-up checks, the minimum age on birth dates, withdrawal and
 * session renewal. Each test drives real screens with the AppDriver helpers (launch, click,
 * pickDate, alert, press) and waits on the main looper for alerts or started activities. Every
 * test makes its own account with newEmail and nick, so tests can share the backend without
 * colliding. A test that changes backend-wide state, like the required version, puts it back in a
 * finally block.
 */
package com.valralin.textat;

import static com.valralin.textat.AccountJobsTest.*;
import static com.valralin.textat.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.valralin.textat.controller.agegate.AgeGateServiceLimitActivity;
import com.valralin.textat.controller.me.FindPasswordActivity;
import com.valralin.textat.controller.me.LoginActivity;
import com.valralin.textat.controller.me.SignUpActivity;
import com.valralin.textat.controller.me.SignUpDetailActivity;
import com.valralin.textat.controller.policyupdate.PolicyUpdateBirthDateAddActivity;
import com.valralin.textat.controller.preference.SecedeActivity;
import com.valralin.textat.dao.TextAtDaoManager;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(TextAtRunner.class)
public class AccountRulesTest {

    @Test
    public void manageSpaceFromTheSystemSettingsClearsTheCacheOrAllData() throws Exception {
        // The manifest's manage-space activity, opened by class name as the system settings would
        // open it.
        Intent settings = new Intent().setClassName(app(), app().getApplicationInfo().manageSpaceActivityName);
        Activity manage = launch(settings).get();
        // The file sits in a new subdirectory of the cache. The assertion needs both mkdirs and
        // createNewFile to return true, so the test fails if that directory is left over from an
        // earlier run.
        File cached = new File(app().getCacheDir(), "user@textat.test/cached");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        click(manage, R.id.activity_manage_storage_only_clear_cache_button);
        assertFalse(cached.exists());
        // Clearing only the cache must not reach ActivityManager's data clearing; only the reset
        // button should, and the shadow records whether it was called.
        assertFalse(shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        click(manage, R.id.activity_manage_storage_reset_button);
        assertTrue(shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    @Test
    public void startSendsTheUnderAgeToTheLimitAndAnOldVersionToTheUpdate() throws Exception {
        String young = storedLogin(nick("아린"), User.Sex.FEMALE);
        // The stored login makes the splash log in by itself, and the backend flags this user as
        // under age, so the splash's next screen is the limit screen.
        backend().setUnderAge(young);
        assertEquals(AgeGateServiceLimitActivity.class, next(startApp().get()).get().getClass());

        // Raising the required version makes the splash show the update alert, which this test
        // expects for the app under test. The finally block restores it so later tests can still
        // start the app.
        backend().requireVersion("2.3.0");
        try {
            Activity splash = startApp().get();
            press(alert("새 버전이 나왔습니다. 업데이트 후 이용해주세요."), DialogInterface.BUTTON_POSITIVE);
            Intent update = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals("market://details?id=com.valralin.textat", update.getDataString());
        } finally {
            backend().requireVersion("2.2.0");
        }
    }

    @Test
    public void wrongPasswordAndUnknownEmailFailTheLogin() throws Exception {
        String email = newEmail();
        signUp(email, "pass1234!", nick("로아"), User.Sex.FEMALE);
        Activity login = launch(new Intent(app(), LoginActivity.class)).get();
        // Two attempts: the right e-mail with a wrong password, then an unknown e-mail with the
        // right password. Each must end in the same login_fail alert.
        for (String[] typed : new String[][] {{email, "pass1234?"}, {newEmail(), "pass1234!"}}) {
            type(login, R.id.login_email_edit_text, typed[0]);
            type(login, R.id.login_password_edit_text, typed[1]);
            click(login, R.id.login_send_button);
            press(alert(app().getString(R.string.login_fail)), DialogInterface.BUTTON_POSITIVE);
        }
        // Neither attempt may open a screen or leave a current user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(app().getCurrentUser());
    }

    @Test
    public void findPasswordTellsNoAccountOrAWrongAddress() {
        Activity find = launch(new Intent(app(), FindPasswordActivity.class)).get();
        TextView comment = find.findViewById(R.id.find_email_comment_textview);
        String unknown = newEmail();
        type(find, R.id.email_edit_text, unknown);
        click(find, R.id.find_email_button);
        // The lookup finishes off the main thread, so the test polls. The check is startsWith
        // because the message goes on after this sentence.
        runUntil(() -> comment.getText().toString().startsWith(unknown + "으로 가입된 텍스트앳 계정이 없어요."));
        type(find, R.id.email_edit_text, "no-address");
        click(find, R.id.find_email_button);
        // A string that is not an address gets the pattern message instead, and the find-password
        // button stays disabled.
        runUntil(() -> comment.getText().toString().equals(app().getString(R.string.find_password_patt)));
        assertFalse(find.findViewById(R.id.find_password_button).isEnabled());
    }

    @Test
    public void signUpFormRefusesBadInputAndAStaleLink() throws Exception {
        String taken = newEmail();
        signUp(taken, "pass1234!", nick("가온"), User.Sex.MALE);
        ActivityController<? extends Activity> form = launch(new Intent(app(), SignUpActivity.class));
        Activity signUp = form.get();
        type(signUp, R.id.nickname_edit_text, nick("나래"));
        // Each row holds the e-mail, password, confirmation and the name of the string resource of
        // the alert expected: too short, mismatched, letters and digits only, and an e-mail
        // already taken.
        String[][] inputs = {
                {newEmail(), "ab12!", "ab12!", "passlen"},
                {newEmail(), "abcd1234!", "abcd1234?", "passverify"},
                {newEmail(), "abcd12345", "abcd12345", "passwordfalse"},
                {taken, "abcd1234!", "abcd1234!", "emaildup"}};
        for (String[] in : inputs) {
            type(signUp, R.id.email_edit_text, in[0]);
            type(signUp, R.id.password_edit_text, in[1]);
            type(signUp, R.id.verify_password_edit_text, in[2]);
            click(signUp, R.id.next_button);
            // Resolves the resource name at runtime. If the name is unknown this returns 0 and
            // getString then throws.
            int message = app().getResources().getIdentifier(in[3], "string", app().getPackageName());
            press(alert(app().getString(message)), DialogInterface.BUTTON_POSITIVE);
        }
        // A verification deep link with a key the backend never issued, delivered to the running
        // form as a new intent. It must fail and start no screen.
        form.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("textat://verification/0123abcd")));
        press(alert("인증을 실패했습니다. 다시 인증해주세요."), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void birthDatesUnderFourteenAreRefused() throws Exception {
        // Two days short of 14 here is short of it in Seoul too, where the screens count the age.
        Calendar young = Calendar.getInstance();
        // Fourteen years back, then two days forward: the birthday falls two days after today, so
        // the person is still 13.
        young.add(Calendar.YEAR, -14);
        young.add(Calendar.DAY_OF_MONTH, 2);
        // Calendar months are 0-based, as pickDate expects.
        int y = young.get(Calendar.YEAR), m = young.get(Calendar.MONTH), d = young.get(Calendar.DAY_OF_MONTH);

        Activity detail = launch(new Intent(app(), SignUpDetailActivity.class).putExtra("user", new User())).get();
        pickDate(detail, R.id.sign_up_birthday_button, y, m, d);
        press(alert(app().getString(R.string.agefalse)), DialogInterface.BUTTON_POSITIVE);
        // A refused date puts the button back to its prompt text.
        assertEquals(app().getString(R.string.firstdate_select), ((TextView) detail.findViewById(R.id.sign_up_birthday_button)).getText().toString());

        String email = newEmail();
        signUp(email, "pass1234!", nick("보라"), User.Sex.FEMALE);
        app().login(email, "pass1234!");
        Activity birth = launch(new Intent(app(), PolicyUpdateBirthDateAddActivity.class)).get();
        pickDate(birth, R.id.activity_policy_update_birthdate_text, y, m, d);
        press(alert(app().getString(R.string.agefalse)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(birth.findViewById(R.id.activity_policy_update_birthdate_button).isEnabled());
        // One year earlier makes the age 14, which enables the confirm button.
        pickDate(birth, R.id.activity_policy_update_birthdate_text, y - 1, m, d);
        assertTrue(birth.findViewById(R.id.activity_policy_update_birthdate_button).isEnabled());
    }

    @Test
    public void withdrawNeedsTheAgreementAndAReason() throws Exception {
        String email = newEmail();
        signUp(email, "pass1234!", nick("나은"), User.Sex.FEMALE);
        app().login(email, "pass1234!");
        Activity secede = launch(new Intent(app(), SecedeActivity.class)).get();
        // The first tap is without the agreement, the second with it but without a reason. Each
        // stops at its own alert.
        click(secede, R.id.preference_secede_button);
        press(alert(app().getString(R.string.secede_noagree)), DialogInterface.BUTTON_POSITIVE);
        click(secede, R.id.preference_secede_agree_checkbox);
        click(secede, R.id.preference_secede_button);
        press(alert(app().getString(R.string.secede_nocommnet)), DialogInterface.BUTTON_POSITIVE);
        // The account must still exist, so checking its e-mail still reports it as taken.
        assertEquals("emaildup", checkEmail(email));
    }

    @Test
    public void failedSessionRenewalSendsTheUserToLogin() throws Exception {
        String email = storedLogin(nick("은우"), User.Sex.MALE);
        // The start logs in from the stored login and opens the next screen, and the modify screen
        // is opened from there.
        Activity modify = openModify(next(startApp().get()).get());
        // The session ends, and the password was reset elsewhere: the stored encpassword no longer logs in.
        backend().expireSession(email);
        app().getUtilService().findPassword(email);
        click(modify, R.id.modify_account_complete_btn);
        press(alert(app().getString(R.string.auto_relogin_fail)), DialogInterface.BUTTON_POSITIVE);
        // The failed renewal ends on the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionOnAnUploadIsRenewedOnceOrGives406() throws Exception {
        String email = newEmail();
        signUp(email, "pass1234!", nick("도하"), User.Sex.MALE);
        app().login(email, "pass1234!");
        TextAtDaoManager dao = app().getTextAtDaoManager();
        String name = nick("도하");
        backend().expireSession(email);
        // With only the session expired, the upload renews it once and succeeds, and the local
        // user gets the new nickname.
        assertTrue(dao.uploadFile(0, dao.getUrl() + "/update", new ArrayList<>(), "nickname", name).contains("ok"));
        assertEquals(name, app().getUserService().getUser().getNickname());

        backend().expireSession(email);
        // After the password reset the renewal cannot log in, so the upload must throw with code
        // 406.
        app().getUtilService().findPassword(email);
        try {
            dao.uploadFile(0, dao.getUrl() + "/update", new ArrayList<>(), "nickname", name);
            fail();
        } catch (TextAtException e) {
            assertEquals(406, e.getCode());
        }
    }

    /**
     * Returns the service's answer or, if it throws, the exception's message. This lets the caller
     * compare one string whichever way the backend reports a taken e-mail.
     */
    private static String checkEmail(String email) {
        try {
            return app().getUtilService().checkEmail(email);
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
