/*
 * Signs a user in with email and password, then loads the user's Your list before opening
 * HomeActivity. onClick lowercases the email and starts LoginTask only when both fields are
 * non-empty; the find-password and sign-up views open their own activities. A 406 "dormant" login
 * error offers to reactivate the account, and after a successful DormantActivateTask the user's
 * confirmation starts LoginTask again. Each network task shows the shared progressBar before its
 * work and hides it when its result arrives.
 */
package com.valralin.textat.controller.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.controller.HomeActivity;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Your;

import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ProgressBar progressBar;

	
	/**
	 * Prefills the email from the "EMAIL" entry of the private "TEXTAT" preferences; a missing
	 * entry reads as "" and leaves the field untouched. It uses emailInput, so it needs onCreate
	 * to have assigned it first.
	 */
	@Override
	protected void initActivity() {
		
		
		SharedPreferences sharedPreferences = getSharedPreferences("TEXTAT", Activity.MODE_PRIVATE);
		String email = sharedPreferences.getString("EMAIL", "");
		
		if(!email.equals("")){
			emailInput.setText(email);
		}

	}

	private EditText emailInput = null;
	private EditText passwordInput = null; 
	private Button sendBtn = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		emailInput = (EditText)findViewById(R.id.login_email_edit_text);
		passwordInput = (EditText)findViewById(R.id.login_password_edit_text);

		sendBtn = (Button)findViewById(R.id.login_send_button);
		sendBtn.setOnClickListener(this);

		progressBar = (ProgressBar)findViewById(R.id.activity_login_progressbar);
		
		// 비번 찾기 관련 텍스트 클릭 이벤트 연결
		TextView tv_typeConst = (TextView) findViewById(R.id.find_password_button);
		tv_typeConst.setOnClickListener(this);
		
		// 회원가입 화면 연결
		View tv_signUp = findViewById(R.id.sign_up_button);
		tv_signUp.setOnClickListener(this);
		
		// A touch anywhere in the email row focuses the field and opens the keyboard; returning
		// true consumes the touch.
		findViewById(R.id.login_email_layout).setOnTouchListener((view, motionEvent) ->{
			showSoftInputMethod(emailInput);
			
			return true;
		});
		
		
		
		findViewById(R.id.login_password_layout).setOnTouchListener((view, motionEvent) ->{
			showSoftInputMethod(passwordInput);
			
			return true;
		});
		
	}
	
	/**
	 * Focus is requested first so that getCurrentFocus returns this field when the keyboard is
	 * forced open.
	 */
	private void showSoftInputMethod(EditText editText){
		editText.requestFocus();
		InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(
				getCurrentFocus(),
				InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.login_send_button){
			// Email은 소문자로 변경
			String email = emailInput.getText().toString().toLowerCase(Locale.US);
			String password = passwordInput.getText().toString();
			
			// If either field is empty nothing happens and no message is shown; the null checks
			// never fail because toString does not return null.
			if(email != null && email.length() != 0 && password != null && password.length() != 0)
				new LoginTask().execute(email, password);			
			
		}else if(view.getId() == R.id.find_password_button){
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
		}else if(view.getId() == R.id.sign_up_button){
			
			Intent intent = new Intent(this, SignUpAgreementActivity.class);
			startActivity(intent);
			
		}
	}

	/**
	 * Logs in on a background thread. On success it hides the keyboard and chains LoadYoursTask;
	 * on failure it picks a dialog or alert from the error code and message.
	 */
	private class LoginTask extends AsyncTask<String, Void, AsyncTaskResult<Boolean>> {
		ViewGroup viewGroup;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Looked up on the UI thread before the work starts so the generic error handler in
			// onPostExecute has a container.
			viewGroup = (ViewGroup)findViewById(R.id.login_layout);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected AsyncTaskResult<Boolean> doInBackground(String... params) {
			try{
				// Only TextAtException is turned into an error result here.
				return new AsyncTaskResult<Boolean>(textAt.login(params[0], params[1]));
			}catch (TextAtException e) {
				return new AsyncTaskResult<Boolean>(e);
			}
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<Boolean> asyncTaskResult) {
			super.onPostExecute(asyncTaskResult);
			
			progressBar.setVisibility(View.GONE);
			if(asyncTaskResult.getError() == null){	
				
				InputMethodManager imm=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Both fields' windows are cleared so no keyboard remains over HomeActivity.
				imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
				imm=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
				
				new LoadYoursTask().execute();
			}else{
				// GCM Regist Fail 출력
				if(asyncTaskResult.getError() instanceof TextAtException) {
					TextAtException textAtException = (TextAtException)asyncTaskResult.getError();
					
					// A 406 with "dormant" offers reactivation, and any other 406 shows the plain
					// login failure. Both return early so the generic handler below is skipped.
					if(textAtException.getCode() == 406) {
						if("dormant".equals(textAtException.getMessage())) {
							AlertDialog dormantAlertDialog = new AlertDialog.Builder(LoginActivity.this)
							.setTitle(emailInput.getText().toString())
							.setMessage(getString(R.string.dormant_question))
							.setNegativeButton(getString(R.string.cancel), ((dialog, which) -> {
								dialog.dismiss();
							}))
							.setPositiveButton(getString(R.string.dormant_exit), (dialog, which) -> {
								dialog.dismiss();
								// Shown at once, before DormantActivateTask's onPreExecute shows
								// it again, so no gap appears after the dialog closes.
								progressBar.setVisibility(View.VISIBLE);
								// 휴면계정해제 버튼 클릭시 로직
								DormantActivateTask activateTask = new DormantActivateTask();
								activateTask.execute(emailInput.getText().toString().toLowerCase(Locale.US), passwordInput.getText().toString());
							})
							.setCancelable(false)
							.create();
							
							dormantAlertDialog.show();
						}else {
							baseFragmentUtil.defaultAlert(getString(R.string.login_fail));
						}
						
						return;
					}else if (textAtException.getCode() == 400) {
						// Only a "gcmfail" 400 gets its own alert; other 400 errors fall through
						// to the generic handler.
						if("gcmfail".equals(textAtException.getMessage())) {
							baseFragmentUtil.defaultAlert(getString(R.string.gcm_fail));
							return;
						}
					}
				}
				
				baseFragmentUtil.exceptionHandler(viewGroup, asyncTaskResult.getError(), BaseFragmentUtil.ALERT);
			}
		}
	}

	/**
	 * Reactivates a dormant account with the typed credentials. Only whether an error occurred is
	 * used; the returned string is ignored.
	 */
	private class DormantActivateTask extends AsyncTask<String, Void, AsyncTaskResult<String>>{
		
		ViewGroup viewGroup;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			viewGroup = (ViewGroup)findViewById(R.id.login_layout);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try{
				return new AsyncTaskResult<String>(textAt.getUserService().activate(params[0], params[1]));
			}catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}
		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			
			progressBar.setVisibility(View.GONE);
			// 휴면계정 해제 성공 했을 경우 확인 후 바로 로그인 시키기
			
			if(result.getError() == null) {
				// Read again here, so the follow-up LoginTask sends whatever the fields hold when
				// activation finishes; the dialog button then logs in without another tap on send.
				String email = emailInput.getText().toString().toLowerCase(Locale.US);
				String password = passwordInput.getText().toString();
				
				AlertDialog dormantAlertDialog = new AlertDialog.Builder(LoginActivity.this)
				.setMessage(getString(R.string.dormant_exit_success))
				.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
					new LoginTask().execute(email, password);
				})
				.setCancelable(false)
				.create();
				
				dormantAlertDialog.show();
			}else {
				AlertDialog dormantAlertDialog = new AlertDialog.Builder(LoginActivity.this)
				.setMessage(getString(R.string.dormant_exit_failed))
				.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
					dialog.dismiss();
				})
				.setCancelable(false)
				.create();
				
				dormantAlertDialog.show();
			}
		}
		
	}
	
	/**
	 * Fetches the user's Your list after login and then leaves for HomeActivity whatever the
	 * outcome.
	 */
	private class LoadYoursTask extends AsyncTask<Void, Void, AsyncTaskResult<List<Your>>> {

		@Override
		protected AsyncTaskResult<List<Your>> doInBackground(Void... voids) {
			try{
				return new AsyncTaskResult<List<Your>>(textAt.getYourService().getYours());
			}catch(Exception e){
				return new AsyncTaskResult<List<Your>>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<Your>> asyncTaskResult) {
			super.onPostExecute(asyncTaskResult);

			try{
				// A failed load has a null result, so setYours is not called and no list is
				// stored.
				if(asyncTaskResult.getResult() != null){
					textAt.setYours(asyncTaskResult.getResult());
				}
			}finally{
				// In finally, so HomeActivity opens and this activity finishes with the slide
				// animation even when the list failed to load or storing it threw.
				Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
				startActivity(intent);
				finish(R.anim.slide_left_enter, R.anim.slide_right_exit);
			}
		}
	}
}
