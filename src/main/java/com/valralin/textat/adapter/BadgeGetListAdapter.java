/*
 * Renders each earned badge as a list row showing its name and its date formatted by DateUtil,
 * with row height scaled to the screen and a separate background on the last row.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.model.YourBadge;
import com.valralin.textat.util.DateUtil;

import java.util.ArrayList;

public class BadgeGetListAdapter extends ArrayAdapter<YourBadge> {
	/**
	 * getView reads rows from this list by index, so it must hold the same rows the base adapter
	 * counts.
	 */
	private final ArrayList<YourBadge> list;
	
	public BadgeGetListAdapter(Context context, int resource, ArrayList<YourBadge> objects) {
		super(context, resource, objects);
		list = objects;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
			throws IndexOutOfBoundsException {
		if (view == null) {
			view = ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.activity_badge_row, parent, false);
		}
		// Requires the context to be an Activity whose application is TextAt; any other context
		// fails here with ClassCastException.
		TextAt app = (TextAt) ((Activity)(getContext())).getApplication();
		
		// About 7.7% of screen height, e.g. 1920 px gives (int) 148.03 = 148 px per row.
		int listHeight = (int) (app.getHeightPixels() * 0.0771);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, listHeight));
		
		TextView tvBadgeTitle = (TextView) view
				.findViewById(R.id.badge_row_name);
		TextView tvBadgePeriod = (TextView) view
				.findViewById(R.id.badge_row_date);
		
	
		tvBadgeTitle.setText(list.get(position).getName());
		
		
		// Only the final row gets the bottom-edge drawable; with a single item, that one row uses
		// it.
		if ( position == list.size() -1 ) {
			view.setBackgroundResource(R.drawable.badgelist_bot_bg);
		} else {
			view.setBackgroundResource(R.drawable.badgelist_mid_bg);
		}
		
		tvBadgePeriod.setText(DateUtil.getDateStrFromTime14(list.get(position).getDate()));
		
		return view;
	}
}
