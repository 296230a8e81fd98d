/*
 * Displays either the notice board or the FAQ in a CustomWebView, chosen by the "boardType" intent
 * extra, and keeps followed links inside that view. initActivity stores the time from
 * DateUtil.getTime14 under "lastNoticeCreateTime" in the "TEXTAT" preferences, whichever board is
 * shown. BoardWebViewClient shows a progress overlay when each page starts and hides it when the
 * page finishes, passing the overlay between the two callbacks through the activity's viewGroup
 * and relativeLayout fields.
 */
package com.valralin.textat.controller.preference;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valralin.textat.BuildConfig;
import com.valralin.textat.R;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.customview.CustomWebView;
import com.valralin.textat.util.DateUtil;

public class BoardActivity extends BaseSubFragmentActivity {
	private RelativeLayout relativeLayout;
	private ViewGroup viewGroup;

	@Override
	protected void initActivity() {
		SharedPreferences sharedPreferences = getSharedPreferences("TEXTAT", Activity.MODE_PRIVATE);
		// commit writes the preference synchronously before returning.
		sharedPreferences.edit()
				.putString("lastNoticeCreateTime", DateUtil.getTime14())
				.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRestart()) {
			return;
		}

		String title;
		String url;
		// The extras must be present and hold a "boardType" string, or this line throws; any value
		// other than "notice" selects the FAQ.
		if (getIntent().getExtras().getString("boardType").equals("notice")) {
			title = getString(R.string.notice);
			url = BuildConfig.HOST_URL + "/api/board/notice/android";
		} else {
			title = getString(R.string.faq);
			url = BuildConfig.HOST_URL + "/api/board/faq/android";
		}
		setContentView(R.layout.activity_notice);
		setTitle(title);
		setLeftBtn(R.string.previous);

		loadEventWebView(url);
	}

	private void loadEventWebView(String url) {
		CustomWebView customWebView = (CustomWebView) findViewById(R.id.notice_faq_webview);
		customWebView.loadUrl(url, new BoardWebViewClient(), false, false, R.anim.slide_right_enter, R.anim.slide_left_exit);
	}

	private class BoardWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in this WebView instead of
			// handing the link to another app.
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Each page start, including links followed from the first page, overwrites
			// relativeLayout with a new overlay, which onPageFinished then hides.
			viewGroup = (RelativeLayout) findViewById(R.id.notice_layout);
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
