/*
 * Shows one Your record, passed in the launching intent under "your": a header with avatar,
 * nickname and message and report counts, above an expandable, paged list of its reports that
 * LoadReportListTask fetches. A chat export delivered through onNewIntent is copied by
 * LoadTalkTask into the app's files directory and recorded in fileList. The add button then opens
 * AddReportDialog, whose analysis choice launches UploadListActivity; that screen's return reloads
 * the list from page 0. Opening a report may first check the carrot count or the love-book free
 * status, then launches a report screen whose result marks the child open and deducts carrots. The
 * reportAsyncTask field lets only one list load run at a time.
 */
package com.valralin.textat.controller.your;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.YourService;
import com.valralin.textat.business.dialog.ActivityHelpDialog;
import com.valralin.textat.business.dialog.AddReportDialog;
import com.valralin.textat.business.dialog.ReportHelpDialog;
import com.valralin.textat.business.dialog.YourReportUploadHelpDialog;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.lovebook.EpisodeWebViewActivity;
import com.valralin.textat.controller.report.EmotionReportMainActivity;
import com.valralin.textat.controller.report.ReportMainActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.customview.CustomExpandableListView;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.ReportDetails;
import com.valralin.textat.model.ReportIntroMetaInfo;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;
import com.valralin.textat.model.YourReport;
import com.valralin.textat.util.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, list child and group clicks, auto-load scrolling
 * and analysis-type picks, so every callback below works on the same fields: your, fileList,
 * addReportDialog and reportAsyncTask.
 */
public class YourActivity extends BaseSubFragmentActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		CustomExpandableListView.OnAutoLoadScrollListener, AddReportDialog.Builder.OnAnalyzeTypeClickListener {

	private static final String LOG = "YOUR_ACTIVITY";

	/**
	 * Base of the report request codes: showReport adds the group position, so group 3 launches
	 * with code 33. It must stay above MODIFY_REQUEST, ANALYZE_REQUEST and REPOLL, because
	 * onActivityResult treats any code at or above it as a report result.
	 */
	private static final int REPORT_REQUEST = 30;

	private static final int MODIFY_REQUEST = 1;
	private static final int ANALYZE_REQUEST = 2;
	/**
	 * Passed to requestPermissions in onCreate and matched in onRequestPermissionsResult;
	 * permission codes arrive on a separate callback from activity result codes.
	 */
	private static final int PERMISSION_STORAGE = 0;
	private static final int REPOLL = 4;

	/**
	 * Both are set by showReport just before a report screen launches and are read back in
	 * onActivityResult, so only the most recently launched report is tracked.
	 */
	private int selectedReportNeedCarrot;
	private TextAtConst.ReportType selectedReportType;

	/**
	 * Holds at most one entry, because LoadTalkTask clears the list before adding and initActivity
	 * only clears it. While it is empty, the add button shows the load-chat help instead of the
	 * report dialog. The list is handed as-is to UploadListActivity.
	 */
	private final ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

	/**
	 * Created by callHelpDialog on first entry and dismissed by performClickHelpPage.
	 */
	private Dialog helpDialog;
	/**
	 * Chosen in onCreate and indexed by your.getAvatar() in setLayout and after a modify result.
	 */
	private int[] avatarImg;
	private Your your;
	private YourService yourService;
	private ImageButton addReportButton;
	private CustomExpandableListView reportListView;
	/**
	 * Non-null exactly while the add-report dialog is open. onClick and onBackPressed use it as
	 * the open or closed state of a toggle.
	 */
	private Dialog addReportDialog;

	/**
	 * Non-null while a list load is in flight. Callers start a new LoadReportListTask only when it
	 * is null, and the task's onPostExecute resets it in a finally block.
	 */
	private AsyncTask<Integer, Void, AsyncTaskResult<String>> reportAsyncTask;

	/**
	 * True when storage permission is missing. The add button then only shows an alert.
	 */
	private boolean permissionDeny;

	@Override
	protected void initActivity() {
		// When the copied chat file is absent, fileList is emptied so that the add button falls
		// back to the help flow instead of offering a file that no longer exists.
		File txsKakao = new File(getFilesDir().getAbsolutePath() + "/KakaoTalkChats.txt");
		if (!txsKakao.exists()) {
			fileList.clear();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A chat file is loaded only when the intent carries FROM_FILE_PROVIDER set to true and a
		// non-null FILE_PROVIDER_URI; other intents are ignored here.
		if (intent != null && intent.hasExtra(TextAtConst.FROM_FILE_PROVIDER)) {
			boolean fromProvider = intent.getBooleanExtra(TextAtConst.FROM_FILE_PROVIDER, false);
			Uri uri = intent.getParcelableExtra(TextAtConst.FILE_PROVIDER_URI);
			if (fromProvider && uri != null) {
				new LoadTalkTask().execute(uri.toString());
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isRestart() reports true, all view and data setup below is skipped.
		if (isRestart()) {
			return;
		}

		setContentView(R.layout.activity_your);

		// The launching intent must carry extras with a "your" parcelable; everything below reads
		// it.
		your = getIntent().getExtras().getParcelable("your");
		yourService = textAt.getYourService();

		TextView messageCountTextView = (TextView) findViewById(R.id.your_info_messagecount_textview);
		TextView reportCountTextView = (TextView) findViewById(R.id.your_info_reportcount_textview);

		// The count shown is the sum of both sides' message counts, for example 120 sent plus 95
		// received shows 215.
		messageCountTextView.setText((your.getUserMessageCount() + your.getYourMessageCount()) + "");
		reportCountTextView.setText(your.getEmotionReportCount() + "");

		setTitle(your.getNickname());
		setLeftBtn(R.string.previous);
		// A male current user gets the female avatar set; any other value gets the male set.
		avatarImg = (textAt.getCurrentUser().getSex() == User.Sex.MALE) ? TextAtConst.avatarFemaleImg
				: TextAtConst.avatarMaleImg;

		// setLayout runs only after your and avatarImg are assigned, because it indexes avatarImg
		// with your.getAvatar().
		setLayout();
		if (your.getMessageUploadType() == Your.MessageUploadType.KAKAOTALK) {
			setHelpRightBtn();
			rightBtn.setOnClickListener(this);

			// YOUR_HELP becomes true only in performClickHelpPage, so until then the first-run
			// help dialog appears on every KakaoTalk entry.
			boolean isHelpShown = (Boolean) baseFragmentUtil.getSharedPreference("YOUR_HELP", BaseFragmentUtil.BOOLEAN);
			if (!isHelpShown) {
				callHelpDialog();
			}
			setLastPoll();
		} else if (your.getMessageUploadType() == Your.MessageUploadType.ANDROID_SMS) {
			String msg = getString(R.string.notsupport_sms_permission);
			baseFragmentUtil.defaultAlert(msg);
		} else if (your.getMessageUploadType() == Your.MessageUploadType.LINE) {
			String msg = getString(R.string.notsupport_line_permission);
			baseFragmentUtil.defaultAlert(msg);
		}

		// Page 0 is the first page. The null check keeps this from starting a second load if one
		// is already running.
		if (reportAsyncTask == null) {
			reportAsyncTask = new LoadReportListTask().execute(0);
		}

		// Each permission counts as granted unless checkSelfPermission reports DENIED, and both
		// must pass for permissionDeny to stay false.
		boolean isAutoPermGranted = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
				&& ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;

		permissionDeny = !isAutoPermGranted;

		if (!isAutoPermGranted) {
			List<String> permList = new ArrayList<>();
			permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

			// The answer arrives asynchronously in onRequestPermissionsResult. Until then
			// permissionDeny stays true and the add button only alerts.
			ActivityCompat.requestPermissions(this, permList.toArray(new String[permList.size()]), PERMISSION_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_STORAGE: {
				for (int i = 0; i < grantResults.length; i++) {
					// permissionDeny is overwritten on each pass, and the first denied entry
					// returns with an alert. For grantResults {GRANTED, DENIED}, pass 0 leaves it
					// false and pass 1 sets it true and alerts. If every entry is granted it ends
					// false and the add button works.
					permissionDeny = grantResults[i] == PackageManager.PERMISSION_DENIED;

					// The rationale check always uses WRITE_EXTERNAL_STORAGE, whichever entry is
					// being looked at. After a denial, false means the system will not show the
					// request again, so the user is sent toward the settings flag instead of the
					// finish flag.
					boolean isDenyForever = !ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if (permissionDeny && isDenyForever) {
						String msg = getString(R.string.your_permission_need_storage_do_not_ask_again);
						baseFragmentUtil.defaultAlert(msg, BaseFragmentUtil.GOTO_APPLICATION_SETTINGS);
						return;
					} else if (permissionDeny) {
						String msg = getString(R.string.your_permission_need_storage);
						baseFragmentUtil.defaultAlert(msg, BaseFragmentUtil.ACTIVITY_FINISH);
						return;
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The open report dialog and the button's kept rotation are torn down here, so the dialog
		// does not outlive the activity.
		if (addReportDialog != null) {
			addReportButton.clearAnimation();
			addReportDialog.dismiss();
			addReportDialog = null;
		}
	}

	/**
	 * 레이아웃 설정
	 */
	private void setLayout() {
		// Every size and margin in this layout is a fraction of deviceWidth or deviceHeight. On a
		// 1080 by 1920 screen the header is (int)(1920 * 0.1208) = 231 px tall and the avatar
		// (int)(1920 * 0.0848) = 162 px wide.
		RelativeLayout metaInfoLayout = (RelativeLayout) findViewById(R.id.your_info_include);
		metaInfoLayout.setPadding((int) (deviceWidth * 0.025), (int) (deviceHeight * 0.017),
				(int) (deviceWidth * 0.031), (int) (deviceHeight * 0.019));
		LayoutParamsService.resizeHeight(metaInfoLayout, (int) (deviceHeight * 0.1208));

		ImageView yourImageView = (ImageView) metaInfoLayout.findViewById(R.id.your_info_thumb_imageview);
		// your.getAvatar() must be a valid index into avatarImg.
		yourImageView.setImageResource(avatarImg[your.getAvatar()]);
		LayoutParamsService.resizeWidth(yourImageView, (int) (deviceHeight * 0.0848));

		ImageButton configBtn = (ImageButton) metaInfoLayout.findViewById(R.id.your_info_config_btn);
		configBtn.setOnClickListener(this);
		LayoutParamsService.resizeWithMarginAndRule(configBtn, (int) (deviceWidth * 0.125), (int) (deviceHeight * 0.053), 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, -1, RelativeLayout.CENTER_VERTICAL, -1);

		LinearLayout nicknameLayout = (LinearLayout) metaInfoLayout.findViewById(R.id.your_info_nickname_layout);
		// The nickname block is placed right of the avatar and left of the config button by their
		// ids, so both views must keep ids in the layout.
		LayoutParamsService.setMarginRules(nicknameLayout, (int) (deviceWidth * 0.022), 0, (int) (deviceWidth * 0.022), 0, RelativeLayout.RIGHT_OF, yourImageView.getId(), RelativeLayout.LEFT_OF, configBtn.getId());

		TextView nameTextView = (TextView) metaInfoLayout.findViewById(R.id.your_info_nickname_textview);
		nameTextView.setText(your.getNickname());
		LayoutParamsService.setMargin(nameTextView, LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.0125));

		TextView messageCount = (TextView) metaInfoLayout.findViewById(R.id.your_info_messagecount_textview);
		LayoutParamsService.setMargin(messageCount, LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, (int) (deviceWidth * 0.03), 0);

		reportListView = (CustomExpandableListView) findViewById(R.id.your_report_listview);
		reportListView.setTag("YOUR_REPORT_LISTVIEW");
		reportListView.setPadding(0, (int) (deviceHeight * 0.006), 0, (int) (deviceHeight * 0.006));
		reportListView.setOnChildClickListener(this);
		reportListView.setOnGroupClickListener(this);
		reportListView.setOnAutoLoadScrollListener(this);
		// The empty view is pinned below the header and handed to initListView, which receives the
		// list's listeners already set above.
		RelativeLayout emptyView = getEmptyView();
		LayoutParamsService.setMarginRule(emptyView, RelativeLayout.BELOW, metaInfoLayout.getId(), 0, 0, 0, 0);

		reportListView.initListView(this, emptyView);

		addReportButton = (ImageButton) findViewById(R.id.your_add_report_imgbtn);
		addReportButton.setImageResource(R.drawable.report_add_icon);
		// Only upload types other than ANDROID_SMS and LINE get a working add button; for those
		// two the button is removed from the layout entirely.
		if (your.getMessageUploadType() != Your.MessageUploadType.ANDROID_SMS && your.getMessageUploadType() != Your.MessageUploadType.LINE) {
			addReportButton.setOnClickListener(this);
		} else {
			addReportButton.setVisibility(View.GONE);
		}
		// The button is square, with its side a fraction of the width (162 px on a 1080-wide
		// screen), centred at the bottom with a margin of 48 px on a 1920-high screen.
		LayoutParamsService.resizeWithMarginAndRule(addReportButton, (int) (deviceWidth * 0.15), (int) (deviceWidth * 0.15), 0, 0, 0, (int) (deviceHeight * 0.025), RelativeLayout.ALIGN_PARENT_BOTTOM, -1, RelativeLayout.CENTER_HORIZONTAL, -1);
	}

	private RelativeLayout getEmptyView() {
		RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.your_report_list_empty_layout);
		ImageView emptyIcon = (ImageView) findViewById(R.id.your_report_list_empty_icon);
		TextView emptyText = (TextView) findViewById(R.id.your_report_list_empty_text);
		ImageView arrowIcon = (ImageView) findViewById(R.id.your_report_list_arrow);

		int drawable;
		int text;

		// KakaoTalk and LINE each get their own empty-state picture and text. Any other type hides
		// the icon, text and arrow and returns the bare container.
		if (your.getMessageUploadType() == Your.MessageUploadType.KAKAOTALK) {
			drawable = R.drawable.your_report_empty_kakao_bg;
			text = R.string.your_report_empty_kakao;
		} else if (your.getMessageUploadType() == Your.MessageUploadType.LINE) {
			drawable = R.drawable.your_report_empty_line_bg;
			text = R.string.your_report_empty_line;
		} else {
			emptyIcon.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			arrowIcon.setVisibility(View.GONE);
			return emptyView;
		}
		emptyIcon.setBackgroundResource(drawable);
		// The icon is a square 41% of the screen width, for example (int)(1080 * 0.41) = 442 px.
		LayoutParamsService.resizeWithMarginAndRule(emptyIcon, (int) (deviceWidth * 0.41), (int) (deviceWidth * 0.41), 0, (int) (deviceHeight * 0.042), 0, (int) (deviceHeight * 0.0125), RelativeLayout.CENTER_HORIZONTAL, -1);
		emptyText.setText(getString(text));

		return emptyView;
	}

	/**
	 * A new poll is offered only when the DateUtil.getDateDiff result between the stored last-poll
	 * date and today is strictly greater than getNewPollTerm(). With a term of 7, a difference of
	 * 8 prompts and a difference of 7 returns silently.
	 */
	@SuppressWarnings("ConstantConditions")
	private void setLastPoll() {
		String lastPollDate = your.getLastPollDate();
		String curDate = DateUtil.getDateStr();
		long dateDiff = DateUtil.getDateDiff(lastPollDate, curDate);

		if (dateDiff > your.getNewPollTerm()) {
			// The date is stamped and saved before the prompt appears, so both OK and Cancel count
			// as polled and the prompt does not return on the next entry.
			your.setLastPollDate(curDate);
			textAt.updateYour(your);
		} else {
			return;
		}

		new AlertDialog.Builder(this)
				.setCancelable(false).setMessage(getString(R.string.new_poll))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The poll screen gets the your record and the YOUR_SURBEY flag and is
						// started with request code REPOLL.
						startActivityForResult(new Intent(YourActivity.this, PollActivity.class).putExtra("YOUR_SURBEY", true).putExtra("your", your), REPOLL);
						overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining records a no-emotion entry on a plain background thread. Any
						// failure is swallowed, because nothing on screen depends on it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									yourService.addNoEmotion(your);
								} catch (Exception ignored) {
								}
							}
						}).start();
					}
				}).show();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onClick(View v) {
		// title_right_btn is the help button that onCreate wires only for KakaoTalk records.
		// performClickHelpPage also clicks it in code.
		switch (v.getId()) {
			case R.id.title_right_btn: {
				boolean isKakaoTalk = your.getMessageUploadType() == Your.MessageUploadType.KAKAOTALK;
				final Dialog dialog = new YourReportUploadHelpDialog.Builder(this, isKakaoTalk).create();
				// A transparent window background leaves only the dialog's own layout visible,
				// pinned to the top at full width, with window animations turned off.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

				WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
				wmlp.gravity = Gravity.TOP;
				wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setAttributes(wmlp);
				dialog.getWindow().getAttributes().windowAnimations = 0;

				dialog.show();
			}
			break;
			case R.id.your_add_report_imgbtn: {
				// The permission check comes before the file check, so a user without storage
				// access never reaches the help or report dialog.
				if (permissionDeny) {
					String msg = getString(R.string.your_permission);
					baseFragmentUtil.defaultAlert(msg);
					return;
				}

				// With no chat file yet, both the load-chat alert and the upload help open. With
				// the dialog already open, a second tap closes it. Otherwise the dialog opens.
				if (fileList == null || fileList.size() == 0) {
					showLoadTalkHelpDialog();
					// This also sets the YOUR_HELP preference and dismisses the first-run help
					// dialog, if one is showing.
					performClickHelpPage();
				} else if (addReportDialog != null) {
					dismissReportDialog();
				} else {
					callReportDialog();
				}
			}
			break;
			case R.id.your_btnset_smshelp_btn: {
				// Same hard-coded title and content as the ANDROID_SMS branch of
				// showLoadTalkHelpDialog.
				String title = "문자 가져오기 오류";
				String content = getString(R.string.not_support_help_content);

				Dialog dialog = new ReportHelpDialog.Builder(this, title, content).create();
				dialog.setCanceledOnTouchOutside(true);

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
				dialog.show();
			}
			break;
			case R.id.your_info_config_btn: {
				// The menu is registered only for this one opening and then unregistered, so the
				// config button carries no long-press menu afterwards.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
			break;
		}
	}

	private void showLoadTalkHelpDialog() {
		// ANDROID_SMS records get a help dialog that is closed by tapping outside it, and nothing
		// more. Other types get a non-cancelable alert whose extra button opens the LINE or
		// KakaoTalk app to match the type, plus a help button.
		if (your.getMessageUploadType() == Your.MessageUploadType.ANDROID_SMS) {
			String title = "문자 가져오기 오류";
			String content = getString(R.string.not_support_help_content);

			Dialog dialog = new ReportHelpDialog.Builder(this, title, content).create();
			dialog.setCanceledOnTouchOutside(true);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
			dialog.show();
			return;
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false).setMessage(getNoExistMsg());

		if (your.getMessageUploadType() == Your.MessageUploadType.LINE) {
			alertDialog.setNegativeButton("라인 바로가기", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActionService.getInstance().goLine(YourActivity.this);
				}
			});
		} else if (your.getMessageUploadType() == Your.MessageUploadType.KAKAOTALK) {
			alertDialog.setNegativeButton("카톡 바로가기", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActionService.getInstance().goKakaoTalk(YourActivity.this);
				}
			});
		}

		alertDialog.setPositiveButton("도움말", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				performClickHelpPage();
			}
		});
		alertDialog.show();
	}

	/**
	 * KakaoTalk's message is the fallback for any type other than ANDROID_SMS and LINE.
	 */
	private String getNoExistMsg() {
		if (your.getMessageUploadType() == Your.MessageUploadType.ANDROID_SMS) {
			return getResources().getString(R.string.msg_noexist_sms);
		} else if (your.getMessageUploadType() == Your.MessageUploadType.LINE) {
			return getResources().getString(R.string.msg_noexist_line);
		} else return getResources().getString(R.string.msg_noexist_kakao);
	}

	@Override
	public void onAutoLoadScroll(CustomExpandableListView listChildContainer, int pageLength, int page) {
		// A zero page length means there is nothing to page through, so no load starts.
		if (pageLength == 0) {
			return;
		}

		// While a load is already running, no second task starts; the list's page index is set
		// back to page - 1 instead.
		if (reportAsyncTask == null) {
			reportAsyncTask = new LoadReportListTask().execute(page);
		} else {
			listChildContainer.setPageIndex(page - 1);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
		// Every path returns false. The branches are tested in order: CLOSE does nothing; FIRST
		// and EVENT confirm and then open; a CARROT love-book checks the episode's own price; a
		// CARROT report the user cannot afford offers the store; any other non-CARROT status opens
		// directly; an affordable CARROT report asks for confirmation.
		final YourReport group = reportListView.getGroup(groupPosition);
		final ReportDetails child = reportListView.getChild(groupPosition, childPosition);
		if (child.getStatus() == ReportDetails.Status.CLOSE) {
			return false;
		}

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(YourActivity.this);
		final DialogInterface.OnClickListener goReportListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showReport(group, child, groupPosition, group.getNeedCarrot());
			}
		};
		final DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		if (child.getStatus() == ReportDetails.Status.FIRST) {
			alertDialog.setMessage(getString(R.string.your_report_status_first));
			alertDialog.setPositiveButton(getString(R.string.ok), goReportListener);
		} else if (child.getStatus() == ReportDetails.Status.EVENT) {
			// A server-supplied event alert overrides the default text, and a leading part in
			// angle brackets becomes the title. For "<Sale> Half price today", the title is "Sale"
			// and the message is "Half price today".
			String message = child.getEventAlert() == null ? getString(R.string.your_report_status_event) : child.getEventAlert();

			if (message.contains("<") && message.contains(">")) {
				String title = message.substring(message.indexOf("<") + 1, message.indexOf(">"));
				message = message.substring(message.indexOf(">") + 1).trim();

				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
			} else {
				alertDialog.setMessage(message);
			}

			alertDialog.setPositiveButton(getString(R.string.ok), goReportListener);
		} else if (child.getStatus() == ReportDetails.Status.CARROT &&
				child.getType() == TextAtConst.ReportType.LOVEBOOK) {
			// The child id must hold two parts joined by "/", which become the two ids for the
			// free-episode lookup. That task shows its own dialog, so no dialog is built here.
			String[] ids = child.getId().split("/");
			new LoadLoveBookFreeTask(group, child, groupPosition).execute(ids[0], ids[1]);
			return false;
		} else if (child.getStatus() == ReportDetails.Status.CARROT && textAt.getCurrentUser().getCarrotCount() < group.getNeedCarrot()) {
			alertDialog.setCancelable(false).setMessage(getString(R.string.carrotfalse));
			alertDialog.setPositiveButton(getString(R.string.ok), emptyListener);
			alertDialog.setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(YourActivity.this, StoreActivity.class));
					overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
				}
			});
		} else if (child.getStatus() != ReportDetails.Status.CARROT) {
			showReport(group, child, groupPosition, group.getNeedCarrot());
			return false;
		} else {
			String message = "당근 " + group.getNeedCarrot() + "개를 사용하여 보고서를 열어보시겠어요?";
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(getString(R.string.ok), goReportListener);
			alertDialog.setNegativeButton(getString(R.string.cancel), emptyListener);
		}

		alertDialog.show();
		return false;
	}

	private void showReport(YourReport group, ReportDetails child, int groupPosition, int needCarrot) {
		Intent intent;
		// Love-book reports open the episode web view with your, group and child. Emotion reports
		// open EmotionReportMainActivity. Every other type opens ReportMainActivity with the
		// type's ordinal.
		if (child.getType() == TextAtConst.ReportType.LOVEBOOK) {
			intent = new Intent(YourActivity.this, EpisodeWebViewActivity.class);
			intent.putExtra("your", your);
			intent.putExtra("group", group);
			intent.putExtra("child", child);
		} else {
			if (child.getType() == TextAtConst.ReportType.EMOTION) {
				intent = new Intent(YourActivity.this, EmotionReportMainActivity.class);
			} else {
				intent = new Intent(YourActivity.this, ReportMainActivity.class);
				intent.putExtra("reportType", child.getType().ordinal());
			}

			// A null period stays null; any other value is wrapped in parentheses, so "X" becomes
			// "(X)".
			String period = group.getPeriodDate() == null ? group.getPeriodDate() : "(" + group.getPeriodDate() + ")";
			// FRIEND is the default relation; the first entry of the emotion history replaces it
			// when the history is non-empty.
			Emotion.Relation relation = Emotion.Relation.FRIEND;
			if (your.getEmotionHistory() != null && your.getEmotionHistory().size() != 0) {
				relation = your.getEmotionHistory().get(0).getRelation();
			}
			intent.putExtra("your", your);
			intent.putExtra("reportMetaData", new ReportIntroMetaInfo(your.getNickname(),
					String.valueOf(group.getSendMessageCount()), String.valueOf(group.getRecvMessageCount()), group.getId(), group.getCreateTime(), period, relation));
		}

		// needCarrot is the group's price for general reports, and 0 or 1 when
		// LoadLoveBookFreeTask opens a love-book episode.
		selectedReportNeedCarrot = needCarrot;
		selectedReportType = child.getType();

		// The group position travels in the request code so onActivityResult can find the row
		// again.
		startActivityForResult(intent, (REPORT_REQUEST + groupPosition));
		overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Without a your record nothing below can be refreshed, so the screen closes.
		if (your == null) {
			finish();
			return;
		}

		// Only a RESULT_OK report return changes anything. The child is looked up by group
		// position and the saved report type; a CARROT child deducts the stored price from the
		// local user, for example 10 minus 3 leaves 7. It is then marked OPEN so that later taps
		// skip the prompts.
		if (REPORT_REQUEST <= requestCode) {
			if (resultCode == RESULT_OK) {
				int position = requestCode - REPORT_REQUEST;
				ReportDetails childReport = reportListView.getChild(position, selectedReportType);

				if (childReport != null) {
					if (childReport.getStatus() == ReportDetails.Status.CARROT) {
						User user2 = textAt.getCurrentUser();
						user2.setCarrotCount(user2.getCarrotCount() - selectedReportNeedCarrot);
					}
					if (childReport.getStatus() != ReportDetails.Status.OPEN) {
						childReport.setStatus(ReportDetails.Status.OPEN);
						reportListView.setChild(position, selectedReportType, childReport);
					}
				}
			}
		} else if (requestCode == MODIFY_REQUEST) {
			// After a successful edit, the record is reloaded by id and the title, nickname and
			// avatar are redrawn from it.
			if (resultCode == RESULT_OK) {
				your = textAt.getYour(your.getId());
				setTitle(your.getNickname());
				((TextView) findViewById(R.id.your_info_nickname_textview)).setText(your.getNickname());
				((ImageView) findViewById(R.id.your_info_thumb_imageview)).setImageResource(avatarImg[your.getAvatar()]);
			}

		} else if (requestCode == ANALYZE_REQUEST) {
			// This runs whatever the result code: the report dialog is closed, the record is
			// reloaded, and the list is reloaded with -1, which LoadReportListTask treats as page
			// 0 after an analysis.
			dismissReportDialog();
			your = textAt.getYour(your.getId());
			if (reportAsyncTask == null) {
				reportAsyncTask = new LoadReportListTask().execute(-1);
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids are the cases in onContextItemSelected.
		menu.add(0, TextAtConst.OPTMENU_MODIFYYOUR, 0, "분석상대 정보변경").setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, TextAtConst.OPTMENU_DELYOUR, 0, "분석상대 삭제")
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Edit opens AddYourActivity for a MODIFY_REQUEST result. Delete asks a non-cancelable
		// confirmation before DeleteYourTask runs. Any item returns true.
		switch (item.getItemId()) {
			case TextAtConst.OPTMENU_MODIFYYOUR:
				startActivityForResult(new Intent(this, AddYourActivity.class).putExtra("your", your), MODIFY_REQUEST);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
				return true;
			case TextAtConst.OPTMENU_DELYOUR:
				new AlertDialog.Builder(YourActivity.this).setCancelable(false).setMessage(getString(R.string.alert_del_your))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new DeleteYourTask().execute();
							}
						})
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				break;
		}
		return true;
	}

	/**
	 * Returning true consumes the click, so the groups that LoadReportListTask expands after each
	 * load cannot be collapsed.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// 그룹 클릭(접기/펼치기)은 사용하지 않음
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open report dialog first and leaves the screen only on a second press.
		if (addReportDialog != null) {
			dismissReportDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void callReportDialog() {
		// The button turns 45 degrees and keeps that pose through setFillAfter. Its click listener
		// is detached while the animation runs, so a fast second tap cannot toggle the dialog
		// mid-turn.
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_45);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				addReportButton.setOnClickListener(null);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				addReportButton.setOnClickListener(YourActivity.this);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		addReportButton.startAnimation(rotateAnimation);

		AddReportDialog.Builder dialogBuilder = new AddReportDialog.Builder(this);
		dialogBuilder.setOnAnalyzeTypeClickListener(this);
		// The showcase tap and cancelling both go through dismissReportDialog, so the field is
		// cleared and the button turns back however the dialog closes.
		dialogBuilder.setOnShowcaseClickListener(new AddReportDialog.Builder.OnShowcaseClickListener() {
			@Override
			public void onShowcaseClickListener() {
				dismissReportDialog();
			}
		});

		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissReportDialog();
			}
		});

		addReportDialog = dialogBuilder.create();

		WindowManager.LayoutParams wmlp = addReportDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		addReportDialog.getWindow().setAttributes(wmlp);
		addReportDialog.getWindow().getAttributes().windowAnimations = 0;

		addReportDialog.show();
	}

	/**
	 * The caller must know the dialog is open, since its dismiss call is made without a null
	 * check. Clearing the field lets the next tap open a fresh dialog. The closing animation
	 * restores the listener at its end and clears the kept 45-degree pose.
	 */
	private void dismissReportDialog() {
		addReportDialog.dismiss();
		addReportDialog = null;

		Animation rotateNegativeAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_45_negative);
		rotateNegativeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				addReportButton.setOnClickListener(null);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				addReportButton.setOnClickListener(YourActivity.this);
				addReportButton.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		addReportButton.startAnimation(rotateNegativeAnimation);
	}

	@Override
	public void onAnalyzeTypeClickListener(final AddReportDialog.Builder.AnalyzeType analyzeType) {
		// Recent sends "RECENT" and any other type sends "PERIOD", each with the current fileList
		// and record. The upload screen's return is handled as ANALYZE_REQUEST.
		Intent intent = new Intent(this, UploadListActivity.class);
		if (analyzeType == AddReportDialog.Builder.AnalyzeType.Recent) {
			intent.putExtra("ANALYZE_TYPE", "RECENT").putParcelableArrayListExtra("FILE", fileList).putExtra("YOUR", your);
		} else {
			intent.putExtra("ANALYZE_TYPE", "PERIOD").putParcelableArrayListExtra("FILE", fileList).putExtra("YOUR", your);
		}
		startActivityForResult(intent, ANALYZE_REQUEST);
		overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
	}

	/**
	 * Takes one page number, or -1 for the reload after a new analysis. A progress overlay covers
	 * the screen from onPreExecute until onPostExecute, and that final step always clears
	 * reportAsyncTask.
	 */
	private class LoadReportListTask extends AsyncTask<Integer, Void, AsyncTaskResult<String>> {

		private RelativeLayout relativeLayout;
		private ViewGroup viewGroup;
		/**
		 * This field shadows the activity's list field and is looked up again by the same id in
		 * onPreExecute.
		 */
		private CustomExpandableListView reportListView;

		private boolean isAnalyze = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			viewGroup = (RelativeLayout) findViewById(R.id.your_layout);
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);

			reportListView = (CustomExpandableListView) findViewById(R.id.your_report_listview);
		}

		@Override
		protected AsyncTaskResult<String> doInBackground(Integer... params) {
			try {
				int page = params[0];
				// -1 marks a reload after a new analysis; it loads the first page
				if (page == -1) {
					isAnalyze = true;
					page = 0;
				}

				reportListView.setPageIndex(page);

				// The service returns the page as a JSON array string, which onPostExecute parses.
				String reportList = textAt.getEmotionReportService().getReportList(your.getId(), page);

				return new AsyncTaskResult<String>(reportList);
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);

			try {
				if (relativeLayout != null) {
					baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
				}

				if (result.getError() == null) {
					// Each array element is turned back into a string and deserialized into a
					// YourReport with Gson. The whole page is then passed to the list in one
					// addReportList call.
					JSONArray jsonArray = new JSONArray(result.getResult());

					List<YourReport> tempList = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						Gson gson = new Gson();
						YourReport report = gson.fromJson(jsonObject.toString(), YourReport.class);
						tempList.add(report);
					}
					reportListView.addReportList(tempList);

					// HIDE_REPORTHELP_COMMENT is set to true the first time a post-analysis reload
					// yields at least one group; after that this check never changes it again.
					boolean hideHelp = (Boolean) baseFragmentUtil.getSharedPreference("HIDE_REPORTHELP_COMMENT", BaseFragmentUtil.BOOLEAN);
					if (!hideHelp && isAnalyze && reportListView.getGroupCount() > 0) {
						baseFragmentUtil.setBooleanSharedPreference("HIDE_REPORTHELP_COMMENT", true);
					}
					for (int i = 0; i < reportListView.getGroupCount(); i++) {
						reportListView.expandGroup(i);
					}
				} else {
					// Load failures, including JSON parse errors caught below, go to the exception
					// handler with the ALERT_WITH_FINISH flag.
					baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
				}
			} catch (Exception e) {
				baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
			} finally {
				// The field is cleared even after a failure, so scrolling or a new analysis can
				// start another load.
				reportAsyncTask = null;
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	private class DeleteYourTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {
		private RelativeLayout relativeLayout;
		private ViewGroup viewGroup;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			viewGroup = (RelativeLayout) findViewById(R.id.your_layout);
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		protected AsyncTaskResult<String> doInBackground(Void... params) {
			try {
				yourService.delete(your);
			} catch (Exception e) {
				return new AsyncTaskResult<>(e);
			}
			return new AsyncTaskResult<>("");
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);

			if (relativeLayout != null) {
				baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
			}

			if (result.getError() != null) {
				baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
				return;
			}
			List<Your> yours = textAt.getYours();
			for (int i = 0; i < yours.size(); i++) {
				String yourId = yours.get(i).getId();
				if (yourId.equals(your.getId())) {
					yours.remove(i);
					break;
				}
			}

			String msg = getString(R.string.del_your);
			baseFragmentUtil.defaultAlert(msg, BaseFragmentUtil.ACTIVITY_FINISH);
		}
	}

	private class LoadLoveBookFreeTask extends AsyncTask<String, Void, AsyncTaskResult<Boolean>> {

		private YourReport group;
		private ReportDetails child;
		private int groupPosition;

		/**
		 * The progress overlay appears in the field initializers, that is, when onChildClick
		 * constructs the task on the main thread, rather than in onPreExecute.
		 */
		private final ViewGroup viewGroup = (RelativeLayout) findViewById(R.id.your_layout);
		private final RelativeLayout relativeLayout = baseFragmentUtil.showProgress(viewGroup);

		public LoadLoveBookFreeTask(YourReport group, ReportDetails child, int groupPosition) {
			this.group = group;
			this.child = child;
			this.groupPosition = groupPosition;
		}

		@Override
		protected AsyncTaskResult<Boolean> doInBackground(String... params) {
			try {
				// The two ids come from the child id split in onChildClick.
				Boolean isFree = textAt.getLoveBookService().getEpisodeFree(params[0], params[1]);
				return new AsyncTaskResult<Boolean>(isFree);
			} catch (Exception e) {
				return new AsyncTaskResult<Boolean>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Boolean> result) {
			super.onPostExecute(result);

			try {
				if (relativeLayout != null) {
					baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
				}

				if (result.getError() != null) {
					baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(YourActivity.this);
				builder.setCancelable(false);

				// A free episode opens at a price of 0. A paid one needs at least 1 carrot: a user
				// with none gets the store prompt, and any other user confirms spending 1.
				if (result.getResult()) {
					builder.setMessage(getString(R.string.lovebook_free)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showReport(group, child, groupPosition, 0);
							dialog.dismiss();
						}
					}).show();
				} else {
					if (textAt.getCurrentUser().getCarrotCount() < 1) {
						builder.setCancelable(false).setMessage(getString(R.string.carrotfalse))
								.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(YourActivity.this, StoreActivity.class));
										overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
									}
								}).show();
					} else {
						builder.setMessage("당근 1개를 사용하여 '" + child.getSubject() + "'을 열어보시겠어요?")
								.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showReport(group, child, groupPosition, 1);
										dialog.dismiss();
									}
								})
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					}
				}
			} catch (Exception e) {
				baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
			}
		}
	}

	private class LoadTalkTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			try {
				InputStream inputStream = getContentResolver().openInputStream(Uri.parse(params[0]));
				File chatFile = new File(getFilesDir().getAbsolutePath() + "/KakaoTalkChats.txt");
				// When the resolver returns no stream, the copy is skipped and any chat file
				// already stored locally is read instead.
				if (inputStream != null) {
					// Copy the whole stream into the local chat file.
					byte[] buffer = new byte[8192];
					int read;

					OutputStream outputStream = new FileOutputStream(chatFile);
					while ((read = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, read);
					}
					outputStream.close();
					inputStream.close();
				}

				BufferedReader bufReader = new BufferedReader(new FileReader(chatFile), 8192);
				String msg;
				String firstRow = null;
				try {
					// The first line containing either header marker is kept as firstRow and
					// reading stops there. With no such line, firstRow stays null.
					while ((msg = bufReader.readLine()) != null) {
						if (msg.contains("카카오톡 대화") ||
								msg.contains("KakaoTalk Chats")) {

							firstRow = msg;
							break;
						}
					}
				} finally {
					bufReader.close();
				}

				fileList.clear();
				fileList.add(new FileInfo(FileInfo.Type.KAKAOTALK, getFilesDir().getAbsolutePath() + "/KakaoTalkChats.txt", firstRow, getFilesDir().getAbsolutePath(), 1));

			} catch (Exception e) {
				// Any failure is only printed. fileList then keeps its earlier content, or stays
				// empty if the failure came before the clear.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clicking the add button hands control to onClick's checks: an alert without
			// permission, the report dialog when fileList has an entry, and help otherwise.
			addReportButton.performClick();
		}
	}

	private void callHelpDialog() {
		ActivityHelpDialog.Builder builder = new ActivityHelpDialog.Builder(this, deviceWidth, 0, (float) (deviceWidth * 0.2469), R.drawable.addyour_help_img);
		// The first-run help cannot be cancelled; performClickHelpPage dismisses it.
		builder.setCancelable(false);

		helpDialog = builder.create();
		helpDialog.getWindow().getAttributes().windowAnimations = 0;
		helpDialog.show();
	}

	@SuppressWarnings("ConstantConditions")
	public void performClickHelpPage() {
		// The preference is set first, so onCreate will not show the first-run help again. The
		// help button's click then opens the upload help dialog before the first-run dialog is
		// dismissed.
		baseFragmentUtil.setBooleanSharedPreference("YOUR_HELP", true);
		findViewById(R.id.title_right_btn).performClick();
		if (helpDialog != null) {
			helpDialog.dismiss();
		}
	}
}
