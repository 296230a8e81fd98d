/*
 * Context-bound helper for showing alerts, progress overlays and error layouts, and for reading
 * and writing values in the private "TEXTAT" shared preferences file. The dialog paths in
 * exceptionHandler, defaultAlert and simpleAlertAndReturn cast the stored context to Activity, and
 * the LAYOUT retry casts it to BaseFragmentActivity, so the context passed in must be one.
 * exceptionHandler looks at a TextAtException's code first: 406 and 409 show their own dialogs and
 * return, while other codes and other exceptions fall through to the type switch with a network or
 * unknown-error message. showProgress returns the overlay it adds, and the caller keeps it to pass
 * back to hideProgress.
 */
package com.valralin.textat.controller.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAtActivityManager;
import com.valralin.textat.TextAtException;
import com.valralin.textat.business.LockService;
import com.valralin.textat.business.dialog.SimpleDialog;
import com.valralin.textat.controller.me.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 어탭 기본 유틸리티 클래스
 */
public class BaseFragmentUtil{
    /**
     * Held for the helper's lifetime and used for resources, inflation, preferences and starting
     * activities.
     */
    private final Context context;

    /**
     * Type flags for getSharedPreference that choose which typed getter, and so which default, is
     * used.
     */
    public static final int INTEGER = 0;
    public static final int LONG = 1;
    public static final int STRING = 2;
    public static final int BOOLEAN = 3;

    /**
     * finishType values for defaultAlert, acted on only when the OK button is pressed.
     */
    public static final int NO_FINISH = 0;
    public static final int ACTIVITY_FINISH = 1;
    public static final int APPLICATION_FINISH = 2;
    public static final int GOTO_APPLICATION_SETTINGS = 3;

    // 에러 처리 타입
    public static final int LAYOUT = 0;
    /**
     * ALERT and ALERT_WITH_FINISH show msg in a dialog, the latter finishing the activity on OK,
     * while LAYOUT shows an error overlay.
     */
    public static final int ALERT = 1;
    public static final int ALERT_WITH_FINISH = 2;

    /**
     * Load constructor
     * @param context
     */
    public BaseFragmentUtil(Context context){
        this.context = context;
    }

    /**
     * 잠금 설정 여부와 LockService 의 마지막 액티비티인지로 잠금 상태를 확인한다.
     * @return
     */
    public boolean getLockState(){
        // When no lock is set, LockService is not consulted; otherwise the result depends on
        // whether it reports this context's class simple name as the last activity.
        boolean result = TextAtConst.LockState.INST.isLockSetted(context);
        if(result){
            return LockService.getInstance().isLastActivity(context.getClass().getSimpleName());
        }
        return false;
    }

    /**
     * Exception Handler
     * @param viewGroup
     * @param e
     * @param type
     */
    public void exceptionHandler(final ViewGroup viewGroup, Exception e, int type) {
        exceptionHandler(viewGroup, e, type, R.layout.error);
    }

    /**
     * Exception Handler
     * @param viewGroup
     * @param e
     * @param type
     * @param layout
     */
    public void exceptionHandler(final ViewGroup viewGroup, Exception e, int type, int layout) {
        // Kept for non-TextAtException errors and replaced by network_err for TextAtException
        // codes other than 406 and 409.
        String msg = context.getString(R.string.unknown_err);

        if (e instanceof TextAtException) {
            TextAtException te = ((TextAtException) e);

            // Only reached for TextAtException; if the activity is finishing, nothing is shown at
            // all, not even the type switch.
            if (((Activity) context).isFinishing()) return;

            final int code = te.getCode();

            // 406 에러 처리
            if (code == 406) {
                // Code 406 ignores type: the OK button finishes every tracked activity and then
                // starts LoginActivity.
                new AlertDialog.Builder(context).setCancelable(false)
                        .setMessage(context.getString(R.string.auto_relogin_fail))
                        .setPositiveButton(context.getString(R.string.ok), (dialog1, which) -> {
                            // 모든 액티비티 Finish
                            TextAtActivityManager.getInstance().allFinishActivity();
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }).show();
                return;
            } else if (code == 409) {
                try{
                    // For 409 the exception message must be a JSON object with a "message" string
                    // and an optional "updateUrl".
                    JSONObject json = new JSONObject(e.getMessage());

                    if(json.has("updateUrl")){
                        // With an update URL, OK finishes all activities and then opens the URL
                        // through ACTION_VIEW.
                        final String url = json.getString("updateUrl");
                        new AlertDialog.Builder(context).setCancelable(false)
                                .setMessage(json.getString("message"))
                                .setPositiveButton(context.getString(R.string.ok), (dialog1, which) -> {
                                    // 모든 액티비티 Finish
                                    TextAtActivityManager.getInstance().allFinishActivity();
                                    // 업데이트 URL 열기
                                    context.startActivity(new Intent(Intent.ACTION_VIEW
                                            ,Uri.parse(url)));
                                }).show();
                    }else{
                        // Without an update URL, OK only finishes all activities.
                        new AlertDialog.Builder(context).setCancelable(false)
                                .setMessage(json.getString("message"))
                                .setPositiveButton(context.getString(R.string.ok), (dialog12, which) -> {
                                    // 모든 액티비티 Finish
                                    TextAtActivityManager.getInstance().allFinishActivity();
                                }).show();
                    }
                }catch(JSONException e1){
                    // If the message is not valid JSON or lacks "message", the error is only
                    // logged and no dialog appears.
                    Log.d("TEXTAT","exceptionHandler conflict fail: " + e1.getMessage());
                }
                // Returning here keeps 409 away from the type switch whether or not a dialog was
                // shown.
                return;
            }
            msg = context.getString(R.string.network_err);
        }

        // 에러 처리 타입을 결정한다.
        switch(type){
            case ALERT:
                defaultAlert(msg);
                break;

            case ALERT_WITH_FINISH :
                defaultAlert(msg,ACTIVITY_FINISH);
                break;
            case LAYOUT : {
                // The inflated root must be a RelativeLayout containing error_text_view; msg is
                // not used on this path.
                final RelativeLayout relativeLayout = (RelativeLayout)((LayoutInflater) context.getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
                // Being clickable lets the whole overlay catch taps, so views underneath get none.
                relativeLayout.setClickable(true);
                // A tap removes the overlay and calls initActivity, letting the screen reload.
                relativeLayout.setOnClickListener(v -> {
                    viewGroup.removeView(relativeLayout);
                    ((BaseFragmentActivity)context).initActivity();
                });
                TextView errorString = (TextView)relativeLayout.findViewById(R.id.error_text_view);
                errorString.setText(context.getString(R.string.unknown_err_for_layout));
                // MATCH_PARENT on both sides makes the overlay cover the whole group.
                viewGroup.addView(relativeLayout,
                        new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT
                                , android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            }
        }

    }


    /**
     * Show Progress Bar
     * @param viewGroup
     * @return RelativeLayout. progress layout
     */
    public RelativeLayout showProgress(ViewGroup viewGroup){
        return showProgress(viewGroup,R.layout.dialog_progress_base);
    }

    /**
     * Show Progress Bar
     * @param viewGroup
     * @param layoutId
     * @return RelativeLayout. progress layout
     */
    public RelativeLayout showProgress(ViewGroup viewGroup, int layoutId) {
        // Inflated without a parent; the layout params come from addView below.
        RelativeLayout relativeLayout = (RelativeLayout)((LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        // Clickable so touches do not reach the content underneath while the progress is shown.
        relativeLayout.setClickable(true);
        viewGroup.addView(relativeLayout,
                new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT
                        , android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // The caller must keep this view and pass it to hideProgress to remove it.
        return relativeLayout;
    }

    /**
     * Hide Progress Bar
     * @param viewGroup
     * @param progressLayout
     */
    public void hideProgress(ViewGroup viewGroup, RelativeLayout progressLayout) {
        // A null layout is allowed, so hideProgress may be called even when showProgress never
        // ran.
        if (progressLayout != null) {
            viewGroup.removeView(progressLayout);
        }
    }

    /**
     * 기본 Alert을 띄운다.
     * @param msg
     */
    public void defaultAlert(String msg) {
        defaultAlert(msg, NO_FINISH);
    }

    /*** Activity 위에서 동작할 로직 ***/

    /**
     * 기본 Alert을 띄운다.
     * @param msg
     * @param finishType
     */
    public void defaultAlert(String msg, final int finishType) {
        // No dialog is built for an activity that is already finishing.
        if (((Activity) context).isFinishing()) return;

        new AlertDialog.Builder(context).setCancelable(false).setMessage(msg)
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                    // finishType is captured by the listener and acted on only after the user taps
                    // OK.
                    switch (finishType){
                        case ACTIVITY_FINISH:
                            ((Activity)context).finish();
                            break;
                        case APPLICATION_FINISH:
                            // 모든 액티비티 Finish
                            TextAtActivityManager.getInstance().allFinishActivity();
                            break;
                        case GOTO_APPLICATION_SETTINGS:
                            // Opens the system details page for this app's package in a new task,
                            // kept out of history and recents.
                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                                    Uri.parse("package:" + context.getPackageName()));
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(i);
                            // Finishes the last activity TextAtActivityManager tracks, which is
                            // not necessarily this context.
                            TextAtActivityManager.getInstance().getLastActivity().finish();
                            break;
                        // Unknown finishType values behave like NO_FINISH and only close the
                        // dialog.
                        case NO_FINISH:
                        default:
                            break;
                    }
                }).show();
    }

    /**
     * simple Alert 을 띄운다.
     * @param title
     * @param msg
     */
    public void simpleAlert(String title, String msg){
        // A null dialog means the activity was finishing, so nothing is shown.
        Dialog dialog = simpleAlertAndReturn(title, msg);
        if (dialog!=null){
            dialog.show();
        }
    }


    /**
     * simple Alert 을 만들고 Dialog 핸들을 리턴한다.
     * @param title
     * @param msg
     * @return Dialog
     */
    public Dialog simpleAlertAndReturn(String title, String msg){
        if (((Activity) context).isFinishing()) return null;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(context, title, msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The OK button only dismisses; no further action runs.
                dialogInterface.dismiss();
            }
        });
        // Created but not shown, so the caller decides when to show it.
        return builder.create();
    }


    /**
     * TextAt Shared Preference 에서 값을 가져온다.
     * @param key
     * @param flag
     * @return
     */
    public Object getSharedPreference(String key, int flag) {
        // Every getter and setter here uses this same private file, so keys are shared across
        // them; missing keys give 0, 0L, null or false.
        SharedPreferences sharedPreferences = context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE);

        if (flag == INTEGER) {
            return sharedPreferences.getInt(key, 0);
        } else if (flag == LONG) {
            return sharedPreferences.getLong(key, 0);
        } else if (flag == STRING) {
            return sharedPreferences.getString(key, null);
        } else if (flag == BOOLEAN){
            return sharedPreferences.getBoolean(key, false);
        }

        // An unknown flag returns null, which the caller cannot tell apart from a missing STRING
        // value.
        return null;
    }

    /**
     * SharedPreference INT 저장
     * @param key
     * @param data
     */
    public void setIntSharedPreference(String key, Integer data) {
        SharedPreferences pref = context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // data is unboxed here, so a null Integer throws NullPointerException.
        edit.putInt(key, data);
        // commit writes synchronously; its boolean success result is ignored.
        edit.commit();
    }


    /**
     * SharedPreference Long 저장
     * @param key
     * @param data
     */
    public void setLongSharedPreference(String key, Long data) {
        SharedPreferences pref = context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // A null Long also fails on unboxing.
        edit.putLong(key, data);
        edit.commit();
    }

    /**
     * SharedPreference String 저장
     * @param key
     * @param data
     */
    public void setStringSharedPreference(String key, String data) {
        SharedPreferences pref = context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // A null String is passed to putString as it is.
        edit.putString(key, data);
        edit.commit();
    }

    /**
     * SharedPreference Boolean 저장
     * @param key
     * @param data
     */
    public void setBooleanSharedPreference(String key, boolean data) {
        SharedPreferences pref = context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Takes a primitive, so null cannot reach this setter.
        edit.putBoolean(key, data);
        edit.commit();
    }
}
