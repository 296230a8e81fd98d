/*
 * Renders each reply letter as a list row with an avatar, a framed thumbnail, an optional best
 * label, a nickname, a relative time, the body text, and like and dislike buttons. getView
 * inflates a row only when no recycled view is given, sizes its parts once through setLayout and
 * keeps them in a GreenLightReplyViewHolder stored as the row's tag. Every call then rebinds the
 * holder's views to the letter at that position. Button clicks go to the listener set through
 * setOnLikeClickListenerByAdapter, with the row position and true for like or false for dislike.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.User;
import com.valralin.textat.util.DateUtil;

import java.util.List;

public class GreenLightReplyListAdapter extends ArrayAdapter<Letter> {

    private static final String LOG = "ADAPTER_TALKLIST";

    /**
     * The context passed to the constructor, cast to Activity; the application behind it supplies
     * the screen size.
     */
    private final Activity activity;
    /**
     * Screen size in pixels, read once; every padding, margin and size below is a fraction of one
     * of these.
     */
    private final int deviceWidth, deviceHeight;
    private final int textviewRscId;
    /**
     * The reply to mark as best; it may be null, in which case no row shows the best label.
     */
    private final Letter bestLetter;

    protected OnLikeClickListenerByAdapter onLikeListener;

    public void setOnLikeClickListenerByAdapter(OnLikeClickListenerByAdapter onLikeListener) {
        this.onLikeListener = onLikeListener;
    }


    /**
     * Receives the clicked button, the row position and whether the click was like (true) or
     * dislike (false).
     */
    public interface OnLikeClickListenerByAdapter {
        void onLikeClickListener(View v, int position, boolean like);
    }

    public GreenLightReplyListAdapter(Context context, int textViewResourceId, List<Letter> objects, Letter bestLetter) {
        super(context, textViewResourceId, objects);

        // The context must be an Activity and its application a TextAt, or these casts throw
        // ClassCastException.
        this.activity = (Activity) getContext();
        this.textviewRscId = textViewResourceId;
        this.bestLetter = bestLetter;

        this.deviceWidth = ((TextAt)activity.getApplication()).getWidthPixels();
        this.deviceHeight =  ((TextAt)activity.getApplication()).getHeightPixels();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GreenLightReplyViewHolder holder;
        View rowView = null;

        final Letter item = getItem(position);

        if (convertView == null) {
            holder = new GreenLightReplyViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the XML root's layout_ attributes are not applied to
            // the row.
            rowView = inflater.inflate(textviewRscId, null);

            rowView.setBackgroundDrawable(BitmapService.getRepeatYDrawable(((Activity)getContext()), R.drawable.greenlight_paper_content_bg));

            // Horizontal padding as a share of screen width, e.g. 1080 px wide gives 50 px left
            // (1080 × 0.047 = 50.76) and 52 px right.
            rowView.setPadding((int)(deviceWidth * 0.047)
                    , 0
                    , (int)(deviceWidth * 0.049)
                    , 0);

            holder.rowLayout = (LinearLayout) rowView.findViewById(R.id.row_greenlight_answer_layout);
            holder.rowLayout.setPadding(
                    (int)(deviceWidth * 0.030)
                    , (int)(deviceWidth * 0.021)
                    , (int)(deviceWidth * 0.030)
                    , (int)(deviceWidth * 0.018)
            );

            holder.thumbLayout = (RelativeLayout) rowView.findViewById(R.id.row_greenlight_answer_thumb_layout);
            holder.thumbImage = (ImageView) rowView.findViewById(R.id.row_greenlight_answer_thumb_image);
            holder.thumbFrameImage = (ImageView) rowView.findViewById(R.id.row_greenlight_answer_thumb_frame_image);
            holder.nameLayout = (RelativeLayout) rowView.findViewById(R.id.row_greenlight_answer_name_layout);
            holder.bestTextView = (TextView) rowView.findViewById(R.id.row_greenlight_answer_best_text);
            holder.nameTextView = (TextView) rowView.findViewById(R.id.row_greenlight_answer_name_text);
            holder.dateTextView = (TextView) rowView.findViewById(R.id.row_greenlight_answer_date_text);
            holder.contentTextView = (TextView) rowView.findViewById(R.id.row_greenlight_answer_content_text);
            holder.likeBtn = (Button) rowView.findViewById(R.id.row_greenlight_answer_like_btn);
            holder.dislikeBtn = (Button) rowView.findViewById(R.id.row_greenlight_answer_dislike_btn);

            // Sizing runs only for newly inflated rows; recycled rows keep the sizes they got
            // here.
            setLayout(holder);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (GreenLightReplyViewHolder)rowView.getTag();
        }

        // The avatar value indexes the male array when the sex is MALE and the female array
        // otherwise.
        holder.thumbImage.setImageResource((item.getSex() == User.Sex.MALE) ? TextAtConst.avatarMaleImg[item.getAvatar()] : TextAtConst.avatarFemaleImg[item.getAvatar()]);

        // A select value ending in "Y" or "N" picks the matching border; any other value falls
        // back to the third border.
        if(item.getGreenLight().getSelect().endsWith("Y")) {
            holder.thumbFrameImage.setImageResource(R.drawable.greenlight_border_y);
        } else if(item.getGreenLight().getSelect().endsWith("N")) {
            holder.thumbFrameImage.setImageResource(R.drawable.greenlight_border_n);
        } else {
            holder.thumbFrameImage.setImageResource(R.drawable.greenlight_border_d);
        }

        // The label shows only when both ids are equal; an item with a null id is never the best.
        // The else branch is needed because a recycled row may still have the label visible.
        if(bestLetter != null && (item.getId() != null && item.getId().equals(bestLetter.getId()))) {
            holder.bestTextView.setVisibility(View.VISIBLE);
        } else {
            holder.bestTextView.setVisibility(View.GONE);
        }

        holder.nameTextView.setText(item.getNickname());

        holder.dateTextView.setText(DateUtil.getTimeDiffCurrent(item.getCreateTime()));

        holder.contentTextView.setText(item.getBody());

        holder.likeBtn.setText(getContext().getString(R.string.letter_greenlight_reply_like) + " " + item.getLikeCount() );
        // Listeners are replaced on every bind so the captured position matches the letter now in
        // the row. onLikeListener is called without a check, so the setter must be called before
        // any button can be clicked.
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeListener.onLikeClickListener(v, position, true);
            }
        });

        holder.dislikeBtn.setText(getContext().getString(R.string.letter_greenlight_reply_dislike) + " " + item.getDislikeCount());
        holder.dislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeListener.onLikeClickListener(v, position, false);
            }
        });

        return rowView;
    }

    public class GreenLightReplyViewHolder {

        public LinearLayout rowLayout;
        public RelativeLayout thumbLayout;
        public ImageView thumbImage;
        public ImageView thumbFrameImage;
        public RelativeLayout nameLayout;
        public TextView bestTextView;
        public TextView nameTextView;
        public TextView dateTextView;
        public TextView contentTextView;
        public Button likeBtn;
        public Button dislikeBtn;

    }

    /**
     * Called once per inflated row. Example at 1080 px wide: the thumbnail box becomes 141 px
     * square (1080 × 0.13125) and the image inside it gets 8 px padding on every side.
     */
    public void setLayout(GreenLightReplyViewHolder viewHolder) {
        LayoutParamsService.resize(
                viewHolder.thumbLayout
                , (int)(deviceWidth * 0.13125)
                , (int)(deviceWidth * 0.13125)
        );

        viewHolder.thumbImage.setPadding(
                (int) (deviceWidth * 0.008)
                , (int) (deviceWidth * 0.008)
                , (int) (deviceWidth * 0.008)
                , (int) (deviceWidth * 0.008)
        );

        // The name row gets a height of 3.3% of screen height and a 2% of width margin.
        LayoutParamsService.resizeHeightWithMargin(
                viewHolder.nameLayout
                , LayoutParamsService.ParentType.LINEARLAYOUT
                , (int) (deviceHeight * 0.033)
                , (int) (deviceWidth * 0.020)
                , 0, 0, 0
        );

        LayoutParamsService.setMargin(
                viewHolder.bestTextView
                , LayoutParamsService.ParentType.RELATIVELAYOUT
                , 0
                , 0
                , (int) (deviceWidth * 0.01)
                , 0
        );

        LayoutParamsService.resizeWidthWithMargin(
                viewHolder.contentTextView
                , LayoutParamsService.ParentType.LINEARLAYOUT
                , (int)(deviceWidth * 0.698)
                , (int)(deviceWidth * 0.020)
                , 0, 0, 0
        );

        // The like button is placed using the dislike button's id, while the dislike button aligns
        // to the parent's right edge with -1 as its anchor. Both get a height of 4.6% of screen
        // height plus a value half that height, e.g. 88 and 44 at 1920 px tall.
        LayoutParamsService.resizeHeightWithMarginAndRule(
                viewHolder.likeBtn
                , 0
                , viewHolder.dislikeBtn.getId()
                , (int)(deviceHeight * 0.046)
                , 0
                , (int)((deviceHeight * 0.046) * 0.5)
                , (int)(deviceWidth * 0.028)
                , 0
                );

        LayoutParamsService.resizeHeightWithMarginAndRule(
                viewHolder.dislikeBtn
                , RelativeLayout.ALIGN_PARENT_RIGHT
                , -1
                , (int)(deviceHeight * 0.046)
                , 0
                , (int)((deviceHeight * 0.046) * 0.5)
                , 0, 0
        );

    }
}
