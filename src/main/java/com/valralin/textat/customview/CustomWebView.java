/*
 * Wraps a WebView that enables JavaScript, exposes a bridge object to page scripts, and loads
 * either a URL or inline HTML with chosen zoom, scale and scroll settings. The load methods store
 * the close animations and the page client in fields, then call setWebView, which installs the
 * bridge, alert and console handlers before loading. Page scripts call the bridge to notify a
 * registered listener, or to finish the host activity with the stored animations, optionally after
 * opening a store link. A console handler reloads the content once after a specific script error.
 * The context must be an Activity whose application is TextAt.
 */
package com.valralin.textat.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;

public class CustomWebView extends WebView {
	private WebViewClient webViewClient;
	/**
	 * Created with the view, so posted bridge actions run on the looper of the thread that built
	 * the view.
	 */
	private final Handler bridgeHandler = new Handler();
	private final int deviceWidth;
	/**
	 * Used as the overridePendingTransition pair when a bridge call finishes the host activity.
	 */
	private int startAnim;
	private int finishAnim;
	/**
	 * Never reset, so the script-error reload happens at most once per view instance.
	 */
	private int tryCount;

	protected OnBridgeClickListener onBridgeClickListener;
	public void setOnBridgeClickListener(OnBridgeClickListener bridgeClickListener) {
		onBridgeClickListener = bridgeClickListener;
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		deviceWidth = ((TextAt)((Activity)context).getApplication()).getWidthPixels();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// A NullPointerException from the WebView focus handling is swallowed and the event
		// dropped.
		try {
			super.onWindowFocusChanged(hasWindowFocus);
		} catch (NullPointerException e) {
			return;
		}
	}


	/*
	 * ------------------------
	 * custom load url method
	 */
	public void loadUrl(String url, boolean isSupportZoom) {
		loadUrl(url, null, isSupportZoom, false, 0, R.anim.slide_down);
	}
	
	public void loadUrl(String url, WebViewClient webViewClient, boolean isSupportZoom) {
		loadUrl(url, webViewClient, isSupportZoom, false, 0, R.anim.slide_down);
	}

	public void loadUrl(String url, WebViewClient webViewClient, boolean isSupportZoom, boolean isInitScale) {
		loadUrl(url, webViewClient, isSupportZoom, isInitScale, 0, R.anim.slide_down);
	}

	public void loadUrl(String url, WebViewClient webViewClient, boolean isSupportZoom, boolean isInitScale, int webViewStartAnim, int webViewFinishAnim) {
		// A null client falls back to BaseWebViewClientClass; this must be stored before
		// setWebView installs it.
		if (webViewClient == null) {
			this.webViewClient = new BaseWebViewClientClass();
		} else {
			this.webViewClient = webViewClient;
		}
		
		startAnim = webViewStartAnim;
		finishAnim = webViewFinishAnim;
		
		if (isSupportZoom)
			setSupportZoom();
		// Runs after zoom setup, so when both flags are set the wide viewport stays disabled.
		if (isInitScale)
			setInitScale();
		
		setWebView(url);

		loadUrl(url);
	}


	/*
	 * -------------------------------------
	 * custom load data with baseURL method
	 */
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, boolean isScroll) {
		loadDataWithBaseURL(baseUrl, data, mimeType, encoding, 0, R.anim.slide_down, isScroll);
	}
	
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, int startAnim, int finishAnim, boolean isScroll) {
		this.startAnim = startAnim;
		this.finishAnim = finishAnim;
		
		// Zoom is always enabled here; the page client field is not assigned on this path, so
		// setWebView installs whatever client the last six-argument loadUrl stored, or null if
		// none.
		setSupportZoom();
		setWebView(baseUrl, data, mimeType, encoding, false);
		// Comes after setWebView because that call disables both scrollbars.
		setVerticalScrollBar(isScroll);

		loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
	}


	/*
	 * ---------------------
	 * custom private method
	 */
	private void setWebView(final String savedUrl) {
		setWebView(savedUrl, null, null, null, true);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void setWebView(final String savedUrl, final String savedData, final String savedMimeType, final String savedEncoding, final boolean isloadUrl) {

		getSettings().setJavaScriptEnabled(true);
		// Page scripts reach RequestBridge through this global name; the interface is added again
		// on every load.
		addJavascriptInterface(new RequestBridge(), "TEXTAT_BRIDGE");
		getSettings().setLoadWithOverviewMode(true);

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		setWebViewClient(webViewClient);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The alert blocks until OK, since the dialog is not cancelable and only that
				// button confirms the result.
				new AlertDialog.Builder(getContext())
						.setTitle(getContext().getString(R.string.app_name))
						.setMessage(message).setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).create().show();
				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				try {
					// Post-increment makes the check pass only when tryCount is 0, so the cache is
					// cleared and the saved URL or data reloaded once; exceptions here are
					// ignored.
					if (cm.message() != null 
							&& cm.message().startsWith("Uncaught ReferenceError: $ is not defined") 
							&& tryCount++ < 1) 
					{
						
						clearCache(true);
						if (isloadUrl) {
							loadUrl(savedUrl);
						} else {
							loadDataWithBaseURL(savedUrl, savedData, savedMimeType, savedEncoding, null);
						}
					}
				} catch (Exception e) {
				}

				return super.onConsoleMessage(cm);
			}
		});
	}

	private void setSupportZoom() {
		// Wide viewport is needed so the page's own width is used while zooming.
		getSettings().setUseWideViewPort(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
	}
	
	private void setInitScale() {
		getSettings().setUseWideViewPort(false);
		setInitialScale(getWebViewScale());
	}

	private void setVerticalScrollBar(boolean isScroll) {
		setHorizontalScrollBarEnabled(isScroll);
		setVerticalScrollBarEnabled(isScroll);
	}

	private int getWebViewScale() {
		// Initial scale is a percentage: a 1080 px screen gives (int) 216.0 = 216%.
		return (int) (deviceWidth * 0.2);
	}


	/*
	 * ---------------------------
	 * javascript communication...
	 */
	public class RequestBridge {

		RequestBridge() {
		}

		@JavascriptInterface
		public void goLoveFacebook() {
			// These two notifications call the listener directly on the thread that delivers the
			// bridge call, not through bridgeHandler.
			if (onBridgeClickListener == null)
				return;
			onBridgeClickListener.onBridgeClickListener("GoLoveFacebook");
		}
		
		@JavascriptInterface
		public void eventAvatarClose() {
			if (onBridgeClickListener == null)
				return;
			onBridgeClickListener.onBridgeClickListener("EventAvatarClose");
		}

		@JavascriptInterface
		public void requestClose() {
			// Activity work is posted to bridgeHandler because script calls do not arrive on the
			// thread that owns the view.
			bridgeHandler.post(new Runnable() {
				@Override
				public void run() {
					((Activity) getContext()).finish();
					((Activity) getContext()).overridePendingTransition(startAnim, finishAnim);
				}
			});
		}

		@JavascriptInterface
		public void requestMarket(final String app) {
			bridgeHandler.post(new Runnable() {
				@Override
				public void run() {
		            // The script's string is opened as a browsable view intent; a missing handler
		            // is ignored and the activity is finished either way.
		            Uri uri = Uri.parse(app);
		            Intent it = new Intent(Intent.ACTION_VIEW, uri);
		            it.addCategory(Intent.CATEGORY_BROWSABLE);
		            it.setComponent(null);
		            it.setSelector(null);

		            try {
		                getContext().startActivity(it);
		            } catch (ActivityNotFoundException e) {
		            }
		            ((Activity) getContext()).finish();
		            ((Activity) getContext()).overridePendingTransition(startAnim, finishAnim);
				}
			});
		}
	}

	private class BaseWebViewClientClass extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Store links go to an external app and are never loaded here; every other URL is
			// loaded in this same view, so both branches return true.
			if (url.startsWith("market://")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}

			view.loadUrl(url);
			return true;
		}
	}
	
	/*
	 * --------------------------
	 * bridge click event listener
	 */
	public interface OnBridgeClickListener {
		/**
		 * Receives a fixed name per bridge method, for example the string sent by
		 * eventAvatarClose.
		 */
		void onBridgeClickListener(String CallBridgeMethodName);
	}

}
