/*
 * Lets the user pick an avatar and returns its number to the caller. onCreate reads the user's sex
 * from the intent and fills a fixed grid of twelve base avatars through setGridView. initActivity
 * then either hides the event area or starts AvatarEventTask. That task fetches a JSON status from
 * the server and reports each event back on the UI thread, where setEventView adds an event grid
 * or shows a banner. A tap on any grid ends the activity with an "avatar" result, and a tap on the
 * banner opens EventActivity.
 */
package com.valralin.textat.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.adapter.SelectAvatarGridAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.AvatarEvent;
import com.valralin.textat.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectAvatarActivity extends BaseSubFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String LOG = "ACTIVITY_SELECT_AVATAR";
	
	private static final int EVENT_VALENTINE = 1; 
	private static final int EVENT_SUMMER = 2; 
	
	private LinearLayout wrapperLayout;
	private User.Sex sex;	
	private List<AvatarEvent> eventList;
	
	@Override
	protected void initActivity() {		
		// Depends on wrapperLayout, which setLayout assigns during onCreate, so this must run
		// after onCreate.
		if(!getIntent().hasExtra("title")) return;
		
		if(getIntent().getIntExtra("title", 0) == R.string.signup) {
			wrapperLayout.setVisibility(View.GONE);
		} else {		
			// Clears any event grids already added, so a repeated call does not stack duplicate
			// grids before the task adds them again.
			wrapperLayout.removeAllViews();
			new AvatarEventTask().execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_avatar);
		setTitle(getIntent().getIntExtra("title", 0));	
		setLeftBtn(R.string.previous);	
		
		// valueOf throws if the "sex" extra is missing or does not match a User.Sex constant.
		this.sex = User.Sex.valueOf(getIntent().getStringExtra("sex"));
		
		this.setLayout();		
	}
	
	private void setLayout() {		
		LayoutParamsService.setMargin(
				findViewById(R.id.select_avatar_base_title),
				LayoutParamsService.ParentType.LINEARLAYOUT,						
				0, (int) (deviceHeight * 0.0125), 0, (int) (deviceHeight * 0.007));
		
		int avatarImg[] = new int[12];		
		// Base avatars start at index 1 of the image tables, so grid position p maps to avatar p +
		// 1, which onItemClick relies on.
		for(int i=0;i<12;i++) {
			avatarImg[i] = sex.equals(User.Sex.MALE) 
					? TextAtConst.avatarMaleImg[i+1]
					:TextAtConst.avatarFemaleImg[i+1];
		}
		this.setGridView(
				avatarImg, 
				findViewById(R.id.select_base_avatar_include))
				.setTag("BASE_GRIDVIEW");
		
		findViewById(R.id.select_avatar_base_layout).setPadding(
				(int) (deviceWidth * 0.025), 
				(int) (deviceWidth * 0.025), 
				(int) (deviceWidth * 0.025), 
				(int) (deviceWidth * 0.025)
				);
		
		wrapperLayout = (LinearLayout) findViewById(R.id.select_avatar_event_layout);
		wrapperLayout.setPadding(
				(int) (deviceWidth * 0.025), 
				(int) (deviceWidth * 0.025), 
				(int) (deviceWidth * 0.025), 
				(int) (deviceWidth * 0.025)
				);
		
		// Only these events are looked up in the server response; a status key missing from the
		// JSON leaves its event untouched.
		eventList = new ArrayList<AvatarEvent>();
		eventList.add(new AvatarEvent(
				EVENT_VALENTINE, R.string.avatar_event_valentine_title, 0, 13, 4, "valentineAvatar", null));
	}
	
	private GridView setGridView(int avatarImg[], View avatarLayout) {
		GridView avatarGrid = (GridView) avatarLayout.findViewById(R.id.select_avatar_gridview);
		avatarGrid.setOnItemClickListener(this);		
		SelectAvatarGridAdapter gridAdapter = new SelectAvatarGridAdapter(this, avatarImg);
		avatarGrid.setAdapter(gridAdapter);
		
		int gridViewHeight = 0;
		// Height is one row of 13% of the screen height per four items, with the count divided by
		// four and truncated. For example, 12 items give 3 rows of (int)(deviceHeight * 0.13)
		// each.
		for(int j=0;j<gridAdapter.getCount()/4;j++)
			gridViewHeight += (int) (deviceHeight * 0.13);

		LayoutParamsService.resizeHeight(avatarGrid, gridViewHeight);
		
		return avatarGrid;
	}
	
	private void setEventView(AvatarEvent event) throws Exception {	
		// Throws if the task left the event's result unset. onProgressUpdate catches that and
		// skips the event.
		if(event.getResult().equals("COMPLETE")) {
			View eventAvatarLayout = getLayoutInflater().inflate(
					R.layout.event_select_avatar, wrapperLayout, false);
			
			TextView eventTitle = (TextView) eventAvatarLayout.findViewById(R.id.select_avatar_event_title);
			LayoutParamsService.setMargin(
					eventTitle,
					LayoutParamsService.ParentType.LINEARLAYOUT,						
					0, (int) (deviceHeight * 0.023), 0, (int) (deviceHeight * 0.007));
			eventTitle.setText(getString(event.getTitle()));
			
			int avatarImg[] = new int[event.getCount()];
			// Event avatars are a run of getCount() images beginning at getStartIndex() in the
			// table for the user's sex.
			for(int i=0;i<event.getCount(); i++)
				avatarImg[i] = sex.equals(User.Sex.MALE) 
						? TextAtConst.avatarMaleImg[event.getStartIndex()+i]
						:TextAtConst.avatarFemaleImg[event.getStartIndex()+i];
			this.setGridView(
					avatarImg, 
					eventAvatarLayout.findViewById(R.id.select_event_avatar_include))
					.setTag(event.getId());
			wrapperLayout.addView(eventAvatarLayout);
		} else if(event.getResult().equals("POSSIBLE")) {
			// A "POSSIBLE" event shows a banner only when the server supplied a URL for it.
			if(event.getEventUrl() == null) 
				return;
			
			this.enableBanner(event);
		}
	}
	
	private void enableBanner(AvatarEvent event) {
		ImageView bannerImg = (ImageView) findViewById(R.id.select_avatar_eventbanner_image);
		LayoutParamsService.resizeHeight(
				bannerImg,
				(int) (deviceHeight * 0.14));
		bannerImg.setImageResource(event.getBannerImg());
		bannerImg.setOnClickListener(this);	
		// onClick reads the AvatarEvent back from this tag to get its URL.
		bannerImg.setTag(event);
	}
	
	private void disableBanner() {
		ImageView bannerImg = (ImageView) findViewById(R.id.select_avatar_eventbanner_image);
		bannerImg.setVisibility(View.GONE);
		bannerImg.setImageResource(0);
		bannerImg.setOnClickListener(null);
		bannerImg.setTag(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for(AvatarEvent event: eventList) {
			// Event grids return position plus the event's start index. For example, with start
			// index 13, position 2 gives avatar 15. Any other grid falls through to position + 1.
			if(parent.getTag().equals(event.getId())) {
				setResult(RESULT_OK,
						new Intent().putExtra("avatar", position + event.getStartIndex()));
				finish();
				return;
			}
		}		
		
		setResult(RESULT_OK,
				new Intent().putExtra("avatar", position + 1));
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the AvatarEvent stored by enableBanner. A null URL makes the tap do nothing.
		if(((AvatarEvent)v.getTag()).getEventUrl() != null) {
			startActivity(
					new Intent(SelectAvatarActivity.this, EventActivity.class)
					.putExtra("eventUrl", ((AvatarEvent)v.getTag()).getEventUrl())
					);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
		}
	}
	
	private class AvatarEventTask extends AsyncTask<String, AsyncTaskResult<AvatarEvent>, Void> {
		/**
		 * Set only when the summer event is reported as "POSSIBLE". Without it, onPostExecute
		 * hides the banner.
		 */
		private boolean isExistBanner;
		private ViewGroup viewGroup;
		private RelativeLayout relativeLayout;
				
		@Override
	    protected void onPreExecute() {
	       super.onPreExecute();  
	       
	       viewGroup = (ViewGroup) findViewById(R.id.select_avatar_event_wrapper_layout);
	       // The spinner is drawn over the event wrapper until onPostExecute removes it.
	       relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		protected Void doInBackground(String... params) {						
			try {
				JSONObject jsonAPI = new JSONObject(textAt.getUtilService().checkAvatar());
				for(AvatarEvent event: eventList) {
					if(!jsonAPI.has(event.getStatusTag()))
						continue;
					
					// The result string comes from the key named by the event's status tag, and
					// the optional URL from that same key with "Url" appended.
					event.setResult(jsonAPI.getString(event.getStatusTag()));
					if(jsonAPI.has(event.getStatusTag()+"Url"))
						event.setEventUrl(jsonAPI.getString(event.getStatusTag()+"Url"));
					// Each event is sent to the UI thread as soon as it is read, so views are
					// built there rather than in the background.
					publishProgress(new AsyncTaskResult<AvatarEvent>(event));
				}				
			} catch(Exception e) {							
				// Any failure, such as a bad response, is passed on as an error, which
				// onProgressUpdate drops without showing anything.
				publishProgress(new AsyncTaskResult<AvatarEvent>(e));
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(AsyncTaskResult<AvatarEvent>... result) {
			super.onProgressUpdate(result);
			
			try {
				if(result[0].getError() != null) 
					return;

				// Exceptions thrown while building the view are swallowed, so one bad event does
				// not stop the others from being shown.
				setEventView(result[0].getResult());
				
				if(result[0].getResult().getId() == EVENT_SUMMER) {
					if(result[0].getResult().getResult().equals("POSSIBLE"))
						isExistBanner = true;
				}
			} catch(Exception e) {
				return;
			}
		}

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	    	// Guards against showProgress having returned no overlay.
	    	if(relativeLayout != null)
	    		baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
	    	
	    	if(!isExistBanner)
	    		disableBanner();
	    }
	}

}
