/*
 * Shows every badge in a grid, filled by LoadListTask, which fetches a JSON array of arrays from
 * BadgeService.getBadges() off the main thread. Each entry becomes a Badge, and badges with at
 * least one holder are placed ahead of those with none, keeping their received order within each
 * group. The adapter's badge list is the shared state: the task clears and refills it, and
 * onItemClick indexes into it by position. Tapping a badge with holders opens BadgeActivity with
 * that badge as the "badge" extra. Closing with the right button or with back uses the slide_down
 * exit animation.
 */
package com.valralin.textat.controller.badge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.valralin.textat.R;
import com.valralin.textat.adapter.BadgeGridAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.BadgeService;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Badge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BadgeListActivity extends BaseFragmentActivity implements OnItemClickListener {

	private static final String LOG = "BADGELIST_ACTIVITY";

	private BadgeService 		badgeService;
	private BadgeGridAdapter 	badgeAdapter;
	private GridView			badgeGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base class has already finished this activity when no user is present, so setup is
		// skipped.
		if(isRestart()) {
			return;
		}

		setContentView(R.layout.activity_badge_grid);
		
		/* 제목 */
		setTitle(R.string.badge);
		// Uses the same exit animation as onBackPressed, so both ways of closing look alike.
		setCloseRightBtn(R.anim.slide_down);
		
		/* 어댑터 생성 */
		badgeAdapter = new BadgeGridAdapter(this, new ArrayList<>());
		
		/* 위임함수 */
		badgeGridView = findViewById(R.id.badge_grid_gridview);
        badgeGridView.setOnItemClickListener(this);
        // The adapter starts with an empty list; LoadListTask fills it later and notifies it.
        badgeGridView.setAdapter(badgeAdapter);

		/* 배지 서비스 */
		badgeService = textAt.getBadgeService();
		
		/* 목록 읽어오기 */
		asyncTask = new LoadListTask();
		// Kept in the base field asyncTask so the base onDestroy can cancel it; onPostExecute sets
		// it back to null in its finally block.
		asyncTask.execute();
	}
	
	@Override
    protected void initActivity() { }

	/** LoadListTask */
	private class LoadListTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
		/**
		 * Holds the progress overlay from onPreExecute so onPostExecute can remove it from the
		 * same parent.
		 */
		private ViewGroup viewGroup;
		private RelativeLayout relativeLayout;
		
		/**
	     * onPreExecute
	     */
		@Override
    	protected void onPreExecute() { 
			// Runs on the main thread before doInBackground, so the progress bar appears before
			// the request starts.
			super.onPreExecute();
			/* 뷰 그룹 객체 생성 */
			viewGroup = findViewById(R.id.badge_grid_layout);
			/* 배지 액티비티 레이아웃에 프로그레스바 표시 */
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);		
		}

		/**
	     * 배지 목록을 받아옴
	     */
	    @Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try {
				/* 배지 서비스에서 배지 목록 가져오기 */
				String result = badgeService.getBadges();
				return new AsyncTaskResult<>(result);
			} catch (Exception e) {
				return new AsyncTaskResult<>(e);
			}
		}
	    
	    /**
	     * 받아온 Badge JSONArray 분석.
	     */
		@Override
		protected void onPostExecute(final AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			try {
				/* 프로그레스바 제거 */
				if(relativeLayout != null) {
					// Skipped when showProgress returned null, so hideProgress is called only with
					// an overlay that was shown.
					baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
				}
				
				if(result.getError() == null) {
					/* 받아온 값으로 json데이터 초기화 */
					badgeAdapter.getBadgeList().clear();
					// Each element is read with index 0 as an int, 1 and 2 as strings and 3 as an
					// array of holder strings; a wrong shape throws JSONException, which the outer
					// catch reports with ALERT_WITH_FINISH.
					JSONArray badgeJsonArray = new JSONArray(result.getResult());

					/* 보유여부 리스트 */
					List<Badge> have = new ArrayList<>();
					List<Badge> havenot = new ArrayList<>();

					for(int i=0; i<badgeJsonArray.length(); i++) {

						JSONArray temp = badgeJsonArray.getJSONArray(i);
						List<String> yours = new ArrayList<>();

						/* 보유자 목록 */
						for(int j=0; j<temp.getJSONArray(3).length(); j++)
							yours.add(temp.getJSONArray(3).getString(j));

						/* 배지 생성 */
						Badge badge = new Badge(temp.getInt(0), temp.getString(1), temp.getString(2), yours);

						/* 보유여부에 따라 목록에 추가 */
						if(yours.size() > 0) {
							// For input A (no holders), B (2), C (1), the final order is B, C, A.
							have.add(badge);
						}
						else {
							havenot.add(badge);
						}
					}

					/* 어댑터에 목록 추가 */
					badgeAdapter.getBadgeList().addAll(have);
					// The list was cleared before parsing, so a reload replaces the badges instead
					// of adding to them.
					badgeAdapter.getBadgeList().addAll(havenot);
					// Redraws the grid with the reordered list; it is not reached when parsing
					// fails.
					badgeAdapter.notifyDataSetChanged();
					
				} else {
					/* 예외 처리 */
					baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
				} 
			} catch (Exception e) { 
				/* 예외 처리 */
				baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
			} finally {
				/* 종료 */
				asyncTask = null;
			}
		}
	}

	/**
	 * onItemClick
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position maps straight to the adapter list, in the same have-then-havenot order.
		Badge badge = badgeAdapter.getBadgeList().get(position);
		/* 보유자가 아무도 없으면 BadgeAcitivity로 이동하지 않음 */
		if(badge.getYours().size() != 0) {
			// Badge travels as a Parcelable under the key BadgeActivity reads.
			Intent intent = new Intent(this, BadgeActivity.class).putExtra("badge", badge);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super, which ends in the base finish() and its slide animation, so this
		// call replaces that animation with slide_down.
		overridePendingTransition(0, R.anim.slide_down);
	}

	/**
	 * Grid View의 높이를 결정합니다.
	 * @param deviceHeight	기기 높이
	 */
	private void setLayoutHeight(int deviceHeight) {

		/* Lay out 높이 결정 */
		int height = 0;
		// Each full group of three badges adds a quarter of the device height, and integer
		// division drops any remainder; 7 badges on a 2000 px screen give 7/3 = 2, so the height
		// is 1000 px.
		int unitHeight  = (int) (deviceHeight * 0.25);

		for (int i = 0; i < (badgeAdapter.getCount() / 3); i++)
			height += unitHeight;

		ViewGroup.LayoutParams params = badgeGridView.getLayoutParams();
		params.height = height;
		badgeGridView.setLayoutParams(params);
	}
}
