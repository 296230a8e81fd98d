/*
 * Runs the launch screen: it plays a splash animation, logs in in the background, and routes the
 * user onward. When focus arrives, a frame animation starts. The animation listener, or the
 * fallback XML animation, launches LoginTask. After login, a 409 error shows an alert and
 * finishes. A successful login runs LoadYoursTask, which goes to the age-limit screen or
 * HomeActivity. Any other outcome runs LoadStartHelpPageTask, which opens the help screen with a
 * sample report read from assets.
 */
package com.valralin.textat.controller;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valralin.textat.R;
import com.valralin.textat.TextAtActivityManager;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.FrameService;
import com.valralin.textat.controller.agegate.AgeGateServiceLimitActivity;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.controller.me.StartHelpActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Your;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends BaseFragmentActivity {
	/**
	 * Non-null once login has been launched; onWindowFocusChanged checks it to avoid a second
	 * login.
	 */
	private AsyncTask<Void, Void, AsyncTaskResult<Boolean>> asyncTask;
	private FrameService.FramesSequenceAnimation frameAnimation;
	private AnimationDrawable frameAnimationToXML;
	private ImageView frameImg;
	
	@Override
	protected void initActivity() {}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A positive count means other app activities already exist, so a shortcut launch can go
		// straight to HomeActivity.
		if(TextAtActivityManager.getInstance().getListCount() > 0) {
			Intent currentIntent = getIntent();
			Intent newIntent = new Intent(this, HomeActivity.class);
			// 기존 실행 중인 액티비티가 0보다 큰 경우에는 다이나믹 숏컷 이동 인텐트인가 확인
			if(currentIntent != null && currentIntent.hasExtra("your_id") && currentIntent.getAction() != null) {
				if(currentIntent.getAction().equals("FROM_DYNAMIC_SHORTCUT")) {
					// 다이나믹 숏컷 이동 인텐트임
					newIntent.putExtra("your_id", currentIntent.getStringExtra("your_id"));
					newIntent.setAction("FROM_DYNAMIC_SHORTCUT");
					startActivity(newIntent);
					// Execution still continues into setContentView below after finish, but the
					// activity is already closing.
					finish();
				}
			}
		}
		setContentView(R.layout.activity_splash);
		
		if(!textAt.isLanguage()) {
			// An unsupported language only shows an alert; the splash and login still go ahead.
			baseFragmentUtil.defaultAlert(getString(R.string.notsupport_language));
		}
		
		frameImg = (ImageView) findViewById(R.id.splash_frame_img);
	}
	
	@Override
	protected void onDestroy() {
		// Only one of the two animations is ever active, so the one that exists is stopped before
		// views are unbound.
		if(frameAnimation != null) frameAnimation.stop();
		else if(frameAnimationToXML != null) frameAnimationToXML.stop();
		
		ViewUnbindHelper.unbindReferences(this, R.id.splash_layout);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() { }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus) {
			// Focus can return many times. A running animation or a non-null asyncTask means login has
			// already started or is about to.
			if(asyncTask == null && frameAnimation == null && frameAnimationToXML == null) {
				try {
					FrameService frameService = new FrameService();
					frameService.setOnAnimationListener(() -> asyncTask = new LoginTask().execute());
					
					frameAnimation = frameService.createSplashAnim(frameImg);
					frameAnimation.start();
				} catch(Exception e) {
					// Any failure in the frame-based animation falls back to the drawable
					// animation from resources, and login starts at once instead of waiting for
					// the listener.
					frameAnimation = null;
					frameImg.setImageResource(R.drawable.frame_splash);
					frameAnimationToXML = (AnimationDrawable) frameImg.getBackground();
					frameAnimationToXML.start();
					
					// The listener may already have started login before the failure, so this
					// check keeps login to a single task.
					if(asyncTask == null)
						asyncTask = new LoginTask().execute();		
				}
			}
		}
	}
	
	private class LoginTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>> {
		private long startTime;
		
		@Override			
	    protected void onPreExecute() {
	       super.onPreExecute();  
	       
	       startTime = System.currentTimeMillis();
	    }
		
		@Override
		protected AsyncTaskResult<Boolean> doInBackground(Void... params) {						
			boolean result;
			try {
				result = textAt.loginByEncpassword();
				
				// Keeps the splash visible for at least one second. For example, a login that
				// takes 300 ms is followed by a 700 ms sleep, while one that takes 1200 ms gets
				// none.
				long diffTime =  1000 - (System.currentTimeMillis() - startTime);
				if(diffTime > 0) Thread.sleep(diffTime);
				
				return new AsyncTaskResult<Boolean>(result);	
			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Boolean>(e);	
			}
		}

	    @Override
	    protected void onPostExecute(AsyncTaskResult<Boolean> result) {
	        super.onPostExecute(result);
	        	        
	        // Clearing the fields also stops onDestroy from stopping an animation that has already
	        // ended.
	        if(frameAnimation != null) {
		        frameAnimation.stop();
		        frameAnimation = null;
	        } else if(frameAnimationToXML != null) {
	        	frameAnimationToXML.stop();
	        	frameAnimationToXML = null;
	        }
	        
	        if(result.getError() != null && result.getError() instanceof TextAtException) {
	        	// Only code 409 ends the app here. Other errors and a false result both lead to
	        	// the help page.
	        	if(((TextAtException) result.getError()).getCode() == 409) {
	        		baseFragmentUtil.exceptionHandler((ViewGroup) findViewById(R.id.splash_layout), result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
	        		return;
	        	}
	        }

	        // A null result, which means an error occurred, counts as a failed login.
	        if(result.getResult() != null && result.getResult()) {
	        	new LoadYoursTask().execute();	        	
	        } else {
	        	new LoadStartHelpPageTask().execute();   
	        }
	    }
	}
	
	private class LoadYoursTask extends AsyncTask<Void, Void, AsyncTaskResult<List<Your>>> {
		@Override
		protected AsyncTaskResult<List<Your>> doInBackground(Void... arg) {
			try {
				return new AsyncTaskResult<List<Your>> (textAt.getYourService().getYours());
			} catch(Exception e) {
				return new AsyncTaskResult<List<Your>> (e);
			}
		}

	    @Override
	    protected void onPostExecute(AsyncTaskResult<List<Your>> result) {
	        super.onPostExecute(result);
			Intent nextActivity;
	        try {	        	
	        	// The try covers only setYours. If that throws, the user is still routed on, and
	        	// then the error is rethrown.
	        	if(result.getResult() != null)
	        		textAt.setYours(result.getResult());
	        } catch(Throwable e) {
	        	// A null service-age flag counts as allowed; only an explicit false sends the user
	        	// to the age-limit screen.
	        	if(textAt.getCurrentUser().getServiceAvailableAge() != null && !textAt.getCurrentUser().getServiceAvailableAge()) {
					nextActivity = new Intent(SplashActivity.this, AgeGateServiceLimitActivity.class);
					SplashActivity.this.startActivity(nextActivity);
					// finishAffinity closes every activity in this task, not just the splash.
					SplashActivity.this.finishAffinity();
					return;
				} else {
					nextActivity = new Intent(SplashActivity.this, HomeActivity.class);
		        	Intent currentIntent = getIntent();
		        	// The shortcut's "your_id" is forwarded so that HomeActivity can open that
		        	// entry. The same routing is repeated below for the normal path.
		        	if(currentIntent != null && currentIntent.hasExtra("your_id")) {
		            	nextActivity.setAction("FROM_DYNAMIC_SHORTCUT");
		        		nextActivity.putExtra("your_id", currentIntent.getStringExtra("your_id"));
		        	}
					startActivity(nextActivity);
					finish(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				
				throw e;
	        }
	        
	        if(textAt.getCurrentUser().getServiceAvailableAge() != null && !textAt.getCurrentUser().getServiceAvailableAge()){			
				nextActivity = new Intent(SplashActivity.this, AgeGateServiceLimitActivity.class);
				SplashActivity.this.startActivity(nextActivity);
				SplashActivity.this.finishAffinity();
	        } else {
				nextActivity = new Intent(SplashActivity.this, HomeActivity.class);
	        	Intent currentIntent = getIntent();
	        	if(currentIntent != null && currentIntent.hasExtra("your_id")) {
	            	nextActivity.setAction("FROM_DYNAMIC_SHORTCUT");
	        		nextActivity.putExtra("your_id", currentIntent.getStringExtra("your_id"));
	        	}
				startActivity(nextActivity);            	
				finish(android.R.anim.fade_in, android.R.anim.fade_out);
	        }
	    }
	}
	
	private class LoadStartHelpPageTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {						
			try {
				InputStream is = getAssets().open("sample_emotionreport.txt");
				// The buffer size comes from available(), and a single read call fills it.
				int size = is.available();
				byte[] buffer = new byte[size];

				is.read(buffer);
				is.close();

				String str = new String(buffer);
				JSONObject json = (new JSONObject(str)).getJSONObject("sample_report");
				
				return new AsyncTaskResult<String>(json.toString());
			} catch (Exception e) {
				// Every read or parse failure collapses into a "parse_err" error, which
				// onPostExecute does not check for.
				return new AsyncTaskResult<String>(new TextAtException("parse_err"));
			}
		}

	    @Override
	    protected void onPostExecute(AsyncTaskResult<String> result) {
	        super.onPostExecute(result);
	        
	        try {
	        	// The help screen gets the "sample_report" object re-serialized as a JSON string
	        	// under "emotion_report".
	        	startActivity((new Intent(SplashActivity.this, StartHelpActivity.class))
	        			.putExtra("emotion_report", result.getResult()));
	        	finish(android.R.anim.fade_in, android.R.anim.fade_out);
	        } catch (Exception e) {
	        	
	        }
	    }
	}
}
