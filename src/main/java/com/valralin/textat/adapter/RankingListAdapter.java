/*
 * Shows an array of strings as list rows. Each row is reused when recycled and re-sized on every
 * bind from the screen size held by `TextAt`. Each row also gets a divider sized the same way as
 * the notice group rows.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;

public class RankingListAdapter extends ArrayAdapter<String> {
    
    private final int rscId;
    
    /**
     * `ArrayAdapter` wraps an array in a fixed-size list, so `add` and `remove` on this adapter
     * throw `UnsupportedOperationException`.
     */
    public RankingListAdapter(Context context, int textViewRscId, String[] list) {
        super(context, textViewRscId, list);
        this.rscId = textViewRscId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) throws IndexOutOfBoundsException{
        View row = convertView;
        
        // A new row is inflated only when nothing is recycled. Size, text and divider below are
        // applied in both cases.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(this.rscId, parent, false);
        }    

        // The context must be an `Activity` whose application is `TextAt`.
        TextAt app = (TextAt) ((Activity)getContext()).getApplication();
        int deviceWidth = app.getWidthPixels();
        int deviceHeight = app.getHeightPixels();
        // Row height is 9.167% of screen height, e.g. 176 pixels on a 1920-pixel-high screen.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,(int)(deviceHeight * 0.09167));
        row.setLayoutParams(params);

        TextView textView = (TextView) row.findViewById(R.id.rankinglist_row_textview);
        textView.setText(this.getItem(position));

        LinearLayout customDivider = (LinearLayout)row.findViewById(R.id.row_custom_divider);
        // Divider height is 0.417% of screen height, with side margins of 3.125% of width, e.g. 8
        // and 33 pixels on a 1080×1920 screen.
        LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,(int)(deviceHeight * 0.00417));
        divider_params.setMargins((int)(deviceWidth * 0.03125), 0, (int)(deviceWidth * 0.03125),0);
        customDivider.setLayoutParams(divider_params);
        
        return row;
    }
}
