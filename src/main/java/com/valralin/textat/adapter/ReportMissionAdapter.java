/*
 * Shows report missions in a list whose rows use one of two layouts, chosen by mission status,
 * with the status icon placed first or last. getItemViewType and getViewTypeCount tell the list
 * which layout each position needs, so a recycled row always comes back with the layout and icon
 * size it was inflated with. Per-item work, namely text gravity, content width, icon visibility,
 * row background and icon image, is redone in getView on every call. The last row gets a distinct
 * bottom background.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.LayoutParamsService.ParentType;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.ReportMission;
import com.valralin.textat.model.ReportMission.Status;
import com.valralin.textat.model.ReportMission.Type;

import java.util.List;

public class ReportMissionAdapter extends ArrayAdapter<ReportMission> {
  @SuppressWarnings("unused")
  private static final String LOG = "ADAPTER";

  /**
   * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1.
   */
  private static final int FIRST_ICON = 0;
  private static final int LAST_ICON = 1;

  private final List<ReportMission> replyMissionList;

  private final int deviceWidth;
  private final int deviceHeight;

  public ReportMissionAdapter(Context context, int resourceId, List<ReportMission> replyMissionList) {
    super(context, resourceId, replyMissionList);
    
    this.replyMissionList = replyMissionList;
    
    // Requires the context to be an Activity whose application is a TextAt.
    this.deviceWidth = ((TextAt) ((Activity) getContext()).getApplication()).getWidthPixels();
    this.deviceHeight = ((TextAt) ((Activity) getContext()).getApplication()).getHeightPixels();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    ReportMission replyMission = getItem(position);
    ReplyTimeNotiViewHolder viewHolder;

    if (row == null) {
      viewHolder = new ReplyTimeNotiViewHolder();
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Cancelled or changed missions use the first-icon layout; all other statuses use the
      // last-icon one.
      int layoutRsc = getItemViewType(position) == FIRST_ICON ? R.layout.row_report_mission_first_icon : R.layout.row_report_mission_last_icon;

      row = inflater.inflate(layoutRsc, parent, false);
      viewHolder.missionContent = (TextView) row.findViewById(R.id.report_replytime_mission_content_textview);
      viewHolder.missionIcon = (ImageView) row.findViewById(R.id.report_replytime_mission_icon);
      // Gravity from the inflated XML, saved before setLayout may change it, so a row reused for a
      // non-empty mission can restore it.
      viewHolder.defaultGravity = viewHolder.missionContent.getGravity();

      // Icon size is set only here, which holds because a recycled row always has the same view
      // type; on a 720 px wide screen the first-icon icon is 72 px square and the last-icon one
      // (int)(720*0.113)=81 px.
      if (getItemViewType(position) == FIRST_ICON) {
        LayoutParamsService.resizeWithMargin(viewHolder.missionIcon, ParentType.LINEARLAYOUT,
                                             (int) (deviceWidth * 0.1), (int) (deviceWidth * 0.1),
                                             0, (int) (deviceHeight * 0.006), (int) (deviceWidth * 0.019),
                                             (int) (deviceHeight * 0.006));
      } else {
        LayoutParamsService.resizeWithMargin(viewHolder.missionIcon, ParentType.LINEARLAYOUT,
                                             (int) (deviceWidth * 0.113), (int) (deviceWidth * 0.113),
                                             0, (int) (deviceHeight * 0.006), 0,
                                             (int) (deviceHeight * 0.006));
      }

      row.setTag(viewHolder);
    } else {
      viewHolder = (ReplyTimeNotiViewHolder) convertView.getTag();
    }

    // The sizing and icon visibility depend on the item, so they are applied on every call because
    // a recycled row can show a different item.
    setLayout(viewHolder, replyMission);

    // Only the final position gets the bottom background; any other row, including one recycled
    // from the bottom, is reset to the middle background.
    if (position == (replyMissionList.size() - 1)) row.setBackgroundResource(R.drawable.box_type1_bottom_content_bg);
    else row.setBackgroundResource(R.drawable.box_type1_mid_content_bg);
    
    // Icon image comes from REPLY_MISSION indexed by status ordinal, so that table needs an entry
    // for each status; empty missions skip this because their icon is hidden.
    if (replyMission.getType() != Type.EMPTY) viewHolder.missionIcon.setImageResource(TextAtConst.REPLY_MISSION[replyMission.getStatus().ordinal()]);

    viewHolder.missionContent.setText(replyMission.getDescription());
    return row;
  }

  // GET VIEW TYPE
  @Override
  public int getItemViewType(int position) {
    return (getItem(position).getStatus() == Status.CANCEL || getItem(position).getStatus() == Status.CHANGE) ? FIRST_ICON : LAST_ICON;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  private void setLayout(ReplyTimeNotiViewHolder viewHolder, ReportMission replyMission) {
    // Empty missions center the text across a 75% width and hide the icon; others restore the
    // saved gravity, use a 64.1% width and show the icon. On a 720 px wide screen that is 540 px
    // versus 461 px.
    if (replyMission.getType() == Type.EMPTY) {
      viewHolder.missionContent.setGravity(Gravity.CENTER);
      setNoneIconLayout(viewHolder);
      viewHolder.missionIcon.setVisibility(View.GONE);
    } else {
      viewHolder.missionContent.setGravity(viewHolder.defaultGravity);
      LayoutParamsService.resizeWidthWithMargin(viewHolder.missionContent, ParentType.LINEARLAYOUT,
                                                (int) (deviceWidth * 0.641), 0,
                                                (int) (deviceHeight * 0.017), 0,
                                                (int) (deviceHeight * 0.017));
      viewHolder.missionIcon.setVisibility(View.VISIBLE);
    }

    // A NONE status widens the text to 75% even for a non-empty mission, overriding the width set
    // just above, while the icon stays visible.
    if (replyMission.getStatus() == Status.NONE) setNoneIconLayout(viewHolder);
  }

  private void setNoneIconLayout(ReplyTimeNotiViewHolder viewHolder) {
    LayoutParamsService.resizeWidthWithMargin(viewHolder.missionContent, ParentType.LINEARLAYOUT,
                                              (int) (deviceWidth * 0.75), 0,
                                              (int) (deviceHeight * 0.017), 0,
                                              (int) (deviceHeight * 0.017));
  }

  /**
   * Holds the views of one inflated row and the gravity its content text started with.
   */
  private class ReplyTimeNotiViewHolder {
    public ImageView missionIcon;
    public TextView missionContent;
    public int defaultGravity;
  }
}
