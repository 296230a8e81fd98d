package com.valralin.textat.controller.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.TextAtActivityManager;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ConversionService;
import com.valralin.textat.business.LockService;
import com.valralin.textat.controller.HomeActivity;
import com.valralin.textat.controller.KakaoReceiverActivity;
import com.valralin.textat.controller.LockActivity;
import com.valralin.textat.controller.SelectAvatarActivity;
import com.valralin.textat.controller.SplashActivity;
import com.valralin.textat.controller.report.EmotionReportMainActivity;
import com.valralin.textat.controller.your.FileProviderActivity;
import com.valralin.textat.customview.CustomTypeface;
import com.valralin.textat.model.AsyncTaskResult;

import java.util.Objects;

public abstract class BaseFragmentActivity extends AppCompatActivity {

	protected TextView		title;
	protected Button		leftBtn;
	protected ImageButton	rightBtn;
	public 	BaseFragmentUtil baseFragmentUtil;
	
	protected TextAt		textAt;

	protected int deviceWidth;
	protected int deviceHeight;

	protected AsyncTask<String, Void, AsyncTaskResult<String>> asyncTask;

	/**
	 * Only HomeActivity relaunches SplashActivity; every other activity just finishes. Callers
	 * must return immediately when this is true, because the action bar views were never bound.
	 */
	protected boolean isRestart() {
		if(isRestart) {
			if(this instanceof HomeActivity) {
				Intent intent = new Intent(this, SplashActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return isRestart;
	}

	/** 재시작 필요 여부 */
	private boolean isRestart;
	
	/**
	 * 액티비티 초기화 (onResume마다 호출)
	 */
	protected abstract void initActivity();
	
	/**
     * onCreate
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {

		/* 윈도우 배경을 투명으로 지정 */
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The background is set before super.onCreate so that the window starts transparent.
        getWindow().setBackgroundDrawable(colorDrawable);
		super.onCreate(savedInstanceState);

		try {

			// KakaoReceiverActivity skips all setup, so textAt and baseFragmentUtil stay null.
			// Because of this, onResume skips the lock check and onSaveInstanceState skips USER.
			if(this instanceof KakaoReceiverActivity)
				return;

			/* 초기화 */
			this.textAt = (TextAt) getApplication();

			deviceWidth = textAt.getWidthPixels();
			deviceHeight = textAt.getHeightPixels();

			baseFragmentUtil = new BaseFragmentUtil(this);

			/* USER 객체가 없으면 재시작 처리 (예외 액티비티 제외) */
			if (textAt.getCurrentUser() == null && !(this instanceof SplashActivity) && !(this instanceof SelectAvatarActivity)
					&& !this.getClass().getPackage().getName().startsWith("com.valralin.textat.controller.me")) {
				// Returning here skips registration with TextAtActivityManager and action bar
				// setup. title, leftBtn and rightBtn stay null.
				isRestart = true;
				return;
			}

			/* ActivityManager에 Activity 추가 */
			if (!(this instanceof FileProviderActivity || this instanceof SplashActivity))
				TextAtActivityManager.getInstance().addActivity(this);

			int theme = getPackageManager().getActivityInfo(getComponentName(), 0).theme;

			// EmotionReportMainActivity, the no-action-bar themes below, and a failed
			// getActivityInfo all leave title and the buttons null. The setTitle and set*Btn
			// methods would then throw.
			if(this instanceof EmotionReportMainActivity)
				return;

			/* 액션바 없는 테마의 액티비티는 리턴 */
			if(theme == R.style.Theme_AppCompat_Light_NoActionBar || theme == R.style.Theme_StatusBar_LightNavy) {
				return;
			}
			if(theme == R.style.Theme_Scatter_AppCompat_NoActionBar) {
				return;
			}

			/* 테마 지정 */
			setTheme(((TextAt) getApplication()).getCustomTheme());

			/* 액션바 설정 */
			Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);

			/* 액티비티에 설정 */
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View customNav = inflater.inflate(R.layout.abs_title, null);

			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
	        	ActionBar.LayoutParams.MATCH_PARENT,
	        	ActionBar.LayoutParams.MATCH_PARENT,
	        	Gravity.CENTER);
			customNav.setLayoutParams(params);
			getSupportActionBar().setCustomView(customNav);

			title = customNav.findViewById(R.id.title);
			leftBtn = customNav.findViewById(R.id.title_left_btn);
			rightBtn = customNav.findViewById(R.id.title_right_btn);
		} catch (PackageManager.NameNotFoundException e) {
		} 
	}

	/**
	 * ActionBar를 지웁니다.
	 */
	public void disableTitle() {
		this.getSupportActionBar().hide();
	}
	
	/**
	 * ActionBar에 텍스트를 등록합니다.
	 * @param titleName 사용자 설정 제목
	 */
	public void setTitle(String titleName) {
		this.title.setText(titleName);
	}

	/**
	 * ActionBar에 텍스트를 등록합니다.
	 * @param titleStrId 리소스에서 가져올 id
	 */
	@Override
	public void setTitle(int titleStrId) {
		this.title.setText(getString(titleStrId));
	}

	/**
	 * ActionBar에 텍스트를 등록합니다.
	 * @param titleStrId 리소스에서 가져올 id
	 * @param typefaceFileName 텍스트에 적용할 폰트 파일 이름
	 */
	public void setTitle(int titleStrId, String typefaceFileName) {
		this.title.setText(getString(titleStrId));
		this.title.setTypeface(CustomTypeface.get(this, "fonts/" + typefaceFileName));
	}

	/**
	 * ActionBar에 텍스트를 등록합니다.
	 * @param titleStrId 리소스에서 가져올 id
	 * @param typefaceFileName 텍스트에 적용할 폰트 파일 이름
	 * @param titleSize 추가할 사이즈
	 */
	public void setTitle(int titleStrId, String typefaceFileName, int titleSize) {
		setTitle(titleStrId, typefaceFileName);

		float size = this.title.getTextSize();

		// getTextSize() is in pixels, so titleSize and the text weight are added in pixels before
		// converting to sp for setTextSize.
		this.title.setTextSize(ConversionService.pixelsToSp(this, size + titleSize + ((TextAt) getApplication()).getTextWeight()));
	}
	
	/**
	 * Back Button 추가
	 * @param rscId 리소스에서 가져올 id
	 */
	public void setLeftBtn(int rscId) {
		leftBtn.setVisibility(View.VISIBLE);
		// A rscId of 0 keeps the button's current text.
		if(rscId != 0) {
			leftBtn.setText(getString(rscId));
		}
		
		/* 위임함수 */
		leftBtn.setOnClickListener(v -> finish());
	}

	/**
	 * SendButton 버튼 추가
	 */
	public void setSendLeftBtn() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(	(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()),
																		(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
		leftBtn.setLayoutParams(lp);
		leftBtn.setBackgroundResource(R.drawable.title_send_btn);
		leftBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 원하는 버튼 추가
	 * @param rscId     버튼 이미지 REsource id
	 * @param textRscId Text Resource id
	 */
	public void setCustomLeftBtn(int rscId, int textRscId) {
		leftBtn.setBackgroundResource(rscId);
		leftBtn.setVisibility(View.VISIBLE);
		if(textRscId != 0) {
			leftBtn.setText(getString(textRscId));
		}
	}
	
	/**
	 * Close Button 추가
	 */
	public void setCloseRightBtn() {
		setCloseRightBtn(0);
	}
	
	/**
	 * Close Button 추가 (인자가 있을 경우)
	 * @param overridingAnim Override Transition Animation ID
	 */
	public void setCloseRightBtn(final int overridingAnim) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.title_close_btn);
		rightBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		rightBtn.setOnClickListener(v -> {
			// A value of 0 means a plain finish() with the default slide animation.
			if(overridingAnim == 0) {
				finish();
			} else
				finish(overridingAnim);
		});
	}
	
	/**
	 * Complete Button 추가
	 */
	public void setCompleteRightBtn() {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rightBtn.setImageResource(R.drawable.title_complete_btn);
	}
	
	/**
	 * Config Button 추가
	 */
	public void setConfigRightBtn() {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rightBtn.setImageResource(R.drawable.title_config_btn);
	}
	
	/**
	 * HelpButton 추가
	 */
	public void setHelpRightBtn() {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.title_help_btn);
		rightBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	/**
     * onDestroy
     */
	@Override
	protected void onDestroy() {
		TextAtActivityManager.getInstance().deleteActivity(this);
		try {
			// cancel(true) allows the running background work to be interrupted. Any exception
			// from cancelling is ignored so that super.onDestroy still runs.
			if (asyncTask != null)
		    	asyncTask.cancel(true);
		} catch (Exception e) { }

		super.onDestroy();
	}
	
	/**
     * 잠금 상태이면 잠금 화면을 띄우고, 액티비티를 초기화
     */
	@Override
	protected void onResume() {
		super.onResume();
		// baseFragmentUtil is null when onCreate returned early, so the lock screen is skipped.
		// initActivity still runs on every resume.
		if(baseFragmentUtil != null) {
			if(baseFragmentUtil.getLockState()) {
				Intent intent = new Intent(this, LockActivity.class);
				startActivity(intent);
			}
		}

		/* 액티비티 초기화 */
		initActivity();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The simple class name of the last paused activity is recorded for LockService.
		LockService.getInstance().setLastActivity(getClass().getSimpleName());
	}

	/**
     * override transition animation 추가된 finish 함수
     * @param overridingAnim : Override Transition Animation ID
     */
	public void finish(int overridingAnim) {
		// finish() already applies the slide animation; calling overridePendingTransition
		// afterwards replaces it with no enter animation.
		finish();
		overridePendingTransition(0, overridingAnim);
	}

	/**
	 * override transition animation 추가된 finish 함수
	 * @param enterAnim : Enter Transition Animation ID
	 * @param overridingAnim : Exit Transition Animation ID
	 */
	public void finish(int enterAnim, int overridingAnim) {
		finish();
		overridePendingTransition(enterAnim, overridingAnim);
	}

	/**
     * Activity 종료 시 Slide Animation 적용
     */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}
	
	/**
     * Activity 시작 시 Slide Animation 적용
     */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
	}

	/**
     * Activity 시작 시 Slide Animation 적용
     */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		
		// textAt is null only when onCreate returned before assigning it.
		if(this.textAt != null)
			outState.putParcelable("USER", textAt.getCurrentUser());
	}
}
