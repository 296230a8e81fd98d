/*
 * Shows a user's received and sent letters in two paged lists on a flipper, and lets the user
 * open, delete, withdraw or write letters. Tab buttons call setSelectedBtn, which either shows an
 * already loaded list or starts a LoadLettersTask. Edge scrolling in a list asks for the next page
 * through the same task. Only one load runs at a time, tracked by the shared asyncTask field, and
 * each load also refreshes the price, the postbox counters and the tab labels. Delete and withdraw
 * tasks change a list locally after the server call and lower the new-letter counters when the
 * letter was marked modified.
 */
package com.valralin.textat.controller.letter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.controller.EventActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.customview.ListGalleryView;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.Letter.Status;
import com.valralin.textat.model.Letter.SubType;
import com.valralin.textat.model.Letter.Type;
import com.valralin.textat.model.WorryPostbox;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class LetterMainActivity extends BaseSubFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListGalleryView.OnEdgeScrollListener, ListGalleryView.OnDeleteClickListener {
	
	private static final String LOG = "LETTER_ACTIVITY";
	/**
	 * Request codes that onActivityResult uses to tell a returning reader screen from a returning
	 * write screen.
	 */
	private static final int REQUEST_READ_LETTER = 0x00;
	private static final int REQUEST_WRITE_LETTER = 0x01;
	
	private ViewFlipper listFlipper;
	private Button letterIncomeTab;
	private Button letterOutcomeTab;
	private ListGalleryView recvLetterListView;
	private ListGalleryView sendLetterListView;
	/**
	 * The page load in flight, or null when no load is running; onEdgeScroll and setSelectedBtn
	 * check it so two loads never overlap.
	 */
	private AsyncTask<Object, Void, AsyncTaskResult<JSONObject>> asyncTask;
	
	/**
	 * Latest postbox counters from the server or from a reader screen; the delete and withdraw
	 * tasks decrement them locally.
	 */
	private WorryPostbox worryPostbox;
	/**
	 * True while the received tab is active; it picks which list onActivityResult updates and is
	 * passed on to the reader screens.
	 */
	private boolean isRecv;
	/**
	 * JSON text of the "price" object from the last successful load; until a load sets it, the
	 * write button does nothing.
	 */
	private String price;
	
	private WorryPostboxService worryPostboxService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rest of setup runs only when isRestart() is false.
		if(isRestart()) return;
		
		setTitle(R.string.letter);
		setContentView(R.layout.activity_letter_list);
		setSendLeftBtn();		
		// The left title button opens the write screen through onClick.
		leftBtn.setOnClickListener(this);
		setCloseRightBtn(R.anim.slide_down);
		
		worryPostboxService = textAt.getWorryPostboxService();
		setLayout();
		// Selecting the received tab here triggers the first load of page 0, because that list has
		// no page yet and no task is running.
		setSelectedBtn(letterIncomeTab, Type.RECV, false);
	}
	
	/* 화면의 Layout 설정 */
	private void setLayout() {
		listFlipper = (ViewFlipper) findViewById(R.id.letter_list_content_layout);
		// Child 0 holds the received list and child 1 the sent list; the load task and
		// setSelectedBtn rely on this order.
		listFlipper.setDisplayedChild(0);
		
		recvLetterListView = (ListGalleryView) findViewById(R.id.letter_list_content_recv_layout);
		recvLetterListView.setOnItemClickListener(this);
		recvLetterListView.setOnEdgeScrollListener(this);
		recvLetterListView.setOnDeleteClickListener(this);
		sendLetterListView = (ListGalleryView) findViewById(R.id.letter_list_content_send_layout);
		sendLetterListView.setOnItemClickListener(this);
		sendLetterListView.setOnEdgeScrollListener(this);
		sendLetterListView.setOnDeleteClickListener(this);
		
		letterIncomeTab = (Button)findViewById(R.id.letter_info_income_tab);
		letterIncomeTab.setOnClickListener(this);
		letterOutcomeTab = (Button)findViewById(R.id.letter_info_outcome_tab);	
		letterOutcomeTab.setOnClickListener(this);
	}
	
	/* 뒤로 가기 시 페이지 애니메이션 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_down);
	}
	
	@Override
	protected void initActivity() {
		
	}
	
	/* 아래로 스크롤 했을 때 나머지 쪽지 목록 가져옴 */
	@Override
	public void onEdgeScroll(View view, int pageSize, int paging) {
		// A page size of zero means there is nothing to page, so no request is made.
		if(pageSize == 0) return;
		
		// The list type comes from the active tab, not from the scrolled view.
		if(asyncTask == null) {
			Type type = isRecv ? Type.RECV : Type.SEND;
			asyncTask = new LoadLettersTask(paging, type).execute();
		}else{
			// While another load runs, the requested page is not fetched, and the list's page
			// index is set one below it; a request for page 3 leaves the index at 2.
			ListGalleryView lv = (ListGalleryView) view;
			lv.setPageIndex(paging - 1);
		}
	}

	/* 고민지에서 쪽지 삭제 버튼 클릭 이벤트 */
	@Override
	public void onDeleteClickListener(View view, final Letter letter) {
		// Received letters get the delete text and every other type gets the withdraw text.
		new AlertDialog.Builder(this)
			.setMessage(letter.getType() == Type.RECV ? R.string.letter_delete : R.string.letter_demolition)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Types other than RECV and SEND fall through, so OK does nothing for them.
					if(letter.getType() == Type.RECV) {
						new DeleteTask(letter).execute();
					}else if(letter.getType() == Type.SEND) {
						new DemolitionTask(letter).execute();
					}
				}
			})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			})
			.show();
		
		return;
	}
	
	/*고민지에서 각각 쪽지 정보 이벤트 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 맨 마지막 위치의 progress bar를 클릭한 경우 바로 전 리스트 선택함.
		if(position == parent.getAdapter().getCount() - 1) {
			position = parent.getAdapter().getCount() - 2;
		}
		// 리스트를 아직 로딩하지 않은 상황에서 클릭하는 경우
		if(position < 0) return;
		
		// With only the footer row, the position becomes -1 and the method returned above.
		Letter letter = (Letter) parent.getAdapter().getItem(position);
		
		// A withdrawn letter is not opened; a tap sends it straight to DeleteTask.
		if(letter.getStatus() == Status.DEMOLITION) {
			new DeleteTask(letter).execute();
		}else{
			Intent intent = null;
			// TEXTAT letters also pass their create time; other letters choose the letter screen
			// or the green-light screen by sub type, and both get the active tab through
			// IS_RECEIVE.
			if(letter.getType() == Type.TEXTAT) {
				intent = new Intent(this, TextAtLetterActivity.class);
				intent.putExtra("LETTER", letter.getId());
				intent.putExtra("CREATETIME", letter.getCreateTime());
			}else{
				if(letter.getSubType() == SubType.LETTER) {
					intent = new Intent(this, LetterActivity.class);
					intent.putExtra("IS_RECEIVE", isRecv);
					intent.putExtra("LETTER", letter.getId());
				}else{
					intent = new Intent(this, GreenLightActivity.class);
					intent.putExtra("IS_RECEIVE", isRecv);
					intent.putExtra("LETTER", letter.getId());
				}			

			}
			// REQUEST_READ_LETTER makes onActivityResult merge the returned letter and counters
			// into the list.
			startActivityForResult(intent, REQUEST_READ_LETTER);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
		}
	}
	
	/* 이벤트 핸들러 */
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.title_left_btn:			
			// Writing needs a price from a finished load; null or empty blocks the write screen.
			if(price == null || price.length() == 0) return;
			startActivityForResult(new Intent(this, LetterRequestActivity.class).putExtra("price", price), REQUEST_WRITE_LETTER);
			break;
		case R.id.letter_info_income_tab:
			setSelectedBtn(letterIncomeTab, Type.RECV, false);
			break;
		case R.id.letter_info_outcome_tab:
			setSelectedBtn(letterOutcomeTab, Type.SEND, false);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_READ_LETTER:
			if(resultCode != Activity.RESULT_OK || data == null) return;
			
			// Both extras must be present; the returned counters refresh the tab labels before the
			// list row is replaced.
			if(data.hasExtra("letter") && data.hasExtra("worryPostbox")) {
				worryPostbox = data.getParcelableExtra("worryPostbox");
				setWorryPostbox();
				
				Letter letter = data.getParcelableExtra("letter");
				List<Letter> letters = isRecv ? recvLetterListView.getLetterList() : sendLetterListView.getLetterList();
				// Finds the row with the same letter id in the active tab's list and replaces it
				// with the returned copy; with no match, the list stays as it is.
				for(int i = 0 ;i < letters.size(); i++){
					if(letters.get(i).getId().equals(letter.getId())) {
						if(isRecv){
							recvLetterListView.setLetterList(i, letter);
						} else {
							sendLetterListView.setLetterList(i, letter);
						}
						break;
					}
				}
				// The "resend" extra is JSON text with "question", "okButton" and "noButton";
				// confirming opens the write screen with the current price and the letter under
				// "resend".
				if (data.getStringExtra("resend") != null) {
					try {
						JSONObject confirm = new JSONObject(data.getStringExtra("resend"));
						new AlertDialog.Builder(this)
						.setMessage(confirm.getString("question"))
						.setPositiveButton(confirm.getString("okButton"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivityForResult(new Intent(LetterMainActivity.this, LetterRequestActivity.class).putExtra("price", price).putExtra("resend", letter), REQUEST_WRITE_LETTER);
								
							}
						})
						.setNegativeButton(confirm.getString("noButton"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					} catch (Exception e) {
						// 재전송 정보가 올바르지 않으면 무시함
					}
				}
			}
			break;
		case REQUEST_WRITE_LETTER:
			if(resultCode != Activity.RESULT_OK) return;
			
			// setSelectedBtn returns early for a tab that is already selected, so the sent tab is
			// deselected first; isModified=true then forces a fresh page 0 load of sent letters.
			letterOutcomeTab.setSelected(false);
			setSelectedBtn(letterOutcomeTab, Type.SEND, true);
			break;
		}
	}
	
	/* 새 쪽지 개수를 탭에 표시 */
	private void setWorryPostbox() {
		if(worryPostbox == null) return;
		
		// Also stores the total new-letter count on the shared app object.
		textAt.setNewLetterCount(worryPostbox.getNewLetterCount());
		// Adds a count only when it is positive; with 3 new received letters the label is the tab
		// text plus " (3)", and with 0 it is the bare tab text.
		letterIncomeTab.setText(getString(R.string.letter_income) + 
				(worryPostbox.getNewRecvCount() > 0 ? " (" + worryPostbox.getNewRecvCount() + ")" : ""));
		
		letterOutcomeTab.setText(getString(R.string.letter_outcome) +
				(worryPostbox.getNewSendCount() > 0 ? " (" + worryPostbox.getNewSendCount() + ")" : ""));
	}

	/* 탭 선택 및 필요 시 쪽지 목록 불러오기 */
	private void setSelectedBtn(Button btn, Type type, boolean isModified) {
		// A tap on the current tab does nothing.
		if(btn.isSelected()) return;
		
		if(type == Type.RECV) {			
			// Loads page 0 when forced or when the list has no page yet (index below 0) and no
			// load is running; otherwise it only flips to the list, and a running load flips the
			// view itself when it finishes.
			if(isModified || (recvLetterListView.getPageIndex() < 0 && asyncTask == null)){
				asyncTask = new LoadLettersTask(0, type).execute();
			}else{
				listFlipper.setDisplayedChild(0);
			}
			
			// isRecv changes at once, before any started load completes.
			isRecv = true;
		} else {
			if(isModified || (sendLetterListView.getPageIndex() < 0 && asyncTask == null)){
				asyncTask = new LoadLettersTask(0, type).execute();
			}else{
				listFlipper.setDisplayedChild(1);
			}
			
			isRecv = false;
		}
		
		// Clears both tabs so only the chosen one shows as selected.
		letterIncomeTab.setSelected(false);
		letterOutcomeTab.setSelected(false);		
		
		btn.setSelected(true);
	}
	
	/*고민지에서 쪽지 불러오기 */
	private class LoadLettersTask extends AsyncTask<Object, Void, AsyncTaskResult<JSONObject>> {

		private final int paging;
		private final Type type;
		private ViewGroup viewGroup;
		private RelativeLayout relativeLayout;
		
		public LoadLettersTask(int paging, Type type) {
			this.paging = paging;
			this.type = type;			
			
			// Page 0 covers the whole list area with a progress view, which onPostExecute hides in
			// finally; later pages only show the list's loading footer.
			if(paging == 0) {
				this.viewGroup = (RelativeLayout) findViewById(R.id.letter_list_layout);
				this.relativeLayout = baseFragmentUtil.showProgress(viewGroup);
			}else{
				if(type == Type.RECV) {
					recvLetterListView.doLoadingFooter();
				}else{
					sendLetterListView.doLoadingFooter();
				}
			}
		}

		@Override
		protected AsyncTaskResult<JSONObject> doInBackground(Object... params) {
			try{
				// The service returns JSON text, parsed here; a failure in the call or the parse
				// is packed into the result instead of being thrown.
				return new AsyncTaskResult<JSONObject>(new JSONObject(worryPostboxService.subList(type.toString(), paging)));
			}catch(Exception e){
				return new AsyncTaskResult<JSONObject>(e);
			}
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<JSONObject> result) {
			super.onPostExecute(result);
			try{
				if(result.getError() != null){
					// A load error shows the alert in finish mode; finally still hides the
					// progress view and clears asyncTask.
					baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
					return;
				}
				// Every page refreshes the stored price, so the write button works after any
				// successful load.
				LetterMainActivity.this.price = result.getResult().getJSONObject("price").toString();	

				worryPostbox = worryPostboxService.getWorryPostbox(result.getResult().getJSONObject("worryPostbox"));
				setWorryPostbox();
				
				// An "eventUrl" value that starts with "http" opens the event screen on top.
				if(result.getResult().has("eventUrl") && result.getResult().getString("eventUrl").startsWith("http")) {
					startActivity(new Intent(LetterMainActivity.this, EventActivity.class).putExtra("eventUrl", result.getResult().getString("eventUrl")));
					overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
				}
				
				List<Letter> list = worryPostboxService.getLetterList(result.getResult().getJSONArray("letters"));
				if(type == Type.RECV) {
					// On page 0, fills the received list's empty-state area with the no-data view
					// and sets up the list with it before adding rows.
					if(paging == 0) {
						LinearLayout linearLayout = (LinearLayout) findViewById(R.id.letter_list_recv_empty_layout);
						LayoutInflater layoutInflater = (LayoutInflater) LetterMainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout noDataView = (LinearLayout) layoutInflater.inflate(R.layout.error_nodata_letter, null, false);
						linearLayout.addView(noDataView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						TextView textView = (TextView) noDataView.findViewById(R.id.error_text_view);
						textView.setText(getString(R.string.letter_nodata_recv));
						recvLetterListView.initListView(LetterMainActivity.this, linearLayout);
					}
					recvLetterListView.setListView(list);
					// The flip to the received list is posted so it runs after the view has
					// handled the new rows.
					recvLetterListView.post(new Runnable() {
						public void run() {
							if(listFlipper.getDisplayedChild() == 1){
								listFlipper.setDisplayedChild(0);
							}
						}
					});
				}else{
					if(paging == 0) {
						LinearLayout linearLayout = (LinearLayout) findViewById(R.id.letter_list_send_empty_layout);
						// Clears earlier empty-state views before the new one is added.
						linearLayout.removeAllViews();
						LayoutInflater layoutInflater = (LayoutInflater) LetterMainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout noDataView = (LinearLayout) layoutInflater.inflate(R.layout.error_nodata_letter, null, false);
						linearLayout.addView(noDataView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						TextView textView = (TextView) noDataView.findViewById(R.id.error_text_view);
						textView.setText(getString(R.string.letter_nodata_send));
						sendLetterListView.initListView(LetterMainActivity.this, linearLayout);
					}
					sendLetterListView.setListView(list);
					// Flips to child 1, the sent list, after the rows are handled.
					sendLetterListView.post(new Runnable() {
						public void run() {
							if(listFlipper.getDisplayedChild() == 0){
								listFlipper.setDisplayedChild(1);
							}
						}
					});
				}
			}catch(Exception e){
				baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
			}finally{
				if(relativeLayout != null) {
					baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
				}
				// Clearing the task lets the next edge scroll or tab switch start a load, on
				// success or failure.
				asyncTask = null;
			}
		}
	}
	
	/**
	 * Withdraws one sent letter on the server, then removes it from the sent list and charges one
	 * carrot locally.
	 */
	private class DemolitionTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

		private final Letter letter;
		private final ViewGroup viewGroup; 
		private final RelativeLayout relativeLayout;
		
		public DemolitionTask(Letter letter) {
			this.letter = letter;
			this.viewGroup = (RelativeLayout) findViewById(R.id.letter_list_layout);
			// Progress is shown as the task is built, so it appears before execute() runs.
			this.relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}
		
		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try{
				return new AsyncTaskResult<String>(worryPostboxService.demolition(letter.getId()));
			}catch(Exception e){
				return new AsyncTaskResult<String>(e);
			}
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			try{
				// Progress is hidden first, so it goes away on success and on error.
				if(relativeLayout != null) {
					baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
				}
				if(result.getError() != null) {
					// A 400 error with the message "carrotfalse" gets a dialog that can open the
					// store; any other error gets a plain alert and leaves the list as it is.
					if(result.getError() instanceof TextAtException
							&& ((TextAtException) result.getError()).getCode() == HttpURLConnection.HTTP_BAD_REQUEST
							&& result.getError().getMessage().equals("carrotfalse")) {
						new AlertDialog.Builder(LetterMainActivity.this)
							.setCancelable(false)
							.setMessage(getString(R.string.carrotfalse))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(LetterMainActivity.this, StoreActivity.class));
								}
							})
							.show();
					}else{
						baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
					}
					return;
				}else{
					sendLetterListView.removeItem(letter);
					
					// 로컬 당근 개수를 1 감소시킴
					textAt.getCurrentUser().setCarrotCount(textAt.getCurrentUser().getCarrotCount() - 1);
					
					// Only letters marked modified count toward the sent-tab badge, so only they
					// lower it by one.
					if(!letter.isModified()) return;
					
					worryPostbox.setNewSendCount(worryPostbox.getNewSendCount() - 1);
					setWorryPostbox();
				}
				
			}catch(Exception e){
				baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
			}
		}
	}

	/**
	 * Deletes one letter on the server and drops it from the lists; "COMPLETE" is a fixed success
	 * marker because the service call returns nothing.
	 */
	private class DeleteTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

		private final Letter letter;
		private final ViewGroup viewGroup;
		private final RelativeLayout relativeLayout;
		
		public DeleteTask(Letter letter) {
			this.letter = letter;
			this.viewGroup = (RelativeLayout) findViewById(R.id.letter_list_layout);
			this.relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}
		
		@Override
		protected AsyncTaskResult<String> doInBackground(String ... params) {
			try{
				worryPostboxService.delete(letter.getId());
				return new AsyncTaskResult<String>("COMPLETE");
			}catch(Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			try{
				if(result.getError() != null) {
					// A "letterfalse" error still removes the letter from the list that matches
					// its type, and the counters stay as they are.
					if(result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getMessage().equals("letterfalse")) {
						if(letter.getType() == Type.RECV) {
							recvLetterListView.removeItem(letter);
						}else{
							sendLetterListView.removeItem(letter);
						}
						return;
					}else{
						baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT);
						return;
					}
				}else{
					// A successful delete removes the letter from the received list.
					recvLetterListView.removeItem(letter);
				}
				
				// Only modified letters lower the received-tab badge.
				if(!letter.isModified()) return;

				worryPostbox.setNewRecvCount(worryPostbox.getNewRecvCount() - 1);
				setWorryPostbox();
			}catch(Exception e) {
				baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
			}finally{
				// The return in finally ends the method without hiding progress only when none was
				// shown.
				if(relativeLayout == null) return;
				baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
			}
		}
	}
}
