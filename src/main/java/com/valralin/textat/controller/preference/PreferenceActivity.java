/*
 * Builds the settings screen for the signed-in user: profile and invite details at the top, then
 * twelve tappable rows whose titles, heights and click handling are set up in setLayout. Each
 * row's tag is its index, and onClick dispatches on that index either to another screen or to a
 * local toggle. The lock state comes back through onActivityResult. Push and marketing toggles are
 * sent to UserService on background tasks, and their onPostExecute updates both the shared User
 * object and the row checkboxes. A confirmed withdrawal from SecedeActivity runs the same
 * LogoutTask as the logout button, which finishes this screen with a logout flag.
 */
package com.valralin.textat.controller.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.UserService;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.User;
import com.valralin.textat.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PreferenceActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView nickNameTextView;
    private TextView inviteCodeTextView;
    private TextView inviteCountTextView;
    private ImageView avatarImageView;
    private Button inviteButton;

    private CheckBox lockCheckBox;
    private CheckBox deleteCheckBox;
    private CheckBox pushCheckBox;
    private CheckBox marketingCheckBox;

    /**
     * Request codes that let onActivityResult tell which child screen returned; MODIFY_RESULT has
     * no case there, so that screen's result is not acted on.
     */
    private static final int SETLOCK_RESULT = 0;
    private static final int SECEDE_RESULT = 1;
    private static final int MODIFY_RESULT = 2;

    /**
     * Rows indexed 0 to 11; the index is also each row's tag, the position of its title in
     * itemTitles and the case value in onClick, so all three must stay in the same order.
     */
    private ConstraintLayout[] prefItems;

    private User user;

    private UserService userService;
    /**
     * Non-null while a CheckPushTask is running; setPush ignores taps until the task's
     * onPostExecute clears it in its finally block.
     */
    private AsyncTask<Boolean, Void, AsyncTaskResult<String>> checkAsync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restart the method returns before any view is found or field assigned, so nothing
        // below runs for that instance.
        if (isRestart()) {
            return;
        }

        setContentView(R.layout.activity_preference);

        setTitle(R.string.preferences);

        setCloseRightBtn(R.anim.slide_down);

        nickNameTextView = (TextView) findViewById(R.id.activity_preferences_my_nickname);
        inviteCodeTextView = (TextView) findViewById(R.id.activity_preferences_invite_code);
        inviteCountTextView = (TextView) findViewById(R.id.activity_preferences_invite_count);
        avatarImageView = (ImageView) findViewById(R.id.activity_preferences_my_avatar);
        inviteButton = (Button) findViewById(R.id.activity_preferences_invite_friends_button);

        // The same User instance is later mutated by CheckPushTask and MarketingPushSettingTask,
        // so in-memory push and opt-in values follow the server after each successful toggle.
        user = ((TextAt) getApplication()).getCurrentUser();
        userService = textAt.getUserService();

        // Set texts and button onclick
        nickNameTextView.setText(user.getNickname());
        // The invite code and the invite count are shown with fixed Korean labels; the count is
        // followed by a people-count suffix.
        inviteCodeTextView.setText("내 초대코드 : " + user.getInviteId());
        inviteCountTextView.setText("내 초대를 받은 친구 : " + user.getInviteCount() + "명");
        inviteButton.setOnClickListener(v -> {
            ActionService.getInstance().goKakaoTalkLink(PreferenceActivity.this);
        });

        // getAvatar() is used directly as an array index, so it must fall inside the male or
        // female avatar array chosen by the user's sex.
        avatarImageView.setImageResource(user.getSex() == User.Sex.MALE ?
                TextAtConst.avatarMaleImg[user.getAvatar()] : TextAtConst.avatarFemaleImg[user.getAvatar()]);

        // 레이아웃 설정
        setLayout();

        // 멤버십 안내 영역 표시
        setPeriodItem();
    }

    /**
     * Sizes the screen from the device's pixel dimensions, wires the twelve rows and the logout
     * button to onClick, and seeds the four checkboxes from stored or user state.
     */
    private void setLayout() {
        // 화면사이즈에 별 GAP 설정
        float width = ((TextAt)getApplication()).getWidthPixels();

        ScrollView scrollView = (ScrollView) findViewById(R.id.preference_main_scrollview);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(scrollView.getLayoutParams());
        // Side margin is about 4% of the screen width, e.g. 1080 px wide gives 1080 * 0.0406 =
        // 43.848, truncated to 43 px on each side.
        int gap = (int) (width * 0.0406);
        lp.setMargins(gap, 0, gap, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lp);
        scrollView.setLayoutParams(params);

        LinearLayout logoutButtonLayout = (LinearLayout) findViewById(R.id.logout_button_layout);
        // Logout bar height is a fixed fraction of screen height, e.g. 1920 px tall gives 1920 *
        // 0.080625 = 154.8, truncated to 154 px; the rows below use the same formula.
        LinearLayout.LayoutParams mvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (((TextAt)getApplication()).getHeightPixels() * 0.080625));
        logoutButtonLayout.setLayoutParams(mvLp);

        LinearLayout.LayoutParams viewLp;
        // Looks up spacer views preference_margin0_view to preference_margin5_view by name and
        // sets each to 2.5% of screen height, e.g. 48 px on a 1920 px screen.
        for (int i = 0; i < 6; i++) {
            viewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (((TextAt)getApplication()).getHeightPixels() * 0.025));
            findViewById(getResources().getIdentifier("preference_margin" + i + "_view", "id", getPackageName())).setLayoutParams(viewLp);
        }

        String[] itemTitles = {"잠금설정", "친구초대하기", "공지사항", "자주 묻는 질문", "버그리포트",
            "버전정보", "텍스트앳 탈퇴", "분석완료된 카톡대화 삭제", "분석정기권", "푸시알림 설정",
            "계정 정보 수정", "마케팅 수신 설정"};

        prefItems = new ConstraintLayout[12];
        for (int i = 0; i < 12; i++) {
            // Row views are resolved by built names preference_item0_include to
            // preference_item11_include, so the layout must define all twelve ids or findViewById
            // returns null here.
            prefItems[i] = (ConstraintLayout) findViewById(getResources().getIdentifier("preference_item" + i + "_include", "id", getPackageName()));
            prefItems[i].setOnClickListener(this);
            // The tag carries the row index that onClick switches on.
            prefItems[i].setTag(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (((TextAt)getApplication()).getHeightPixels() * 0.080625));
            prefItems[i].setLayoutParams(layoutParams);

            TextView title = (TextView) prefItems[i].findViewById(R.id.pref_item_title_textview);
            title.setText(itemTitles[i]);
        }

        findViewById(R.id.logout_button).setOnClickListener(this);

        lockCheckBox = (CheckBox) ( (ConstraintLayout) findViewById(R.id.preference_item0_include)).findViewById(R.id.pref_checkbox);
        // Checkboxes are not clickable, so taps reach the row's click listener and the checked
        // state changes only through code in this class.
        lockCheckBox.setClickable(false);
        if (TextAtConst.LockState.INST.isLockSetted(this)) {
            lockCheckBox.setChecked(true);
        }

        deleteCheckBox = (CheckBox) ( (ConstraintLayout) findViewById(R.id.preference_item7_include)).findViewById(R.id.pref_checkbox);
        deleteCheckBox.setClickable(false);
        // The boolean FILE_DELETE preference drives the delete row's initial state; setDeleteFile
        // writes the same key.
        if ((boolean) baseFragmentUtil.getSharedPreference("FILE_DELETE", BaseFragmentUtil.BOOLEAN)) {
            deleteCheckBox.setChecked(true);
        }

        pushCheckBox = (CheckBox) ( (ConstraintLayout) findViewById(R.id.preference_item9_include)).findViewById(R.id.pref_checkbox);
        pushCheckBox.setClickable(false);

        marketingCheckBox = (CheckBox) ( (ConstraintLayout) findViewById(R.id.preference_item11_include)).findViewById(R.id.pref_checkbox);
        marketingCheckBox.setClickable(false);

        if (user.isPush()) {
            pushCheckBox.setChecked(true);
        }

        // Marketing opt-in is stored on the user as "Y" or "N"; only "Y" starts the row checked.
        if (user.getOptIn().equals("Y")) {
            marketingCheckBox.setChecked(true);
        }
    }

    /**
     * Shows the remaining days of a period purchase on row 8, or hides that row for any other
     * purchase type.
     */
    private void setPeriodItem() {

        User.PurchaseType purchaseType = user.getPurchaseType();
        String purchaseEndDate = user.getPurchaseExpiresDate();

        TextView contentTextView = prefItems[8].findViewById(R.id.pref_item_content_textview);
        if (purchaseType == User.PurchaseType.PERIOD) {
            // Compares today's date string from DateUtil with the stored expiry date.
            long diffDate = DateUtil.getDateDiff(DateUtil.getDateStr(), purchaseEndDate);

            // A difference of 0 or less is shown as expiring today; a positive value such as 3 is
            // shown as 3 followed by a days-left suffix.
            if (diffDate <= 0) {
                contentTextView.setText("오늘 만료");
            } else {
                contentTextView.setText( diffDate + "일 남음");
            }

        } else {
            prefItems[8].setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays slide_down as the exit animation, matching the close button set in onCreate.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    protected void initActivity() {
    }

    @Override
    public void onClick(View v) {
        // The logout button has no tag, so it is matched by id first; casting its null tag to int
        // in the switch would throw.
        if (v.getId() == R.id.logout_button) {
            new LogoutTask().execute();
        } else {
            // Row 8 (the period pass) has no case, so tapping it does nothing.
            switch ((int) v.getTag()) {
                case 0: // 잠금설정
                    startActivityForResult(new Intent(this, SetLockActivity.class), SETLOCK_RESULT);
                    break;
                case 1: // 친구초대하기
                    startActivity(new Intent(this, RecommendYourActivity.class));
                    break;
                case 2: // 공지사항
                    startActivity(new Intent(this, BoardActivity.class).putExtra("boardType", "notice"));
                    break;
                case 3: // 자주 묻는 질문
                    startActivity(new Intent(this, BoardActivity.class).putExtra("boardType", "faq"));
                    break;
                case 4: // 버그리포트
                    goBugReport();
                    break;
                case 5: // 버전정보
                    startActivity(new Intent(this, AboutActivity.class));
                    break;
                case 6: // 텍스트앳 탈퇴
                    startActivityForResult(new Intent(this, SecedeActivity.class), SECEDE_RESULT);
                    break;
                case 7: // 분석완료된 카톡대화 삭제
                    setDeleteFile();
                    break;
                case 9: // 푸시알림 설정
                    setPush();
                    break;
                case 10: // 계정 정보 수정
                    startActivityForResult(new Intent(this, ModifyAccountActivity.class), MODIFY_RESULT);
                    break;
                case 11: // 마케팅 수신 설정
                    processMarketingPushSetting();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case SETLOCK_RESULT: {
                if (resultCode == RESULT_OK) {
                    // The lock screen reports "LOCK" or "UNLOCK" in the RESULT extra; any other
                    // value leaves the checkbox as it was.
                    if (intent.getExtras().getString("RESULT").equals("LOCK")) {
                        lockCheckBox.setChecked(true);
                    } else if (intent.getExtras().getString("RESULT").equals("UNLOCK")) {
                        lockCheckBox.setChecked(false);
                    }
                }
                break;
            }
            case SECEDE_RESULT: {
                // Logs out only when SecedeActivity returned RESULT_OK with SECEDE equal to "OK";
                // the null check keeps equals from running on a missing extra.
                if (resultCode == RESULT_OK && intent.getExtras().getString("SECEDE") != null
                    && intent.getExtras().getString("SECEDE").equals("OK")) {
                    new LogoutTask().execute();
                }
                break;
            }
        }
    }

    /**
     * onClick: 버그 리포트
     */
    private void goBugReport() {
        ActionService.getInstance().launchWriteReport(this, false);
    }

    /**
     * onClick: 마케팅 수신 설정
     */
    private void processMarketingPushSetting() {
        // Sends the opposite of the current checkbox state, i.e. the value the user is switching
        // to.
        new MarketingPushSettingTask().execute(!marketingCheckBox.isChecked());
    }

    /** 
     * onClick: 분석완료된 카톡대화 삭제 
     */
    private void setDeleteFile() {
        // Turning deletion off takes effect at once; turning it on requires confirming a
        // non-cancelable dialog, and Cancel leaves both the preference and the checkbox off.
        if (deleteCheckBox.isChecked()) {
            baseFragmentUtil.setBooleanSharedPreference("FILE_DELETE", false);
            deleteCheckBox.setChecked(false);
        } else {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(getString(R.string.file_delete_alert))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            baseFragmentUtil.setBooleanSharedPreference("FILE_DELETE", true);
                            deleteCheckBox.setChecked(true);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * onClick: 유저 푸시 설정
     * 서버에 유저 설정을 변경한다
     */
    private void setPush() {
        // Ignores taps while a push update is still running, so only one CheckPushTask runs at a
        // time.
        if (checkAsync == null) {
            checkAsync = new CheckPushTask().execute(pushCheckBox.isChecked());
        }
    }

    /**
     * onClick: 마케팅 수신설정 다이얼로그
     * @param bool 체크 여부
     */
    private void showMarketingAgreeDialog(boolean bool) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The date appended to the message is taken in the Asia/Seoul zone and formatted as
        // zero-padded year, month and day separated by dots and spaces.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy. MM. dd", Locale.KOREA);
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        if(bool){
            builder.setTitle(R.string.preference_marketing_agree_title);
            builder.setMessage(getString(R.string.preference_marketing_agree_description) + " " + simpleDateFormat.format(date));
        } else {
            builder.setTitle(R.string.preference_marketing_disagree_title);
            builder.setMessage(getString(R.string.preference_marketing_disagree_description) + " " + simpleDateFormat.format(date));
        }
        builder.setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

        /*
     * =================== Async Task area ===================
     */

    /**
     * 로그아웃 처리
     */
    private class LogoutTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {

        /**
         * Progress overlay returned by showProgress and its parent, kept so onPostExecute can
         * remove the overlay.
         */
        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.preference_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Void... params) {
            try {
                // Runs textAt.logout() off the main thread; any exception is returned inside the
                // result instead of being thrown.
                textAt.logout();
                return new AsyncTaskResult<String>("ok");
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            if (relativeLayout != null) {
                baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
            }

            // On failure the screen stays open and the error goes to the shared exception handler
            // as an alert.
            if (result.getError() != null) {
                baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
            } else {
                // The caller receives RESULT_OK with logout=true before this screen closes.
                setResult(RESULT_OK, new Intent().putExtra("logout", true));
                finish();
            }
        }
    }

    /**
     * 푸시세팅 서버에 반영
     */
    private class CheckPushTask extends AsyncTask<Boolean, Void, AsyncTaskResult<String>> {

        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.preference_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Boolean... params) {
            try {
                // The argument is the current checkbox state, so the request asks for the
                // opposite: checked (true) sends "false", unchecked sends "true".
                String pushset = params[0] ? "false" : "true";
                userService.setPush(pushset);
                return new AsyncTaskResult<String>(pushset);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if (result.getError() != null) {
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                } else {
                    // The string sent to the server is parsed back to a boolean, so the user
                    // object and the checkbox both end up in the requested state.
                    user.setPush(Boolean.parseBoolean(result.getResult()));
                    pushCheckBox.setChecked(Boolean.parseBoolean(result.getResult()));
                }
            } catch (Exception e) {
                // 할 거 없음
            } finally {
                // Clearing the guard in finally lets setPush start a new task even if the UI
                // update above throws.
                checkAsync = null;
            }
        }
    }

    /**
     * 마케팅 수신 설정 서버에 반영
     */
    private class MarketingPushSettingTask extends AsyncTask<Boolean, Void, AsyncTaskResult<String>> {

        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.preference_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Boolean... params) {
            try {
                // true becomes "Y" and false becomes "N", the same format read from getOptIn() in
                // setLayout.
                String pushset = params[0] ? "Y" : "N";
                userService.setMarketingPush(pushset);
                return new AsyncTaskResult<String>(pushset);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if (result.getError() != null) {
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
                } else {
                    // The stored opt-in, the checkbox and the confirmation dialog all follow the
                    // value the server accepted.
                    user.setOptIn(result.getResult());
                    marketingCheckBox.setChecked(result.getResult().equals("Y"));
                    showMarketingAgreeDialog(result.getResult().equals("Y"));
                }
            } catch (Exception e) {
                // 할 거 없음
            }
        }
    }
}
