/*
 * Binds a list of emotion reports to rows that each show an avatar, a total message count, a name
 * and a date or date range. getView inflates a row only when no recycled view is given. It caches
 * the row's child views in a ViewHolder stored as the row's tag, and calls setLayout once to size
 * the new row from the screen dimensions held by the application. The viewHolder field is shared
 * across calls and is what setLayout reads, so it must be assigned before setLayout runs.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.LayoutParamsService.ParentType;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.EmotionReport;
import com.valralin.textat.model.EmotionReport.Type;
import com.valralin.textat.model.Your;
import com.valralin.textat.util.DateUtil;

import java.util.List;

public class ReportListAdapter extends ArrayAdapter<EmotionReport> {
  @SuppressWarnings("unused")
  private static final String LOG = "ADAPTER_TALKLIST";
  
  /**
   * Field initializers run after the super constructor, so getContext() already returns the
   * context passed in; the cast requires that context to be an Activity.
   */
  private final Activity activity = (Activity) getContext();

  private final Your your;
  private final List<EmotionReport> emotionReports;
  private final int textviewRscId;
  private final int deviceWidth;
  private final int deviceHeight;

  private ViewHolder viewHolder = null;

  public ReportListAdapter(Context context, int resourceId, Your your, List<EmotionReport> emotionReports) {
    super(context, resourceId, emotionReports);
    
    // The application object must be a TextAt, whose pixel width and height drive every size
    // computed in setLayout.
    this.your = your;
    this.emotionReports = emotionReports;
    this.textviewRscId = resourceId;

    // Device size
    this.deviceWidth = ((TextAt) activity.getApplication()).getWidthPixels();
    this.deviceHeight = ((TextAt) activity.getApplication()).getHeightPixels();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;

    if (rowView == null) {
      viewHolder = new ViewHolder();

      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent, so the row root gets no list layout params from the XML;
      // setLayout supplies AbsListView.LayoutParams instead.
      rowView = inflater.inflate(textviewRscId, null);

      viewHolder.rowLayout = (LinearLayout) rowView.findViewById(R.id.report_repository_row_layout);
      viewHolder.thumbImage = (ImageView) rowView.findViewById(R.id.report_repository_thumb_image);
      viewHolder.reportCountTextView = (TextView) rowView.findViewById(R.id.report_repository_count_text);
      viewHolder.reportNameTextView = (TextView) rowView.findViewById(R.id.report_repository_name_text);
      viewHolder.reportDateTextView = (TextView) rowView.findViewById(R.id.report_repository_date_text);

      // Sizing happens only for newly inflated rows; recycled rows keep the sizes they got here,
      // since none of them depend on the item.
      setLayout();
      rowView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) rowView.getTag();
    }

    // Every row shows the same avatar, taken from the male or female table according to the sex of
    // your and indexed by its avatar number.
    int avatarType = your.getSex() == Your.Sex.MALE ? TextAtConst.avatarMaleImg[your.getAvatar()] : TextAtConst.avatarFemaleImg[your.getAvatar()];
    viewHolder.thumbImage.setImageResource(avatarType);
    
    // Total of received and sent messages, e.g. 3 received and 5 sent show as 8 followed by the
    // count suffix.
    int msgCount = getItem(position).getRecvMessageCount() + getItem(position).getSendMessageCount();
    viewHolder.reportCountTextView.setText(msgCount + "개");
    
    String date = null;
    // Period reports show their from and to times joined with a tilde, plus the list-specific
    // nickname; other types show the creation time and the plain nickname.
    if (emotionReports.get(position).getType() == Type.PERIOD) {
      date = DateUtil.getDateStrFromTime14(emotionReports.get(position).getFrom()) + "~" + DateUtil.getDateStrFromTime14(emotionReports.get(position).getTo()); 
      viewHolder.reportNameTextView.setText(your.getNicknameForReportList());
    } else {
      date = DateUtil.getDateStrFromTime14(getItem(position).getCreateTime());
      viewHolder.reportNameTextView.setText(your.getNickname());
    }
    viewHolder.reportDateTextView.setText(date);

    return rowView;
  }

  public void setLayout() {
    // Row height and padding scale with the screen: on a 720x1280 screen the row is
    // (int)(1280*0.12083)=154 px tall, with 18 px side padding, 21 px top and 23 px bottom.
    viewHolder.rowLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.12083)));
    viewHolder.rowLayout.setPadding((int) (deviceWidth * 0.025), (int) (deviceHeight * 0.0167), (int) (deviceWidth * 0.025), (int) (deviceHeight * 0.0187));

    LayoutParamsService.resizeWidthWithMargin(viewHolder.thumbImage, ParentType.LINEARLAYOUT, (int) (deviceWidth * 0.14813), 0, 0, (int) (deviceWidth * 0.02187), 0);

    LayoutParamsService.setMargin(viewHolder.reportCountTextView, ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.015), (int) (deviceWidth * 0.03), 0);

    // -1 is the value RelativeLayout uses for TRUE, so the date is pinned to the parent's right
    // edge with a margin of 3% of screen width.
    LayoutParamsService.setMarginRule(viewHolder.reportDateTextView, RelativeLayout.ALIGN_PARENT_RIGHT, -1, 0, 0, (int) (deviceWidth * 0.03), 0);
  }
  
  /**
   * Child views found once per inflated row and reused through the row tag, so getView avoids
   * repeated findViewById calls.
   */
  public class ViewHolder {
    public ImageView thumbImage;
    public TextView reportCountTextView;
    public TextView reportNameTextView;
    public TextView reportDateTextView;
    public LinearLayout rowLayout;
  }
  
  /**
   * Returns the same list that was given to the constructor.
   */
  public List<EmotionReport> getEmotionReports() {
    return emotionReports;
  }
}
