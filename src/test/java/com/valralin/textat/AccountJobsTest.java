/*
 * Drives the account flows of the app end to end under Robolectric: startup and auto-login, the
 * intro and sample report, email login, dormant reactivation, password reset, sign-up finished
 * through the mailed link, logout, session renewal, profile edits, withdrawal and both answers of
 * the age gate. Each test launches real activities, steps from one screen to the one it starts
 * next, types and clicks by view id, answers alert dialogs by their exact text and waits with
 * runUntil for work that finishes later. backend() sets account state before a step and supplies
 * the mails a flow sends, and the helpers at the end cover screens several tests reach.
 */
package com.valralin.textat;

import static com.valralin.textat.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.controller.HomeActivity;
import com.valralin.textat.controller.SplashActivity;
import com.valralin.textat.controller.agegate.AgeGateServiceLimitActivity;
import com.valralin.textat.controller.me.FindPasswordActivity;
import com.valralin.textat.controller.me.LoginActivity;
import com.valralin.textat.controller.me.SignUpActivity;
import com.valralin.textat.controller.me.StartHelpActivity;
import com.valralin.textat.controller.policyupdate.PolicyUpdateAgreementActivity;
import com.valralin.textat.host.TextAtRunner;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.util.List;

/**
 * Tests that need an account create one at their start with newEmail, signUp or storedLogin rather
 * than reusing another test's.
 */
@RunWith(TextAtRunner.class)
public class AccountJobsTest {

    @Test
    public void autoLoginAtStartOpensHomeWithThePartners() throws Exception {
        String email = storedLogin("민수", User.Sex.MALE);
        // Storing the login alone sets no current user, so a user present after the splash proves
        // the splash logged in by itself.
        assertNull(app().getCurrentUser());

        Activity splash = startApp().get();
        Activity home = next(splash).get();

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(email, app().getCurrentUser().getEmail());
        // No partner was added for this account, so the loaded partner list is empty rather than
        // null.
        assertEquals(0, app().getYours().size());
    }

    @Test
    public void startWithoutStoredLoginOpensTheIntro() {
        Activity splash = startApp().get();
        // With nothing stored, the splash goes to the intro instead of Home.
        assertEquals(StartHelpActivity.class, next(splash).get().getClass());
    }

    @Test
    public void introOpensTheSampleReportWithEveryTab() {
        // The report's "open" text fades in and out for ever: run it as drawn views do, or the
        // looper never idles.
        ShadowView.setUseRealViewAnimations(true);
        // The animation flag is global to the shadows, so finally turns it off even when a wait
        // fails, keeping later tests on the default.
        try {
            Activity intro = next(startApp().get()).get();
            click(intro, R.id.start_signup_btn);
            Activity report = next(intro).get();
            // shown and tabs pair by index: tab1 must show "첫 분석", tab2 "나의 관심사" and tab0 "애정도
            // 분석", clicked in that order.
            String[] shown = {"첫 분석", "나의 관심사", "애정도 분석"};
            int[] tabs = {R.id.report_tab1_btn, R.id.report_tab2_btn, R.id.report_tab0_btn};
            for (int i = 0; i < tabs.length; i++) {
                click(report, tabs[i]);
                // Copied into a local because the loop counter changes and cannot be captured by
                // the lambda.
                String text = shown[i];
                runUntil(() -> texts(report.findViewById(R.id.report_contents_layout)).contains(text));
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    @Test
    public void loginWithEmailOpensHomeWithThePartners() throws Exception {
        String email = newEmail();
        // The account and its partner are set up through the app, then logged out so only the
        // login screen can bring them back.
        signUp(email, "pass1234!", nick("지수"), User.Sex.FEMALE);
        app().login(email, "pass1234!");
        addPartner("도윤", Emotion.Relation.FRIEND);
        app().logout();

        Activity intro = next(startApp().get()).get();
        click(intro, R.id.start_login_btn);
        Activity login = next(intro).get();
        // The address goes in upper case, so reaching Home shows the login accepts it regardless
        // of letter case.
        type(login, R.id.login_email_edit_text, email.toUpperCase());
        type(login, R.id.login_password_edit_text, "pass1234!");
        click(login, R.id.login_send_button);

        assertEquals(HomeActivity.class, next(login).get().getClass());
        // The partner added before logout is fetched again after login; this test added exactly
        // one, so it sits at index 0.
        assertEquals("도윤", app().getYours().get(0).getNickname());
    }

    @Test
    public void dormantAccountIsReactivatedFromTheLogin() throws Exception {
        String email = newEmail();
        signUp(email, "pass1234!", nick("하린"), User.Sex.FEMALE);
        // Marking the account dormant makes login first ask to reactivate; the two alerts are
        // answered in the order they appear.
        backend().setDormant(email);

        // Opened directly, without the splash or intro.
        Activity login = launch(new Intent(app(), LoginActivity.class)).get();
        type(login, R.id.login_email_edit_text, email);
        type(login, R.id.login_password_edit_text, "pass1234!");
        click(login, R.id.login_send_button);
        press(alert(app().getString(R.string.dormant_question)), DialogInterface.BUTTON_POSITIVE);
        press(alert(app().getString(R.string.dormant_exit_success)), DialogInterface.BUTTON_POSITIVE);

        assertEquals(HomeActivity.class, next(login).get().getClass());
        assertEquals(email, app().getCurrentUser().getEmail());
    }

    @Test
    public void findPasswordChecksTheEmailAndMailsAReset() throws Exception {
        String email = newEmail();
        signUp(email, "pass1234!", nick("서연"), User.Sex.FEMALE);

        Activity login = launch(new Intent(app(), LoginActivity.class)).get();
        click(login, R.id.find_password_button);
        Activity find = next(login).get();
        assertEquals(FindPasswordActivity.class, find.getClass());
        type(find, R.id.email_edit_text, email);
        click(find, R.id.find_email_button);
        // The reset button turns on only once the email check comes back, so the test waits before
        // clicking it.
        runUntil(() -> find.findViewById(R.id.find_password_button).isEnabled());
        click(find, R.id.find_password_button);
        press(alert(app().getString(R.string.find_password_complete)), DialogInterface.BUTTON_POSITIVE);

        assertTrue(find.isFinishing());
        List<String> mails = backend().mails(email);
        // The newest mail is the last in the list; with no mail, get(-1) throws and the test
        // fails.
        assertTrue(mails.get(mails.size() - 1).contains("임시 비밀번호"));
    }

    @Test
    public void signUpByTheMailedLinkThenLogIn() throws Exception {
        String email = newEmail();
        Activity login = launch(new Intent(app(), LoginActivity.class)).get();
        click(login, R.id.sign_up_button);
        Activity agreement = next(login).get();
        // All three agreements are ticked before next is pressed.
        click(agreement, R.id.activity_sign_up_agreement_age_gate_checkbox);
        click(agreement, R.id.activity_sign_up_agreement_terms_of_service_checkbox);
        click(agreement, R.id.activity_sign_up_agreement_privacy_policy_checkbox);
        click(agreement, R.id.activity_sign_up_agreement_next_button);

        // The controller is kept so the mailed link can later reach this same sign-up activity.
        ActivityController<? extends Activity> form = next(agreement);
        Activity signUp = form.get();
        type(signUp, R.id.email_edit_text, email);
        type(signUp, R.id.password_edit_text, "sprout12#");
        type(signUp, R.id.verify_password_edit_text, "sprout12#");
        type(signUp, R.id.nickname_edit_text, nick("새싹"));
        click(signUp, R.id.next_button);
        // The confirmation text is the typed address followed by fixed lines, and alert must match
        // it exactly.
        press(alert(email + "\n입력하신 이메일이 확실하죠?\n(이메일은 변경할 수 없으니 꼭 확인해 주세요)"), DialogInterface.BUTTON_POSITIVE);
        press(alert(app().getString(R.string.signup_request_email_verification_message)), DialogInterface.BUTTON_POSITIVE);

        // The mailed link, opened as the phone opens it: the VIEW intent goes to the running sign-up screen.
        List<String> mails = backend().mails(email);
        String mail = mails.get(mails.size() - 1);
        // Takes the link from its scheme prefix to the end of the mail, so the link must be the
        // mail's last text; if it is absent, indexOf gives -1 and substring throws.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mail.substring(mail.indexOf("textat://verification/"))));
        // Checks that the manifest routes this VIEW intent to SignUpActivity, the screen the link
        // must reach.
        assertEquals(SignUpActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Delivered to the running sign-up activity as a new intent instead of starting another
        // copy.
        form.newIntent(link);
        Activity detail = next(signUp).get();

        click(detail, R.id.man_radio_button);
        click(detail, R.id.collegian_radio_button);
        click(detail, R.id.select_avatar_button01);
        Activity avatars = next(detail).get();
        GridView grid = avatars.findViewById(R.id.select_avatar_gridview);
        // Grid position 2 is saved as avatar 3, as asserted after login, so stored avatars are one
        // more than the grid position.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        returnTo(detail, avatars);
        // Months count from 0 here: month 0 is saved as "01", and the stored birthdate is year,
        // month and day as eight digits.
        pickDate(detail, R.id.sign_up_birthday_button, 2000, 0, 1);
        click(detail, R.id.complete_button);
        press(alert(app().getString(R.string.signup_complete_with_period)), DialogInterface.BUTTON_POSITIVE);
        // Each returnTo closes the screen on top; once the detail step is done the agreement
        // screen finishes too.
        returnTo(signUp, detail);
        returnTo(agreement, signUp);
        assertTrue(agreement.isFinishing());

        Activity again = launch(new Intent(app(), LoginActivity.class)).get();
        // The login screen fills in the address just signed up with.
        assertEquals(email, ((TextView) again.findViewById(R.id.login_email_edit_text)).getText().toString());
        type(again, R.id.login_password_edit_text, "sprout12#");
        click(again, R.id.login_send_button);
        assertEquals(HomeActivity.class, next(again).get().getClass());
        User user = app().getCurrentUser();
        assertEquals(User.Job.COLLEGIAN, user.getJob());
        assertEquals(3, user.getAvatar());
        assertEquals("20000101", user.getBirthdate());
    }

    @Test
    public void logoutFromThePreferencesOpensTheIntro() throws Exception {
        storedLogin(nick("태오"), User.Sex.MALE);
        Activity home = next(startApp().get()).get();
        Activity preference = openPreference(home);
        click(preference, R.id.logout_button);
        // The preference screen closes only after logout completes, so the test waits before Home
        // resumes.
        runUntil(preference::isFinishing);
        returnTo(home, preference);

        assertEquals(StartHelpActivity.class, next(home).get().getClass());
        assertNull(app().getCurrentUser());
        // Logout leaves the "TEXTAT" preferences with no entries at all.
        assertTrue(app().getSharedPreferences("TEXTAT", 0).getAll().isEmpty());
    }

    @Test
    public void expiredSessionIsRenewedAndTheCallRetried() throws Exception {
        String email = storedLogin(nick("윤서"), User.Sex.FEMALE);
        Activity modify = openModify(next(startApp().get()).get());
        // The session expires after the modify screen has opened, so the save meets an expired
        // session; the new nickname being stored shows the session was renewed and the save sent
        // again.
        backend().expireSession(email);
        String name = nick("윤하");
        type(modify, R.id.modify_nickname_edit_text, name);
        click(modify, R.id.modify_account_complete_btn);

        runUntil(modify::isFinishing);
        assertEquals(name, app().getUserService().getUser().getNickname());
    }

    @Test
    public void modifyAccountSavesNicknameJobAndAvatar() throws Exception {
        String email = storedLogin(nick("준호"), User.Sex.MALE);
        Activity home = next(startApp().get()).get();
        Activity modify = openModify(home);
        String name = nick("준");
        type(modify, R.id.modify_nickname_edit_text, name);
        // The civilian job and a new avatar are chosen alongside the new nickname, and all three
        // are checked after the save.
        click(modify, R.id.civilian_radio_button);
        click(modify, R.id.select_avatar_button02);
        Activity avatars = next(modify).get();
        GridView grid = avatars.findViewById(R.id.select_avatar_gridview);
        // Grid position 4 is saved as avatar 5, one more than the position.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        returnTo(modify, avatars);
        click(modify, R.id.modify_account_complete_btn);
        runUntil(modify::isFinishing);

        User saved = app().getUserService().getUser();
        assertEquals(name, saved.getNickname());
        assertEquals(User.Job.CIVILIAN, saved.getJob());
        assertEquals(5, saved.getAvatar());
        Activity preference = openPreference(home);
        // The preference screen shows the saved nickname when opened again.
        assertEquals(name, ((TextView) preference.findViewById(R.id.activity_preferences_my_nickname)).getText().toString());
    }

    @Test
    public void withdrawRemovesTheAccountAndLogsOut() throws Exception {
        String email = storedLogin(nick("다은"), User.Sex.FEMALE);
        Activity home = next(startApp().get()).get();
        Activity preference = openPreference(home);
        // item6 opens the withdrawal screen; the agreement box and a reason are filled in before
        // submitting.
        click(preference, R.id.preference_item6_include);
        Activity secede = next(preference).get();
        click(secede, R.id.preference_secede_agree_checkbox);
        type(secede, R.id.preference_secede_edittext, "이제 안 써요");
        click(secede, R.id.preference_secede_button);
        press(alert(app().getString(R.string.secede_complete)), DialogInterface.BUTTON_POSITIVE);
        returnTo(preference, secede);
        runUntil(preference::isFinishing);
        returnTo(home, preference);

        assertEquals(StartHelpActivity.class, next(home).get().getClass());
        // checkEmail answering "ok" for the address is how the test shows the account is gone.
        assertEquals("ok", app().getUtilService().checkEmail(email));
    }

    @Test
    public void underAgeAnswerLeadsToTheWithdrawal() throws Exception {
        String email = storedLogin(nick("유나"), User.Sex.FEMALE);
        backend().setBeforeAgeGate(email);
        Activity home = next(startApp().get()).get();
        // Pressing negative then positive on the same dialog is the under-age path; the of-age
        // test presses only positive.
        AlertDialog gate = ageGate();
        press(gate, DialogInterface.BUTTON_NEGATIVE);
        press(gate, DialogInterface.BUTTON_POSITIVE);

        Activity limit = next(home).get();
        assertEquals(AgeGateServiceLimitActivity.class, limit.getClass());
        // The terms page is marked loaded before its next button is clicked.
        loaded(limit.findViewById(R.id.activity_age_gate_service_limit_webview));
        click(limit, R.id.activity_age_gate_service_limit_next_button);
        Activity plan = next(limit).get();
        TextView when = plan.findViewById(R.id.activity_age_gate_withdraw_plan_description_text);
        runUntil(() -> when.getText().toString().endsWith(app().getString(R.string.age_gate_withdraw_plan_description)));
        // The text must start with a date of a four-digit year, a one- or two-digit month and a
        // two-digit day.
        assertTrue(when.getText().toString().matches("\\d{4}년 \\d{1,2}월 \\d{2}일.*"));
        click(plan, R.id.activity_age_gate_withdraw_plan_button);
        Activity withdraw = next(plan).get();
        click(withdraw, R.id.activity_under_age_withdraw_agree_checkbox);
        withdraw.findViewById(R.id.activity_under_age_withdraw_confirm_button).performClick();
        // Back while the request runs keeps the screen open.
        withdraw.onBackPressed();
        assertFalse(withdraw.isFinishing());
        press(alert(app().getString(R.string.secede_complete) + "\n" + app().getString(R.string.age_gate_under_age_thank_you)),
                DialogInterface.BUTTON_POSITIVE);

        // Withdrawal restarts at the splash; the next started intent names SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
        assertNull(app().getCurrentUser());
        assertEquals("ok", app().getUtilService().checkEmail(email));
    }

    @Test
    public void ofAgeAnswerLeadsToThePolicyReAgreement() throws Exception {
        String email = storedLogin(nick("시우"), User.Sex.MALE);
        backend().setBeforeAgeGate(email);
        Activity home = next(startApp().get()).get();
        press(ageGate(), DialogInterface.BUTTON_POSITIVE);

        Activity policy = next(home).get();
        assertEquals(PolicyUpdateAgreementActivity.class, policy.getClass());
        // The agree button stays off until the checkbox is ticked.
        assertFalse(policy.findViewById(R.id.activity_policy_update_agreement_agree_button).isEnabled());
        click(policy, R.id.activity_policy_update_agreement_agree_checkbox);
        click(policy, R.id.activity_policy_update_agreement_agree_button);
        Activity birth = next(policy).get();
        // Month 11 is the last month, saved as "12" in the stored birthdate.
        pickDate(birth, R.id.activity_policy_update_birthdate_text, 1999, 11, 31);
        click(birth, R.id.activity_policy_update_birthdate_button);
        runUntil(birth::isFinishing);
        returnTo(policy, birth);
        // Finishing the birthdate step also finishes the policy screen beneath it.
        assertTrue(policy.isFinishing());

        User saved = app().getUserService().getUser();
        // Boolean.TRUE is compared with equals, so a null answer fails as well as false.
        assertEquals(Boolean.TRUE, saved.getServiceAvailableAge());
        assertEquals("19991231", saved.getBirthdate());
        assertTrue(saved.getPrivacyPolicyAgreeTime() != null);
    }

    // ---- helpers -------------------------------------------------------------------------------

    static Activity openModify(Activity home) {
        // item10 of the preferences opens the account modify screen.
        Activity preference = openPreference(home);
        click(preference, R.id.preference_item10_include);
        return next(preference).get();
    }

    /** The age question Home asks a user whose age is not known. */
    static AlertDialog ageGate() {
        // Waits until the latest dialog is a showing AlertDialog that holds the age pager, so an
        // earlier or unrelated dialog is not taken for the gate.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_age_gate_select_view_pager) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The web page has loaded (Robolectric's WebView loads nothing and reports no progress). */
    static void loaded(WebView page) {
        // 100 is full progress, the value a finished load reports.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    }

    /**
     * Sets the text in one step, without key events, so text watchers see a single change.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
