/*
 * Runs the home screen: a grid of saved entries, carrot and carrot-piece counters, menu buttons,
 * and a chain of dialogs shown after data loads. LoadYoursTask fills the grid from a cached list
 * or from the service, then advances the onboarding step kept under the "HOME_HELP" preference (0,
 * 1, 2), checks the user's age and policy state, and opens an entry requested through the
 * "your_id" extra. LoadHomeTask fetches a JSON summary that updates the user's counters and the
 * new-letter flag; at step 2 it also stores event and attendance data for checkAlert. The summary
 * is refetched when the user comes back from outside the app or textAt.isGCM() is true, and again
 * by a daily timer that setItem starts. A multi-item share intent is handled separately: after
 * storage permission is granted, the first shared stream is copied to external storage.
 */
package com.valralin.textat.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valralin.textat.R;
import com.valralin.textat.adapter.HomeGridAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.ShortcutService;
import com.valralin.textat.business.YourService;
import com.valralin.textat.business.dialog.ActivityHelpDialog;
import com.valralin.textat.business.dialog.AttendanceDialog;
import com.valralin.textat.business.dialog.HomeEventDialog;
import com.valralin.textat.controller.agegate.AgeGateDialogFragment;
import com.valralin.textat.controller.agegate.AgeGateServiceLimitActivity;
import com.valralin.textat.controller.badge.BadgeListActivity;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.letter.LetterMainActivity;
import com.valralin.textat.controller.me.StartHelpActivity;
import com.valralin.textat.controller.policyupdate.PolicyUpdateAgreementActivity;
import com.valralin.textat.controller.preference.PreferenceActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.controller.your.AddYourActivity;
import com.valralin.textat.controller.your.YourActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;
import com.valralin.textat.util.DateUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeActivity extends BaseFragmentActivity implements OnClickListener, AdapterView.OnItemClickListener {
	private final static String LOG = "HOME_ACTIVITY";
	private GridView yourGridView;
	private HomeGridAdapter yourAdapter;
	private TextView carrotCountTextView;
	private TextView carrotPieceCountTextView;
	private TextView newLetterTextView;
	private TextView newLoveBookTextView;
	private ImageView newLetterBadgeView;
	private ImageView newLoveBookBadgeView;
	/**
	 * Non-null only while a list load is in flight; the task's onPostExecute sets it back to null,
	 * and every starter checks it first, so at most one load runs at a time.
	 */
	private AsyncTask<Void, Void, AsyncTaskResult<List<Your>>> loadYourAsyncTask;
	/**
	 * Same single-flight slot for the home summary fetch, shared by initActivity and the daily
	 * timer task and cleared in LoadHomeTask.onPostExecute.
	 */
	private AsyncTask<Void, Void, AsyncTaskResult<String>> loadHomeTask;
	/**
	 * Request codes are matched in onActivityResult, so each value must stay distinct from the
	 * others.
	 */
	private static final int ITEM_REQUEST = 2;
	private static final int ADD_YOUR_REQUEST = 3;
	private static final int YOUR_REQUEST = 4;
	private static final int LOVEBOOK_REQUEST = 6;
	private static final int EVENTAVATAR_REQUEST = 7;
	private static final int WORRY_POSTBOX_REQUEST = 5;
	private static final int PREFERENCE_REQUEST = 1;
	/**
	 * Set in onCreate when textAt already holds a list, so that the first initActivity shows that
	 * list without fetching it again.
	 */
	private boolean isFirstCall;
	private YourService yourService;
	/**
	 * Created once by setItem and cancelled in onDestroy so the daily refresh stops with the
	 * activity.
	 */
	private Timer loadHomeTimer;
	private Dialog reviewDialog;
	private Dialog helpDialog;
	/**
	 * Set by onStop when the stop was not caused by this activity's own navigation, which asks for
	 * a summary refresh on the next initActivity; LoadHomeTask clears it.
	 */
	private boolean isUserLeave;
	/**
	 * Set by the startActivity overrides and read and cleared by onStop, so that only a stop
	 * caused by other means counts as the user leaving.
	 */
	private boolean leaveCalled;
	private boolean permissionDeny;
	private Dialog attendanceDialog;
	/**
	 * Together with eventTime, records the last event shown so showEvent can skip the same eventId
	 * for 12 hours.
	 */
	private String eventId;
	private long eventTime;
	private Dialog eventDialog;
	/**
	 * A single fragment instance is reused, so showAgeSelectDialog can ask it whether it is
	 * already visible.
	 */
	private final AgeGateDialogFragment ageGateDialog = new AgeGateDialogFragment();

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_STORAGE = 0;

	@Override
	protected void initActivity() {
		// The first call after a creation with a cached list passes that list, so doInBackground
		// returns it directly; later calls pass nothing and fetch from yourService.
		if (null == loadYourAsyncTask) {
			if (isFirstCall) {
				isFirstCall = false;
				loadYourAsyncTask = new LoadYoursTask(textAt.getYours());
				loadYourAsyncTask.execute();
			} else {
				loadYourAsyncTask = new LoadYoursTask();
				loadYourAsyncTask.execute();
			}
		}
		// The summary is refetched only when the user came back from outside or textAt.isGCM() is
		// true, and only if no fetch is pending.
		if (null == loadHomeTask && (isUserLeave || textAt.isGCM())) {
			loadHomeTask = new LoadHomeTask();
			loadHomeTask.execute();
		}

		// Also runs right away, so flags already stored in textAt can raise their dialogs before
		// either task finishes.
		checkAlert();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null){
			if (intent.hasExtra("your_id")){
				String your_id = intent.getStringExtra("your_id");
				Your your = textAt.getYour(your_id);
				startActivity(new Intent(HomeActivity.this, YourActivity.class).putExtra("your", your));
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A stop that follows this activity's own startActivity call does not count as leaving,
		// and the flag is reset on every stop so the next stop is judged afresh.
		if (!leaveCalled) {
			isUserLeave = true;
		}
		leaveCalled = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if (null != loadYourAsyncTask) {
				loadYourAsyncTask.cancel(true);
			}
			if (null != loadHomeTask) {
				loadHomeTask.cancel(true);
			}
			if (null != loadHomeTimer) {
				loadHomeTimer.cancel();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// leaveCalled is set after super so that the onStop which follows skips the user-leave
		// refresh.
		super.startActivity(intent);
		leaveCalled = true;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if (helpDialog != null) {
			helpDialog.dismiss();
			helpDialog = null;
		}
		if (attendanceDialog != null) {
			attendanceDialog.dismiss();
			attendanceDialog = null;
		}
		leaveCalled = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isRestart() is true nothing below runs, so no views are bound and no listeners are
		// set in this call.
		if (isRestart()) return;
		// Handles an incoming share intent before the layout is built; the copy can wait for a
		// permission answer.
		setIntentFilter();
		setTitle(R.string.home_title, "HelveticaRoundedBlack.ttf", 10);
		setConfigRightBtn();
		rightBtn.setOnClickListener(this);
		setContentView(R.layout.activity_home);
		yourService = textAt.getYourService();
		// setLayout must run before setItem and setNewMenu, which write into the views it binds;
		// setItem also starts the daily timer.
		setLayout();
		User user = textAt.getCurrentUser();
		setItem(user.getCarrotCount(), user.getCarrotPieceCount());
		setNewMenu();
		yourGridView = (GridView)findViewById(R.id.home_gridview);
		yourGridView.setOnItemClickListener(this);
		if (null != textAt.getYours()) {
			isFirstCall = true;
		}
	}

	/**
	 * Sizes each block as a fraction of the screen; with deviceHeight 1600 the account strip gets
	 * 158 px, the carrot buttons 84, the content area 961 and the button set 249, since the int
	 * casts truncate.
	 */
	public void setLayout() {
		RelativeLayout account_include = (RelativeLayout)findViewById(R.id.home_account_include);
		LayoutParamsService.resizeHeight(account_include, (int)(deviceHeight * 0.09875));
		carrotCountTextView = (TextView)account_include.findViewById(R.id.home_count_carrot_textview);
		carrotPieceCountTextView = (TextView)account_include.findViewById(R.id.home_count_piece_textview);
		ImageButton carrotButton = (ImageButton) account_include.findViewById(R.id.home_count_carrot_btn);
		LayoutParamsService.resizeHeight(carrotButton, (int)(deviceHeight * 0.0525));
		carrotButton.setOnClickListener(this);
		ImageButton freeCarrotButton = (ImageButton) account_include.findViewById(R.id.home_freecarrot_btn);
		LayoutParamsService.resizeHeight(freeCarrotButton, (int)(deviceHeight * 0.0525));
		freeCarrotButton.setOnClickListener(this);
		RelativeLayout contentWrapper = (RelativeLayout)findViewById(R.id.home_content_wrapper_layout);
		LayoutParamsService.resizeHeight(contentWrapper, (int)(deviceHeight * 0.6008));
		LinearLayout btnset_include = (LinearLayout)findViewById(R.id.home_btnset_include);
		LayoutParamsService.resizeHeight(btnset_include, (int)(deviceHeight * 0.1561));
		btnset_include.findViewById(R.id.home_badge_btn).setOnClickListener(this);;
		btnset_include.findViewById(R.id.home_metabs_btn).setOnClickListener(this);;
		btnset_include.findViewById(R.id.home_letterbox_btn).setOnClickListener(this);;
		btnset_include.findViewById(R.id.home_lovebook_btn).setOnClickListener(this);;
		newLetterTextView = (TextView) btnset_include.findViewById(R.id.home_letterbox_new_textview);
		// The "new" labels are sized from the width; a deviceWidth of 720 gives 67 px (67.5
		// truncated) by 87 px when the height is 1600.
		LayoutParamsService.resizeWithMarginAndRule(newLetterTextView, (int)(deviceWidth * 0.09375), (int)(deviceHeight * 0.0545), 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		newLoveBookTextView = (TextView)btnset_include.findViewById(R.id.home_lovebook_new_textview);
		LayoutParamsService.resizeWithMarginAndRule(newLoveBookTextView, (int)(deviceWidth * 0.09375), (int)(deviceHeight * 0.0545), 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		newLetterBadgeView = (ImageView) btnset_include.findViewById(R.id.home_letterbox_new_badge);
		newLoveBookBadgeView = (ImageView) btnset_include.findViewById(R.id.home_lovebook_new_badge);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.title_right_btn:
			startActivityForResult(new Intent(this, PreferenceActivity.class), PREFERENCE_REQUEST);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
			break;
		case R.id.home_count_carrot_btn:
			User user = textAt.getCurrentUser();
			// Subscribers get an alert instead of the store, because the counter button only leads
			// to the purchase tab (tab 0).
			if (user.getPurchaseType().equals(User.PurchaseType.SUBSCRIPTION)){
				baseFragmentUtil.defaultAlert(getString(R.string.already_subscription));
				return;
			}
			startActivityForResult(new Intent(this, StoreActivity.class).putExtra("STORE_TYPE_TAB", 0), ITEM_REQUEST);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
			break;
		case R.id.home_freecarrot_btn:
		// Both buttons open tab 1 of the store; the result refreshes the counters through
		// ITEM_REQUEST.
		case R.id.home_metabs_btn:
			startActivityForResult(new Intent(this, StoreActivity.class).putExtra("STORE_TYPE_TAB", 1), ITEM_REQUEST);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
			break;
		case R.id.home_badge_btn:
			// The badge list is opened without a request code, so its return triggers no refresh
			// here.
			intent = new Intent(this, BadgeListActivity.class);
			intent.putExtra("home", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
			break;
		case R.id.home_letterbox_btn:
			intent = new Intent(this, LetterMainActivity.class);
			startActivityForResult(intent, WORRY_POSTBOX_REQUEST);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
			break;
		case R.id.home_lovebook_btn:
			ActionService.getInstance().goSolOrMarket(this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		goYourActivity(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that arrive while the activity is finishing are ignored, because the views are
		// not touched again.
		if(isFinishing()) return;

		// The user may be null; the refreshing cases return early in that case.
		User user = textAt.getCurrentUser();
		switch(requestCode) {
		case PREFERENCE_REQUEST:
			// A logout reported by the preferences screen restarts at StartHelpActivity and closes
			// home.
			if(resultCode == RESULT_OK && null != data && data.getBooleanExtra("logout", false)) {
				Intent intent = new Intent(this, StartHelpActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case ITEM_REQUEST:
			if (null == user) return;
			setItem(user.getCarrotCount(), user.getCarrotPieceCount());
			break;
		case ADD_YOUR_REQUEST:
			if (resultCode == RESULT_OK) {
				if (null != data && data.hasExtra("add_your")) {
					// Adding the first entry while help is at step 0 moves help to step 1 and
					// shows the second help image.
					if (getCurrentHelpStep() == 0) {
						setCurrentHelpStep(1);
						callHelpDialog(1);
					}
				}
			}
			break;
		case YOUR_REQUEST:
			if (null == user) return;
			setItem(user.getCarrotCount(), user.getCarrotPieceCount());
			// Entries may have changed on the detail screen, so the grid is redrawn from the
			// adapter's current data.
			if (null != yourAdapter) {
				yourAdapter.notifyDataSetChanged();
			}
			break;
		case WORRY_POSTBOX_REQUEST:
			if (null == user) return;
			setNewMenu();
			setItem(user.getCarrotCount(), user.getCarrotPieceCount());
			break;
		case LOVEBOOK_REQUEST:
			if (null == user) return;
			// Clears the new-book flag in textAt before setNewMenu redraws the indicators.
			textAt.setNewLoveBook(false);
			setNewMenu();
			setItem(user.getCarrotCount(), user.getCarrotPieceCount());
			break;
		case EVENTAVATAR_REQUEST:
			if (resultCode == RESULT_OK) {
				// A RESULT_OK result must carry a "status" extra; one value shows a completion
				// alert, and every OK result removes the event avatar tile.
				if (((String)data.getStringExtra("status")).equals("facebook")) {
					baseFragmentUtil.defaultAlert(getString(R.string.avatar_summerevent_complete));
				}
				yourAdapter.removeEventAvatarItem();
			}
			break;
		}
	}

	/**
	 * NOTE : 라인에서 추가
	 */
	private void setIntentFilter() {
		Intent intent = getIntent();
		if(intent == null) return;
		// Only a multi-item share intent is handled; anything else returns before any permission
		// check.
		if(!Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) return;
		// Below API 23 permissionDeny stays false, so the copy starts at once.
		if ( Build.VERSION.SDK_INT >= 23 ) {
			permissionDeny = ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_DENIED
				|| ContextCompat.checkSelfPermission( this, android.Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_DENIED;
		}

		if ( permissionDeny ) {
			// The copy continues in onRequestPermissionsResult once the user answers.
			ActivityCompat.requestPermissions(this, new String[]{
					android.Manifest.permission.READ_EXTERNAL_STORAGE,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, PERMISSION_STORAGE );
		}
		else {
			saveLineFile();
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		switch( requestCode ) {
			case PERMISSION_STORAGE:
				// Decides on grantResults[0], the read permission, which is listed first in the
				// request; an empty result counts as a denial.
				if ( grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_DENIED ) {
					permissionDeny = true;
				}
				else {
					permissionDeny = false;
				}
				if ( permissionDeny == true ) {
					// On denial the alert is raised with the ACTIVITY_FINISH option, so home does
					// not continue without storage access.
					baseFragmentUtil.defaultAlert(getString(R.string.your_permission_need_storage), BaseFragmentUtil.ACTIVITY_FINISH);
				}
				else {
					saveLineFile();
				}
				break;
		}

	}

	/**
	 * Copies the first shared stream to <external storage>/textat/textat_line_<source name>,
	 * overwriting any earlier copy. Other URIs are ignored, and any exception ends the copy
	 * without a message and removes the partial copy.
	 */
	private void saveLineFile() {
		List<Uri> uris;
		File destFile = null;
		try {
			uris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if ( uris == null || uris.size() == 0 )
				return;

			// The URI path is used only to check the source and to name the copy; the bytes are
			// read through the content resolver from the URI itself.
			File sourceFile = new File(uris.get(0).getPath());
			// The path must contain the literal backup segment checked here; anything else gets a
			// toast and no copy.
			if ( sourceFile.getPath().contains("/jp.naver.line.android/backup/") == false ) {
				Toast.makeText(this, "인식할 수 없는 대화형식입니다.\n네이버 라인 대화를 넣어주세요.", Toast.LENGTH_LONG).show();
				return;
			}
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			if ( new File(sdcard + "/textat").exists() == false )
				new File(sdcard + "/textat").mkdir();
			// A source ending in "chat.txt" becomes "<external
			// storage>/textat/textat_line_chat.txt".
			destFile = new File(sdcard + "/textat/textat_line_" + sourceFile.getName());
			BufferedInputStream bufferedInputStream = new BufferedInputStream(getContentResolver().openInputStream(uris.get(0)));
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile, false));

			// Copies in 1 KB chunks until read returns -1 at end of stream; a return of 0 also
			// stops the loop.
			byte[] buf = new byte[1024];
			while (true) {
				int read = bufferedInputStream.read( buf );
				if ( read <= 0 )
					break;
				bufferedOutputStream.write( buf, 0, read );
			}

			bufferedOutputStream.close();
			bufferedInputStream.close();
			Toast.makeText(this, "새로운 라인대화가 저장되었습니다.\n해당되는 상대방 화면에서 분석해주세요.", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			if (destFile != null) destFile.delete();
		}
	}

	private void callHelpDialog(int helpStep) {
		// Step 2 means help is finished, so no dialog appears; step 0 shows the first image and
		// any other step shows the second.
		if (isFinishing()) return;
		if (helpStep == 2) return;
		int drawable = R.drawable.home_help01_img;
		if (helpStep != 0) {
			drawable = R.drawable.home_help02_img;
		}
		ActivityHelpDialog.Builder builder = new ActivityHelpDialog.Builder(this, helpStep, drawable);
		builder.setCancelable(false);
		// Kept in helpDialog so startActivityForResult can dismiss it and LoadYoursTask can tell
		// whether one is already open.
		helpDialog = builder.create();
		helpDialog.show();
	}

	/**
	 * Stored steps: 0 before any entry exists, 1 after the first add, and 2 once help is done or
	 * an entry has been opened.
	 */
	private int getCurrentHelpStep() {
		return (Integer)baseFragmentUtil.getSharedPreference("HOME_HELP", BaseFragmentUtil.INTEGER);
	}

	private void setCurrentHelpStep(int step) {
		baseFragmentUtil.setIntSharedPreference("HOME_HELP", step);
	}

	public void performClickAddYour() {
		// At 12 or more real entries, as counted by the adapter, an alert replaces the add screen.
		if (yourAdapter != null && yourAdapter.getYourListRealSize() >= 12){
			baseFragmentUtil.defaultAlert(getString(R.string.max_your));
			return ;
		}
		startActivityForResult(new Intent(HomeActivity.this, AddYourActivity.class), ADD_YOUR_REQUEST);
		overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
	}

	public void performClickEventAvatarItem() {
		try {
			// Without an event avatar URL the tap does nothing; any exception while starting the
			// screen is swallowed.
			if (textAt.getEventAvatarUrl() == null) return;
			startActivityForResult(new Intent(this, EventActivity.class).putExtra("eventUrl", textAt.getEventAvatarUrl()), EVENTAVATAR_REQUEST);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
		} catch (Exception e) {
		}
	}

	public void performClickYour() {
		// When the first item is the "AddYour" tile the list is reloaded, unless a load is already
		// running; otherwise the first entry is opened.
		if (yourAdapter.getItem(0).getId().equals("AddYour")) {
			if (loadYourAsyncTask == null){
				loadYourAsyncTask = new LoadYoursTask();
				loadYourAsyncTask.execute();
			}
		} else {
			goYourActivity(0);
		}
	}

	private void goYourActivity(int position) {
		// An empty adapter means there is nothing to open; tiles are told apart by the reserved
		// ids "AddYour" and "EventAvatarItem".
		if (yourAdapter.getCount() == 0) return;
		if (yourAdapter.getItem(position).getId().equals("AddYour")) {
			performClickAddYour();
		} else if (yourAdapter.getItem(position).getId().equals("EventAvatarItem")) {
			performClickEventAvatarItem();
		} else {
			// Opening a real entry finishes the help flow, which enables checkAlert from then on.
			if (getCurrentHelpStep() != 2) {
				setCurrentHelpStep(2);
			}
			startActivityForResult(new Intent(this, YourActivity.class).putExtra("your", yourAdapter.getItem(position)), YOUR_REQUEST);
		}
	}

	public void checkAlert() {
		// No alerts until help reaches step 2; after that, at most one of the three reward dialogs
		// is chosen, in the order written.
		if (getCurrentHelpStep() != 2) return;
		if (textAt.isNewCarrotByAttendanceAndReset()){
			showNewCarrotByAttendance();
		} else if (textAt.isNewCarrotPieceByAttendanceAndReset()){
			showNewCarrotPieceByAttendance();
		} else if (textAt.isNewCarrotPieceByReward()){
			showNewCarrotPieceByReward();
		}
		// While an attendance dialog is open, the review and event getters are not called at all,
		// so whatever they hold waits for a later checkAlert.
		if (attendanceDialog != null && attendanceDialog.isShowing()) return;
		showBeggingReviewDialog(textAt.getReviewAndReset());
		showEvent(textAt.getEventAndReset());
	}

	private void showNewCarrotByAttendance() {
		if (reviewDialog != null && reviewDialog.isShowing()) { reviewDialog.dismiss(); reviewDialog = null; }
		if (attendanceDialog != null && attendanceDialog.isShowing()) { attendanceDialog.dismiss(); attendanceDialog = null; }
		String message = textAt.getCarrotDescriptionByAttendance();
		String title = "알림";
		// A message like "<Bonus> You got 1" gives the title "Bonus" and the message "You got 1";
		// without both brackets the fixed default title is used.
		if (message.contains("<") && message.contains(">")){
			title = message.substring(message.indexOf("<") + 1, message.indexOf(">"));
			message = message.substring(message.indexOf(">") + 1).trim();
		}
		attendanceDialog = baseFragmentUtil.simpleAlertAndReturn(title, message);
		attendanceDialog.show();
	}

	private void showNewCarrotPieceByAttendance() {
		if (reviewDialog != null && reviewDialog.isShowing()) { reviewDialog.dismiss(); reviewDialog = null; }
		if (attendanceDialog != null && attendanceDialog.isShowing()) { attendanceDialog.dismiss(); attendanceDialog = null; }
		// The dialog is built from the user's current piece count; its metabs button opens store
		// tab 1.
		AttendanceDialog.Builder builder = new AttendanceDialog.Builder(this, textAt.getCurrentUser().getCarrotPieceCount());
		attendanceDialog = builder.create();
		builder.onClickMetabsButton(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(HomeActivity.this, StoreActivity.class).putExtra("STORE_TYPE_TAB", 1), ITEM_REQUEST);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
			}
		});
		attendanceDialog.setCanceledOnTouchOutside(true);
		// The fully transparent window background lets only the dialog's own layout show; a touch
		// outside closes it.
		attendanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		attendanceDialog.show();
	}

	private void showNewCarrotPieceByReward() {
		Map<String, Integer> carrotPiece = textAt.getNewCarrotPieceByRewardAndReset();
		// A null map means there is no reward to show, and any review or attendance dialog already
		// open is left alone.
		if(carrotPiece == null) return;

		if (reviewDialog != null && reviewDialog.isShowing()) { reviewDialog.dismiss(); reviewDialog = null; }
		if (attendanceDialog != null && attendanceDialog.isShowing()) { attendanceDialog.dismiss(); attendanceDialog = null; }
		// The map must hold the "orgCarrotPieceCount" and "newCarrotPieceCount" keys; the counters
		// are redrawn after the dialog appears.
		AttendanceDialog.Builder builder = new AttendanceDialog.Builder(this, carrotPiece.get("orgCarrotPieceCount"), carrotPiece.get("newCarrotPieceCount"));
		attendanceDialog = builder.create();
		builder.onClickMetabsButton(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(HomeActivity.this, StoreActivity.class).putExtra("STORE_TYPE_TAB", 1), ITEM_REQUEST);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
			}
		});
		attendanceDialog.setCanceledOnTouchOutside(true);
		attendanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		attendanceDialog.show();
		User user = textAt.getCurrentUser();
		setItem(user.getCarrotCount(), user.getCarrotPieceCount());
	}


	/**
	 * Event
	 */
	private void showEvent(JSONObject event) {
		if (event == null) return;
		// The review dialog is dismissed even when the event itself is then skipped.
		if (reviewDialog != null && reviewDialog.isShowing()) { reviewDialog.dismiss(); reviewDialog = null; }
		try {
			// A "showEventComplete" message is always shown, replacing any open event dialog, and
			// the duplicate checks below are skipped for it.
			if (event.has("showEventComplete")) {
				if (eventDialog != null && eventDialog.isShowing()) { eventDialog.dismiss(); eventDialog = null; }
				eventDialog = baseFragmentUtil.simpleAlertAndReturn("알림", event.getString("showEventComplete"));
				eventDialog.show();
			} else if (!event.has("eventId")) {
				return;
			} else if (eventId != null && eventId.equals(event.getString("eventId")) && System.currentTimeMillis() - eventTime < 1000 * 60 * 60 * 12) {
				return;
			} else if (eventDialog != null && eventDialog.isShowing()) {
				return;
			} else {
				// The id and time are recorded before the remaining keys are read, so a later
				// missing key still counts as shown.
				eventId = event.getString("eventId");
				eventTime = System.currentTimeMillis();
				// A popup URL needs "eventPackage" and "eventPackageExpire" as well and opens the
				// event screen instead of a dialog.
				if (event.has("eventPopupUrl")) {
					textAt.setAdPackage(event.getString("eventPackage"), event.getString("eventPackageExpire"));
					startActivity(new Intent(this, EventActivity.class).putExtra("eventUrl", event.getString("eventPopupUrl")));
					overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
				} else {
					String eventUrl;
					List<Object[]> button = new ArrayList<Object[]>();
					String noEvent_CLICK_NAME = "eventButton";
					// With a slide URL the dialog gets an OK button that opens it, and the dismiss
					// label comes from "eventNoButton" instead of "eventButton".
					if (event.has("eventSlideUrl")) {
						eventUrl = event.getString("eventSlideUrl");
						View.OnClickListener onClickListener = new OnClickListener(){
							@Override
							public void onClick(View view) {
								startActivity(new Intent(HomeActivity.this, EventActivity.class).putExtra("eventUrl", eventUrl));
								overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
							}
						};
						button.add(new Object[]{event.getString("eventOkButton"), onClickListener});
						noEvent_CLICK_NAME = "eventNoButton";
					}

					HomeEventDialog.Builder builder = new HomeEventDialog.Builder(this, event.getString("eventTitle"), event.getString("eventContent"), button);
					builder.setNegativeButton(event.getString(noEvent_CLICK_NAME), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					eventDialog = builder.create();
					eventDialog.setCanceledOnTouchOutside(true);
					// A fresh LayoutParams replaces the window attributes with defaults plus top
					// gravity.
					WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
					layoutParams.gravity = Gravity.TOP;
					eventDialog.getWindow().setAttributes(layoutParams);
					eventDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
					eventDialog.getWindow().clearFlags(2);
					eventDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_TextAtDialog_TextAtAnimation;
					eventDialog.show();
				}
			}
		} catch (Exception e) {
		}
	}

	private void showBeggingReviewDialog(String reviewText) {
		// A null or empty text means no review request, so any open review dialog is kept.
		if (null == reviewText || reviewText.length() == 0) {
			return;
		}
		if (null != reviewDialog && reviewDialog.isShowing()) {
			reviewDialog.dismiss();
			reviewDialog = null;
		}

		reviewDialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(reviewText)
				.setPositiveButton(getString(R.string.review_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both choices are reported to the service; accepting also opens
								// the store page.
								new DoReviewTask().execute(true);
								ActionService.getInstance().goTextAtStore(HomeActivity.this);
							}
						})
				.setNegativeButton(getString(R.string.review_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new DoReviewTask().execute(false);
							}
						})
				.show();
	}

	private void setItem(int carrotCount, int carrotPieceCount) {
		// A negative carrot count is shown as 0, while the piece count is shown as it is.
		carrotCountTextView.setText(Integer.toString(carrotCount < 0 ? 0 : carrotCount));
		carrotPieceCountTextView.setText(Integer.toString(carrotPieceCount));
		// The timer is created once; its first run is at midnight after the current date, built as
		// a 14-digit time string, and it repeats every 86,400,000 ms (24 h).
		if (null == loadHomeTimer) {
			loadHomeTimer = new Timer();
			loadHomeTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Starts a summary fetch only when none is pending, the same guard
					// initActivity uses.
					if (null == loadHomeTask) {
						loadHomeTask = new LoadHomeTask();
						loadHomeTask.execute();
					}
				}
			}, new Date(DateUtil.getMillsFromTime14(DateUtil.incDate(DateUtil.getDateStr()) + "000000")), 86400000);
		}
	}

	private void setNewMenu() {
		// Only the letter indicators depend on the count; any count above 0 shows the "N" label
		// and the badge.
		if (textAt.getNewLetterCount() > 0) {
			newLetterTextView.setVisibility(View.VISIBLE);
			newLetterBadgeView.setVisibility(View.VISIBLE);
			newLetterTextView.setText("N");
		} else {
			newLetterTextView.setVisibility(View.INVISIBLE);
			newLetterBadgeView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads the grid entries; the constructor's initTask runs on the calling thread, before
	 * execute.
	 */
	private class LoadYoursTask extends AsyncTask<Void, Void, AsyncTaskResult<List<Your>>> {
		private ViewGroup viewGroup;
		List<Your> yourList;
		public LoadYoursTask() {
			initTask();
		}

		public LoadYoursTask(List<Your> yourList) {
			this.yourList = yourList;
			initTask();
		}

		private void initTask() {
			viewGroup = (RelativeLayout)findViewById(R.id.home_content_wrapper_layout);
			// The adapter is created once, with an empty list, and reused by every later load.
			if(null == yourAdapter) {
				yourAdapter = new HomeGridAdapter(HomeActivity.this, R.layout.activity_home_row, new ArrayList<Your>());
				yourGridView.setAdapter(yourAdapter);
			}
		}

		@Override
		protected AsyncTaskResult<List<Your>> doInBackground(Void... params) {
			try {
				// A list given to the constructor is returned as is; otherwise yourService fetches
				// it, and any exception is wrapped in the result.
				if (yourList != null) {
					return new AsyncTaskResult<List<Your>>(yourList);
				} else {
					return new AsyncTaskResult<List<Your>>(yourService.getYours());
				}
			} catch (Exception e) {
				return new AsyncTaskResult<List<Your>>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<Your>> result) {
			super.onPostExecute(result);
			try {
				if(result.getError() != null) {
					// Errors are passed to the shared handler along with the no-data home layout
					// and the content wrapper.
					baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), 0, R.layout.error_nodata_home);
				} else {
					yourAdapter.setItem(result.getResult());
					// The event avatar tile is added only when the name is "SUMMER_AVATAR", and
					// removed otherwise.
					if(textAt.getEventAvatarName() != null && textAt.getEventAvatarName().equals("SUMMER_AVATAR")) {
						yourAdapter.setEventAvatarItem();
					} else {
						yourAdapter.removeEventAvatarItem();
					}
					yourAdapter.notifyDataSetChanged();
					// The adapter's list is written back to textAt, and the shortcuts are rebuilt
					// from that same list.
					textAt.setYours(yourAdapter.getYourList());

					ShortcutService.createQuickYourAccessShortcut(HomeActivity.this, yourAdapter.getYourList());
				}
			} finally {
				// Runs after success or failure: it frees the load slot, then advances help,
				// checks age and policy, and handles a pending entry request.
				loadYourAsyncTask = null;
				// Entries that already exist at step 0 skip the help images and jump straight to
				// step 2, which enables the alerts.
				if (getCurrentHelpStep() == 0 && yourAdapter.getYourListRealSize() > 0) {
					setCurrentHelpStep(2);
					checkAlert();
				}
				// The first image is shown with no entries at step 0, and the second with exactly
				// one entry at step 1, only when no help dialog is open.
				if (helpDialog == null && ((getCurrentHelpStep() == 0 && yourAdapter.getYourListRealSize() == 0) || (getCurrentHelpStep() == 1 && yourAdapter.getYourListRealSize() == 1))) {
					callHelpDialog(getCurrentHelpStep());
				}

				// 연령 확인
				User user = textAt.getCurrentUser();
				// A null age state asks for the age, false sends the user to the limit screen, and
				// true still requires a birthdate and a policy agreement time.
				if (user.getServiceAvailableAge() == null) {
					showAgeSelectDialog();
				} else if (!user.getServiceAvailableAge()) {
					Intent intent = new Intent(HomeActivity.this, AgeGateServiceLimitActivity.class);
					startActivity(intent);
				} else if(user.getBirthdate() == null || user.getPrivacyPolicyAgreeTime() == null) {
					// 업데이트된 정책 동의 플로우를 탄다
					startUpdatedPolicyReAgreeFlow();
				}

				// your_id 가 있으면 바로 해당 상대방 화면으로 이동하도록
				Intent intent = getIntent();
				if ( intent != null ) {
					if ( intent.hasExtra("your_id")) {
						String yourId = intent.getStringExtra("your_id");
						Your your = textAt.getYour(yourId);
						Log.e( "HomeActivity", your.toString() );
						Intent yourActivityIntent = new Intent(HomeActivity.this, YourActivity.class);
						yourActivityIntent.putExtra("your", your);
						yourActivityIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						startActivity( yourActivityIntent );
						// The extra is removed so that later loads do not open the same entry
						// again.
						getIntent().removeExtra("your_id");
						// 잠금설정이 되어있을경우 LockActivity 가 실행되도록
						if ( baseFragmentUtil != null && TextAtConst.LockState.INST.isLockSetted( HomeActivity.this ) ) {
							Intent lockIntent = new Intent( HomeActivity.this, LockActivity.class );
							lockIntent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
							startActivity( lockIntent );
						}
					}
				}
			}
		}
	}

	private class LoadHomeTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {
		/**
		 * Fetches the home summary string; failures are wrapped in the result.
		 */
		@Override
		protected AsyncTaskResult<String> doInBackground(Void... arg) {
			try {
				return new AsyncTaskResult<String>(textAt.getUserService().getHome());
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			try {
				if(result.getError() != null) return;
				// Expects an "item" object plus "newLetterCount" and "newLoveBook"; at step 2 it
				// also reads an optional "event" and passes "item" on as attendance data.
				JSONObject homeContent = new JSONObject(result.getResult());
				setItemAndUpdateUser(homeContent.getJSONObject("item").toString());
				textAt.setNewLetterCount(homeContent.getInt("newLetterCount"));
				textAt.setNewLoveBook(homeContent.getBoolean("newLoveBook"));
				setNewMenu();
				if (getCurrentHelpStep() == 2) {
					if (homeContent.has("event"))textAt.setEvent(homeContent.getJSONObject("event"));
					textAt.setNewCarrotRewardByAttendance(homeContent.getJSONObject("item"));
					checkAlert();
				}
			} catch (Exception e) {
			} finally {
				// Clears the slot and the user-leave flag whether or not the fetch succeeded.
				loadHomeTask = null;
				isUserLeave = false;
			}
		}
	}

	/**
	 * Sends the review choice; with no onPostExecute, the result is discarded.
	 */
	private class DoReviewTask extends AsyncTask<Boolean, Void, AsyncTaskResult<String>> {

		@Override
		protected AsyncTaskResult<String> doInBackground(Boolean... btn) {
			try {
				textAt.getUtilService().checkReview(btn[0]);
				return new AsyncTaskResult<String>("ok");
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}
	}

	/**
	 * Lets other components trigger the reward dialog by sending any message; every message runs
	 * showNewCarrotPieceByReward.
	 */
	public Handler getShowNewCarrotPieceHandler() {
		return showNewCarrotPieceHandler;
	}

	/**
	 * Created during field initialization, so it uses the looper of the thread that constructs the
	 * activity.
	 */
	private final Handler showNewCarrotPieceHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			showNewCarrotPieceByReward();
			return true;
		}
	});

	private void showAgeSelectDialog() {
		// The shared fragment is not shown a second time while it is visible.
		if(ageGateDialog.isVisible()) { return; }
		ageGateDialog.show(getSupportFragmentManager(), "com.valralin.textat.agegate.dialog");
	}

	private void startUpdatedPolicyReAgreeFlow() {
		Intent intent = new Intent(this, PolicyUpdateAgreementActivity.class);
		startActivity(intent);
	}

	private void setItemAndUpdateUser(String jsonStr) {
		// purchaseType must name a User.PurchaseType constant; a missing key or an unknown value
		// stops the remaining updates silently, keeping the fields already set.
		try {
			JSONObject item = new JSONObject(jsonStr);
			User user = textAt.getCurrentUser();
			user.setCarrotCount(item.getInt("carrotCount"));
			user.setCarrotModifyTime(item.getLong("carrotModifyTime"));
			user.setCarrotPieceCount(item.getInt("carrotPieceCount"));
			user.setCarrotPieceDate(item.getString("carrotPieceDate"));
			user.setPurchaseType(User.PurchaseType.valueOf(item.getString("purchaseType")));
			user.setPurchaseExpiresDate(item.getString("purchaseExpiresDate"));
			setItem(user.getCarrotCount(), user.getCarrotPieceCount());
		} catch (Exception e) { }
	}
}
