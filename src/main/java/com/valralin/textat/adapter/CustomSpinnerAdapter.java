/*
 * Draws the closed spinner from include_spinner with a background chosen by the caller, and each
 * dropdown row from the layout resource passed to the constructor, sized to a fraction of the
 * screen height. Both views show the string at the same position in the array given at
 * construction.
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

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	private final int dropdownRscId;
	private final int background;
	private final String[] spinnerNames;

	public CustomSpinnerAdapter(Context context, int resource, String[] objects, int background) {
		super(context, resource, objects);
		dropdownRscId = resource;
		spinnerNames = objects;
		this.background = background;
	}
	
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		if(view == null) {
			// Inflated with no parent, so the root's XML layout params are not applied; the inner
			// row layout's height is set explicitly below.
			view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(dropdownRscId, null);
		}
		
		// Like the other adapters here, this needs an Activity context whose application is
		// TextAt.
		TextAt app = (TextAt) ((Activity)(getContext())).getApplication();
		
		LinearLayout spinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_row_layout);
		// 8.5% of screen height, e.g. 1920 px gives 163 px.
		int height = (int) (app.getHeightPixels()*0.085);
		spinnerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		
		TextView tv = (TextView) view.findViewById(R.id.spinner_row_text);
		tv.setText(spinnerNames[position]);
		
		
		return view;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null) {
			view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_spinner, null);
		}

		// Applied on every call, so a recycled view also carries this background.
		view.setBackgroundResource(background);
		
		TextView tv = (TextView) view.findViewById(R.id.spinner_textview);
		tv.setText(spinnerNames[position]);

		
		
		return view;
	}
}
