/*
 * Shows a rating questionnaire with one radio-group row per question and submits the answers
 * through YourService. When the YOUR_SURBEY extra is set, only the questions listed in the entry's
 * new poll positions are asked. Otherwise every question is shown, prefilled from the newest
 * emotion entry. Each answer change flashes that row's balloon image and recomputes a summary type
 * shown in two text views. The complete button validates the form, then runs AddYourTask with the
 * whole entry or AddEmotion with a position-to-answer JSON map. The addYourTask field holds
 * whichever task is running and blocks a second submit until its onPostExecute clears it.
 */
package com.valralin.textat.controller.your;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.YourService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.Your;

import org.json.JSONException;
import org.json.JSONObject;

public class PollActivity extends BaseSubFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	private final static String LOG = "POLL_ACTIVITY";
	
	
	/**
	 * Shared by both task types; it is null when no submit is in flight.
	 */
	private AsyncTask<?, Void, AsyncTaskResult<String>> addYourTask;
	
	private Your your;
	private YourService yourService;
	
	/**
	 * Question indexes into the poll_string array for a re-survey, parsed from the
	 * underscore-separated new poll position text.
	 */
	private String[] pollPosition;
	/**
	 * The previous full answer string, one character per question of poll_string; setModel
	 * overwrites the re-asked positions in a copy of it.
	 */
	private String lastPoll;
	private String[] pollString;
	private int pollLength;
	/**
	 * One row per shown question; getPoll and checkForm read answers back through this array in
	 * question order.
	 */
	private RelativeLayout[] radioGroupLayout;
	
	private TextView modelGrammarTextView;
	private TextView modelTypeTextView;
	
	/**
	 * Screen height in pixels; every size in this class is a fraction of it or of deviceWidth.
	 */
	private int deviceHeight;
	
	/**
	 * True in re-survey mode; it switches the back button, the header layout, setModel and the
	 * submit path.
	 */
	private boolean isReSurbey;
	/**
	 * Set only when the user closes the add-complete dialog, so that finish reports RESULT_OK.
	 */
	private boolean resultOk;
	/**
	 * Set after AddEmotion succeeds; newPollFinish then shows no cancel dialog.
	 */
	private boolean modifyOk;
	
	/**
	 * The launch extras, kept so saveState can write the answers back into them.
	 */
	private Bundle bundle;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restarted instance skips all view setup, so the fields below stay unset.
		if (isRestart()) { return; }
		
		setContentView(R.layout.activity_poll);
		deviceHeight = ((TextAt)getApplication()).getHeightPixels();
		
		Bundle extras = getIntent().getExtras();
		 
		your = (Your)extras.getParcelable("your");
		modelGrammarTextView = (TextView)findViewById(R.id.poll_model_grammar_textview);
		modelTypeTextView = (TextView)findViewById(R.id.poll_model_type_textview);
		
		String lastPollAnswer = null;
		if(extras.getBoolean("YOUR_SURBEY")) {
			
			setTitle(your.getNickname());
			setCloseRightBtn();
			isReSurbey = true;
			
			rightBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					newPollFinish();
				}
			});
			// Re-survey mode, for example a new poll position of "3_7", asks questions 3 and 7 of
			// poll_string, in that order.
			lastPoll = your.getLastPoll();
			pollPosition = your.getNewPollPosition().split("_");
			pollLength = pollPosition.length;
			String[] tempPollString = getResources().getStringArray(R.array.poll_string);
			pollString = new String[pollLength];
			
			for (int i = 0; i < pollLength; i++) {
				pollString[i] = tempPollString[Integer.parseInt(pollPosition[i])];
			}
		} else {
			
			setTitle(R.string.add_your);
			setLeftBtn(R.string.previous);
			
			// Answers from the newest emotion entry, one character per question, where '0' means
			// unanswered.
			lastPollAnswer = ((Emotion) your.getEmotionHistory().get(0)).getPoll();
			
			pollString = getResources().getStringArray(R.array.poll_string);
			pollLength = pollString.length;
			
			if (lastPollAnswer != null) 
				setModel(lastPollAnswer);
		}
		
		radioGroupLayout = new RelativeLayout[pollLength];
		for (int i = 0; i < pollLength; i++){
			// Rows are looked up as poll_radio_group1, poll_radio_group2 and so on, so the layout
			// needs at least pollLength of them; each question's label text starts at character
			// five.
			radioGroupLayout[i] = (RelativeLayout) findViewById(getResources().getIdentifier("poll_radio_group"+(i+1), "id", getPackageName()));
			radioGroupLayout[i].setVisibility(View.VISIBLE);
			setRowLayoutHeight(radioGroupLayout[i]);
			((TextView) radioGroupLayout[i].findViewById(R.id.poll_text_view)).setText(pollString[i].substring(5));
			
			// A stored digit such as '4' checks radio_button4 in that row; the change listener is
			// attached afterwards, so restoring answers causes no balloon flash.
			if (lastPollAnswer != null && lastPollAnswer.charAt(i) != '0') {
				RadioButton radioButton = (RadioButton)radioGroupLayout[i].findViewById(getResources().getIdentifier("radio_button"+lastPollAnswer.charAt(i), "id", getPackageName()));
				radioButton.setChecked(true);
			}

			((RadioGroup)radioGroupLayout[i].findViewById(R.id.poll_radio_group)).setOnCheckedChangeListener(this);
			
		}
		
		findViewById(R.id.complete_button).setOnClickListener(this);
		
		setLayoutHeight();
		this.yourService = this.textAt.getYourService();
		this.bundle = extras;
	}

	/**
	 * The re-survey notice is shown with a top margin, and the info block gets a larger share of
	 * the height in that mode.
	 */
	private void setLayoutHeight() {
		
		float commentLayoutRatio;
		if (isReSurbey) {
			commentLayoutRatio = 0.13188f;
			TextView repollTextView = (TextView) findViewById(R.id.poll_info_repoll_text);
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(repollTextView.getLayoutParams());
			marginParams.setMargins(0, (int)(deviceHeight*0.01), 0, 0);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
			repollTextView.setLayoutParams(layoutParams);
			repollTextView.setVisibility(View.VISIBLE);
		} else {
			commentLayoutRatio = 0.10188f;
		}
		
		TextView commentTextView = (TextView) findViewById(R.id.poll_info_comment_text);
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(commentTextView.getLayoutParams());
		marginParams.setMargins(0, 0, 0, (int)(deviceHeight*0.01));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
		commentTextView.setLayoutParams(layoutParams);
		
		LinearLayout commentLayout = (LinearLayout) findViewById(R.id.poll_info_layout);
		ViewGroup.LayoutParams commentLayoutParams = commentLayout.getLayoutParams();
		commentLayoutParams.height = (int)(deviceHeight*commentLayoutRatio);
		commentLayout.setLayoutParams(commentLayoutParams);
		
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.poll_bottom_layout);
		ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
		bottomLayoutParams.height = (int)(deviceHeight*0.372916);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
	}
	
	
	/**
	 * Sizes one question row: the label margins, the radio group height and the balloon area, then
	 * seven balloon images placed across the width.
	 */
	private void setRowLayoutHeight(RelativeLayout layout){
		
		LayoutParamsService.setMargin((TextView) layout.findViewById(R.id.poll_text_view), LayoutParamsService.ParentType.LINEARLAYOUT, (int)(deviceWidth*0.0375), (int)(deviceHeight*0.031083), (int)(deviceWidth*0.0375), 0);
		LayoutParamsService.resizeHeightWithMargin((RadioGroup) layout.findViewById(R.id.poll_radio_group), LayoutParamsService.ParentType.LINEARLAYOUT,
				(int)(deviceHeight*0.077), 0, (int)(deviceHeight*0.0234), 0, (int)(deviceHeight*0.0295));
		LayoutParamsService.resizeHeight((LinearLayout) layout.findViewById(R.id.poll_balloon_layout), (int)(deviceHeight*0.18));
		
		
		// Per-balloon width and left margin as fractions of the device width, indexed by balloon
		// number minus one.
		double[] widthRatio = {0.46563, 0.36563, 0.46563, 0.30938, 0.36563, 0.27188, 0.36563};
		double[] marginRatio = {0.00938, 0.04844, 0.13438, 0.34531, 0.45156, 0.63437, 0.62656};
		
		for(int i = 0; i < 7; i++){
			LayoutParamsService.resizeWidthWithMargin((ImageView) layout.findViewById(getResources().getIdentifier("radio_balloon_img"+(i+1), "id", getPackageName())), LayoutParamsService.ParentType.RELATIVELAYOUT, (int)(deviceWidth*widthRatio[i]), (int)(deviceWidth*marginRatio[i]), 0, 0, 0);
			
		}
	}
	
	/**
	 * In re-survey mode back goes through the cancel confirmation instead of closing directly.
	 */
	@Override
	public void onBackPressed() {
		if(isReSurbey) {
			newPollFinish();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Cancelling the running task makes both onPostExecute methods return early.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(addYourTask != null) addYourTask.cancel(true);
		} catch (Exception e) {}
	}
	
	@Override
	public void finish() {
	    if(resultOk) {
	    	setResult(Activity.RESULT_OK);
	    } else {
	    	// On any non-OK close the current answers are stored into the entry and the extras are
	    	// returned to the caller.
	    	setResult(Activity.RESULT_CANCELED, getIntent().putExtras(saveState(bundle)));
	    }
	    super.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_button:
			// checkForm alerts about the first unanswered question and stops the submit.
			if(!checkForm()) return;
			
			if (isReSurbey) {
				String userPoll = getPoll();
				
				JSONObject jsonPoll = new JSONObject();
				
				// maps each question position to its answer
				for (int i = 0; i < pollLength; i++) {
					try {
						// Keys are question indexes from pollPosition and values are single answer
						// characters, for example {"3":"5","7":"2"}.
						jsonPoll.put(pollPosition[i]+"", userPoll.charAt(i)+"");
					} catch (JSONException e) {
					}
				}
				
				// A non-null task means a submit is still running, so repeated taps are ignored.
				if(addYourTask == null) addYourTask = new AddEmotion().execute(jsonPoll.toString());
			} else{
				// saveState copies the answers into the entry inside the bundle before it is sent.
				if(addYourTask == null) addYourTask = new AddYourTask().execute(saveState(bundle));
			}
		default:
			break;
		}
		
	} 
	
	/**
	 * Only acts in re-survey mode before a successful submit; after that, back and the close
	 * button do nothing.
	 */
	private void newPollFinish() {
		if (isReSurbey) {
			if(!modifyOk) {
				new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(getString(R.string.new_poll_cancel))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Records the skipped survey on a background thread and closes at once
						// without waiting for it; any failure is ignored.
						new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								yourService.addNoEmotion(your);
							} catch (Exception e) {}
						}
					}).start();
						finish(R.anim.slide_down);
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}
	}

	/**
	 * Runs for every row, since each row's RadioGroup shares this listener.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int selectedId) {

		// The RadioGroup sits two levels below its row layout, so the balloons are searched only
		// within that row.
		RelativeLayout pollLayout = (RelativeLayout)group.getParent().getParent();

		// All seven balloons are hidden first so at most one shows for the new choice.
		for(int i = 0; i < 7; i++){
			ImageView imageView = (ImageView)pollLayout.findViewById(getResources().getIdentifier("radio_balloon_img"+(i+1), "id", getPackageName()));
			imageView.setVisibility(View.INVISIBLE);
		}

		switch (selectedId) {
		case R.id.radio_button1:
			ImageView radioImg1 = (ImageView) pollLayout.findViewById(R.id.radio_balloon_img1);
			radioImg1.setVisibility(View.VISIBLE);
			blink(radioImg1);
			break;
		case R.id.radio_button2:
			ImageView radioImg2 = (ImageView) pollLayout.findViewById(R.id.radio_balloon_img2);
			radioImg2.setVisibility(View.VISIBLE);
			blink(radioImg2);
			break;
		case R.id.radio_button3:
			ImageView radioImg3 = (ImageView) pollLayout.findViewById(R.id.radio_balloon_img3);
			radioImg3.setVisibility(View.VISIBLE);
			blink(radioImg3);
			break;
		case R.id.radio_button4:
			ImageView radioImg4 = (ImageView) pollLayout.findViewById(R.id.radio_balloon_img4);
			radioImg4.setVisibility(View.VISIBLE);
			blink(radioImg4);
			break;
		case R.id.radio_button5:
			ImageView radioImg5 = (ImageView) pollLayout.findViewById(R.id.radio_balloon_img5);
			radioImg5.setVisibility(View.VISIBLE);
			blink(radioImg5);
			break;
		case R.id.radio_button6:
			ImageView radioImg6 = (ImageView) pollLayout.findViewById(R.id.radio_balloon_img6);
			radioImg6.setVisibility(View.VISIBLE);
			blink(radioImg6);
			break;
		case R.id.radio_button7:
			ImageView radioImg7 = (ImageView) pollLayout.findViewById(R.id.radio_balloon_img7);
			radioImg7.setVisibility(View.VISIBLE);
			blink(radioImg7);
			break;
		default:
			break;
		}
		
		// The summary is rebuilt on every change; setModel leaves it unchanged until no question
		// is unanswered.
		setModel(getPoll());
	}

	/**
	 * Shows the balloon for one second and then fades it out and removes it from layout.
	 */
	private void blink(final ImageView balloon) {
		
		final Handler handler = new Handler();
		final Animation fadeoutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeoutAnim.setDuration(1000);
		
		new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The wait runs off the UI thread; the handler was created on the UI
						// thread, so the fade runs there.
						Thread.sleep(1000);
					} catch (Exception e) {}

					handler.post(new Runnable() {
								
								@Override
								public void run() {
									balloon.startAnimation(fadeoutAnim);
									balloon.setVisibility(View.GONE);
								}
							});
				}
			}).start();
	}

	/**
	 * Builds one character per shown question, in row order.
	 */
	private String getPoll(){
		
		StringBuffer userPollBuffer = new StringBuffer();
		
		for (int i = 0; i < pollLength; i++) {
			
			RadioGroup radioGroup = (RadioGroup) radioGroupLayout[i].findViewById(R.id.poll_radio_group);
			int selectedRadio = radioGroup.getCheckedRadioButtonId();
			
			// getCheckedRadioButtonId gives -1 when nothing is checked, which is recorded as "0";
			// otherwise the checked button's label text is appended.
			if (selectedRadio > 0) {
				RadioButton selectedRadioButton = (RadioButton) findViewById(selectedRadio);
				userPollBuffer.append(selectedRadioButton.getText());  
			} else {
				userPollBuffer.append("0");
			}
		}
		
		return userPollBuffer.toString();
	}
	
	/**
	 * Derives a three-part type from the full answer set and writes it to the two model text
	 * views.
	 */
	private void setModel(String userPoll) {
		
		if (userPoll != null) {
			// Any "0" means an unanswered question, so nothing is shown yet.
			if(userPoll.indexOf("0") >= 0) {
				return;
			}
			
			String[] surbeyString;
			int surbeySize;
			
			if (isReSurbey) {
				
				// merge the new answers into the last full poll
				StringBuilder tempPollBuilder = new StringBuilder(lastPoll);
				
				for (int i = 0; i < pollLength; i++) {
					// Each re-asked answer replaces the character at its question index, so the
					// merged string covers every question of poll_string.
					tempPollBuilder.setCharAt(Integer.parseInt(pollPosition[i]), userPoll.charAt(i));
				}
				
				userPoll = tempPollBuilder.toString();
				surbeyString = getResources().getStringArray(R.array.poll_string);
				surbeySize = surbeyString.length;
			} else {
				surbeyString = pollString;
				surbeySize = pollLength;
			}			
			
			String[] degree10Name = {"종결어미", "전성어미", "독립언", "부사", "감탄사", "이모티콘"};
			String[] degree0Name = {"F", "R", "I", "D", "X", "E"};
			String[] degree0GrammarName = {"의존명사", "수식언", "수사", "동사", "형용사", "관형사"};
			String[] degree1Name = {"P", "K", "N", "V", "J", "A"};
			String[] degree1GrammarName = {"선어말어미", "조사", "보조사", "대명사", "고유명사", "문자티콘"};
			String[] degree2Name = {"B", "S", "T", "O", "Z", "M"};
			
			double realDegree10 = 0;
			double realDegree0 = 0; 
			double realDegree1 = 0;
			
			// Answers are summed into three groups chosen by the question text's first letter, V,
			// K or I; questions with other first letters are not counted.
			for (int i = 0; i < surbeySize; i++) {
				
				double userGrade = Double.parseDouble(userPoll.substring(i, i+1));
	
				if (surbeyString[i].startsWith("V")) {
					realDegree10 += userGrade;
				} else if (surbeyString[i].startsWith("K")) {
					realDegree0 += userGrade;
				} else if (surbeyString[i].startsWith("I")) {
					realDegree1 += userGrade;
				}
			}
			
			// scales each category sum down to one of six bands
			int  degree10Value = (int) ((realDegree10 - 4.0) * 0.20833333333333334);
			int  degree0Value = (int) ((realDegree0 - 4.0) * 0.20833333333333334);
			int  degree1Value = (int) ((realDegree1 - 4.0) * 0.20833333333333334);
			
			String grammarModelViewString = degree10Name[degree10Value] + ", " + degree0GrammarName[degree0Value] + ", " + degree1GrammarName[degree1Value];
			String modelViewString = degree0Name[degree10Value] + degree1Name[degree0Value] + degree2Name[degree1Value];
			
			modelGrammarTextView.setText(grammarModelViewString + "를 많이 사용하는");
			modelTypeTextView.setText(modelViewString + "타입");
		}
	}
	
	/**
	 * Only add mode writes answers into the entry; a re-survey returns the bundle unchanged.
	 */
	private Bundle saveState(Bundle bundle) {
		
		if(!isReSurbey) {
			((Emotion) your.getEmotionHistory().get(0)).setPoll(getPoll());
			bundle.putParcelable("your", your);
		}
		
		return bundle;
	}
	
	/**
	 * Returns false at the first unanswered row and names its question in the alert.
	 */
	private boolean checkForm() {
		
		for (int i = 0; i < pollLength; i++) {
			RadioGroup radioGroup = (RadioGroup) radioGroupLayout[i].findViewById(R.id.poll_radio_group);
			
			// A non-positive id is how an empty RadioGroup is detected here.
			if (radioGroup.getCheckedRadioButtonId() <= 0) {
				TextView questionTextView = (TextView) findViewById(getResources().getIdentifier("poll_radio_group"+(i+1), "id", getPackageName())).findViewById(R.id.poll_text_view);
				baseFragmentUtil.defaultAlert(getString(R.string.pollfalse) + "\n\nQ. " + questionTextView.getText());
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Sends the whole entry from the bundle to YourService.add behind a progress overlay.
	 */
	private class AddYourTask extends AsyncTask<Bundle, Void, AsyncTaskResult<String>>{

		private ViewGroup viewGroup;
		private RelativeLayout relativeLayout;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewGroup = (RelativeLayout)(findViewById(R.id.poll_layout));
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}
		
		@Override
		protected AsyncTaskResult<String> doInBackground(Bundle... bundle) {
			
			try {
				String message = yourService.add((Your)bundle[0].getParcelable("your"));
				return new AsyncTaskResult<String>(message);
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			} 
		} 

		 @Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			 super.onPostExecute(result); 
			 // A cancelled task leaves the progress overlay and the field untouched.
			 if(addYourTask.isCancelled()) return;

			 if (relativeLayout != null) baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
			 
			 try {
			     if (result.getError() != null) {
			     	// Errors with code 400 are told apart by message: "nickdup" and any other
			     	// message starting with "nick" get their own alerts; a null or other message
			     	// gets the network alert. All other errors go to exceptionHandler.
			     	if (result.getError() instanceof TextAtException && ((TextAtException)result.getError()).getCode() == 400) {

				     	if(result.getError().getMessage() == null) {
				     		baseFragmentUtil.defaultAlert(getString(R.string.network_err));
				     		return;
					 	}
					 
				     	if(result.getError().getMessage().equals("nickdup")) {
							baseFragmentUtil.defaultAlert(getString(R.string.nickdup));
							return;
				     	} else if(result.getError().getMessage().startsWith("nick")) {
								baseFragmentUtil.defaultAlert(getString(R.string.nickfalse));
								return;
				     	} else { 
								baseFragmentUtil.defaultAlert(getString(R.string.network_err));
								return;
				     	}
				    } else{
						baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
						return;
				    }
			     }

			     // No dialog is built once the activity is already closing.
			     if (!isFinishing()) {
						new AlertDialog.Builder(PollActivity.this)
						.setCancelable(false)
						.setMessage(getString(R.string.add_your_complete))
						.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								resultOk = true;
								PollActivity.this.finish();
							}
						}).show();
			     }
				
			 } finally{
					// Runs on every path, including the early returns, so the user can submit
					// again.
					addYourTask = null;
			 }
		 }
	}
	
	 /**
	  * Sends the JSON answers built in onClick for the current entry through
	  * YourService.addEmotion.
	  */
	 private class AddEmotion extends AsyncTask<String, Void, AsyncTaskResult<String>>{

		private ViewGroup viewGroup;
		private RelativeLayout relativeLayout;
	 
	     @Override
	     protected void onPreExecute() {
	    	 super.onPreExecute();
	    	 
	    	viewGroup = (RelativeLayout)(findViewById(R.id.poll_layout));
	    	relativeLayout = baseFragmentUtil.showProgress(viewGroup);
	     }
	     
	     @Override
	     protected AsyncTaskResult<String> doInBackground(String... arg) {
	
	     	try {
	     		
	    		// The service result is not used; an empty result string marks success.
	    		yourService.addEmotion(your, arg[0]);
	
	    		return new AsyncTaskResult<String>("");    	
	    	} catch (Exception e) {
	         	return new AsyncTaskResult<String>(e);
	         }
	     }
	
	     @Override
	     protected void onPostExecute(AsyncTaskResult<String> result) {
	     	 super.onPostExecute(result);
	     	 if(addYourTask.isCancelled()) return;
	     	 
	     	 if (relativeLayout != null) baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
	     	 
	     	 try {
	             if (result.getError() != null) {
	             	
	             	baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
	             	
	             } else {
	            	// Marks the re-survey as saved so later back presses skip the cancel dialog.
	            	modifyOk = true;
	            	baseFragmentUtil.defaultAlert(getString(R.string.new_poll_complete), BaseFragmentUtil.ACTIVITY_FINISH);
	             }
	     	 } finally{
	     		 // Cleared on every path so a failed submit can be retried.
	     		 addYourTask = null;
	     	 }
	     }
	 }

	/**
	 * Left empty; all setup is done in onCreate.
	 */
	@Override
	protected void initActivity() {
		
	}
	
}
