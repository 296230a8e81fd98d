/*
 * Shows badges in a grid, each cell with its name and image. When the badge's getYours list is
 * empty the image goes through BitmapService.setAchromatic, and otherwise it is shown unchanged.
 * Cell height comes from the TextAt application's screen height, so the context must be an
 * Activity of that application. getItem yields only the position, so callers read Badge objects
 * through getBadgeList.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.Badge;

import java.util.List;

public class BadgeGridAdapter extends BaseAdapter {

	private static final String LOG = "ADAPTER";
	private final Context context;
	private final Activity activity;
	private final List<Badge> badgeList;

	public BadgeGridAdapter(Context context, List<Badge> list) {
		this.context = context;
		// Cast at construction, so a non-Activity context fails here rather than later in getView.
		this.activity = (Activity) context;
		badgeList = list;
	}

	@Override
	public int getCount() {
		return badgeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.activity_badge_grid_item, parent, false);
		}
		TextAt app = (TextAt) activity.getApplication();
		// One fifth of screen height, e.g. 1920 px gives 384 px per cell.
		int listHeight = (int) (app.getHeightPixels() * 0.2);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, listHeight));

		ImageView iv = (ImageView) view.findViewById(R.id.badge_thumb_image);
		TextView tv = (TextView) view.findViewById(R.id.badge_name_text);

		Badge badge = badgeList.get(position);

		if (badge.getYours().size() == 0) {
			iv.setImageBitmap(BitmapService.setAchromatic(context,
					TextAtConst.badgeImg[badge.getDrawable() - 1]));
		} else {
			iv.setImageResource(TextAtConst.badgeImg[badge.getDrawable() - 1]);
		}
		tv.setText(badge.getName());

		return view;
	}

	public List<Badge> getBadgeList() {
		return badgeList;
	}
}
