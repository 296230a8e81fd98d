/*
 * Fills an already inflated layout with a swipeable calendar of first-talk counts built from a
 * report. setFirsttalkCalendar reads screen size, sizes each child as a fraction of it, swaps the
 * pager's scroller by reflection, sets the adapter and links the title, summary counts, arrows and
 * page markers to page changes. initPageMark and initBottomLayout rely on the screen fields that
 * setFirsttalkCalendar sets first, so they only work when called from it. The child ids must exist
 * in this layout and the context must be an Activity whose application is TextAt.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.adapter.FirstTalkCalendarPagerAdapter;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.FirstTalkReport;

import java.lang.reflect.Field;

public class FirstTalkCalendarView extends LinearLayout {

	private int deviceWidth;
	private int deviceHeight;

	
	public FirstTalkCalendarView(Context context) {
		super(context);
	}

	public FirstTalkCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Throws if the pager's private scroller field cannot be found or set; ends with the last page
	 * selected.
	 */
	public void setFirsttalkCalendar(FirstTalkReport firltalkReport) throws Exception {
		
		deviceWidth = ((TextAt)((Activity) getContext()).getApplication()).getWidthPixels();
		deviceHeight = ((TextAt)((Activity) getContext()).getApplication()).getHeightPixels();
		
		// Side padding is 3.4% of width, e.g. (int) 36.72 = 36 px on a 1080 px screen.
		int p = (int) (deviceWidth * 0.034);
		setPadding(p, 0, p, 0);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.report_calendar_title_layout);
		LayoutParamsService.resizeHeight(titleLayout, (int) (deviceHeight * 0.0525));
		
		final TextView calendarTitleText = (TextView) findViewById(R.id.report_calendar_title_text);

		final LinearLayout leftArrowTouch = (LinearLayout) findViewById(R.id.report_calendar_title_arrow_l_layout);
		// The left tap area gets 20% of width as left padding (216 px at 1080), mirrored on the
		// right area.
		leftArrowTouch.setPadding((int) (deviceWidth * 0.2), 0, 0, 0);
		final ImageButton leftArrow = (ImageButton) findViewById(R.id.report_calendar_title_arrow_l_btn);
		LayoutParamsService.resizeWithMargin(leftArrow, LayoutParamsService.ParentType.LINEARLAYOUT, 
				(int) (deviceWidth * 0.047), 
				(int) (deviceWidth * 0.047), 
				0, 0,
				(int) (deviceWidth * 0.031), 0);

		final LinearLayout rightArrowTouch = (LinearLayout) findViewById(R.id.report_calendar_title_arrow_r_layout);
		rightArrowTouch.setPadding(0, 0, (int) (deviceWidth * 0.2), 0);
		final ImageButton rightArrow = (ImageButton) findViewById(R.id.report_calendar_title_arrow_r_btn);
		LayoutParamsService.resizeWithMargin(rightArrow, LayoutParamsService.ParentType.LINEARLAYOUT, 
				(int) (deviceWidth * 0.047), 
				(int) (deviceWidth * 0.047), 
				(int) (deviceWidth * 0.031), 0,
				0, 0);

		LinearLayout calendarLayout = (LinearLayout) findViewById(R.id.report_calendar_viewpager_layout);
		p = (int) (deviceWidth * 0.01);
		calendarLayout.setPadding(p, 0, p, 0);

		final ViewPager calendarPager = (ViewPager) findViewById(R.id.report_calendar_viewpager);
		LayoutParamsService.resizeHeight(calendarPager, (int) (deviceHeight * 0.368));
		
		CustomScroller scroller = new CustomScroller(getContext(), 500);
		// Replaces the pager's private mScroller with a CustomScroller built with 500; this
		// depends on the ViewPager field name.
		Field mScroller = ViewPager.class.getDeclaredField("mScroller");
		mScroller.setAccessible(true);
		mScroller.set(calendarPager, scroller);
		
		initBottomLayout();

		
		final FirstTalkCalendarPagerAdapter firstTalkCalendarAdapter = new FirstTalkCalendarPagerAdapter(getContext(), firltalkReport.getFirstTalks());
		calendarPager.setAdapter(firstTalkCalendarAdapter);
		// Markers appear only for 2 to 7 pages; one page or eight and more show none.
		if (firstTalkCalendarAdapter.getCount() > 1 && firstTalkCalendarAdapter.getCount() < 8) {
			LinearLayout markLayout = (LinearLayout) findViewById(R.id.report_calendar_pagemarker_layout);
			this.initPageMark(markLayout, firstTalkCalendarAdapter.getCount());
			
			// search must be tag about pagemarker
			markLayout.setTag("PAGE_MARKER_LAYOUT");
		}

		calendarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts at 0 to match initPageMark, which turns only the first marker on.
			private int prevIndex = 0;

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {

				int[] firstTalkOfMonth = firstTalkCalendarAdapter.getFirstTalkOfMonth(arg0);
				String calendarMonth = firstTalkCalendarAdapter.getCalendarMonth(arg0);

				calendarTitleText.setText(calendarMonth);
				setCalendarSummaryText(firstTalkOfMonth);
				// The first page hides the left tap area and the last hides the right; with 5
				// pages, page 0 hides left, page 4 hides right and pages 1 to 3 show both.
				if (arg0 == 0) {
					leftArrowTouch.setVisibility(View.INVISIBLE);
					rightArrowTouch.setVisibility(View.VISIBLE);
				} else if (arg0 == (firstTalkCalendarAdapter.getCount() - 1)) {
					leftArrowTouch.setVisibility(View.VISIBLE);
					rightArrowTouch.setVisibility(View.INVISIBLE);
				} else {
					leftArrowTouch.setVisibility(View.VISIBLE);
					rightArrowTouch.setVisibility(View.VISIBLE);
				}

				// Same 2-to-7 check as at setup, so the tagged layout exists whenever this lookup
				// runs.
				if (firstTalkCalendarAdapter.getCount() > 1 && firstTalkCalendarAdapter.getCount() < 8) {
					LinearLayout indicatorLayout = (LinearLayout) findViewWithTag("PAGE_MARKER_LAYOUT");
					indicatorLayout.getChildAt(prevIndex).setBackgroundResource(R.drawable.calendar_indicator_off);
					indicatorLayout.getChildAt(arg0).setBackgroundResource(R.drawable.calendar_indicator_on);
					prevIndex = arg0;
				}
			}
		});

		leftArrowTouch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bound checks keep the pager inside 0 to count-1 when an arrow area is tapped at
				// either end.
				if ((calendarPager.getCurrentItem() - 1) < 0)
					return;

				calendarPager.setCurrentItem(calendarPager.getCurrentItem() - 1, true);
			}
		});

		rightArrowTouch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((calendarPager.getCurrentItem() + 1) >= firstTalkCalendarAdapter.getCount())
					return;

				calendarPager.setCurrentItem(calendarPager.getCurrentItem() + 1, true);
			}
		});

		// A single page hides only the arrow images; their tap areas stay visible but the bound
		// checks make taps do nothing.
		if (firstTalkCalendarAdapter.getCount() == 1) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}

		// Shows page 0 first; when there are several pages, the jump below changes the item and
		// the listener then redraws title, summary, arrows and markers for the last page.
		calendarTitleText.setText(firstTalkCalendarAdapter.getCalendarMonth(0));
		setCalendarSummaryText(firstTalkCalendarAdapter.getFirstTalkOfMonth(0));

		calendarPager.setCurrentItem(firstTalkCalendarAdapter.getCount() - 1);
	}
	
	private void initPageMark(LinearLayout layout, int count) {
		for (int i = 0; i < count; i++) {
			ImageView pageMarker = new ImageView(getContext());
			// The marker gets wrap-content parameters here and is then sized by resizeWithMargin
			// just below.
			layout.addView(pageMarker, new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.WRAP_CONTENT,
													RelativeLayout.LayoutParams.WRAP_CONTENT));

			// Each marker is 2% of width square, e.g. 21 px at 1080, with right and bottom margins
			// from width and height.
			LayoutParamsService.resizeWithMargin(pageMarker, 
					LayoutParamsService.ParentType.LINEARLAYOUT, 
					(int) (deviceWidth * 0.02), 
					(int) (deviceWidth * 0.02),
					0, 0, 
					(int) (deviceWidth * 0.019),
					(int) (deviceHeight * 0.023));
			
			// Only the first marker starts on, in step with prevIndex in the page listener.
			if (i == 0)
				pageMarker.setBackgroundResource(R.drawable.calendar_indicator_on);
			else
				pageMarker.setBackgroundResource(R.drawable.calendar_indicator_off);
		}
	}
	
	private void initBottomLayout() {
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.report_calendar_bottom_layout);
		bottomLayout.setPadding(
				(int) (deviceWidth * 0.053), 
				(int) (deviceHeight * 0.0146), 
				(int) (deviceWidth * 0.053),
				(int) (deviceHeight * 0.0208));

		View userFirstTalkLayout = (View) findViewById(R.id.report_calendar_userfisttalk_layout);
		LayoutParamsService.setMargin(userFirstTalkLayout, 
				LayoutParamsService.ParentType.LINEARLAYOUT, 
				0, (int) (deviceHeight * 0.002), 
				0, (int) (deviceHeight * 0.008));

		TextView text = (TextView) findViewById(R.id.report_calendar_userfisttalk_text);
		// Both legend icons are scaled to 1.6% of width square, e.g. (int) 17.28 = 17 px at 1080.
		Drawable icon = BitmapService.resizeDrawable(getContext(), R.drawable.rangeseekbar_legend_blue,
				(int) (deviceWidth * 0.016), 
				(int) (deviceWidth * 0.016));
		text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		text.setCompoundDrawablePadding((int) (deviceWidth * 0.01));

		text = (TextView) findViewById(R.id.report_calendar_yourfisttalk_text);
		icon = BitmapService.resizeDrawable(getContext(), R.drawable.rangeseekbar_legend_red, 
				(int) (deviceWidth * 0.016), 
				(int) (deviceWidth * 0.016));
		text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		text.setCompoundDrawablePadding((int) (deviceWidth * 0.01));
	}
	
	private void setCalendarSummaryText(int[] fisttalkOfmonth) {
		TextView firstTalkText;

		firstTalkText = (TextView) findViewById(R.id.report_calendar_userfisttalk_cnt_text);
		// Expects at least two counts: index 0 and index 1 fill their own rows and the total row
		// shows their sum, e.g. {3, 5} gives 3, 5 and 8, each with a leading space and a fixed
		// suffix.
		firstTalkText.setText(" " + fisttalkOfmonth[0] + "일");
		firstTalkText = (TextView) findViewById(R.id.report_calendar_yourfisttalk_cnt_text);
		firstTalkText.setText(" " + fisttalkOfmonth[1] + "일");
		firstTalkText = (TextView) findViewById(R.id.report_calendar_total_cnt_text);
		firstTalkText.setText(" " + (fisttalkOfmonth[0] + fisttalkOfmonth[1]) + "일");
	}
	

	
}
