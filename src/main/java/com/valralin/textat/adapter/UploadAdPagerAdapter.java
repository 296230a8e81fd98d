/*
 * Pages through ad images that are built in advance and stored in the AdvertData list. Each page
 * adds the item's own ImageView to the container and returns that view as its key, so identity
 * comparison matches views to pages and destroyItem simply removes it.
 */
package com.valralin.textat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.valralin.textat.model.AdvertData;

import java.util.List;

public class UploadAdPagerAdapter extends PagerAdapter {
	private final List<AdvertData> imageViews;
	private static final String LOG = "ADAPTER";

	public UploadAdPagerAdapter(Context context, List<AdvertData> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
    public Object instantiateItem(ViewGroup container, final int position) {
		ImageView ad = imageViews.get(position).getAdvertImage();
		
		// The tap is forwarded to the listener of the item at this position, looked up when the
		// tap happens.
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViews.get(position).getOnClickListener().onClick(v);
			}
		});

		container.addView(ad);

		return ad;
    }

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
    }

	@Override
	public int getCount() {
		return imageViews.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
    }
}
