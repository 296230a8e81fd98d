/*
 * Pages through upload help screens, inflating one layout for page 0 and another for every later
 * page, and fills each page's text and image from the list entry at that position. Each inflated
 * view is added to the container and returned as the page key, which is matched by identity. The
 * constructor requires an Activity whose Application is TextAt. A listener for next or previous
 * actions can be registered by outside code.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.model.HelpPageUpload;

import java.util.List;

public class UploadHelpPagerAdapter extends PagerAdapter {
	private final List<HelpPageUpload> helpPageUploadList;
	private final LayoutInflater inflater;
	private final int deviceWidth;
	private final int deviceHeight;
	private final boolean isKakao;
	
	/**
	 * isNext tells the receiver which direction the action requested.
	 */
	public interface OnActionBtnClickListener {
		void onActionClickListener(boolean isNext);
	}
	protected OnActionBtnClickListener actionClickListener;
	
	public void setOnActionClickListener(OnActionBtnClickListener actionClickListener) {
		this.actionClickListener = actionClickListener;
	}

	public UploadHelpPagerAdapter(Context context, List<HelpPageUpload> helpPageUpload, boolean isKakao) {
		Activity act = (Activity) context;

		this.inflater = act.getLayoutInflater();
		this.helpPageUploadList = helpPageUpload;
		this.isKakao = isKakao;
		TextAt application = (TextAt) act.getApplication();
		deviceWidth = application.getWidthPixels();
		deviceHeight = application.getHeightPixels();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		
		if(position == 0) {
			// Inflating with a null root means the layout's root parameters are not applied here.
			// The view is attached to the container only below.
			view = inflater.inflate(R.layout.row_upload_help_first, null);
		} else {
			view = inflater.inflate(R.layout.row_upload_help, null);
		}

		TextView contentTv = (TextView) view.findViewById(R.id.row_upload_help_content_text);
		ImageView contentImage = (ImageView) view.findViewById(R.id.row_upload_help_content_image);
		contentTv.setText(helpPageUploadList.get(position).getHelpContent());
			
		// Both layouts must contain the content text and image ids, or the calls above fail on a
		// null view.
		contentImage.setImageResource(helpPageUploadList.get(position).getHelpContentImg());
		
		container.addView(view);
		
		return view;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		// When the last page is destroyed, any animation on that page's help image is cleared
		// before removal.
		if(position == helpPageUploadList.size() - 1) {
			if(((View) object).findViewById(R.id.row_upload_help_content_image) != null) {
				((View) object).findViewById(R.id.row_upload_help_content_image).clearAnimation();
			}
		}
		
		container.removeView((View) object);
    }

	@Override
	public int getCount() {
		return helpPageUploadList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key.
		return view == object;
    }
}
