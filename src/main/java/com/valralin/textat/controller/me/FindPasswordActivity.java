/*
 * Lets a user check whether an email address has an account, then request a password-reset mail
 * for that address, in two stages on one screen. onCreate sizes the views from deviceWidth and
 * deviceHeight and leaves the reset button disabled with no click listener. The email button runs
 * CheckEmailTask. Only the server's 400 "emaildup" error locks the email field, disables the email
 * button and wires up the reset button, which runs FindPasswordTask. Both tasks share the
 * asyncTask field as a one-at-a-time guard, which each task's onPostExecute resets when the task
 * was not cancelled.
 */
package com.valralin.textat.controller.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.UtilService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.model.AsyncTaskResult;

import java.util.Locale;

public class FindPasswordActivity extends BaseSubFragmentActivity implements View.OnClickListener{

	/**
	 * Assigned in onCreate after setLayout and read only by the background tasks, which can start
	 * only after the buttons exist.
	 */
	private UtilService utilService;
	
	private TextView commentTextView;
	private EditText emailEditText;
	private Button findEmailBtn;
	private Button findPwBtn;
	
	
	/**
	 * Created on the first startCommentAnimation call; once it is non-null, later calls skip
	 * building and starting the slide-up again.
	 */
	private Animation anim;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		
		setTitle(R.string.find_password);
		setLeftBtn(R.string.previous);
		
		setLayout();
		
		utilService = textAt.getUtilService();
	}
	
	/**
	 * Root layout that both tasks pass to baseFragmentUtil to add and remove their progress
	 * overlay.
	 */
	private ViewGroup viewGroup;
	
	private void setLayout(){
		
		viewGroup = (RelativeLayout)findViewById(R.id.find_password_layout);
		LinearLayout emailLayout = (LinearLayout)findViewById(R.id.find_password_email_layout);
		// Each (int) cast truncates, so on a 1920-pixel-tall screen the 0.11 factor gives a row
		// height of 211 pixels rather than 211.2.
		LayoutParamsService.resizeHeightWithMargin(emailLayout, LayoutParamsService.ParentType.LINEARLAYOUT, (int)(deviceHeight * 0.11), (int)(deviceWidth * 0.0375), (int)(deviceHeight * 0.0361),(int)(deviceWidth * 0.0375),0);
		
		ImageView rabbitImageView = (ImageView)findViewById(R.id.loading_rabbit_imageview);
		LayoutParamsService.resize(rabbitImageView, (int)(deviceWidth * 0.32), (int)(deviceHeight * 0.35));
		
		emailEditText = (EditText)findViewById(R.id.email_edit_text);
		
		commentTextView = (TextView)findViewById(R.id.find_email_comment_textview);
		LayoutParamsService.resizeWidth(commentTextView, (int)(deviceWidth * 0.6959));
		commentTextView.setLineSpacing(deviceHeight * 0.006f, 1);
		
		
		findEmailBtn = (Button)findViewById(R.id.find_email_button);
		LayoutParamsService.resizeHeightWithMargin(findEmailBtn, LayoutParamsService.ParentType.LINEARLAYOUT, (int)(deviceHeight * 0.09), (int)(deviceWidth * 0.0375), (int)(deviceHeight * 0.04), (int)(deviceWidth * 0.0375), 0);
		findEmailBtn.setOnClickListener(this);
		
		
		findPwBtn = (Button)findViewById(R.id.find_password_button);
		LayoutParamsService.resizeHeightWithMargin(findPwBtn, LayoutParamsService.ParentType.LINEARLAYOUT, (int)(deviceHeight * 0.09), (int)(deviceWidth * 0.0375), (int)(deviceHeight * 0.02), (int)(deviceWidth * 0.0375), 0);
		// Starts disabled and, unlike the email button, with no click listener; CheckEmailTask
		// attaches one only after the address is known to have an account.
		findPwBtn.setEnabled(false);
	}
	
	
	@Override
	public void onClick(View view) {

		
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Any view in the window supplies a usable token; the keyboard is hidden before either
		// task runs.
		inputMethodManager.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
	
		switch(view.getId()){
		case R.id.find_email_button:
			// A running task keeps asyncTask non-null, so repeated taps are ignored until that
			// task's onPostExecute clears it.
			if(asyncTask == null){
				asyncTask = new CheckEmailTask();
				// Lowercasing with Locale.US makes the same typed address produce the same string
				// on every device locale, whatever its case rules.
				asyncTask.execute(emailEditText.getText().toString().toLowerCase(Locale.US));
			}
			break;
		case R.id.find_password_button:
			if(asyncTask == null){
				asyncTask = new FindPasswordTask();
				asyncTask.execute(emailEditText.getText().toString().toLowerCase(Locale.US));
			}
			break;
		}
	}
	
	
	/**
	 * Replaces the comment text on every call. Only the first call loads the slide-up animation
	 * and starts it on the rabbit image, with fill-after keeping the image at its end position.
	 * The comment view becomes visible only when that animation ends, so later calls change only
	 * the text.
	 */
	private void startCommentAnimation(String comment){
		
		commentTextView.setText(comment);
		
		final ImageView rabbitImg = (ImageView)findViewById(R.id.loading_rabbit_imageview);
		
		if(anim == null){
			anim = AnimationUtils.loadAnimation(FindPasswordActivity.this, R.anim.slide_up_for_rabbit);
			anim.setFillAfter(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					rabbitImg.setVisibility(View.VISIBLE);	
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) { } 
				
				@Override
				public void onAnimationEnd(Animation animation) {
					commentTextView.setVisibility(View.VISIBLE);
				}
			});
			rabbitImg.startAnimation(anim);
		}
	}
	
	
	
	private class CheckEmailTask extends AsyncTask<String, Void, AsyncTaskResult<String>>{
		private String email;
		private RelativeLayout relativeLayout;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}
		
		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			// Kept in a field so onPostExecute, which receives only the result, can put the
			// address into the message.
			email = params[0];
			try{
				return new AsyncTaskResult<String>(utilService.checkEmail(email));
			}catch(Exception e){
				return new AsyncTaskResult<String>(e);
			}
										
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> asyncTaskResult) {
			super.onPostExecute(asyncTaskResult);
			
			if(isCancelled()){
				return;
			}
			
			if(relativeLayout != null){
				baseFragmentUtil.hideProgress(viewGroup,relativeLayout);
			}
			
			
			try{
				// A normal return from checkEmail means the address is not registered, so the
				// comment tells the user no account uses it and suggests a typo.
				if(asyncTaskResult.getError() == null){
					startCommentAnimation(email + "으로 가입된 텍스트앳 계정이 없어요. 혹시 오타가 난 건 아닐까요?");
					
				}else if(asyncTaskResult.getError() instanceof TextAtException == true && ((TextAtException)asyncTaskResult.getError()).getCode() == 400 && ((TextAtException)asyncTaskResult.getError()).getMessage() != null && ((TextAtException)asyncTaskResult.getError()).getMessage().equals("emaildup")){
					// The "emaildup" 400 error means an account exists. The screen moves to its
					// second stage: the reset button is enabled and wired to onClick, and the
					// email button and field are disabled and greyed. FindPasswordTask reads the
					// field again, so locking it keeps the checked address from changing.
					startCommentAnimation(email + "으로 텍스트앳 계정이 있어요. 얼른 로그인 페이지에 가서 로그인해보세요.\n혹시 비밀번호를 잊어버렸다면 아래 '비밀번호 초기화 메일보내기' 버튼을 눌러주세요.");
					
					findPwBtn.setEnabled(true);
					findPwBtn.setOnClickListener(FindPasswordActivity.this);
					
					findEmailBtn.setEnabled(false);
					findEmailBtn.setOnClickListener(null);
					
					emailEditText.setTextColor(0xFF757575);
					emailEditText.setEnabled(false);
					
					
				}else if(asyncTaskResult.getError() instanceof TextAtException == true && ((TextAtException)asyncTaskResult.getError()).getCode() == 400){
					
					// Other 400 errors: with no message they show the network-error alert; with
					// any message they show the find_password_patt text in the comment area.
					if (asyncTaskResult.getError().getMessage() == null){
						baseFragmentUtil.defaultAlert(getString(R.string.network_err));
					}else{
						startCommentAnimation(getString(R.string.find_password_patt));
					}
				}else{
					// Errors that are not a TextAtException with code 400 go to the shared handler
					// as an alert.
					baseFragmentUtil.exceptionHandler(viewGroup, asyncTaskResult.getError(),BaseFragmentUtil.ALERT);
				}
			}finally{
				// Runs even if a branch above throws, so the screen accepts the next button press.
				asyncTask = null;
			}
		}
	}
	
	
	/**
	 * Sends the reset request for the locked address and reports the outcome as dialogs or alerts.
	 */
	private class FindPasswordTask extends AsyncTask<String, Void, AsyncTaskResult<String>>{
		private RelativeLayout relativeLayout;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
			
		}
		
		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try{
				return new AsyncTaskResult<String>(utilService.findPassword(params[0]));
				
			}catch(Exception e){
				return new AsyncTaskResult<String>(e);
			}
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<String> asyncTaskResult) {
			super.onPostExecute(asyncTaskResult);
			
			if(isCancelled()){
				return;
			}
			
			
			try{
				// Inside the try, unlike in CheckEmailTask, so asyncTask is still reset if
				// removing the overlay throws.
				if(relativeLayout != null){
					baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
				}
				
				if(asyncTaskResult.getError() == null){
					// Not cancellable; the only way out is the close button, which finishes the
					// activity after the mail has been requested.
					AlertDialog alertDialog = new AlertDialog.Builder(FindPasswordActivity.this).setCancelable(false).setMessage(getString(R.string.find_password_complete)).setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
					
					alertDialog.show();
					
				}else if(asyncTaskResult.getError() instanceof TextAtException == true && ((TextAtException)asyncTaskResult.getError()).getCode() == 400){
					
					if (asyncTaskResult.getError().getMessage() == null){
						baseFragmentUtil.defaultAlert(getString(R.string.network_err));
					}else if(asyncTaskResult.getError().getMessage().equals("emailfalse")){
						baseFragmentUtil.defaultAlert(getString(R.string.find_password_false));
					}else{
						baseFragmentUtil.defaultAlert(getString(R.string.find_password_sendfalse));
					}
				}else{
					baseFragmentUtil.exceptionHandler(viewGroup, asyncTaskResult.getError(),BaseFragmentUtil.ALERT);
				}
			}finally{
				asyncTask = null;
			}
		}
		
	}


	/**
	 * Nothing to set up here; all initialisation happens in onCreate and setLayout.
	 */
	@Override
	protected void initActivity() {
		
	}

	

}
