/*
 * Shows a list of reply Letters in which items with status CLOSE become a short fixed-height row
 * and every other item becomes a CustomLetterReply inflated from the resource passed to the
 * constructor. getView picks the type through getItemViewType and builds a view holder only when
 * no recycled view is given. Reply rows are rebound on each call with the reply, its position and
 * the isRecv flag, and their like taps are forwarded to the listener set with
 * setOnLikeClickListenerByAdapter.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.customview.CustomLetterReply;
import com.valralin.textat.model.Letter;

import java.util.List;

public class LetterReplyListAdapter extends ArrayAdapter<Letter> {

    /**
     * This initializer runs after the superclass constructor, so getContext() already returns the
     * passed context, which must be an Activity.
     */
    private final Activity activity = (Activity) getContext();

    private static final String LOG = "ADAPTER_TALKLIST";

    /**
     * Passed unchanged to every reply view when it is bound.
     */
    private final boolean isRecv;
    private final LayoutInflater layoutInflater;

    /**
     * The root of this layout is cast to CustomLetterReply, so the resource must inflate to that
     * view.
     */
    private final int textviewRscId;

    private final int deviceHeight;

    // for changeable view type
    private final static int CLOSE = 0;
    private final static int REPLY = 1;

    public LetterReplyListAdapter(Context context, int textViewResourceId, List<Letter> replies, boolean isRecv) {
        super(context, textViewResourceId, replies);
        this.textviewRscId = textViewResourceId;
        this.isRecv = isRecv;
        
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        deviceHeight = ((TextAt) activity.getApplication()).getHeightPixels();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = null;
        CloseViewHolder closeViewHolder = null;
        ReplyViewHolder replyViewHolder = null;

        Letter reply = getItem(position);

        if(getItemViewType(position) == CLOSE) {
            if (convertView == null) {
                closeViewHolder = new CloseViewHolder();
                
                v = layoutInflater.inflate(R.layout.activity_letter_answer_close, parent, false);

                // The close row is 17% of the screen height, e.g. 326 px on a 1920 px screen.
                LayoutParamsService.resizeHeight(v, (int) (deviceHeight * 0.17));

                closeViewHolder.letterLayout = (LinearLayout) v.findViewById(R.id.letter_counsel_answer_layout);

                setCloseLayout(closeViewHolder);
                v.setTag(closeViewHolder);
            } else {
                v = convertView;
                closeViewHolder = (CloseViewHolder) convertView.getTag();
            }
        } else { // Reply View

            if(convertView == null) {
                replyViewHolder = new ReplyViewHolder();
                v = layoutInflater.inflate(textviewRscId,  null);
                replyViewHolder.writeReplyView = (CustomLetterReply) v;
                // initLayout runs once per new view, while setReadLayout below runs on every bind,
                // recycled or not.
                replyViewHolder.writeReplyView.initLayout();
                v.setTag(replyViewHolder);
            } else {
                v = convertView;
                replyViewHolder = (ReplyViewHolder) convertView.getTag();
            }

            replyViewHolder.writeReplyView.setReadLayout(reply, position, isRecv);
            // A new listener is set on every bind and replaces the one the recycled view held; it
            // passes the like tap on to onLikeListener.
            replyViewHolder.writeReplyView.setOnLikeClickListener(new CustomLetterReply.OnLikeClickListener() {
                @Override
                public void onLikeClickListener(View layout, int id) {
                    onLikeListener.onLikeClickListener(layout, id);
                }
            });
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Only CLOSE status gives the close row; any other status gives a reply row.
        if(getItem(position).getStatus() == Letter.Status.CLOSE) {
            return CLOSE;
        } else {
            return REPLY;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private void setCloseLayout(CloseViewHolder viewHolder) {
        // Adds a bottom margin of 2% of the screen height, e.g. 38 px on a 1920 px screen.
        LayoutParamsService.setMargin(viewHolder.letterLayout, LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.02));
    }


    /**
     * Receives like taps forwarded from every reply row.
     */
    protected OnLikeClickListenerByAdapter onLikeListener;

    public void setOnLikeClickListenerByAdapter(OnLikeClickListenerByAdapter onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public interface OnLikeClickListenerByAdapter {
        void onLikeClickListener(View layout, int id);
    }

    public class CloseViewHolder {
        LinearLayout letterLayout;
    }

    public class ReplyViewHolder {
        CustomLetterReply writeReplyView;
    }
}
