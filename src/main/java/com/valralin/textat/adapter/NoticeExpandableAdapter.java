/*
 * Feeds an expandable notice list. Each group is one notice's title row with an arrow showing its
 * expanded state. Each group has exactly one child: a `WebView` that renders the notice's HTML
 * content. Group and child rows share one holder field, which is overwritten on every view
 * request. Group row height and divider size are recomputed from the screen size held by `TextAt`
 * on each bind.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.model.Notice;

import java.util.List;

public class NoticeExpandableAdapter extends BaseExpandableListAdapter{
	
	
	private final Context context;
	private final List<Notice> noticeList;
	
    private LayoutInflater inflater = null;
    /**
     * Shared between group and child binding and reassigned at the start of each call. It only
     * holds the holder of the view currently being bound.
     */
    private ViewHolder viewHolder = null;
    
    public NoticeExpandableAdapter(Context context, List<Notice> noticeList){
    	this.context = context;
    	inflater = LayoutInflater.from(this.context);
    	this.noticeList = noticeList;
    }
    
    /**
     * A group view fills only `tvGroupName`, and a child view fills only `tvChildName`.
     */
    class ViewHolder{
        public TextView tvGroupName;
        public WebView tvChildName;     
        public ImageView iv_image;
    }
    
    @Override
    public Notice.NoticeTitle getGroup(int groupPosition) {
    	// Returns the title object, not the notice; `getGroupView` reads its text via
    	// `getTitle()`.
    	return noticeList.get(groupPosition).getTitle();
    }

    @Override
    public int getGroupCount() {
    	return noticeList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
    	return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView ==  null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_notice_group_row, parent, false);
            viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.notice_group_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The context must be an `Activity` whose application is `TextAt`.
        TextAt app = (TextAt) ((Activity)context).getApplication();
        int deviceWidth = app.getWidthPixels();
		int deviceHeight = app.getHeightPixels();
		// Group row height is 9.167% of screen height, e.g. 176 pixels at 1920. The divider is
		// 0.417% high (8 pixels), with side margins of 3.125% of width (33 pixels at 1080).
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,(int)(deviceHeight * 0.09167));
		convertView.setLayoutParams(params);
		LinearLayout customDivider = (LinearLayout)convertView.findViewById(R.id.row_custom_divider);
		LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,(int)(deviceHeight * 0.00417));
		divider_params.setMargins((int)(deviceWidth * 0.03125), 0, (int)(deviceWidth * 0.03125),0);
		customDivider.setLayoutParams(divider_params);
        // Set on every bind, since a recycled group view may carry the other arrow.
        if (isExpanded){
        	 ((ImageView)convertView.findViewById(R.id.notice_group_img)).setImageResource(R.drawable.btn_arrow_bot_img);
        }else{
        	 ((ImageView)convertView.findViewById(R.id.notice_group_img)).setImageResource(R.drawable.btn_arrow_img);
        }
   
        viewHolder.tvGroupName.setText(getGroup(groupPosition).getTitle());
   
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each notice has one child holding its whole content.
        return 1;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Returns the HTML content that `getChildView` loads; it may be null.
        return noticeList.get(groupPosition).getContent();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With a single child per group, this is always 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView ==  null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_notice_child_row, null);
            viewHolder.tvChildName = (WebView) convertView.findViewById(R.id.notice_child_web_view);
            // Color 0 is fully transparent, so the row background shows behind the page.
            viewHolder.tvChildName.setBackgroundColor(0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        // `INVISIBLE` keeps the child row's space when a notice has no content.
        if (noticeList.get(groupPosition).getContent() == null){
       	 	viewHolder.tvChildName.setVisibility(View.INVISIBLE);
        } else{
        	// A recycled child view may have been hidden for an earlier empty notice, so it is
        	// shown again here.
        	if (viewHolder.tvChildName.getVisibility() == View.INVISIBLE){
        		viewHolder.tvChildName.setVisibility(View.VISIBLE);
        	}
    	 	// Loads the notice HTML with no base URL, preceded by a meta tag declaring UTF-8.
    	 	viewHolder.tvChildName.loadDataWithBaseURL(null, "<meta http-equiv=\"Content-Type\" content=\"text\\html\";charset=\"utf-8\">" + noticeList.get(groupPosition).getContent(), "text/html", "utf-8", null);
        }
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    } 
    
}
