/*
 * Holds app-lock state. A process-wide singleton records the last shown screen name, stores the
 * numeric app password in private shared preferences and drives a four-box PIN entry. The digit
 * and delete handlers move focus across the four boxes, isFill checks that each box holds one
 * character, and getPwEditText joins the boxes into the entered PIN.
 */
package com.valralin.textat.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

public class LockService {

    private static final String LOG = "MANAGER_ACTIVITY";

    private String lastActivity = "init";

    private static LockService inst;

    /**
     * Double-checked locking creates the single instance lazily on the first call.
     */
    public static LockService getInstance() {
        if (inst == null) {
            synchronized (LockService.class) {
                if (inst == null) {
                    inst = new LockService();
                }
            }
        }
        return inst;
    }

    private LockService(){ }

    /**
     * SplashActivity is recorded under the name HomeActivity.
     */
    public void setLastActivity(String lastActivity) {
        if(lastActivity.equals("SplashActivity"))
            this.lastActivity = "HomeActivity";
        else
            this.lastActivity = lastActivity;
    }

    /**
     * Returns true only when the name equals the recorded screen. The listed screens and the
     * initial "init" state always give false.
     */
    public boolean isLastActivity(String activityName) {

        if(activityName.equals("LockActivity")
                || activityName.equals("SignUpActivity")
                || activityName.equals("SignUpDetailActivity")
                || activityName.equals("FindPasswordActivity")
                || activityName.equals("StartHelpActivity")
                || activityName.equals("LoginActivity")
                || activityName.equals("AboutActivity")
                || activityName.equals("StoreActivity")
                || activityName.equals("ManageSpaceActivity"))
            return false;
        else if(lastActivity.equals("init"))
            return false;
        else if(lastActivity.equals(activityName)) {
            return true;
        } else
            return false;
    }

    public int getPwSharedPref(Context context) {
        // Returns 0 when no password has been stored.
        return context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE).getInt("APP_PASSWORD", 0);
    }

    public void setPwSharedPref(Context context, int val) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE).edit();
        editor.putInt("APP_PASSWORD", val);
        editor.apply();
    }

    /**
     * Writes the digit into the focused box and moves focus to the next box; the last box is
     * overwritten in place. If no box has focus, nothing changes.
     */
    public void nextEditText(EditText[] lockPw, int val) {

        if(lockPw[3].isFocused())
            lockPw[3].setText(String.valueOf(val));
        else {
            for(int i=0; i<3; i++) {
                if(lockPw[i].isFocused()) {
                    // The post-increment writes box i, and i then points at the next box to focus.
                    lockPw[i++].setText(String.valueOf(val));
                    lockPw[i].requestFocus();
                    break;
                }
            }
        }
    }

    /**
     * Mirror of nextEditText: clears the focused box and moves focus back one box; the first box
     * is only cleared.
     */
    public void backEditText(EditText[] lockPw) {

        if(lockPw[0].isFocused())
            lockPw[0].setText("");
        else {
            for(int i=3; i>0; i--) {
                if(lockPw[i].isFocused()) {
                    lockPw[i--].setText("");
                    lockPw[i].requestFocus();
                    break;
                }
            }
        }
    }

    public boolean isFill(TextView[] lockPw) {

        for(int i=0; i<4; i++) {
            // length() != 1 rejects both empty and multi-character boxes, and focus moves to the
            // first box that fails.
            if(lockPw[i].length() != 1) {
                lockPw[i].requestFocus();
                return false;
            }
        }
        return true;
    }

    public String getPwEditText(TextView[] lockPw) {

        return lockPw[0].getText().toString() + lockPw[1].getText().toString() + lockPw[2].getText().toString() + lockPw[3].getText().toString();
    }
}
