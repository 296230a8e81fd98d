/*
 * Binds a list of Letter items to rows of two layouts: a letter row for items whose subtype is
 * LETTER and a green-light row for every other item, chosen per position by getItemViewType.
 * getView inflates a row only when no recycled view is given, sizes it to about half the screen
 * height and caches its child views in a LetterViewHolder tag. On every call it rebinds text,
 * stamp, avatar, new badge, delete icon and dimming from the item at that position. Screen size is
 * read once from the application in the constructor and every row dimension is a fraction of it.
 * Taps on the delete icon go to the listener set through setOnLetterDeleteClickListener, and rows
 * past the highest position yet shown slide up into place.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.customview.AlphaRelativeLayout;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.User;

import java.util.List;

public class LetterListAdapter extends ArrayAdapter<Letter>{

    /* View Border */
    private final int deviceWidth;
    /**
     * Pixel size of the screen, read once in the constructor; all row heights and paddings here
     * are fractions of these values.
     */
    private final int deviceHeight;

    /* List Animation */
    private int lastPosition = - 1;

    /* List Delete Button */
    protected OnLetterDeleteClickListener onDeleteListener;

    /* List DeleteButton Listener */
    public void setOnLetterDeleteClickListener(OnLetterDeleteClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnLetterDeleteClickListener{
        void onLetterDeleteClickListener(View layout, Letter letter);
    }

    
    /**
     * View type values returned by getItemViewType; ListView uses them to pick recycled rows, so
     * they must stay within 0 to getViewTypeCount() - 1.
     */
    private final int LETTER = 0;
    private final int GREENLIGHT = 1;

    public LetterListAdapter(Context context, int textViewResourceId, List<Letter> objects) {
        super(context, textViewResourceId, objects);

        // The context must be an Activity whose application is TextAt, or these casts throw
        // ClassCastException.
        Activity activity = (Activity) getContext();
        deviceWidth  = ((TextAt) activity.getApplication()).getWidthPixels();
        deviceHeight = ((TextAt) activity.getApplication()).getHeightPixels();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = null;
        LetterViewHolder viewHolder = null;

        if(convertView == null){

            viewHolder = new LetterViewHolder();

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The type decides both the layout and which holder fields get filled; green-light
            // rows leave letterName, letterThumb, nameImage, letterState, topLayout and
            // bottomLayout unset, so the letter-only bind code must run on LETTER rows alone.
            if(getItemViewType(position) == LETTER){

                v = inflater.inflate(R.layout.row_letter_list_worry, parent, false);

                // For example, a 1920 px tall screen gives 1920 * 0.504 = 967.68, cut to a 967 px
                // row.
                LayoutParamsService.resizeHeight(v, (int) (deviceHeight * 0.504));

                viewHolder.wrapperLayout = (AlphaRelativeLayout) v.findViewById(R.id.letter_list_row_wrapper_layout);
                viewHolder.backgroundLayout = (RelativeLayout) v.findViewById(R.id.letter_list_row_bg_layout);

                viewHolder.topLayout = (LinearLayout) v.findViewById(R.id.letter_list_row_topcontent_layout);

                viewHolder.letterName = (TextView) v.findViewById(R.id.letter_list_row_name_text);
                viewHolder.letterThumb = (ImageView) v.findViewById(R.id.letter_list_row_thumb_image);
                
                viewHolder.bottomLayout = (RelativeLayout) v.findViewById(R.id.letter_list_row_bottom_layout);
                
                viewHolder.letterRecverName = (TextView) v.findViewById(R.id.letter_list_row_recvername_text);
                viewHolder.letterState = (TextView) v.findViewById(R.id.letter_list_row_state_text);
                
                viewHolder.nameImage = (ImageView) v.findViewById(R.id.letter_list_row_name_image);

                viewHolder.recvLayout = (LinearLayout) v.findViewById(R.id.letter_list_row_recverinfo_layout);
                viewHolder.letterContent = (TextView) v.findViewById(R.id.letter_list_row_content_text);
                viewHolder.letterDeleteImage = (ImageView) v.findViewById(R.id.letter_list_row_delete_imageview);

                setLetterRowLayout(viewHolder);
            } else {
                v = inflater.inflate(R.layout.row_letter_list_greenlight, parent, false);

                LayoutParamsService.resizeHeight(v, (int) (deviceHeight * 0.504));

                viewHolder.wrapperLayout = (AlphaRelativeLayout) v.findViewById(R.id.letter_list_row_wrapper_layout);
                viewHolder.backgroundLayout = (RelativeLayout) v.findViewById(R.id.letter_list_row_bg_layout);

                viewHolder.letterRecverLayout = (LinearLayout) v.findViewById(R.id.letter_list_row_recver_layout);

                viewHolder.letterRecverName = (TextView) v.findViewById(R.id.letter_list_row_recvername_text);
                viewHolder.recvLayout = (LinearLayout) v.findViewById(R.id.letter_list_row_recverinfo_layout);
                viewHolder.letterContent = (TextView) v.findViewById(R.id.letter_list_row_content_text);
                viewHolder.letterDeleteImage = (ImageView) v.findViewById(R.id.letter_list_row_delete_imageview);

                setGreenLightRowLayout(viewHolder);
            }

            // These IDs are looked up after either branch, so both row layouts have to contain
            // them.
            viewHolder.stampImage = (ImageView) v.findViewById(R.id.letter_list_row_stamp_image);
            viewHolder.newImage = (ImageView) v.findViewById(R.id.letter_list_row_new_image);
            viewHolder.letterDemolitionImage = (ImageView) v.findViewById(R.id.letter_list_demolition_image);

            v.setTag(viewHolder);
        }else{
            v = convertView;
            // ListView hands back only a convertView of the same view type, so the cached holder
            // has the fields this row's layout needs.
            viewHolder = (LetterViewHolder) convertView.getTag();
        }
        if(getItemViewType(position) == LETTER) setLetterDate(viewHolder, position);
        else setGreenLightDate(viewHolder, position);
        
        // RECV letters show a delete icon, SEND letters a demolition icon, and TEXTAT letters hide
        // the icon.
        if(getItem(position).getType() == Letter.Type.RECV) {
            viewHolder.letterDeleteImage.setVisibility(View.VISIBLE);
            viewHolder.letterDeleteImage.setImageResource(R.drawable.letter_delete_icon);
        } else if(getItem(position).getType() == Letter.Type.SEND){
            viewHolder.letterDeleteImage.setVisibility(View.VISIBLE);
            viewHolder.letterDeleteImage.setImageResource(R.drawable.letter_demolition_icon);
        } else if(getItem(position).getType() == Letter.Type.TEXTAT){
            viewHolder.letterDeleteImage.setVisibility(View.GONE);
        }

        // Both branches set alpha, badge and click listener, so a recycled row never keeps the
        // state of the letter it showed before; 130 of 255 dims a demolished row to about half
        // opacity.
        if(getItem(position).getStatus() == Letter.Status.DEMOLITION){
            viewHolder.wrapperLayout.setAlpha(130);
            viewHolder.letterDemolitionImage.setVisibility(View.VISIBLE);
            
            viewHolder.letterDeleteImage.setOnClickListener(null);
        } else {
            viewHolder.wrapperLayout.setAlpha(255);
            viewHolder.letterDemolitionImage.setVisibility(View.GONE);

            // The item is fetched when the tap happens, so the listener gets whatever letter is at
            // this position at that moment.
            viewHolder.letterDeleteImage.setOnClickListener((View layout) -> {
                onDeleteListener.onLetterDeleteClickListener(layout, getItem(position));
            });
        }

        setAddItemAnimation(v, position);

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the LETTER subtype gets the letter layout; every other subtype, null included, gets
        // the green-light layout.
        if(getItem(position).getSubType() == Letter.SubType.LETTER) {
            return LETTER;
        } else {
            return GREENLIGHT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private void setLetterRowLayout(LetterViewHolder viewHolder) {
        viewHolder.backgroundLayout.setBackgroundResource(R.drawable.post_bg);
        // Only the letter layout has a top block; for example, on 1080 x 1920 it gets 33 px left
        // padding (1080 * 0.0313 = 33.8) and 30 px top padding (1920 * 0.015625).
        viewHolder.topLayout.setPadding((int) (deviceWidth * 0.0313), (int) (deviceHeight * 0.015625), 0, 0);
    }

    private void setGreenLightRowLayout(LetterViewHolder viewHolder) {
        viewHolder.backgroundLayout.setBackgroundResource(R.drawable.post_greenlight_bg);
    }

    private void setLetterDate(LetterViewHolder viewHolder, int position){

        Letter letter = getItem(position);

        viewHolder.letterName.setText(letter.getNickname());

        viewHolder.stampImage.setImageResource(getLetterStamp(letter.getMaxReplyCount()));

        viewHolder.letterContent.setText(letter.getSubject());
        
        // To holds the receiver name and, after a line break, a state; "A\nB" sets name A and
        // state B, while a one-line or three-line value leaves the state empty.
        String[] to = letter.getTo().split("\n");
        viewHolder.letterRecverName.setText(to[0]);
        viewHolder.letterState.setText((to.length == 2) ? to[1] : "");


        if(letter.getType() == Letter.Type.TEXTAT) {
            viewHolder.letterThumb.setImageResource(R.drawable.avatar_rabbit_img);
            
            viewHolder.nameImage.setVisibility(View.GONE);
        } else {
            // The avatar number indexes the male table for MALE and the female table for any other
            // sex.
            viewHolder.letterThumb.setImageResource((letter.getSex() == User.Sex.MALE) ? TextAtConst.avatarMaleImg[letter.getAvatar()] : TextAtConst.avatarFemaleImg[letter.getAvatar()]);
            
            viewHolder.nameImage.setVisibility(View.VISIBLE);
        }

        if(letter.isModified()) viewHolder.newImage.setVisibility(View.VISIBLE);
        else viewHolder.newImage.setVisibility(View.GONE);
        
    }
    
    private void setGreenLightDate(LetterViewHolder viewHolder, int position) {
        
        Letter letter = getItem(position);

        viewHolder.stampImage.setImageResource(getGreenLightStamp(letter.getMaxReplyCount()));
        
        viewHolder.letterContent.setText(letter.getSubject());
        
        // Green-light rows show the whole to value unsplit, after two leading spaces.
        viewHolder.letterRecverName.setText("  " + letter.getTo());

        if(letter.isModified()) viewHolder.newImage.setVisibility(View.VISIBLE);
        else viewHolder.newImage.setVisibility(View.GONE);
    }

    /**
     * Maps a letter's maximum reply count to a stamp: 5 or 7 gives LETTER_STAMP[1], 10 or 12 gives
     * LETTER_STAMP[2], any other count gives LETTER_STAMP[0].
     */
    private int getLetterStamp(int count) {
        switch (count) {
            case 5 :
            case 7 :
                return TextAtConst.LETTER_STAMP[1];
            case 10 :
            case 12 :
                return TextAtConst.LETTER_STAMP[2];
        }
        return TextAtConst.LETTER_STAMP[0];
    }

    /**
     * Maps a green-light maximum reply count to a stamp: 50, 100, 200 and 500 give entries 1 to 4,
     * and any other count, such as 150, gives entry 0.
     */
    private int getGreenLightStamp(int count) {
        switch (count) {
            case 50 :
                return TextAtConst.GREENLIGHT_STAMP[1];
            case 100 :
                return TextAtConst.GREENLIGHT_STAMP[2];
            case 200 :
                return TextAtConst.GREENLIGHT_STAMP[3];
            case 500 :
                return TextAtConst.GREENLIGHT_STAMP[4];
        }
        return TextAtConst.GREENLIGHT_STAMP[0];
    }

    /**
     * Caches a row's child views; which fields are set depends on the layout the row was inflated
     * from.
     */
    private static class LetterViewHolder {

        public AlphaRelativeLayout wrapperLayout;
        
        public RelativeLayout backgroundLayout;

        public LinearLayout topLayout;
        
        public TextView letterName;
        public ImageView letterThumb;
        public ImageView nameImage;
        public ImageView stampImage;

        public RelativeLayout bottomLayout;
        public LinearLayout recvLayout;

        public TextView letterRecverName;
        public TextView letterState;
        public TextView letterContent;

        public ImageView letterDeleteImage;
        public ImageView newImage;

        public ImageView letterDemolitionImage;

        public LinearLayout letterRecverLayout;
    }

    private void setAddItemAnimation(final View v, int position) {
        // Positions 0 and 1 never animate; after that a row animates only if it lies beyond every
        // row animated so far, e.g. reaching 2 then 3 animates both, but coming back to 2 does
        // not.
        if (position > lastPosition && position > 1) {
            // The Y offset goes from one row height below to the row's own place while X stays
            // put, so the row slides up over 600 ms.
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(600);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) { v.clearAnimation(); }
            });
            v.startAnimation(anim);
            lastPosition = position;
        }
    }
}
