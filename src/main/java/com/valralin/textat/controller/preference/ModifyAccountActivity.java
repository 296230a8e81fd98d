/*
 * Lets the signed-in user edit nickname, job and avatar on a form pre-filled from textAt's current
 * user, with the email shown as plain text. Either avatar button opens SelectAvatarActivity, and
 * the chosen avatar index is kept as the tag of avatarBtn01. On completion, checkModifyInfo
 * validates the form and saveState copies it into a new User. UpdateTask sends that User through
 * userService.update. On success it replaces the app's user with that User and closes the screen;
 * on failure it shows an alert.
 */
package com.valralin.textat.controller.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.UserService;
import com.valralin.textat.controller.SelectAvatarActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.customview.CustomRadioButton;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.User;

public class ModifyAccountActivity extends BaseSubFragmentActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int SELECT_AVATAR = 0;

	private LinearLayout signupTable;
    private EditText nicknameEditText;
    private ImageButton avatarBtn01;
    private ImageButton avatarBtn02;

	private User user;
	private UserService userService;

	/**
	 * Image resource array chosen by the user's sex and indexed by avatar number.
	 */
	private int[] avatarImg;

	@Override
	protected void initActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRestart()) {
			return;
		}

		setContentView(R.layout.activity_modify_account);
		setTitle(R.string.preference_modify_account);
		setLeftBtn(R.string.previous);

		user = textAt.getCurrentUser();
		userService = textAt.getUserService();

		setLayout();
	}

	private void setLayout() {
		View signupLayout = findViewById(R.id.modify_account_layout);
		// Horizontal padding is 3.75% of deviceWidth on each side; for example, 1080 gives (int)
		// 40.5, which is 40.
		signupLayout.setPadding((int)(deviceWidth * 0.0375), 0, (int)(deviceWidth * 0.0375), 0);

		signupTable = (LinearLayout) findViewById(R.id.modify_account_table);

		((TextView) signupTable.findViewById(R.id.modify_email_text)).setText(user.getEmail());

		nicknameEditText = ((EditText) signupTable.findViewById(R.id.modify_nickname_edit_text));
		nicknameEditText.setText(user.getNickname());

		// Any job other than STUDENT or COLLEGIAN, including null, checks the civilian button.
		if (user.getJob() == User.Job.STUDENT) {
			((CustomRadioButton) signupTable.findViewById(R.id.student_radio_button)).setChecked(true);
		} else if (user.getJob() == User.Job.COLLEGIAN) {
			((CustomRadioButton) signupTable.findViewById(R.id.collegian_radio_button)).setChecked(true);
		} else {
			((CustomRadioButton) signupTable.findViewById(R.id.civilian_radio_button)).setChecked(true);
		}

        avatarBtn01 = (ImageButton) signupTable.findViewById(R.id.select_avatar_button01);
        avatarBtn01.setOnClickListener(this);
        // The tag carries the avatar index that checkModifyInfo and saveState read later; the
        // image below uses the same index into avatarImg.
        avatarBtn01.setTag(user.getAvatar());
        avatarImg = user.getSex().equals(User.Sex.MALE) ? TextAtConst.avatarMaleImg : TextAtConst.avatarFemaleImg;
        avatarBtn01.setImageResource(avatarImg[user.getAvatar()]);

		avatarBtn02 = (ImageButton) signupTable.findViewById(R.id.select_avatar_button02);
        avatarBtn02.setOnClickListener(this);

		findViewById(R.id.modify_account_complete_btn).setOnClickListener(this);
	}

	@Override
    public void onClick(View vw) {
		switch(vw.getId()) {
			case R.id.modify_account_complete_btn:
				if (checkModifyInfo() == false) {
					return;
				}
				new UpdateTask().execute(saveState());
				break;
			case R.id.select_avatar_button01:
			case R.id.select_avatar_button02:
				Intent avatarIntent = new Intent(this, SelectAvatarActivity.class);
                avatarIntent.putExtra("title", R.string.preference_modify_account);

				// Any sex other than MALE is sent to the picker as FEMALE.
				if (user.getSex().equals(User.Sex.MALE)) {
					avatarIntent.putExtra("sex", User.Sex.MALE.toString());
				} else {
					avatarIntent.putExtra("sex", User.Sex.FEMALE.toString());
				}

				startActivityForResult(avatarIntent, SELECT_AVATAR);
				break;
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves both the image and the tag unchanged.
        if (requestCode == SELECT_AVATAR && resultCode == Activity.RESULT_OK) {
            if (user.getSex().equals(User.Sex.MALE)) {
                // If the result has no "avatar" extra, index 0 is used.
                avatarBtn01.setImageResource(TextAtConst.avatarMaleImg[data.getIntExtra("avatar", 0)]);
            } else {
                avatarBtn01.setImageResource(TextAtConst.avatarFemaleImg[data.getIntExtra("avatar", 0)]);
            }

			// The tag is updated together with the image so saveState sends the newly chosen
			// index.
			avatarBtn01.setTag(data.getIntExtra("avatar", 0));
        }
	}

	private boolean checkModifyInfo() {
		// RadioGroup reports -1 when no button in the group is checked.
		if (((RadioGroup) signupTable.findViewById(R.id.job_radio_group)).getCheckedRadioButtonId() == -1) {
			baseFragmentUtil.defaultAlert(getString(R.string.jobfalse));
			return false;
		} else if (avatarBtn01.getTag() == null) {
			baseFragmentUtil.defaultAlert(getString(R.string.avatarfalse));
			return false;
		}

		return true;
	}

    private User saveState() {
		User tempUser = new User();

        // tempUser carries only sex, nickname, job and avatar; the email is not set on it.
        tempUser.setSex(user.getSex());
        tempUser.setNickname(nicknameEditText.getText().toString());

		int radioId = ((RadioGroup) signupTable.findViewById(R.id.job_radio_group)).getCheckedRadioButtonId();

        // The job is decided by comparing the checked button's label with the student and
        // collegian strings; any other label maps to CIVILIAN.
        if (((RadioButton) signupTable.findViewById(radioId)).getText().equals(getString(R.string.student))) {
            tempUser.setJob(User.Job.STUDENT);
        } else if (((RadioButton) signupTable.findViewById(radioId)).getText().equals(getString(R.string.collegian))) {
            tempUser.setJob(User.Job.COLLEGIAN);
        } else {
            tempUser.setJob(User.Job.CIVILIAN);
        }

		// A null tag gives 0. Otherwise the tag is read from the same button, found again through
		// signupTable. A negative index leaves the avatar unset on tempUser.
		int tempInt = avatarBtn01.getTag() == null ? 0 : (Integer) signupTable.findViewById(R.id.select_avatar_button01).getTag();
        if (tempInt >= 0) {
            tempUser.setAvatar(tempInt);
        }

        return tempUser;
	}

	private class UpdateTask extends AsyncTask<User, Void, AsyncTaskResult<String>> {
		private User newUser;
		private ViewGroup viewGroup;
		private RelativeLayout relativeLayout;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			viewGroup = (RelativeLayout) findViewById(R.id.modify_account_layout);
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		protected AsyncTaskResult<String> doInBackground(User... user) {
			try {
				// newUser is kept in a field so onPostExecute can hand it to textAt.updateUser on
				// success.
				newUser = user[0];
				return new AsyncTaskResult<String>(userService.update(newUser.getNickname(), newUser.getJob(), newUser.getAvatar()));
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);

			if (relativeLayout != null) {
				baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
			}

			if (result.getError() != null) {
				// Code 400 errors are mapped by message to specific alerts. A null message or an
				// unknown message gives network_err. Any other error goes to exceptionHandler with
				// ALERT.
				if (result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getCode() == 400) {
					if (result.getError().getMessage() == null) {
						baseFragmentUtil.defaultAlert(getString(R.string.network_err));
					} else if (result.getError().getMessage().equals("nickdup")) {
						baseFragmentUtil.defaultAlert(getString(R.string.nickdup));
					} else if (result.getError().getMessage().startsWith("nick")) {
						baseFragmentUtil.defaultAlert(getString(R.string.nickfalse));
					} else if (result.getError().getMessage().equals("deviceidfalse")) {
						baseFragmentUtil.defaultAlert(getString(R.string.deviceidfalse));
					} else {
						baseFragmentUtil.defaultAlert(getString(R.string.network_err));
					}
				} else {
					baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
				}
			} else {
				// The app-wide user is replaced with the User built by saveState before the screen
				// closes.
				textAt.updateUser(newUser);

				finish();
			}
        }
    }

}
