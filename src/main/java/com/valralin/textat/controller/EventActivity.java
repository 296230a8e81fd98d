/*
 * Shows an event web page to a logged-in user and reports which bridge action closed it. onCreate
 * finishes at once when the application has no current user. Otherwise it loads the URL from the
 * "eventUrl" extra and registers itself as the web view's bridge listener. A bridge click clears
 * the event avatar, sets a "status" result of "facebook" or "close" for the two known action
 * names, then finishes with a slide-down exit.
 */
package com.valralin.textat.controller;

import android.content.Intent;
import android.os.Bundle;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.customview.CustomWebView;

public class EventActivity extends BaseFragmentActivity implements CustomWebView.OnBridgeClickListener {

    private final String LOG = "EVENT_ACTIVITY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unavailable Login State
        if( ((TextAt) getApplication()).getCurrentUser() == null ) {
            // Returning right after finish keeps the layout and web view from being set up without
            // a user.
            finish();
            return ;
        }

        setContentView(R.layout.activity_event);
        loadEventWebView(getIntent().getExtras().getString("eventUrl"));
    }

    @Override
    protected void initActivity() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_down);
    }

    /**
     * 이벤트 페이지를 로딩합니다.
     * @param url 이벤트 url페이지
     */
    private void loadEventWebView(String url) {
        CustomWebView webView = (CustomWebView) findViewById(R.id.event_webview);
        webView.loadUrl(url, true);
        webView.setOnBridgeClickListener(this);
    }

    /**
     * 웹 브릿지 연동시, 클릭 이벤트에 대해 응답하는 메소드입니다.
     * @param actionName 브릿지 액션 이름
     */
    @Override
    public void onBridgeClickListener(String actionName) {
        final String ACTION_NAME_FACEBOOK = "GoLoveFacebook";
        final String ACTION_NAME_CLOSE = "EventAvatarClose";
        String eventAvatarState = null;

        // 이벤트 아바타 설정을 초기화합니다.
        textAt.setEventAvatar(null, null);

        // Any other action name sets no result, so the caller receives the activity's default
        // result while the screen still closes.
        if(actionName.equals(ACTION_NAME_FACEBOOK)) {
            ActionService.getInstance().goSORFacebook(this);
            eventAvatarState = "facebook";
            this.setResult(RESULT_OK, new Intent().putExtra("status", eventAvatarState));
        } else if (actionName.equals(ACTION_NAME_CLOSE)) {
            eventAvatarState = "close";
            this.setResult(RESULT_OK, new Intent().putExtra("status", eventAvatarState));
        }

        // 화면을 닫습니다.
        finish();
        // Runs after finish so the screen slides down, matching the transition used on back.
        overridePendingTransition(0, R.anim.slide_down);
    }
}
