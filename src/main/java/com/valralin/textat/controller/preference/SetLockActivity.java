/*
 * Runs a four-digit PIN keypad that either removes an existing app lock or sets a new one.
 * onCreate wires ten digit buttons and a delete button, and loadInterface collects the four
 * display fields. onClick hands each press to LockService, which fills or clears those fields, and
 * acts once four digits are present. setLockStep drives the flow: step 1 checks the stored PIN and
 * clears the lock, step 2 records a new PIN, and step 3 confirms and saves it. The outcome goes
 * back to the caller as a RESULT extra of UNLOCK or LOCK.
 */
package com.valralin.textat.controller.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.business.LockService;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;

public class SetLockActivity extends BaseSubFragmentActivity implements View.OnClickListener {

    private EditText[] lockPw;
    private Button[] keyButton;
    private TextView lockInfoText;

    /**
     * Starts at 1, which verifies the existing PIN; onCreate raises it to 2 when no lock is set,
     * so a first-time user goes straight to choosing a PIN.
     */
    private int setLockStep = 1;
    /**
     * Holds the step-2 PIN until step 3 confirms it; as an int, an entry of 0427 is kept as 427,
     * which matches how every step parses input.
     */
    private int newPassword = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRestart()) {
            return;
        }
        setContentView(R.layout.activity_lock);

        lockInfoText = (TextView) findViewById(R.id.lockset_setinfo_text);

        setTitle(R.string.lock_set);
        setLeftBtn(R.string.previous);

        keyButton = new Button[10];

        for (int i = 0; i < 10; i++) {
            // Looks up ids lock_keyboard_0_btn through lock_keyboard_9_btn by name; the tag set
            // below is the digit that onClick reads back.
            keyButton[i] = (Button) findViewById(getResources().getIdentifier("lock_keyboard_" + i + "_btn", "id", getPackageName()));
            keyButton[i].setOnClickListener(this);
            keyButton[i].setTag(i);
        }

        if (TextAtConst.LockState.INST.isLockSetted(SetLockActivity.this)) {
            lockInfoText.setText(R.string.lock_step_01);
        } else {
            setLockStep++;
            lockInfoText.setText(R.string.lock_step_02);
        }

        findViewById(R.id.lock_keyboard_del_btn).setOnClickListener(this);
        // Must run in onCreate, since onClick passes lockPw to LockService on every press.
        loadInterface();
    }

    @Override
    protected void initActivity() {

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.lock_keyboard_del_btn) {
            LockService.getInstance().backEditText(lockPw);
        } else {
            LockService.getInstance().nextEditText(lockPw, (Integer) v.getTag());

            String pwEditText = LockService.getInstance().getPwEditText(lockPw);

            // Only a full four-digit entry is evaluated; shorter entries just wait for more
            // presses.
            if (pwEditText.length() == 4) {
                switch (setLockStep) {
                    case 1:
                        // Both sides are compared as integers, so the input "0427" matches a
                        // stored 427.
                        if (Integer.parseInt(pwEditText) == LockService.getInstance().getPwSharedPref(SetLockActivity.this)) {
                            // A correct PIN turns the lock off rather than changing it, and the
                            // caller learns this from the UNLOCK result.
                            TextAtConst.LockState.INST.clearLockSet(SetLockActivity.this);

                            setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT", "UNLOCK"));

                            setAllClearText();

                            finish();
                        } else {
                            baseFragmentUtil.defaultAlert(getString(R.string.password_nomatch));

                            // On a mismatch the fields are cleared and focus returns to the first
                            // field, so the user can retry without leaving the step.
                            lockPw[0].requestFocus();
                            setAllClearText();
                        }
                        break;
                    case 2:
                        newPassword = Integer.parseInt(pwEditText);
                        setLockStep++;
                        lockInfoText.setText(R.string.lock_step_03);

                        lockPw[0].requestFocus();
                        // Clears the entry so the same four fields take the confirmation PIN in
                        // step 3.
                        setAllClearText();
                        break;
                    case 3:
                        if (newPassword == Integer.parseInt(pwEditText)) {
                            // Only a repeated, matching PIN is saved; on a mismatch the step stays
                            // at 3 and newPassword keeps the step-2 value.
                            LockService.getInstance().setPwSharedPref(SetLockActivity.this, Integer.parseInt(pwEditText));

                            setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT", "LOCK"));
                            finish();
                        } else {
                            baseFragmentUtil.defaultAlert(getString(R.string.password_nomatch));

                            lockPw[0].requestFocus();
                            setAllClearText();
                        }
                        break;
                }
            }
        }
    }

    public void loadInterface() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.lockset_include);

        lockPw = new EditText[4];

        for (int i = 0; i < 4; i++) {
            lockPw[i] = (EditText) layout.findViewById(getResources().getIdentifier("lock" + (i + 1) + "_edittext", "id", getPackageName()));
            // TYPE_NULL keeps the system keyboard closed, so digits arrive only through the
            // on-screen keypad.
            lockPw[i].setInputType(InputType.TYPE_NULL);

            if (i == 0) {
                final int finalI = i;

                // Focus is requested through post so that it runs after the view is attached and
                // laid out.
                lockPw[i].post(new Runnable() {
                    @Override
                    public void run() {
                        lockPw[finalI].requestFocus();
                    }
                });
            }
        }
    }

    public void setAllClearText() {

        for (int i = 0; i < 4; i++) {
            lockPw[i].setText("");
        }
    }

}
