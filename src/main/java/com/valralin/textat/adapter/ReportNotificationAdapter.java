/*
 * Lists report feedback notifications, each row showing a badge, an up or down icon, a subject and
 * a description. The badge depends on the report type passed to the constructor: reply-time and
 * first-talk reports each have their own rule that maps a notification's number and status to an
 * index in REPORT_MISSION_BADGE. New rows are inflated from the given resource, sized once from
 * the application's screen dimensions and cached in a view holder tag. Recycled rows only get
 * their images and text rebound.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.LayoutParamsService.ParentType;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.core.TextAtConst.ReportType;
import com.valralin.textat.model.ReportNotification;
import com.valralin.textat.model.ReportNotification.Status;

import java.util.List;

public class ReportNotificationAdapter extends ArrayAdapter<ReportNotification> {
  @SuppressWarnings("unused")
  private static final String LOG = "ADAPTER";

  private final int rowRscId;
  private final ReportType reportType;

  private final int deviceWidth;
  private final int deviceHeight;

  public ReportNotificationAdapter(Context context, int resourceId, List<ReportNotification> replyTimeNotiList,
                                   ReportType reportType) {
    super(context, resourceId, replyTimeNotiList);
    
    this.rowRscId = resourceId;
    // Fixed for the adapter's lifetime and read in every getView call to choose the badge rule.
    this.reportType = reportType;

    // Requires the context to be an Activity whose application is a TextAt.
    this.deviceWidth = ((TextAt) ((Activity) getContext()).getApplication()).getWidthPixels();
    this.deviceHeight = ((TextAt) ((Activity) getContext()).getApplication()).getHeightPixels();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    ReplyTimeNotiViewHolder viewHolder;
    
    if (row == null) {
      viewHolder = new ReplyTimeNotiViewHolder();

      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(rowRscId, parent, false);

      viewHolder.badgeImage = (ImageView) row.findViewById(R.id.report_replytime_feedback_badge_image);
      viewHolder.updownIcon = (ImageView) row.findViewById(R.id.report_replytime_feedback_updown_icon);
      viewHolder.feedbackSubject = (TextView) row.findViewById(R.id.report_replytime_feedback_subject_textview);
      viewHolder.feedbackContent = (TextView) row.findViewById(R.id.report_replytime_feedback_content_textview);

      // Sizes do not depend on the item, so they are applied once per inflated row; vertical
      // padding is 2.1% of screen height, e.g. (int)(1280*0.021)=26 px.
      setLayout(viewHolder);
      row.setPadding(0, (int) (deviceHeight * 0.021), 0, (int) (deviceHeight * 0.021));
      row.setTag(viewHolder);
    } else {
      viewHolder = (ReplyTimeNotiViewHolder) convertView.getTag();
    }
    
    ReportNotification reportTimeNoti = getItem(position);
    if (reportType == ReportType.REPLYTIME) viewHolder.badgeImage.setImageResource(setReplyTimeNotificationBadge(reportTimeNoti));
    else if (reportType == ReportType.FIRSTTALK) viewHolder.badgeImage.setImageResource(setFirstTalkNotificationBadge(reportTimeNoti));
    else return null;

    // GOOD and VERYGOOD get the up icon; every other status gets the down icon.
    if (reportTimeNoti.getStatus() == Status.GOOD || reportTimeNoti.getStatus() == Status.VERYGOOD) viewHolder.updownIcon.setImageResource(R.drawable.report_feedback_up_icon);
    else viewHolder.updownIcon.setImageResource(R.drawable.report_feedback_down_icon);

    viewHolder.feedbackSubject.setText(reportTimeNoti.getSubject());
    viewHolder.feedbackContent.setText(reportTimeNoti.getDescription());

    return row;
  }

  private void setLayout(ReplyTimeNotiViewHolder viewHolder) {
    // The badge is a square of 13.75% of screen width, centered vertically, e.g. 99 px on a 720 px
    // wide screen; -1 is RelativeLayout's TRUE value.
    LayoutParamsService.resizeWithMarginAndRule(viewHolder.badgeImage, (int) (deviceWidth * 0.1375), (int) (deviceWidth * 0.1375), 0, 0, 0, 0, RelativeLayout.CENTER_VERTICAL, -1);
    // The up/down icon is pinned right with a 4.6% height margin; on a 720 px wide screen it is
    // (int)(720*0.0813)=58 px square.
    LayoutParamsService.resizeWithMarginAndRule(viewHolder.updownIcon, (int) (deviceWidth * 0.0813), (int) (deviceWidth * 0.0813), 0, (int) (deviceHeight * 0.046), 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, -1);

    LayoutParamsService.setMargin(viewHolder.feedbackSubject, ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.004), 0, (int) (deviceHeight * 0.015));

    LayoutParamsService.resizeWidth(viewHolder.feedbackContent, (int) (deviceWidth * 0.619));
    // Line height becomes 1.3 times the normal height, with no fixed extra pixels added.
    viewHolder.feedbackContent.setLineSpacing(0, 1.3f);
  }

  /**
   * Numbers 3 and 4 share a badge pair: index 2 for GOOD or VERYGOOD, otherwise 3. Any other
   * number maps to index number minus one, e.g. 1 gives 0 and 5 gives 4, so those numbers must be
   * at least 1 and within the table.
   */
  private int setReplyTimeNotificationBadge(ReportNotification replyTimeNoti) {
    if (replyTimeNoti.getNo() == 3 || replyTimeNoti.getNo() == 4) {
      if (replyTimeNoti.getStatus() == Status.GOOD || replyTimeNoti.getStatus() == Status.VERYGOOD) {
        return TextAtConst.REPORT_MISSION_BADGE[2];
      } else {
        return TextAtConst.REPORT_MISSION_BADGE[3];
      }
    } else {
      return TextAtConst.REPORT_MISSION_BADGE[replyTimeNoti.getNo() - 1];
    }
  }

  /**
   * Numbers 1, 3 and 5 always get index 6, and numbers 4 and 6 get index 7, whatever the status;
   * every other number, such as 2, gets index 2 for GOOD or VERYGOOD and 3 otherwise.
   */
  private int setFirstTalkNotificationBadge(ReportNotification firstTalkNoti) {
    if (firstTalkNoti.getNo() == 1 || firstTalkNoti.getNo() == 3 || firstTalkNoti.getNo() == 5) {
      return TextAtConst.REPORT_MISSION_BADGE[6];
    } else if (firstTalkNoti.getNo() == 4 || firstTalkNoti.getNo() == 6) {
      return TextAtConst.REPORT_MISSION_BADGE[7];
    } else {
      if (firstTalkNoti.getStatus() == Status.GOOD || firstTalkNoti.getStatus() == Status.VERYGOOD) {
        return TextAtConst.REPORT_MISSION_BADGE[2];
      } else {
        return TextAtConst.REPORT_MISSION_BADGE[3];
      }
    }
  }

  /**
   * Cached child views of one inflated row, stored as its tag.
   */
  private class ReplyTimeNotiViewHolder {
    public ImageView updownIcon;
    public ImageView badgeImage;
    public TextView feedbackSubject;
    public TextView feedbackContent;
  }
}
