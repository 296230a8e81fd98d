/*
 * Locks the app behind a four-digit PIN entered on an on-screen keypad, with an optional biometric
 * or device-credential prompt. onCreate wires ten digit buttons tagged 0 to 9 and a delete button.
 * loadInterface binds four non-editable fields that LockService fills, empties and reads.
 * initActivity shows the BiometricPrompt when the device can authenticate, and the prompt relies
 * on executor and lockPw being set in onCreate. A matching PIN or a successful prompt calls
 * unlock, which clears the lock flag and finishes, while back closes every tracked activity.
 */
package com.valralin.textat.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.valralin.textat.R;
import com.valralin.textat.TextAtActivityManager;
import com.valralin.textat.business.LockService;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;

import java.util.concurrent.Executor;

public class LockActivity extends BaseSubFragmentActivity
	implements View.OnClickListener {
    private EditText[] lockPw;
    private Executor executor;

    @Override
    protected void initActivity() {
        // Needs strong biometrics or a device credential to be usable; any other status skips the
        // prompt and leaves only the keypad.
        boolean bioModeEnabled = BiometricManager.from(this).canAuthenticate(
                BiometricManager.Authenticators.DEVICE_CREDENTIAL |
                        BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;

        if (bioModeEnabled)
            useBiometric();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isRestart reports true, no layout is set and the keypad is not wired.
        if (isRestart()) {
            return;
        }
		
	    setContentView(R.layout.activity_lock);
		setTitle(R.string.lock_display);

        executor = ContextCompat.getMainExecutor(this);

	    TextView InfoView = (TextView) findViewById(R.id.lockset_setinfo_text);
	    InfoView.setText(R.string.lock_step_00);

        final Button[] keyboardBtn = new Button[10];
        for (int i = 0; i < 10; i++) {
            // Button ids are found by name, lock_keyboard_0_btn to lock_keyboard_9_btn, and each
            // tag holds its digit for onClick.
            keyboardBtn[i] = (Button) findViewById(getResources().getIdentifier("lock_keyboard_" + i + "_btn", "id", getPackageName()));
            keyboardBtn[i].setOnClickListener(this);
            keyboardBtn[i].setTag(i);
        }

        View delKeyboardBtn = findViewById(R.id.lock_keyboard_del_btn);
        delKeyboardBtn.setOnClickListener(this);

	    loadInterface();
    }

    @Override
    public void onBackPressed() {
        // Back does not uncover the screen below; it finishes every activity that
        // TextAtActivityManager tracks.
        TextAtActivityManager.getInstance().allFinishActivity();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.lock_keyboard_del_btn) {
            LockService.getInstance().backEditText(lockPw);
            return;
        }

        LockService.getInstance().nextEditText(lockPw, (Integer) v.getTag());

        String pwString = LockService.getInstance().getPwEditText(lockPw);
        // Checked only once four digits are in; e.g. "0042" parses to 42 and is compared as an int
        // with the stored value.
        if (pwString.length() == 4) {
            int pwInt = Integer.parseInt(pwString);

            if (pwInt == LockService.getInstance().getPwSharedPref(this)) {
                unlock();
            } else {
                baseFragmentUtil.defaultAlert(getString(R.string.password_nomatch));
                // On a mismatch, focus goes back to the first field and all four are cleared for a
                // new attempt.
                lockPw[0].requestFocus();
                setAllClearText();
            }
        }
    }
	
	public void loadInterface() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.lockset_include);
		
		lockPw = new EditText[4];
		
		for (int i = 0; i < 4; i++) {
			lockPw[i] = (EditText) layout.findViewById(getResources().getIdentifier("lock" + (i + 1) + "_edittext",
					"id", getPackageName()));
			// TYPE_NULL and a hidden cursor keep the soft keyboard from opening, so digits come
			// only from the on-screen keypad.
			lockPw[i].setInputType(InputType.TYPE_NULL);
			lockPw[i].setCursorVisible(false);

			if (i == 0) {
				// Posted so the focus request runs after the field is attached and laid out.
				lockPw[i].post(() -> lockPw[0].requestFocus());
			}
		}
	}

	public void setAllClearText() {
		for (int i = 0; i < 4; i++) {
			lockPw[i].setText("");
		}
	}

    private void useBiometric() {
        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {

                super.onAuthenticationSucceeded(result);
                // Each field shows "0" only so the PIN looks complete; the text is never checked,
                // and unlock runs 500 ms later on the main looper.
                for (int i = 0; i < 4; i++) {
                    final int index =  i;
                    lockPw[i].post(() -> {
                        lockPw[index].setText("0");
                    });
                }
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    unlock();
                }, 500);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        biometricPrompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.lock_biometric_title))
                .setSubtitle(getString(R.string.lock_biometric_description))
                .setNegativeButtonText(getString(R.string.lock_biometric_use_password))
                .build());
    }

    /**
     * Clears the lock flag in TextAtConst.LockState.INST, then finishes with a fade.
     */
    private void unlock() {
        TextAtConst.LockState.INST.setLockState(false);
        finish(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
