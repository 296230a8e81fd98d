/*
 * Lists EmotionReport items, each drawn with the Your whose id matches the report's yourId, found
 * in a separate list given to the constructor. getView reuses or inflates a row, caches its views
 * in a ViewHolder, then sets the row, thumbnail and text margins as fractions of the screen size
 * and fills in the avatar, message count, name and date. A report with no matching Your collapses
 * to a zero-height hidden row. PERIOD reports show a from~to date range and the report-list
 * nickname, and other types show the creation date and the plain nickname.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.EmotionReport;
import com.valralin.textat.model.Your;
import com.valralin.textat.util.DateUtil;

import java.util.List;

public class LetterReportListAdapter extends ArrayAdapter<EmotionReport> {

	private final int deviceWidth;
	private final int deviceHeight;
	
	private static final String LOG = "ADAPTER_TALKLIST";
	
	private final List<Your> yourList;
	private final List<EmotionReport> emotionReports;
		
	private final int textviewRscId;
	
	private   final Activity activity = (Activity) getContext();
	
	/**
	 * Holds the holder of the row being bound; each getView call sets it before any use.
	 */
	private ViewHolder viewHolder = null;

	public LetterReportListAdapter(Context context, int textViewResourceId, List<Your> yourList, List<EmotionReport> emotionReports) {
		super(context, textViewResourceId, emotionReports);
		
		this.yourList = yourList;
		this.emotionReports = emotionReports; 
		
		this.textviewRscId = textViewResourceId;
		
		// The context must be an Activity whose application is TextAt, or these casts throw
		// ClassCastException.
		deviceWidth  = ((TextAt) activity.getApplication()).getWidthPixels();
		deviceHeight = ((TextAt) activity.getApplication()).getHeightPixels();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			viewHolder = new ViewHolder();
			
			LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(textviewRscId,  null);
			
			viewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.report_repository_row_layout);
			viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.report_repository_thumb_image);
			viewHolder.reportCountTextView = (TextView) convertView.findViewById(R.id.report_repository_count_text);
            viewHolder.reportNameTextView = (TextView) convertView.findViewById(R.id.report_repository_name_text);
            viewHolder.reportDateTextView = (TextView) convertView.findViewById(R.id.report_repository_date_text);
            
            convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The Your is found by a linear search on every bind.
		final Your your = getYourByYourId(emotionReports.get(position).getYourId());
		
		// A report whose yourId matches no Your gets an empty, hidden row.
		if(your == null) {
			viewHolder.rowLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			viewHolder.rowLayout.setVisibility(View.GONE);
			return convertView;
		}

		// A recycled row may have been collapsed, so height and visibility are always restored;
		// for example, 1920 px gives 1920 * 0.12083 = 231.99, cut to 231 px.
		viewHolder.rowLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.12083)));
		viewHolder.rowLayout.setVisibility(View.VISIBLE);
		viewHolder.rowLayout.setPadding((int) (deviceWidth * 0.025), (int) (deviceHeight * 0.0167), (int) (deviceWidth * 0.025), (int) (deviceHeight * 0.0187));
        // The avatar number indexes the male table for MALE and the female table for any other
        // sex.
        int thumbId = ((your.getSex() == Your.Sex.MALE) ? TextAtConst.avatarMaleImg[your.getAvatar()] : TextAtConst.avatarFemaleImg[your.getAvatar()]);
        LayoutParamsService.resizeWidthWithMargin(viewHolder.thumbImage, LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceWidth * 0.14813), 0, 0, (int) (deviceWidth * 0.02187), 0);
        viewHolder.thumbImage.setImageResource(thumbId);

        LayoutParamsService.setMargin(viewHolder.reportCountTextView, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.015), (int) (deviceWidth * 0.03), 0);
        // Shows received plus sent messages with a unit suffix, e.g. 3 received and 4 sent give 7.
        viewHolder.reportCountTextView.setText((getItem(position).getRecvMessageCount() + getItem(position).getSendMessageCount()) + "개");

		String reportDateStr;
		// PERIOD reports show their from and to times as a date range, and every other type shows
		// only the creation time.
		if(emotionReports.get(position).getType() == EmotionReport.Type.PERIOD) {
			reportDateStr = (DateUtil.getDateStrFromTime14(emotionReports.get(position).getFrom()) + "~" + DateUtil.getDateStrFromTime14(emotionReports.get(position).getTo()));
            viewHolder.reportNameTextView.setText(your.getNicknameForReportList());
		} else {
			reportDateStr = (DateUtil.getDateStrFromTime14(getItem(position).getCreateTime()));
            viewHolder.reportNameTextView.setText(your.getNickname());
		}
		// The date is pinned to the right edge with a 3% width right margin, e.g. 32 px on a 1080
		// px wide screen.
		LayoutParamsService.setMarginRule(viewHolder.reportDateTextView, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE
                , 0, 0, (int) (deviceWidth * 0.03), 0);
		viewHolder.reportDateTextView.setText(reportDateStr);
		
		return convertView;
	}
	
	public List<EmotionReport> getEmotionReports() {
		return emotionReports;
	}
	
	/**
	 * Returns the first Your whose id equals yourId, or null when the list is null or nothing
	 * matches; a null yourId never matches.
	 */
	public Your getYourByYourId(String yourId) {
		if(yourList == null) return null;
		
		for(Your your : yourList) {
			if(your.getId().equals(yourId)) return your;
		}
		
		return null;
	}

	public class ViewHolder {
		public LinearLayout rowLayout;
		
		public ImageView thumbImage;

        public TextView reportCountTextView;
        public TextView reportNameTextView;
		public TextView reportDateTextView;
	}
}
