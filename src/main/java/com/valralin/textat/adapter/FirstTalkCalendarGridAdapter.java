/*
 * Grid adapter for one calendar month, where each cell is a FirstTalkCalenderData day. The day's
 * DayType picks the row layout: one for DISABLE days, one for RECV and SEND days, and a base
 * layout for any other type. getItemViewType and getViewTypeCount expose the DayType ordinals, so
 * the grid only hands back a recycled view built for the same type. A view holder tagged on each
 * view caches its day text field.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.FirstTalkCalenderData;

import java.util.List;

public class FirstTalkCalendarGridAdapter extends ArrayAdapter<FirstTalkCalenderData> {

	/**
	 * Screen size is read once from the TextAt application, so the context must be an Activity of
	 * that application.
	 */
	private final int deviceWidth;
	private final int deviceHeight;

	protected OnActionBtnClickListener actionClickListener;
	
	public interface OnActionBtnClickListener {
		public void onActionClickListener(boolean isAction);
	}
	
	public void setOnActionClickListener(OnActionBtnClickListener clickListener) {
		this.actionClickListener = clickListener;
	}
	
	public FirstTalkCalendarGridAdapter(Context context, int resource, List<FirstTalkCalenderData> objects) {
		super(context, resource, objects);
		Activity activity = (Activity) context;
		deviceWidth = ((TextAt)activity.getApplication()).getWidthPixels();
		deviceHeight = ((TextAt)activity.getApplication()).getHeightPixels();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		FirstTalkViewHolder firstTalkViewHolder;

		if(convertView == null) {
			firstTalkViewHolder = new FirstTalkViewHolder();

			if (getItemViewType(position) == FirstTalkCalenderData.DayType.DISABLE.ordinal())
				view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_report_calendar_other, parent, false);
			else if (getItemViewType(position) == FirstTalkCalenderData.DayType.RECV.ordinal() || getItemViewType(position) == FirstTalkCalenderData.DayType.SEND.ordinal()) {
				view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_report_calendar_talk, parent, false);

				firstTalkViewHolder.dataLayout = (LinearLayout) view.findViewById(R.id.row_report_calendar_layout);
				// Type-specific setup happens only at inflation; because recycling is keyed by
				// view type, a reused view already has the right background and size. RECV gets
				// the pink drawable, SEND the blue one.
				firstTalkViewHolder.dataLayout.setBackgroundResource(getItemViewType(position) == FirstTalkCalenderData.DayType.RECV.ordinal() ? R.drawable.report_firsttalk_day_pink_bg : R.drawable.report_firsttalk_day_blue_bg);
				// A square of 6.6% of screen width, e.g. 1080 px gives (int) 71.28 = 71 px per
				// side.
				LayoutParamsService.resize(firstTalkViewHolder.dataLayout, (int) (deviceWidth * 0.066), (int) (deviceWidth * 0.066));
			} else
				view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_report_calendar_base, parent, false);

			// 5.55% of screen height, e.g. 1920 px gives 106 px per cell.
			LayoutParamsService.resizeHeight(view, (int) (deviceHeight * 0.0555));
			// Looked up the same way for all three layouts, so each must contain
			// row_report_calendar_text.
			firstTalkViewHolder.dateText = (TextView) view.findViewById(R.id.row_report_calendar_text);

			view.setTag(firstTalkViewHolder);
		} else {
			view = convertView;
			firstTalkViewHolder = (FirstTalkViewHolder) view.getTag();
		}

		firstTalkViewHolder.dateText.setText(String.valueOf(getItem(position).getDay()));

		return view;
	}

	/**
	 * 리스트뷰의 Row별 타입분류 작업을 한다.
	 */
	@Override
	public int getItemViewType(int position) {
		// Ordinals run from 0 to values().length - 1, which keeps every type below
		// getViewTypeCount as the adapter contract requires.
		return getItem(position).getDayType().ordinal();
	}
	/**
	 * 리스트뷰에서 구분된 항목의 갯수를 리턴한다.
	 */
	@Override
	public int getViewTypeCount() {
		return FirstTalkCalenderData.DayType.values().length;
	}

	/******************************************************************
	 * 달력 Viewholder
	 */

	private class FirstTalkViewHolder {
		/**
		 * Set only for RECV and SEND rows; stays null for the other layouts.
		 */
		public LinearLayout dataLayout;
		public TextView dateText;
	}
}
