package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valralin.textat.TextAt;

/**
 * Grid of avatar images, one cell per drawable id. The activity maps a clicked position to its
 * avatar number.
 */
public class SelectAvatarGridAdapter extends BaseAdapter {

	private final Context context;
	private final int[] avatarImg;

	public SelectAvatarGridAdapter(Context context, int[] avatarImg) {
		this.context = context;
		this.avatarImg = avatarImg;
	}

	@Override
	public int getCount() {
		return avatarImg.length;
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
		ImageView imageView = view == null ? new ImageView(context) : (ImageView) view;
		// A cell is as tall as the row the activity gives per four avatars: 13% of the screen
		// height. The context must be an Activity whose application is TextAt.
		TextAt app = (TextAt) ((Activity) context).getApplication();
		imageView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (app.getHeightPixels() * 0.13)));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(avatarImg[position]);

		return imageView;
	}
}
