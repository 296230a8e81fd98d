/*
 * Builds a general dialog from a caller's layout resource, title, message and a map from button
 * label to click listener. Title and content insets are scaled to the screen size held by the
 * TextAt application. One equal-width blue button is added for each map entry.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.model.DialogBuilder;

import java.util.HashMap;
import java.util.Iterator;

public class BaseDialog extends Dialog {


    public static class Builder extends DialogBuilder {

        private final Context   context;
        private final float deviceWidth;
        private final float deviceHeight;

        /**
         * Keys are button labels and values are their handlers; HashMap iteration decides the
         * button order, not the order of insertion.
         */
        private final HashMap<String, View.OnClickListener> btnList;

        public Builder(Context context, String title, String message, int layout, HashMap<String, View.OnClickListener> btnHashMap) {
            super(context);
            this.context    = context;

            btnList = btnHashMap;
            // The context must be an Activity whose application is TextAt.
            deviceWidth = ((TextAt) ((Activity)this.context).getApplication()).getWidthPixels();
            deviceHeight = ((TextAt) ((Activity)this.context).getApplication()).getHeightPixels();

            setTitle(title);
            setMessage(message);
            setContentView(((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null));

        }

        @Override
        public Dialog setDialog(){

            return new BaseDialog(this.context, R.style.Theme_TextAtHelpDialog);
        }

        @Override
        public View setLayoutInflater(){
            return null;
        }

        @Override
        public void setTitleLayout(String title, View v){

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_title_layout);
            // Side margins are 1.9375% of the width and the top margin is 2% of the height;
            // 1080×1920 gives 20 px and 38 px after truncation.
            LayoutParamsService.setMargin(
                    layout, LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int) (deviceWidth*0.019375), (int) (deviceHeight*0.02),
                    (int) (deviceWidth*0.019375), 0);

            ((TextView) v.findViewById(R.id.dialog_title_text)).setText(title);

        }

        @Override
        public void setContentLayout(View v) {

        }

        @Override
        public void setContentLayout(View v, String msg) {

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_content_layout);
            LayoutParamsService.setMargin(
                    layout, LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int) (deviceWidth*0.019375), 0,
                    (int) (deviceWidth*0.019375), 0);

            LinearLayout btnLayout = (LinearLayout)v.findViewById(R.id.dialog_btn_layout);
            CustomButton tempBtn;
            LinearLayout.LayoutParams params;
            String btnName;

            // Each entry gets a button of width 0 and weight 1, so buttons split the row evenly:
            // two buttons take half each, and an empty map adds none.
            for(Iterator<String> iterator = btnList.keySet().iterator(); iterator.hasNext();) {
                tempBtn = new CustomButton(context, null);
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                tempBtn.setLayoutParams(params);
                tempBtn.setBackgroundResource(R.drawable.common_blue_longbtn);

                btnName = iterator.next();
                View.OnClickListener btnListener = btnList.get(btnName);
                tempBtn.setText(btnName);
                tempBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler is looked up once per label and captured; a null map value
                        // throws when the button is tapped.
                        btnListener.onClick(v);
                    }
                });
                btnLayout.addView(tempBtn);
            }
        }

    }

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
