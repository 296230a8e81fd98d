/*
 * Runs the start screen: a ViewPager of help pages built from the TextAtConst arrays, with a row
 * of page dots kept in step with the selected page, plus sign-up and login buttons. Sign-up opens
 * EmotionReportMainActivity with a report taken from this activity's own intent extra or, failing
 * that, loaded from the sample.txt asset by LoadSampleReportTask. The task's progress overlay is
 * kept in viewGroup and relativeLayout; on success it stays up, and isProgress leaves its removal
 * to initActivity.
 */
package com.valralin.textat.controller.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.adapter.HelpPagerAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.report.EmotionReportMainActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.HelpPageStart;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StartHelpActivity extends BaseSubFragmentActivity implements View.OnClickListener {
	private static final String LOG = "START_HELP_ACTIVITY";
	/**
	 * Request code for the sample report screen; onActivityResult matches on it to clear the user
	 * afterwards.
	 */
	private static final int SAMPLE_REPORT = 0;
	
	private LinearLayout pageMarkLayout;
	private int prevPosition;
	private ViewGroup viewGroup;
	private RelativeLayout relativeLayout;
	/**
	 * Set only after a successful sample load, so initActivity knows the progress overlay is still
	 * showing.
	 */
	private boolean isProgress;
	
	@Override
	protected void initActivity() {
		// relativeLayout stays null until a load has started, and the flag is cleared first so the
		// overlay is hidden once.
		if(relativeLayout != null && this.isProgress){
			this.isProgress = false;
			baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_help);
		
		// retreive ui instances
		ViewPager pager = (ViewPager)findViewById(R.id.start_help_pager);
		View signUpBtn = findViewById(R.id.start_signup_btn);
		View loginBtn = findViewById(R.id.start_login_btn);
		
		// set onClickListeners
		signUpBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		
		// ViewPager onPageChangeListnener
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Relies on pageMarkLayout having one child per page, which initPageMark builds
				// from startHelpImage.
				pageMarkLayout.getChildAt(prevPosition).setBackgroundResource(R.drawable.pagemark_off);
				pageMarkLayout.getChildAt(position).setBackgroundResource(R.drawable.pagemark_on);
				prevPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// HelpPagerAdapter setting
		// make HelpPageStart object list
		List<HelpPageStart> pageList = new ArrayList<HelpPageStart>();
		// Image height and top padding per page as fractions of screen height; with deviceHeight
		// 2000, page three gets 600 px and 80 px, the others 640 px and 40 px.
		int[] imageHeightSize = {(int) (deviceHeight * 0.320), (int) (deviceHeight * 0.320), (int) (deviceHeight * 0.300), (int) (deviceHeight * 0.320)};
		int[] imageTopPadding = {(int) (deviceHeight * 0.020), (int) (deviceHeight * 0.020), (int) (deviceHeight * 0.040), (int) (deviceHeight * 0.020)};
		// All five arrays are read at the same i, so each needs at least as many entries as
		// startHelpTitle, four here.
		for(int i = 0; i < TextAtConst.startHelpTitle.length; i++) {
			pageList.add(new HelpPageStart(TextAtConst.startHelpTitle[i], TextAtConst.startHelpImage[i], TextAtConst.startHelpText[i], imageHeightSize[i], imageTopPadding[i]));
		}
		// set pageAdapter to pager
		pager.setAdapter(new HelpPagerAdapter(this, pageList,(int)(deviceHeight * 0.083)));
		
		pageMarkLayout = (LinearLayout)findViewById(R.id.start_help_dot_layout);
		initPageMark();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.start_signup_btn:
				// A report supplied by the caller is forwarded under the same key; otherwise the
				// sample is loaded from assets.
				if(getIntent().hasExtra("emotion_report")){
					startActivityForResult(new Intent(this,EmotionReportMainActivity.class).putExtra("emotion_report", getIntent().getStringExtra("emotion_report")),SAMPLE_REPORT);
					overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
				}else{
					// The asyncTask guard ignores repeat taps while a load is running;
					// onPostExecute resets it in its finally block.
					if(this.asyncTask == null)
						this.asyncTask = new LoadSampleReportTask().execute();
				}
				break;
			case R.id.start_login_btn:
				startActivity(new Intent(this,LoginActivity.class));
				finish(R.anim.slide_left_enter, R.anim.slide_right_exit);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SAMPLE_REPORT){
			// On return from the sample report, whatever the result code, the application's
			// current user is cleared.
			textAt.setUser(null);
		}
	}

	// initiate pageMarks
	private void initPageMark(){
		for(int i = 0; i < TextAtConst.startHelpImage.length; i++) {
			ImageView pageMark = new ImageView(getApplicationContext());
			pageMark.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Copies the wrap-content size into margin params to add a right margin of 4.3125
			// percent of screen width, 46 px when deviceWidth is 1080.
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(pageMark.getLayoutParams());
			marginParams.setMargins(0, 0, (int)(deviceWidth * 0.043125), 0);
			pageMark.setLayoutParams(new LinearLayout.LayoutParams(marginParams));
			if(i == 0) {
				pageMark.setBackgroundResource(R.drawable.pagemark_on);
			}
			else {
				pageMark.setBackgroundResource(R.drawable.pagemark_off);
			}
			pageMarkLayout.addView(pageMark);
		}
		prevPosition = 0;
	}
	
	private class LoadSampleReportTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewGroup = (ViewGroup)findViewById(R.id.starthelp_layout);
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try {
		        InputStream is = getAssets().open("sample.txt");
		        // Reads the whole asset in one call sized by available(); any failure here, in
		        // JSON parsing or from a missing sample_report key becomes a parse_err
		        // TextAtException.
		        byte[] buffer = new byte[is.available()];
		        is.read(buffer);
		        is.close();
		        String json = new String(buffer);
		        JSONObject sampleJson = new JSONObject(json);
		        sampleJson = sampleJson.getJSONObject("sample_report");
		        return new AsyncTaskResult<String>(sampleJson.toString());				
			} catch (Exception e) {
				return new AsyncTaskResult<String>(new TextAtException("parse_err"));
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			try {
				// On error the overlay is removed at once and a generic alert shown; on success it
				// stays up and initActivity removes it later.
				if(result.getError() != null) {
					if(relativeLayout != null)
						baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
					baseFragmentUtil.defaultAlert(getString(R.string.unknown_err));
					return;
				}
				isProgress = true;
				startActivityForResult(new Intent(StartHelpActivity.this,EmotionReportMainActivity.class).putExtra("report", result.getResult()),SAMPLE_REPORT);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
			} catch(Exception e) {
			} finally {
				// Cleared in all cases, including exceptions swallowed above, so the sign-up
				// button can start another load.
				asyncTask = null;
			}
		}
	}
}
