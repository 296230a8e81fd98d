/*
 * Collects the second sign-up step (sex, job, avatar and birth date) on a form whose earlier
 * choices arrive in the launching intent's extras, and submits it. saveState writes the choices
 * back into that same extras bundle. The bundle then feeds both the background sign-up task and
 * the result sent from finish, so reopening the screen can restore the choices. The avatar
 * button's tag holds the chosen avatar index, and avatarImg holds the sex-specific array it
 * indexes. Submitting runs checkForm and then at most one SignUpTask at a time; success ends with
 * RESULT_OK once its dialog is closed.
 */
package com.valralin.textat.controller.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.UserService;
import com.valralin.textat.business.dialog.CustomDatePickerDialog;
import com.valralin.textat.controller.SelectAvatarActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.User;
import com.valralin.textat.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SignUpDetailActivity extends BaseSubFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private LinearLayout signupDetailTable;
	/**
	 * The intent's extras; saveState writes into this same object, so the task and finish both
	 * read the latest choices from it.
	 */
	private Bundle bundle;
	private CustomButton birthDayButton;

	private UserService userService;
	/**
	 * Non-null while a sign-up request is running; onClick starts a new one only when it is null,
	 * and onPostExecute clears it.
	 */
	private AsyncTask<Bundle, Void, AsyncTaskResult<String>> signUpTask;
	/**
	 * Set only when the user closes the success dialog; finish reads it to choose the result code.
	 */
	private boolean resultOk;
	/**
	 * Stays null until an allowed birth date is picked; it then holds the date as yyyyMMdd.
	 */
	private String birthDate;
	/**
	 * Male or female avatar drawables, indexed by the avatar index; it must be set before a
	 * returned index is looked up.
	 */
	private int[] avatarImg;
	/**
	 * Root layout that the progress overlay is attached to while signing up.
	 */
	private ViewGroup viewGroup;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_up_detail);
		setTitle(R.string.signup);
        setLeftBtn(R.string.previous);

		setLayout();

		userService = textAt.getUserService();
	}

	private void setLayout() {
		viewGroup = findViewById(R.id.sign_up_detail_layout);
		// Side padding is 3.75% of the device width, so a 1080-pixel width gives (int)40.5 = 40 on
		// each side.
		viewGroup.setPadding((int)(deviceWidth*0.0375), 0, (int)(deviceWidth*0.0375), 0);
		signupDetailTable = findViewById(R.id.signup_detail_table);
		RadioGroup sexRadioGroup  = signupDetailTable.findViewById(R.id.sex_radio_group);
		// The listener is attached before the saved sex is re-checked below, so that check clears
		// the avatar; the saved avatar is restored only afterwards, which keeps it.
		sexRadioGroup.setOnCheckedChangeListener(this);

		birthDayButton = signupDetailTable.findViewById(R.id.sign_up_birthday_button);
		birthDayButton.setOnClickListener(this);

		bundle = getIntent().getExtras();

		// Bundle.getInt returns 0 for a missing key, so 0 means no earlier choice; the stored
		// values are the radio button view ids that saveState recorded.
		if(bundle.getInt("sex_id") != 0) {
			RadioButton sex  = signupDetailTable.findViewById(bundle.getInt("sex_id"));
			sex.setChecked(true);
		}

		if(bundle.getInt("job_id") != 0) {
			RadioButton job  = signupDetailTable.findViewById(bundle.getInt("job_id"));
			job.setChecked(true);
		}

        // The saved avatar index is read from the array that matches the saved sex, because the
        // two arrays hold different images.
        if(bundle.getInt("avatar_id") != 0) {
        	if(bundle.getInt("sex_id") == R.id.man_radio_button) {
        		avatarImg = TextAtConst.avatarMaleImg;
        		((ImageButton)signupDetailTable.findViewById(R.id.select_avatar_button01)).setImageResource(avatarImg[bundle.getInt("avatar_id")]);
        	} else {
        		avatarImg = TextAtConst.avatarFemaleImg;
        		((ImageButton)signupDetailTable.findViewById(R.id.select_avatar_button01)).setImageResource(avatarImg[bundle.getInt("avatar_id")]);
        	}

            // The tag is what checkForm and saveState read as the chosen avatar.
            signupDetailTable.findViewById(R.id.select_avatar_button01).setTag(bundle.getInt("avatar_id"));
        }

        signupDetailTable.findViewById(R.id.select_avatar_button01).setOnClickListener(this);
        signupDetailTable.findViewById(R.id.select_avatar_button02).setOnClickListener(this);
		findViewById(R.id.complete_button).setOnClickListener(this);
	}

    @Override
    protected void initActivity() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling an unfinished task makes its onPostExecute return early, so it never touches
        // this closed screen; any error from cancelling is ignored.
        try {
            if (signUpTask != null) {
                signUpTask.cancel(true);
            }
        } catch (Exception e) {}
    }

	/**
	 * Any sex change resets the chosen avatar, because male and female avatars come from different
	 * arrays.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		((ImageButton)signupDetailTable.findViewById(R.id.select_avatar_button01)).setImageResource(R.drawable.avatar_empty_img);
		// A null tag makes checkForm reject the form until a new avatar is chosen.
		signupDetailTable.findViewById(R.id.select_avatar_button01).setTag(null);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
			case R.id.complete_button:
				// The form is checked first. The null test stops a second tap from starting
				// another request while one is running.
				if(!checkForm())	return;
				if (signUpTask == null) {
					signUpTask = new SignUpTask().execute(saveState(bundle));
				}
				break;
			case R.id.select_avatar_button01:
			case R.id.select_avatar_button02:
                intent = new Intent(SignUpDetailActivity.this, SelectAvatarActivity.class);
                intent.putExtra("title", R.string.avatar_select);
                int checkedId = ((RadioGroup) signupDetailTable.findViewById(R.id.sex_radio_group)).getCheckedRadioButtonId();

                // An avatar can only be picked after a sex is chosen, because the sex decides
                // which avatar set to show and which array the result indexes.
                if (checkedId == -1) {
                    baseFragmentUtil.defaultAlert(getString(R.string.sex_notcheck));
                } else {
                    RadioButton sexRadioButton = signupDetailTable.findViewById(checkedId);

                    // Sex is decided by comparing the button's label with the male string; any
                    // other label counts as female.
                    if(sexRadioButton.getText().equals(getString(R.string.male))) {
                        intent.putExtra("sex", User.Sex.MALE.toString());
                        avatarImg = TextAtConst.avatarMaleImg;
                    } else {
                        intent.putExtra("sex", User.Sex.FEMALE.toString());
                        avatarImg = TextAtConst.avatarFemaleImg;
                    }

                    startActivityForResult(intent, 1);
                }
				break;
			case R.id.sign_up_birthday_button:
				callDatePickerDialog(birthDayButton);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked because this screen starts only one activity for a
		// result. The returned index, 0 if absent, is looked up in the array chosen when the
		// picker was opened.
		if(resultCode == RESULT_OK) {
			((ImageButton) signupDetailTable.findViewById(R.id.select_avatar_button01)).setImageResource(avatarImg[data.getIntExtra("avatar", 0)]);
            signupDetailTable.findViewById(R.id.select_avatar_button01).setTag(data.getIntExtra("avatar", 0));
		}
	}

	@Override
	public void finish() {
		// After a failed or abandoned sign-up, the current choices go back in the result intent so
		// they are not lost.
		if (resultOk) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED, getIntent().putExtras(saveState(bundle)));
		}
		super.finish();
	}

	private void callDatePickerDialog(final CustomButton button) {
		String today = DateUtil.getDateStr();

		String selectDateStr;
		// The picker opens on today's date until a date has been chosen; after that it opens on
		// the date parsed from the button text.
		if(button.getText() == null || button.getText().equals(getString(R.string.firstdate_select))) {
			selectDateStr = today;
		} else {
			selectDateStr = DateUtil.getTimeFromKor(button.getText().toString());
		}

		// The date string must begin yyyyMMdd. One is subtracted from the month because DatePicker
		// and Calendar count months from 0.
		int yearSelect = Integer.parseInt(selectDateStr.substring(0, 4));
		int monthSelect = Integer.parseInt(selectDateStr.substring(4, 6)) - 1;
		int daySelect = Integer.parseInt(selectDateStr.substring(6, 8));

		int yearStart = Integer.parseInt(today.substring(0, 4));
		int monthStart = Integer.parseInt(today.substring(4, 6)) - 1;
		int dayStart = Integer.parseInt(today.substring(6, 8));

		CustomDatePickerDialog datePickerDialog = new CustomDatePickerDialog(this, (view, yearFinish, monthOfYearFinish, dayOfMonthFinish) -> {
			// The button shows the DateUtil form of the date, while birthDate is then replaced by
			// zero-padded yyyyMMdd. For example, month index 0 and day 7 become "01" and "07".
			if(isServiceAvailableAge(getDateFromDatePicker(view))) {
				birthDate = DateUtil.getDatePickerToKor8(view);

				String year = String.valueOf(yearFinish);
				String month;

				if ((monthOfYearFinish + 1) < 10) {
					month = "0" + String.valueOf(monthOfYearFinish + 1);
				} else {
					month = String.valueOf(monthOfYearFinish + 1);
				}

				String day;
				if (dayOfMonthFinish < 10) {
					day = "0" + String.valueOf(dayOfMonthFinish);
				} else {
					day = String.valueOf(dayOfMonthFinish);
				}

				button.setText(birthDate);
				birthDate = year + month + day;
			} else {
				baseFragmentUtil.defaultAlert(getString(R.string.agefalse));
			}
		}, yearSelect, monthSelect, daySelect, yearStart, monthStart, dayStart);

		datePickerDialog.show();
	}

	private boolean isServiceAvailableAge(Date date) {
		// Age is worked out in Seoul time. It is the difference in years, minus one if this year's
		// birthday is still to come.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
		cal.setTime(date);

		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
		int todayYear = today.get(Calendar.YEAR);
		// Month and day are packed as month*100+day so that one comparison orders them. For
		// example, today, 5 March, gives 205, and a birthday on 6 March gives 206 > 205, so a
		// person born 14 years earlier is 13 and is refused.
		int todayMonthDay = ((today.get(Calendar.MONTH)) * 100) + (today.get(Calendar.DAY_OF_MONTH));

		int myYear = cal.get(Calendar.YEAR);
		int myMonthDay = ((cal.get(Calendar.MONTH)) * 100) + (cal.get(Calendar.DAY_OF_MONTH));

		int age = todayYear - myYear;
		if(myMonthDay > todayMonthDay) {
			age = age - 1;
		}

		int availableAge = 14;
		if(age >= availableAge)
			return true;
		else
			return false;
	}

	private Date getDateFromDatePicker(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year =  datePicker.getYear();

		// Only year, month and day are set, so the current time of day is kept.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	private Bundle saveState(Bundle bundle) {
		// The user object is filled in from the form; the choices and the extra strings are also
		// put into the bundle, and the same bundle is returned.
		User user = bundle.getParcelable("user");

		int checkedId = ((RadioGroup) signupDetailTable.findViewById(R.id.sex_radio_group)).getCheckedRadioButtonId();
		// getCheckedRadioButtonId gives -1 when nothing is checked, so nothing is stored then.
		if(checkedId > 0) {
			bundle.putInt("sex_id", checkedId);
			RadioButton sexRadioButton  = signupDetailTable.findViewById(checkedId);
			if(sexRadioButton.getText().equals(getString(R.string.male))) {
				user.setSex(User.Sex.MALE);
			} else {
				user.setSex(User.Sex.FEMALE);
			}
		}

		checkedId = ((RadioGroup) signupDetailTable.findViewById(R.id.job_radio_group)).getCheckedRadioButtonId();
		if(checkedId > 0) {
			bundle.putInt("job_id", checkedId);
			RadioButton jobRadioButton  = signupDetailTable.findViewById(checkedId);
			// Job is decided by label: student, then collegian, and any other label counts as
			// civilian.
			if(jobRadioButton.getText().equals(getString(R.string.student))) {
				user.setJob(User.Job.STUDENT);
			} else if (jobRadioButton.getText().equals(getString(R.string.collegian))) {
				user.setJob(User.Job.COLLEGIAN);
			} else {
				user.setJob(User.Job.CIVILIAN);
			}
		}

        // With no avatar tag, index 0 is stored.
        Integer avatar = ((signupDetailTable.findViewById(R.id.select_avatar_button01).getTag()) == null) ? 0 : (Integer) signupDetailTable.findViewById(R.id.select_avatar_button01).getTag();
        if(avatar >= 0) {
            bundle.putInt("avatar_id", avatar);
            user.setAvatar(avatar);
        }

		// The opt-in flag from the extras is sent as "Y" or "N".
		if (this.bundle.getBoolean("optIn")) {
			user.setOptIn("Y");
		} else {
			user.setOptIn("N");
		}

		bundle.putString("optionalPrivacyPolicy", this.bundle.getString("optionalPrivacyPolicy"));
		bundle.putString("key", this.bundle.getString("key"));
		// birthDate is still null if no allowed date was picked; checkForm prevents that before a
		// submit.
		bundle.putString("birthDate", birthDate);
		return bundle;
	}

	private boolean checkForm() {
		// The checks run in a fixed order (sex, job, avatar, birth date); only the first failure
		// is shown.
		if(((RadioGroup)signupDetailTable.findViewById(R.id.sex_radio_group)).getCheckedRadioButtonId() == -1) {
			baseFragmentUtil.defaultAlert(getString(R.string.sexfalse));
			return false;
		}

		if(((RadioGroup)signupDetailTable.findViewById(R.id.job_radio_group)).getCheckedRadioButtonId() == -1) {
			baseFragmentUtil.defaultAlert(getString(R.string.jobfalse));
			return false;
		}

        if(signupDetailTable.findViewById(R.id.select_avatar_button01).getTag() == null) {
            baseFragmentUtil.defaultAlert(getString(R.string.avatarfalse));
            return false;
        }

		if(birthDate == null) {
			baseFragmentUtil.defaultAlert(getString(R.string.agefalse_empty));
			return false;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Disable a back key
	}

	private class SignUpTask extends AsyncTask<Bundle, Void, AsyncTaskResult<String>> {
		private User user;
		private RelativeLayout relativeLayout;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		protected AsyncTaskResult<String> doInBackground(Bundle... params) {
			try {
				// The user comes from the parameter, while the other values are read from the
				// field bundle; both are the same object, because onClick passes the field through
				// saveState.
				user = params[0].getParcelable("user");

				return new AsyncTaskResult<>(userService.signUp(user, bundle.getString("key"), bundle.getString("birthDate"), bundle.getString("optionalPrivacyPolicy")));
			} catch (Exception e) {
				// Any failure is wrapped in the result and handled on the UI thread in
				// onPostExecute.
				return new AsyncTaskResult<>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			if (signUpTask.isCancelled()) {
				return;
			}

			if(relativeLayout != null)
				baseFragmentUtil.hideProgress(viewGroup, relativeLayout);

			try {
				if (result.getError() != null) {
					// Only a TextAtException with code 400 has its message mapped to a specific
					// alert; every other error goes to the shared exception handler.
					if (result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getCode() == 400) {
						if (result.getError().getMessage() == null) {
							baseFragmentUtil.defaultAlert(getString(R.string.network_err));
						} else {
							// Exact messages are tested before the "email" and "nick" prefix
							// checks. "emaildup" therefore gets its own alert, and any other
							// message starting with "email" gets the general email alert.
							if (result.getError().getMessage().equals("emailnotinbetafalse")) {
								baseFragmentUtil.defaultAlert(getString(R.string.emailnotinbetafalse));
							} else if (result.getError().getMessage().equals("emaildup")) {
								baseFragmentUtil.defaultAlert(getString(R.string.emaildup));
							} else if (result.getError().getMessage().startsWith("email")) {
								baseFragmentUtil.defaultAlert(getString(R.string.emailfalse));
							} else if (result.getError().getMessage().equals("nickdup")) {
								baseFragmentUtil.defaultAlert(getString(R.string.nickdup));
							} else if (result.getError().getMessage().startsWith("nick")) {
								baseFragmentUtil.defaultAlert(getString(R.string.nickfalse));
							} else if (result.getError().getMessage().equals("inviteidfalse")) {
								baseFragmentUtil.defaultAlert(getString(R.string.inviteidfalse));
							} else if (result.getError().getMessage().equals("deviceidfalse")) {
								baseFragmentUtil.defaultAlert(getString(R.string.deviceidfalse));
							} else if (result.getError().getMessage().equals("birthdatefalse")) {
								baseFragmentUtil.defaultAlert(getString(R.string.agefalse));
							} else if (result.getError().getMessage().equals("underage")) {
								baseFragmentUtil.defaultAlert(getString(R.string.agefalse));
							} else if (result.getError().getMessage().equals("verifyfalse")) {
								baseFragmentUtil.defaultAlert(getString(R.string.verifyfalse));
							} else if (result.getError().getMessage().equals("passwordfalse")) {
								baseFragmentUtil.defaultAlert(getString(R.string.passwordfalse));
							} else {
								baseFragmentUtil.defaultAlert(getString(R.string.network_err));
							}
						}
					} else {
						baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
					}
				} else {
					// The success dialog is skipped if the screen is already closing.
					if (!isFinishing()) {
						String signUpCompleteMessage = getString(R.string.signup_complete);
						// On success the result string is the signed-up user as JSON.
						user = new Gson().fromJson(result.getResult(), User.class);

						String message = signUpCompleteMessage;
						if (User.PurchaseType.PERIOD.equals(user.getPurchaseType())) {
							//오늘 + 6 == purchaseExpiresDate
							long diff = DateUtil.getDateDiff(DateUtil.getDateStr(), user.getPurchaseExpiresDate());
							// The period-purchase message is used only when the expiry date is
							// exactly 6 days after today.
							if (diff == 6) {
								message = getString(R.string.signup_complete_with_period);
							}

						}

						// The dialog cannot be cancelled, so closing it is the only way to finish
						// with RESULT_OK.
						AlertDialog dlg = new AlertDialog.Builder(SignUpDetailActivity.this).setCancelable(false)
								.setMessage(message).setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SharedPreferences ref = getSharedPreferences("TEXTAT", MODE_PRIVATE);
										SharedPreferences.Editor editor = ref.edit();
										// The email is stored for later use with an empty
										// password; commit writes it right away, before finish
										// runs.
										editor.putString("EMAIL", user.getEmail()).putString("PASSWORD", "").commit();
										resultOk = true;
										finish();
									}
								}).show();
					}
				}
			} finally {
				// Clearing the task in finally lets the user submit again after an error.
				signUpTask = null;
			}
		}
	}
}
