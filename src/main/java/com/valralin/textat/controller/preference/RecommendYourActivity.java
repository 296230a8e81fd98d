/*
 * Shows the user's invite code and the number of friends who accepted the invite, both read from
 * the application's current User, and offers one button that opens a KakaoTalk share link through
 * ActionService.
 */
package com.valralin.textat.controller.preference;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.model.User;

public class RecommendYourActivity extends BaseSubFragmentActivity implements View.OnClickListener {

    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restart nothing below runs, so no layout is set and the user field stays null.
        if (isRestart()) {
           return;
        }

        setContentView(R.layout.activity_preference_recommend);

        setTitle(R.string.preference_recommend);

        setLeftBtn(R.string.previous);

        user = ((TextAt) getApplication()).getCurrentUser();

        TextView idTextView = (TextView) findViewById(R.id.preference_recommend_id_textview);

        // Two lines of text: the invite code, then the invite count followed by a people-count
        // suffix.
        idTextView.setText("당신의 초대코드: " + user.getInviteId() + 
                "\n당신의 초대를 받은 친구: " + user.getInviteCount() + "명");

        findViewById(R.id.preference_recommend_kakao_btn).setOnClickListener(this);
    }

    @Override
    protected void initActivity() {}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_recommend_kakao_btn) {
            // Failures to open the KakaoTalk link are logged.
            try {
                ActionService.getInstance().goKakaoTalkLink(this);
            } catch (Exception e) {
                Log.e("RecommendYourActivity", "Could not open KakaoTalk link", e);
            }
        }
    }
}
