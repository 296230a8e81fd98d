/*
 * Binds a list of reports to an expandable list: each report is a group row showing its kind,
 * creation date and a "new" badge, and each of its report details is a child row showing subject,
 * lock and alarm state and a notification line. Views are inflated once and then recycled through
 * holder objects kept in each view's tag. All sizes, margins and paddings are fractions of the
 * device pixel width and height read once in the constructor. The list passed in is kept by
 * reference and changed in place by the add, clear and set methods, none of which notify the list
 * view themselves.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.ReportDetails;
import com.valralin.textat.model.YourReport;
import com.valralin.textat.util.DateUtil;

import java.util.List;

public class YourReportListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Must be an Activity whose application is TextAt, because the constructor and both row
	 * builders cast it.
	 */
	private final Context context;
	/**
	 * Shared with the caller, so clearList, addList and addItem also change the caller's list.
	 */
	private final List<YourReport> yourReportList;
	
	private final int deviceWidth;
	private final int deviceHeight;
	
	public YourReportListAdapter(Context context, List<YourReport> yourReportList){
		this.context = context;
		this.yourReportList = yourReportList;
		
		// Pixel sizes are read once, so later size or orientation changes are not picked up by
		// this adapter.
		this.deviceWidth = ((TextAt) ((Activity) this.context).getApplication()).getWidthPixels();
		this.deviceHeight = ((TextAt) ((Activity) this.context).getApplication()).getHeightPixels();
		
	}
	
	/**
	 * Empties the caller's list too, since the adapter holds the same list object.
	 */
	public void clearList() {
		yourReportList.clear();
	}
	
	/**
	 * Appends the given reports after the existing ones, keeping their order.
	 */
	public void addList(List<YourReport> yourReportList) {
		this.yourReportList.addAll(yourReportList);
	}
	
	public void addItem(YourReport yourReport) {
		yourReportList.add(yourReport);
	}
	
	@Override
	public YourReport getGroup( int groupPosition ) {
		return this.yourReportList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

        return this.yourReportList.size();
    }

	/**
	 * The id is simply the group's position, so it moves when reports are inserted or removed
	 * before it.
	 */
	@Override
	public long getGroupId( int groupPosition ) {
		return groupPosition;
	}
    
    /**
     * Layout sizing runs only when a row is first inflated; a recycled row keeps the sizes it was
     * given then, and only content, backgrounds and visibility are reset below.
     */
    @Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
    	GroupViewHolder holder;
		
		if ( convertView == null ) {
			holder = new GroupViewHolder();
			
			convertView = ((Activity) context).getLayoutInflater().inflate( R.layout.row_your_report_group, parent, false );
			
			holder.groupWrapperLayout = ( LinearLayout ) convertView.findViewById( R.id.row_your_report_group_wrapper_layout );
			
			holder.groupDateText = ( TextView ) convertView.findViewById( R.id.row_your_report_group_date_text );
			
			holder.groupSubjectLayout = ( LinearLayout ) convertView.findViewById( R.id.row_your_report_group_subject_layout );
			holder.groupSubjectIcon = ( ImageView ) convertView.findViewById( R.id.row_your_report_group_subject_icon );
			holder.groupSubjectText = ( TextView ) convertView.findViewById( R.id.row_your_report_group_subject_text );
			holder.groupPeriodText = ( TextView ) convertView.findViewById( R.id.row_your_report_group_period_text );

			holder.groupNewIcon = ( ImageView ) convertView.findViewById( R.id.row_your_report_group_new_icon );

            setGroupLayout(holder);

			convertView.setTag( holder );
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		// getCreateTime must have at least fourteen characters, because substring(0, 14) throws
		// otherwise when the date text is set.
		YourReport yourReport = this.yourReportList.get(groupPosition);

		// PERIOD reports use the period background, icon and period date; every other type falls
		// back to the recent style.
		YourReport.Type type = yourReport.getType();

		// type set
		if(type == YourReport.Type.PERIOD) {
			holder.groupWrapperLayout.setBackgroundResource(R.drawable.report_group_period_bg);

			holder.groupSubjectIcon.setImageResource(R.drawable.report_group_period_icon);
			holder.groupSubjectText.setText("기간별 분석");
			holder.groupPeriodText.setText(yourReport.getPeriodDate());
		} else {
			holder.groupWrapperLayout.setBackgroundResource(R.drawable.report_group_recent_bg);

			holder.groupSubjectIcon.setImageResource(R.drawable.report_group_recent_icon);
			holder.groupSubjectText.setText("최근 감정 분석");
			// Cleared explicitly because a recycled row may still hold a period date from an
			// earlier PERIOD report.
			holder.groupPeriodText.setText("");
		}

		// create time set
		holder.groupDateText.setText(DateUtil.getDateStrFromTime14(yourReport.getCreateTime().substring(0, 14)));

		// layout change
		holder.groupWrapperLayout.setPadding((int) (deviceWidth*0.034),
											(int) (deviceHeight*0.015),
											(int) (deviceWidth*0.034),
											(int) (deviceHeight*0.015));
		
		// display set
		if( groupPosition == 0 && yourReport.getCreateTime().substring(0, 8).equals(DateUtil.getDateStr()) ) {
			// The badge shows only for the first group, and only when the first eight characters
			// of its create time equal DateUtil.getDateStr(); GONE on the other branch also hides
			// it in recycled rows.
			holder.groupNewIcon.setVisibility(View.VISIBLE);
		} else {
			holder.groupNewIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

    /**
     * Called once per inflated group row. For example, on a 1080 by 1920 screen the wrapper height
     * becomes (int) (1920 * 0.105) = 201, and its side and top margins become (int) (1080 * 0.041)
     * = 44 and (int) (1920 * 0.02) = 38.
     */
    private void setGroupLayout(GroupViewHolder viewHolder) {

        LayoutParamsService.resizeHeightWithMargin(
                viewHolder.groupWrapperLayout,
                LayoutParamsService.ParentType.RELATIVELAYOUT,
                (int) (deviceHeight * 0.105),
                (int) (deviceWidth * 0.041), (int) (deviceHeight * 0.02), (int) (deviceWidth * 0.041), 0);

        LayoutParamsService.setMargin(
                viewHolder.groupSubjectLayout, LayoutParamsService.ParentType.LINEARLAYOUT,
                0, (int) (deviceHeight * 0.015),
                0, 0);
        LayoutParamsService.resizeWithMargin(
                viewHolder.groupSubjectIcon, LayoutParamsService.ParentType.LINEARLAYOUT,
                (int) (deviceWidth * 0.066), (int) (deviceWidth * 0.066),
                0, 0, (int) (deviceWidth * 0.016), 0);
        LayoutParamsService.setMargin(
                viewHolder.groupSubjectText, LayoutParamsService.ParentType.RELATIVELAYOUT,
                0, 0, (int) (deviceWidth * 0.031), 0);

        LayoutParamsService.resizeWithMargin(
                viewHolder.groupNewIcon, LayoutParamsService.ParentType.RELATIVELAYOUT,
                (int) (deviceWidth * 0.059), (int) (deviceWidth * 0.059),
                (int) (deviceWidth * 0.02), (int) (deviceWidth * 0.01), 0, 0);

    }

	/**
	 * Returns the report's own detail list, so changes to it show up in the adapter directly.
	 */
	public List<ReportDetails> getChildList(int groupPosition) {
		return yourReportList.get(groupPosition).getReportDetails();
	}

	/**
	 * Replaces an existing child in place; the size is unchanged, and a position past the end
	 * throws.
	 */
	public void setChild(int groupPosition, int childPosition, ReportDetails reportDetails) {
		yourReportList.get(groupPosition).getReportDetails().set(childPosition, reportDetails);
	}
	
	@Override
	public ReportDetails getChild( int groupPosition, int childPosition ) {
		return this.yourReportList.get(groupPosition).getReportDetails().get(childPosition);
	}

	@Override
	public long getChildId( int groupPosition, int childPosition ) {
		return childPosition;
	}
	
	/**
	 * The inflated layout depends on the child's status. Recycling works only because getChildType
	 * gives each status its own type, so a convertView always comes from a row of the same status.
	 */
	@Override
	public View getChildView( int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) {
				
		final ReportDetails reportDetails = getChild( groupPosition, childPosition );
		
		ChildViewHolder holder;
		
		if ( convertView == null ) {
			holder = new ChildViewHolder();
			
			// child close
			if(reportDetails.getStatus().ordinal() == ReportDetails.Status.CLOSE.ordinal()) {

				// The close layout has no subject layout, state layout or state icons, so those
				// holder fields stay null for close rows and are touched below only in the
				// non-close branch.
				convertView = ((Activity) context).getLayoutInflater().inflate( R.layout.row_your_report_child_close, parent, false );

                convertView.setPadding(
                        (int) (deviceWidth*0.041), 0,
                        (int) (deviceWidth*0.041), 0);

				holder.childWrapperLayout = ( RelativeLayout ) convertView.findViewById( R.id.row_your_report_child_wrapper_layout );

				holder.childSubjectText = ( TextView ) convertView.findViewById( R.id.row_your_report_child_subject_text );
				holder.childNotiText = ( TextView ) convertView.findViewById( R.id.row_your_report_child_notification_text );

                setChildCloseLayout(holder);

			} else {

				convertView = ((Activity) context).getLayoutInflater().inflate( R.layout.row_your_report_child, parent, false );

                convertView.setPadding(
                        (int) (deviceWidth*0.041), 0,
                        (int) (deviceWidth*0.041), 0);

				holder.childWrapperLayout = ( RelativeLayout ) convertView.findViewById( R.id.row_your_report_child_wrapper_layout );

				holder.childSubjectLayout = ( LinearLayout ) convertView.findViewById( R.id.row_your_report_child_subject_layout );
				holder.childSubjectText = ( TextView ) convertView.findViewById( R.id.row_your_report_child_subject_text );
				holder.childNotiText = ( TextView ) convertView.findViewById( R.id.row_your_report_child_notification_text );

				holder.stateIconLayout = ( RelativeLayout ) convertView.findViewById( R.id.row_your_report_child_state_layout );
				holder.stateFreeIcon = ( ImageView ) convertView.findViewById( R.id.row_your_report_child_free_icon );
				holder.stateIcon = ( ImageView ) convertView.findViewById( R.id.row_your_report_child_state_icon );

                setChildLayout(holder);

			}

			convertView.setTag( holder );
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		holder.childSubjectText.setText(reportDetails.getSubject());

		// set icon
		Drawable moreIcon;

		// child close
		if(reportDetails.getStatus() == ReportDetails.Status.CLOSE) {
			// This writes into the model, so every CLOSE child ends up with a notification and its
			// notification text is never hidden by the null check below.
			reportDetails.setNotification(context.getString(R.string.your_report_close));
			moreIcon = BitmapService.resizeDrawable(context,
					R.drawable.report_child_state_close_icon,
                    (int) (deviceWidth * 0.041), (int) (deviceWidth * 0.041));

		} else {

            // OPEN and FREE get the unlock icon and every other status gets the lock icon. The
            // alarm icon is off only for OPEN. For example, FREE shows unlock with the alarm on,
            // and EVENT shows lock, alarm on and the free badge.
            int mainIcon = ( ( reportDetails.getStatus() == ReportDetails.Status.OPEN ||
                    reportDetails.getStatus() == ReportDetails.Status.FREE ) ?
                    R.drawable.report_child_state_unlock_icon : R.drawable.report_child_state_lock_icon );

			int alertIcon = ( ( reportDetails.getStatus() == ReportDetails.Status.OPEN ) ?
					R.drawable.report_child_alarm_icon_off : R.drawable.report_child_alarm_icon_on );

            holder.stateIcon.setImageResource(mainIcon);
			moreIcon = BitmapService.resizeDrawable(context,
					alertIcon,
                    (int) (deviceWidth * 0.041), (int) (deviceWidth * 0.041));

			// free icon
            if(reportDetails.getStatus() == ReportDetails.Status.EVENT ||
                    reportDetails.getStatus() == ReportDetails.Status.FIRST) {
                // INVISIBLE rather than GONE keeps the badge's space, so the state icon beside it
                // does not shift between rows.
                holder.stateFreeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stateFreeIcon.setVisibility(View.INVISIBLE);
            }
		}

		// A null notification removes the line entirely; otherwise the resized icon set above is
		// drawn to the left of the text.
		if(reportDetails.getNotification() == null) {
			holder.childNotiText.setVisibility(View.GONE);
		} else {
			holder.childNotiText.setVisibility(View.VISIBLE);
			holder.childNotiText.setCompoundDrawablesWithIntrinsicBounds(moreIcon, null, null, null);
            holder.childNotiText.setCompoundDrawablePadding((int) (deviceWidth * 0.01));
			holder.childNotiText.setText(reportDetails.getNotification());
		}

		// The last child gets the bottom background and a taller row. On a 1920 pixel high screen
		// that is (int) (1920 * 0.130) = 249 against (int) (1920 * 0.112) = 215 for the other
		// rows.
		if(isLastChild) {
			holder.childWrapperLayout.setBackgroundResource(R.drawable.report_child_bottom_bg);
            LayoutParamsService.resizeHeight(
                    convertView, (int) (deviceHeight * 0.130));
		} else {
			holder.childWrapperLayout.setBackgroundResource(R.drawable.report_child_mid_bg);
            LayoutParamsService.resizeHeight(
                    convertView, (int) (deviceHeight * 0.112));
		}

		return convertView;
	}

    /**
     * Called once per inflated close row. The rule value 3 equals RelativeLayout.BELOW, which
     * places the notification under the subject text with a top margin of one percent of the
     * height.
     */
    private void setChildCloseLayout(ChildViewHolder viewHolder) {

        viewHolder.childSubjectText.setPadding(
                (int) (deviceWidth*0.044), 0, 0, 0);
        viewHolder.childNotiText.setPadding(
                (int) (deviceWidth*0.044), 0, 0, 0);

        LayoutParamsService.setMarginRule(
                viewHolder.childNotiText, 3,
                viewHolder.childSubjectText.getId(), 0, (int) (deviceHeight * 0.01), 0, 0);
    }

    /**
     * Called once per inflated non-close row. The subject block is laid out with the state icon
     * block's id as its anchor, and the state block is pinned to the parent's right edge.
     */
    private void setChildLayout(ChildViewHolder viewHolder) {
        LayoutParamsService.setMarginRules(viewHolder.childSubjectLayout,
                (int) (deviceWidth * 0.044), 0, 0, 0, 0, viewHolder.stateIconLayout.getId());
        LayoutParamsService.setMarginRules(viewHolder.stateIconLayout,
                0, 0, (int)(deviceWidth * 0.034), 0, RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        LayoutParamsService.resizeWithMarginAndRule(viewHolder.stateFreeIcon,
                (int) (deviceWidth * 0.081), (int) (deviceWidth * 0.081),
                0, 0, 0, 0,
                RelativeLayout.CENTER_VERTICAL, -1);
        LayoutParamsService.resizeWithMarginAndRule(viewHolder.stateIcon,
                (int) (deviceWidth * 0.072), (int) (deviceWidth * 0.072),
                (int) (deviceWidth * 0.059), 0, 0, 0,
                RelativeLayout.CENTER_VERTICAL, -1);
        LayoutParamsService.setMargin(
                viewHolder.childNotiText, LayoutParamsService.ParentType.LINEARLAYOUT,
                0, (int) (deviceHeight * 0.010),
                0, 0);
    }

	/**
	 * Holds the group row's views found at inflation, so later binds skip findViewById.
	 */
	private class GroupViewHolder {
		
		public LinearLayout groupWrapperLayout;
		
		public TextView groupDateText;
		
		public LinearLayout groupSubjectLayout;
		public ImageView groupSubjectIcon;
		public TextView groupSubjectText;
		public TextView groupPeriodText;

		public ImageView groupNewIcon;
	}
	
	/**
	 * For close rows only the wrapper, subject text and notification text are filled; the other
	 * fields stay null.
	 */
	private class ChildViewHolder {

		private RelativeLayout childWrapperLayout;
		
		private LinearLayout childSubjectLayout;
		private TextView childSubjectText;
		private TextView childNotiText;
		
		private RelativeLayout stateIconLayout;
		
		private ImageView stateFreeIcon;
		private ImageView stateIcon;
	}

	@Override
	public int getChildrenCount( int groupPosition ) {
		// The report's detail list must not be null, because its size is read directly.
		return yourReportList.get(groupPosition).getReportDetails().size();
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition ) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
        return true;
	}

    @Override
    public int getChildTypeCount() {
        // One view type per status. Because getChildType returns the status ordinal, every value
        // falls in the range 0 to count minus 1, and a new status extends both automatically.
        return ReportDetails.Status.values().length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getStatus().ordinal();
    }
}
