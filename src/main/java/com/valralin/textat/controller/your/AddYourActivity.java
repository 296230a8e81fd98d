/*
 * Runs a form screen that either adds a new Your or edits an existing one, choosing the mode by
 * whether the launching intent carries a "your" extra. Add mode collects nickname, avatar, job,
 * relation, an optional first date and a message type, while modify mode edits only nickname and
 * avatar. Pressing next copies the form into the Your object (saveState), then CheckFormTask
 * validates it in the background. On success, add mode launches PollActivity for a result, and
 * modify mode runs ModifyYourTask to send the update. The two task fields stay non-null while a
 * task is pending, which stops a second run from starting.
 */
package com.valralin.textat.controller.your;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.AnimationService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.dialog.AddYourHelpDialog;
import com.valralin.textat.business.dialog.CustomDatePickerDialog;
import com.valralin.textat.controller.SelectAvatarActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;
import com.valralin.textat.util.DateUtil;

public class AddYourActivity extends BaseSubFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private static final String LOG = "ADD_YOUR_ACTIVITY";

	/**
	 * Request code for the avatar chooser, checked in onActivityResult.
	 */
	private static final int SELECT_AVATAR = 10;
	/**
	 * Request code for PollActivity, which add mode starts after a successful check.
	 */
	private static final int MODE_ADDYOUR = 20;

	/**
	 * Stays ADD_YOUR unless onCreate finds a "your" extra in the intent.
	 */
	private Mode mode = Mode.ADD_YOUR;
	/**
	 * Set in onCreate to the opposite of the current user's sex, and used to pick the avatar image
	 * set and the sex label.
	 */
	private Your.Sex yourSex;
	/**
	 * In modify mode this comes from the intent; in add mode it stays null until saveState creates
	 * it.
	 */
	private Your your;
	/**
	 * Non-null only while a check is pending; cleared in CheckFormTask.onPostExecute so the next
	 * button press can start another.
	 */
	private AsyncTask<Void, Void, AsyncTaskResult<String>> checkFormTask;
	private AsyncTask<Void, Void, AsyncTaskResult<String>> modifyTask;

	private EditText nicknameEditText;
	private ImageView avatarImageView;
	private RadioGroup jobRadioGroup;
	private RadioGroup relationRadioGroup;
	private RadioGroup messageTypeRadioGroup;
	private CustomButton startDayBtn;

	/**
	 * The avatar index kept in avatarImageView's tag indexes into the array returned here, so
	 * yourSex must already be set.
	 */
	private int[] getAvatarSet() {
		return yourSex.equals(Your.Sex.FEMALE) ? TextAtConst.avatarFemaleImg : TextAtConst.avatarMaleImg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restart all setup below is skipped, so the view fields and mode stay at their
		// defaults.
		if (this.isRestart()) return;

		// A male user gets a female Your; any other value gets a male one.
		yourSex = textAt.getCurrentUser().getSex().equals(User.Sex.MALE) ? Your.Sex.FEMALE : Your.Sex.MALE;
		if (getIntent().hasExtra("your")) {
			your = getIntent().getParcelableExtra("your");
			mode = Mode.MODIFY_YOUR;
		} else {
			// The help dialog appears only in add mode and only while the "ADDYOUR_POPUP"
			// preference is false.
			if (!(Boolean) baseFragmentUtil.getSharedPreference("ADDYOUR_POPUP", BaseFragmentUtil.BOOLEAN)) {
				final Dialog dialog = new AddYourHelpDialog.Builder(this).create();
				// Alpha 100 out of 255 gives a semi-transparent black backdrop, and setting
				// windowAnimations to 0 turns off the window's open animation.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(100, 0, 0, 0)));
				dialog.getWindow().getAttributes().windowAnimations = 0;
				dialog.show();
			}
		}

		setTitle(mode.equals(Mode.ADD_YOUR) ? R.string.add_your : R.string.modify_your);

		setCloseRightBtn();
		// The close button goes through onClick's title_right_btn case, which hides the keyboard
		// before finishing.
		rightBtn.setOnClickListener(this);

		// The layout must be set before setLayout, because setLayout looks up views that live in
		// this layout.
		setContentView(mode.equals(Mode.ADD_YOUR) ? R.layout.activity_add_your : R.layout.activity_modify_your);
		setLayout();
	}

	/**
	 * Wires the views both modes share, then hands off to add-mode setup or to filling in the
	 * existing Your.
	 */
	private void setLayout() {
		LinearLayout tableLayout = getTableLayout();

		// Tapping the table background reaches onClick, which hides the keyboard.
		tableLayout.setOnClickListener(this);
		((TextView) tableLayout.findViewById(R.id.sex_text_view)).setText(yourSex.equals(Your.Sex.FEMALE) ? R.string.female : R.string.male);
		nicknameEditText = (EditText) tableLayout.findViewById(R.id.nickname_edit_text);
		// The tag on this view holds the chosen avatar index, which saveState reads back.
		avatarImageView = (ImageButton) tableLayout.findViewById(R.id.select_avatar_button01);
		avatarImageView.setOnClickListener(this);
		tableLayout.findViewById(R.id.select_avatar_button02).setOnClickListener(this);

		findViewById(R.id.next_button).setOnClickListener(this);

		if (mode.equals(Mode.ADD_YOUR)) {
			setAddYourLayout(tableLayout);
		} else {
			fillYourDateLayout();
		}
	}

	private void setAddYourLayout(LinearLayout tableLayout) {

		// Each form row is 9.2% of the device height and the avatar row is 14.4%, so a height of
		// 1280 px gives rows of (int)117.76 = 117 px and an avatar row of 184 px.
		LayoutParamsService.resizeHeight(tableLayout.findViewById(R.id.addyour_sex_layout), (int)(deviceHeight * 0.092));
		LayoutParamsService.resizeHeight(tableLayout.findViewById(R.id.addyour_nickname_layout), (int)(deviceHeight * 0.092));
		LayoutParamsService.resizeHeight(tableLayout.findViewById(R.id.addyour_job_layout), (int)(deviceHeight * 0.092));
		LayoutParamsService.resizeHeight(tableLayout.findViewById(R.id.addyour_relation_layout), (int)(deviceHeight * 0.092));
		LayoutParamsService.resizeHeight(tableLayout.findViewById(R.id.addyour_startday_layout), (int)(deviceHeight * 0.092));
		LayoutParamsService.resizeHeight(tableLayout.findViewById(R.id.addyour_messagetype_layout), (int)(deviceHeight * 0.092));
		LayoutParamsService.resizeHeight(tableLayout.findViewById(R.id.addyour_avatar_layout), (int)(deviceHeight * 0.144));

		jobRadioGroup = (RadioGroup) tableLayout.findViewById(R.id.job_radio_group);
		relationRadioGroup = (RadioGroup) tableLayout.findViewById(R.id.relation_radio_group);
		relationRadioGroup.setOnCheckedChangeListener(this);
		messageTypeRadioGroup = (RadioGroup) tableLayout.findViewById(R.id.messagetype_radio_group);
		messageTypeRadioGroup.setOnCheckedChangeListener(this);

		startDayBtn = (CustomButton) tableLayout.findViewById(R.id.addyour_startday_btn);
		startDayBtn.setText(getString(R.string.firstdate_select));
		// The button height is 5.625% of the device height (72 px at 1280); the other values are
		// margins taken from the device height and width.
		LayoutParamsService.resizeHeightWithMargin(startDayBtn, LayoutParamsService.ParentType.LINEARLAYOUT, 
				(int)(deviceHeight * 0.05625), 0, (int)(deviceHeight * 0.01), (int)(deviceWidth * 0.15), (int)(deviceHeight * 0.01));

		LayoutParamsService.setMargin(tableLayout, LayoutParamsService.ParentType.RELATIVELAYOUT, 0, 0, 0, (int)(deviceHeight * 0.044));
		
		((RadioButton) findViewById(R.id.kakao_radio_button)).setChecked(true);
		
		// Touching anywhere in the nickname row focuses the edit text and forces the keyboard
		// open; returning true consumes the touch.
		findViewById(R.id.addyour_nickname_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nicknameEditText.requestFocus();
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
				return true;
			}
		});

	}

	/**
	 * Copies the stored nickname and avatar into the form and sets the tag, so saveState reads the
	 * same avatar index back if the user changes nothing.
	 */
	private void fillYourDateLayout() {
		nicknameEditText.setText(your.getNickname());
		avatarImageView.setImageResource((getAvatarSet())[your.getAvatar()]);
		avatarImageView.setTag(your.getAvatar());
	}

	/**
	 * The two modes use different layouts, so the table id depends on the mode.
	 */
	private LinearLayout getTableLayout() {
		return ((LinearLayout) findViewById(mode.equals(Mode.ADD_YOUR) ? R.id.add_your_table : R.id.modify_your_table));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending task so it does not report back to the destroyed activity; each
		// onPostExecute also checks isCancelled, and any exception from cancelling is ignored.
		try {
			if (checkFormTask != null) checkFormTask.cancel(true);
			if (modifyTask != null) modifyTask.cancel(true);
		} catch (Exception e) {}		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-down exit animation, matching the close button.
		overridePendingTransition(0, R.anim.slide_down);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_your_table:
		case R.id.modify_your_table:
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.hideSoftInputFromWindow(nicknameEditText.getWindowToken(), 0);
			break;
		case R.id.title_right_btn:
            imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.hideSoftInputFromWindow(nicknameEditText.getWindowToken(), 0);
			finish(R.anim.slide_down);
			break;
		case R.id.select_avatar_button01:
		case R.id.select_avatar_button02:
			// Passes the title resource and the sex string to the chooser; the chosen index
			// returns in onActivityResult under SELECT_AVATAR.
			startActivityForResult(new Intent(AddYourActivity.this, SelectAvatarActivity.class)
			.putExtra("title", mode.equals(Mode.ADD_YOUR) ? R.string.add_your : R.string.modify_your).putExtra("sex", yourSex.toString()), SELECT_AVATAR);
			break;
		case R.id.next_button:
			// Ignores repeat presses while a check is still pending.
			if (checkFormTask == null) checkFormTask = new CheckFormTask().execute();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) {
		// The message type group also reports here, but only relation changes have an effect.
		if (group.getId() == R.id.relation_radio_group) {
			final LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.addyour_startday_layout);
			// Choosing lover makes the start day button open the date picker and expands the row.
			if (checkedId == R.id.lover_radio_button) {
				startDayBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callDatePickerDialog((CustomButton) view);
					}
				});
			} else {
				// Any other choice removes the date picker, and the collapse is skipped if the row
				// is already GONE.
				startDayBtn.setOnClickListener(null);
				if (startDateLayout.getVisibility() == View.GONE) return;
			}
			// The row expands only for lover and collapses otherwise.
			startDateLayout.startAnimation(getFirstDateRowAnimation(startDateLayout, checkedId == R.id.lover_radio_button));
		}
	}

	/**
	 * Animates the row between 0 and 9.2% of the device height with a duration argument of 300;
	 * expand passes true and collapse passes false.
	 */
	private Animation getFirstDateRowAnimation(final LinearLayout startDateLayout, boolean expand) {

		final Animation anim;
		if (expand) {
			anim = AnimationService.expandViewAnim(startDateLayout, 0, (int)(deviceHeight * 0.092), true, 300);
		} else {
			anim = AnimationService.expandViewAnim(startDateLayout, (int)(deviceHeight * 0.092), 0, false, 300);
		}

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Clears the finished animation from the row when it ends.
				startDateLayout.clearAnimation();
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {}
		});
		return anim;
	}

	private void callDatePickerDialog(final CustomButton btn) {
		// DateUtil.getDateStr is parsed below as year, month and day digits, so both the start and
		// maximum dates begin as that string.
		String startDay = DateUtil.getDateStr();
		String maxDay = startDay;

		// If the button already shows a picked date, the picker opens on that date instead of the
		// default.
		if (btn.getText() != null && !btn.getText().equals(getString(R.string.firstdate_select)))
			startDay = DateUtil.getTimeFromKor(((CustomButton) btn).getText().toString());

		// Characters 0 to 4 hold the year, 4 to 6 the month and 6 to 8 the day; the month is
		// lowered by one because DatePicker counts months from zero.
		int yy = Integer.parseInt(startDay.substring(0, 4));
		int mm = Integer.parseInt(startDay.substring(4, 6)) - 1;
		int dd = Integer.parseInt(startDay.substring(6, 8));

		// maxDay never changes, so the second triple always comes from the DateUtil.getDateStr
		// value.
		int yy2 = Integer.parseInt(maxDay.substring(0, 4));
		int mm2 = Integer.parseInt(maxDay.substring(4, 6)) - 1;
		int dd2 = Integer.parseInt(maxDay.substring(6, 8));

		new CustomDatePickerDialog(AddYourActivity.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picked date is written as button text, which saveState and the next call of
				// this method parse back with getTimeFromKor.
				btn.setText(DateUtil.getDatePickerToKor8(view));
			}
		}, yy, mm, dd, yy2, mm2, dd2).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing "avatar" extra falls back to index 0, which checkForm later rejects.
		if (requestCode == SELECT_AVATAR && resultCode == RESULT_OK) {
			avatarImageView.setImageResource((getAvatarSet())[data.getIntExtra("avatar", 0)]);
			avatarImageView.setTag(data.getIntExtra("avatar", 0));
		}

		// When PollActivity is cancelled, the Your it returns is reloaded into the form; when it
		// succeeds, this screen reports add_your=true to its caller and closes.
		if (requestCode == MODE_ADDYOUR) {
			if (resultCode == RESULT_CANCELED) {
				your = (Your) data.getParcelableExtra("your");
				fillYourDateLayout();
			} else if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent().putExtra("add_your", true));
				finish();
			}
		}
	}

	/**
	 * Copies the form into your, creating it on first use; modify mode copies only the nickname
	 * and avatar.
	 */
	private void saveState() {

		if (your == null) your = new Your();
		your.setNickname(nicknameEditText.getText().toString());
		// With no tag set, the avatar is 0, which checkForm reports as "avatar".
		your.setAvatar(avatarImageView.getTag() == null ? 0 : (Integer) avatarImageView.getTag());

		if (mode.equals(Mode.MODIFY_YOUR)) return;

		your.setSex(yourSex);
		int checkedId = jobRadioGroup.getCheckedRadioButtonId();
		// A checked id above 0 means a button is selected, since none checked gives -1. The job is
		// matched by the button's label against string resources, and any label that is not
		// student or collegian maps to CIVILIAN.
		if (checkedId > 0) {
			if (((RadioButton) findViewById(checkedId)).getText().equals(getString(R.string.student))) {
				your.setJob(Your.Job.STUDENT);
			} else if (((RadioButton) findViewById(checkedId)).getText().equals(getString(R.string.collegian))) {
				your.setJob(Your.Job.COLLEGIAN);
			} else {
				your.setJob(Your.Job.CIVILIAN);
			}
		}

		checkedId = relationRadioGroup.getCheckedRadioButtonId();
		if (checkedId > 0) {
			// The relation lives on the first emotion history entry, which is created here if the
			// history is empty.
			if (your.getEmotionHistory().size() == 0) your.addEmotionHistory(new Emotion());
			Emotion emotion = your.getEmotionHistory().get(0);
			if (((RadioButton) findViewById(checkedId)).getText().equals(getString(R.string.lover))) {
				emotion.setRelation(Emotion.Relation.LOVER);
				// The first date is stored only once a date has replaced the placeholder text; a
				// friend relation clears it.
				if (!startDayBtn.getText().equals(getString(R.string.firstdate_select))) {
					your.setFirstDate(DateUtil.getTimeFromKor(startDayBtn.getText().toString()));
				}
			} else {
				emotion.setRelation(Emotion.Relation.FRIEND);
				your.setFirstDate(null);
			}
		}

		checkedId = messageTypeRadioGroup.getCheckedRadioButtonId();
		// Line and SMS are matched by label; any other selection maps to KAKAOTALK.
		if (checkedId > 0) {
			if (((RadioButton) findViewById(checkedId)).getText().equals(getString(R.string.line))) {
				your.setMessageUploadType(Your.MessageUploadType.LINE);
			} else if (((RadioButton) findViewById(checkedId)).getText().equals(getString(R.string.sms))) {
				your.setMessageUploadType(Your.MessageUploadType.ANDROID_SMS);
			} else {
				your.setMessageUploadType(Your.MessageUploadType.KAKAOTALK);
			}
		}
	}
	
	private class CheckFormTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {

		private RelativeLayout relativeLayout;
		private ViewGroup viewGroup;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a progress overlay on the mode's root layout. saveState runs here on the UI
			// thread because it reads views, before doInBackground uses your.
			viewGroup = (RelativeLayout) findViewById(mode.equals(Mode.ADD_YOUR) ? R.id.add_your_layout : R.id.modify_your_layout);	
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
			saveState();
		}

		@Override
		protected AsyncTaskResult<String> doInBackground(Void... arg) {
			try {
				// Any exception from checkForm, including from the nickname service call, comes
				// back as the result's error.
				return new AsyncTaskResult<String>(checkForm());
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			// A cancelled task returns at once.
			if (checkFormTask.isCancelled()) return;
			if (relativeLayout != null) baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
			try {
				if (result.getError() != null) {
					// Errors of type TextAtException with code 400 are mapped by message to an
					// alert. "nickdup" must be tested before startsWith("nick"), because it also
					// starts with "nick".
					if (result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getCode() == 400) {
						if (result.getError().getMessage() == null) {
							baseFragmentUtil.defaultAlert(getString(R.string.network_err));							
						} else if (result.getError().getMessage().equals("nickdup")) {
							baseFragmentUtil.defaultAlert(getString(R.string.nickdup));
						} else if (result.getError().getMessage().startsWith("nick")) {
							baseFragmentUtil.defaultAlert(getString(R.string.nickfalse));
						} else if (result.getError().getMessage().equals("avatar")) {
							baseFragmentUtil.defaultAlert(getString(R.string.avatarfalse));
						} else if (result.getError().getMessage().equals("job")) {
							baseFragmentUtil.defaultAlert(getString(R.string.jobfalse));
						} else if (result.getError().getMessage().equals("relation")) {
							baseFragmentUtil.defaultAlert(getString(R.string.relationfalse));
						} else if (result.getError().getMessage().equals("messageType")) {
							baseFragmentUtil.defaultAlert(getString(R.string.msgtype_false));
						} else if (result.getError().getMessage().equals("firstDate")) {
							baseFragmentUtil.defaultAlert(getString(R.string.firstdate_false));
						} else {
							baseFragmentUtil.defaultAlert(getString(R.string.network_err));
						}
					} else {
						// Any other error goes to the shared exception handler.
						baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
					}
					return;
				}
				// A valid form in add mode opens PollActivity; in modify mode it starts the
				// update, unless one is already pending.
				if (mode.equals(Mode.ADD_YOUR)) {
					startActivityForResult(new Intent(AddYourActivity.this, PollActivity.class).putExtra("your", your), MODE_ADDYOUR);
				} else if (modifyTask == null) {
					modifyTask = new ModifyYourTask().execute();
				}
			} finally {
				// Runs on both error and success paths, so the next button press can start a new
				// check.
				checkFormTask = null;
			}
		}

		/**
		 * Checks run in order, and the first failure throws a code-400 TextAtException whose
		 * message names the field. Modify mode stops after the nickname and avatar checks.
		 */
		private String checkForm() throws Exception {
			textAt.getYourService().checkNickname(your.getId(), your.getNickname());
			// An avatar of 0 means none was chosen, so only positive indexes pass.
			if (your.getAvatar() <= 0) throw new TextAtException(400, "avatar");
			if (mode.equals(Mode.MODIFY_YOUR)) return "ok";
			if (your.getJob() == null) throw new TextAtException(400, "job");
			// Fails when no emotion entry exists or its relation was never set.
			if (your.getEmotionHistory().size() == 0 || your.getEmotionHistory().get(0).getRelation() == null)
				throw new TextAtException(400, "relation");
			// a lover relation requires a first date
			if (your.getEmotionHistory().get(0).getRelation().equals(Emotion.Relation.LOVER) && 
					(your.getFirstDate() == null || 
					your.getFirstDate() != null && your.getFirstDate().equals("")))
				throw new TextAtException(400, "firstDate");
			return "ok";
		}
	}

	/**
	 * Sends the edited Your to the service in the background, then confirms with a dialog before
	 * closing with the result.
	 */
	private class ModifyYourTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {

		private RelativeLayout relativeLayout;
		private ViewGroup viewGroup;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This task runs only in modify mode, so it always uses the modify layout.
			viewGroup = (RelativeLayout) findViewById(R.id.modify_your_layout);
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		protected AsyncTaskResult<String> doInBackground(Void... arg) {
			try {
				return new AsyncTaskResult<String>(textAt.getYourService().update(your));
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			if (modifyTask.isCancelled()) return;
			if (relativeLayout != null) baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
			try {
				if (result.getError() != null) {
					// The update only reports nickname problems specifically; every other 400
					// error shows the network error alert.
					if (result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getCode() == 400) {
						if (result.getError().getMessage() == null) {
							baseFragmentUtil.defaultAlert(getString(R.string.network_err));							
						} else if (result.getError().getMessage().equals("nickdup")) {
							baseFragmentUtil.defaultAlert(getString(R.string.nickdup));
						} else if (result.getError().getMessage().startsWith("nick")) {
							baseFragmentUtil.defaultAlert(getString(R.string.nickfalse));
						} else {
							baseFragmentUtil.defaultAlert(getString(R.string.network_err));
						}
					} else {
						baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
					}
					return;
				}

                // The dialog is skipped if the activity is already finishing.
                if (!isFinishing()) {

                    // The dialog cannot be cancelled, so the Close button is the only way to
                    // update the app's stored Your, return it with RESULT_OK and close.
                    new AlertDialog.Builder(AddYourActivity.this)
                            .setCancelable(false)
                            .setMessage(getString(R.string.modify_your_complete))
                            .setPositiveButton(getString(R.string.close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            textAt.updateYour(your);
                                            setResult(RESULT_OK, new Intent().putExtra("your", your));
                                            finish(R.anim.slide_down);
                                        }
                                    }).show();
                }

			} finally {
				// Cleared on every path so another update can start later.
				modifyTask = null;
			}
		}

	}

	/**
	 * Chosen once in onCreate; it selects the title, layout, table id, progress layout and how far
	 * saveState and checkForm go.
	 */
	private enum Mode {
		ADD_YOUR,
		MODIFY_YOUR;
	}

	/**
	 * Left empty; all setup happens in onCreate.
	 */
	@Override
	protected void initActivity() {}
}
