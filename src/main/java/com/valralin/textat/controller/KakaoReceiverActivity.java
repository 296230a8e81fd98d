package com.valralin.textat.controller;

import android.content.Intent;

import com.valralin.textat.controller.core.BaseFragmentActivity;

/**
 * 카카오링크 메시지의 "앱으로 이동" 버튼으로 열리는 액티비티.
 * 초기화 없이 앱의 시작 화면(SplashActivity)으로 넘기고 종료한다.
 */
public class KakaoReceiverActivity extends BaseFragmentActivity {

	@Override
	protected void initActivity() {
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
}
