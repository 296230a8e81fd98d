/*
 * Builds an event popup from the dialog_event_popup layout. The title bar height and insets are
 * scaled to the screen size, and the popup frame is pulled upward and given a bounce animation.
 * The button row keeps the layout's own negative button and inserts one inflated button for each
 * listeners entry. Empty and non-empty listener lists get different button drawables.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.DialogBuilder;

import java.util.List;

public class HomeEventDialog extends Dialog {

    public static class Builder extends DialogBuilder {

        private final Context context;

        /**
         * Each element is an Object[] with a String label at 0 and a View.OnClickListener at 1;
         * other types throw ClassCastException in setContentLayout.
         */
        private final List<Object[]> listeners;

        public Builder(final Context context, String title, String message, List<Object[]> listeners){
            super(context);
            this.context = context;
            this.listeners = listeners;
            setContentView(((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_event_popup, null));
            setTitle(title);
            setMessage(message);
        }

        @Override
        public Dialog setDialog() {
            return new HomeEventDialog(context, R.style.Theme_TextAtDialog);
        }

        @Override
        public View setLayoutInflater() {
            return null;
        }

        @Override
        public void setTitleLayout(String title, View v){
            // The context must be an Activity whose application is TextAt.
            float deviceHeight = ((TextAt) ((Activity)context).getApplication()).getHeightPixels();

            LinearLayout dialog_title = (LinearLayout) v.findViewById(R.id.dialog_title_layout);
            ViewGroup.LayoutParams lp = dialog_title.getLayoutParams();
            // Title bar is 10.1% of the screen height; 1920 px gives 193 px.
            lp.height = (int)(deviceHeight * 0.101);
            dialog_title.setLayoutParams(lp);

            ((TextView) v.findViewById(R.id.dialog_title_text)).setText(title);

            RelativeLayout dialog_popup_frame = (RelativeLayout) v.findViewById(R.id.dialog_popup_frame_layout);
            ViewGroup.MarginLayoutParams mLayout = new ViewGroup.MarginLayoutParams(dialog_popup_frame.getLayoutParams());
            // A negative top margin of 3.22% of the height (61 px on 1920) pulls the frame up; the
            // params are rebuilt as LinearLayout params so the margin takes effect in that parent.
            mLayout.setMargins(0, -(int)(deviceHeight * 0.0322), 0, 0);
            dialog_popup_frame.setLayoutParams(new LinearLayout.LayoutParams(mLayout));
            Animation bounceAnim = AnimationUtils.loadAnimation(context, R.anim.slide_bounce_top_down);
            dialog_popup_frame.startAnimation(bounceAnim);

        }

        @Override
        public void setContentLayout(View v) {

        }

        @Override
        public void setContentLayout(View v, String message) {
            float deviceHeight = ((TextAt) ((Activity)context).getApplication()).getHeightPixels();
            float deviceWidth = ((TextAt) ((Activity)context).getApplication()).getWidthPixels();

            ViewGroup.MarginLayoutParams mLayout = null;
            int negativeResource;
            int positiveResource;


            LinearLayout dialog_text_layout = (LinearLayout) v.findViewById(R.id.dialog_text_layout);
            mLayout = new ViewGroup.MarginLayoutParams(dialog_text_layout.getLayoutParams());
            // Text block sits 2.425% of the screen height below its neighbour.
            mLayout.setMargins(0, (int) (deviceHeight * 0.02425), 0, 0);
            dialog_text_layout.setLayoutParams(new LinearLayout.LayoutParams(mLayout));

            LinearLayout dialog_btn_frame = (LinearLayout) v.findViewById(R.id.dialog_btn_layout);
            // Button row is 13.98% of the height and anchored below dialog_content_layout. A
            // negative top padding of 1.35% of the width lifts its buttons, and side padding is
            // 14.65% of the width.
            RelativeLayout.LayoutParams frameLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.1398));
            frameLayout.addRule(RelativeLayout.BELOW, R.id.dialog_content_layout);
            dialog_btn_frame.setLayoutParams(frameLayout);
            dialog_btn_frame.setPadding((int) (deviceWidth*0.1465),-(int)(deviceWidth*0.0135),(int) (deviceWidth*0.1465), 0);

            // With no entries the negative button stands alone in the long blue style; otherwise
            // it turns short grey beside short blue buttons.
            if(listeners.size() == 0){
                negativeResource = R.drawable.common_blue_longbtn;
                positiveResource = R.drawable.common_blue_longbtn;
            }else{
                negativeResource = R.drawable.dialog_grey_shortbtn;
                positiveResource = R.drawable.dialog_blue_shortbtn;
            }

            Button mNegativeButton = (Button) v.findViewById(R.id.dialog_negative_btn);
            mNegativeButton.setBackgroundResource(negativeResource);

            // Each button, including the inflated ones, is 6.85% of the screen height.
            LayoutParamsService.resizeHeight(mNegativeButton, (int)(deviceHeight*0.0685));

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View btnLayout;
            Button mButton;
            String btnText;
            for(Object[] obj : listeners) {
                btnLayout = inflater.inflate(R.layout.include_dialog_btn,null,false);
                // Inflated buttons take the negative button's layout params so they match its size
                // in the row.
                btnLayout.setLayoutParams(mNegativeButton.getLayoutParams());
                mButton = (Button) btnLayout.findViewById(R.id.dialog_btn);
                LayoutParamsService.resizeHeight(mButton, (int)(deviceHeight*0.0685));
                mButton.setBackgroundResource(positiveResource);
                btnText = (String)obj[0];

                View.OnClickListener listener = (View.OnClickListener) obj[1];
                mButton.setText(btnText);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v);
                    }
                });

                // Inserting at 0 and a spacer at 1 puts each later entry further left: entries A
                // then B give B, spacer, A, spacer, then whatever the row already held.
                dialog_btn_frame.addView(btnLayout, 0);
                View view = new View(context);
                // Spacer of width 0 and weight 0.15 spreads the gap by weight, not by a fixed
                // pixel size.
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.15f));
                dialog_btn_frame.addView(view, 1);
            }

            ((TextView) v.findViewById(R.id.dialog_message)).setText(message);
        }
    }

    public HomeEventDialog(Context context, int theme) {
        super(context, theme);
    }

}
