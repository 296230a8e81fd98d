/*
 * Builds a plain title-and-message dialog that sits near the top of the screen and that the back
 * key and outside touches cannot cancel. The dialog class sets its window position, transparent
 * background and non-cancelable flags in both constructors. The Builder inflates dialog_simple and
 * sizes its title and content areas from the screen dimensions kept by the TextAt application.
 * Title and content blocks share one width, the screen width minus a side margin on each side, so
 * they line up.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.DialogBuilder;

public class SimpleDialog extends Dialog {

    private final Context context;

    public SimpleDialog(Context context) {

        super(context);
        this.context = context;
        initDialog();
    }

    public SimpleDialog(Context context, int theme) {

        super(context, theme);
        this.context = context;
        initDialog();
    }

    /**
     * Runs from both constructors, so each SimpleDialog is positioned and locked the same way; the
     * context must be an Activity whose Application is TextAt.
     */
    private void initDialog() {

        int heightPixels =
                ((TextAt) ((Activity) context).getApplication()).getHeightPixels();
        getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams attributes =
                new WindowManager.LayoutParams();
        // Starting from a copy of the current window attributes changes only y; with TOP gravity y
        // is an offset from the top edge, e.g. 1920*0.208 = 399 px.
        attributes.copyFrom(getWindow().getAttributes());
        attributes.y = (int) (heightPixels * 0.208);
        getWindow().setAttributes(attributes);

        // Neither the back key nor a touch outside the window cancels the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Alpha 0 makes the window background fully transparent, so only the backgrounds in the
        // inflated layout show.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.argb(0, 0, 0, 0)));
    }

    public static class Builder extends DialogBuilder {

        private final Context context;

        private final float deviceHeight;

        private final float deviceWidth;

        private final int sideMargin;

        public Builder(Context context, String title, String msg) {

            super(context);
            this.context = context;
            deviceWidth =
                    ((TextAt) ((Activity) context).getApplication()).getWidthPixels();
            deviceHeight =
                    ((TextAt) ((Activity) context).getApplication()).getHeightPixels();
            // A 1080 px wide screen gives 1080*0.047 = 50.76, truncated to 50, so title and
            // content blocks are 1080 - 100 = 980 px wide.
            sideMargin = (int) (deviceWidth * 0.047);

            setTitle(title);
            setMessage(msg);

            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_simple, null);

            setContentView(layout);
        }

        @Override
        public Dialog setDialog() {

            return new SimpleDialog(context, R.style.Theme_TextAtDialog);
        }

        @Override
        public View setLayoutInflater() {
            return null;
        }

        @Override
        public void setTitleLayout(String title, View layout) {

            LinearLayout titleLayout =
                    (LinearLayout) layout
                            .findViewById(R.id.dialog_title_layout);
            LayoutParamsService.resizeWidthWithMargin(titleLayout,
                    LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int) (deviceWidth - (sideMargin * 2)), sideMargin, 0,
                    sideMargin, 0);
            // Top and bottom padding scale with screen height, e.g. 36 and 25 px at 1920.
            titleLayout.setPadding(0, (int) (deviceHeight * 0.0188), 0,
                    (int) (deviceHeight * 0.0135));


            TextView titleTxt =
                    (TextView) layout.findViewById(R.id.dialog_title_text);
            titleTxt.setText(title);
        }

        @Override
        public void setContentLayout(View layout) {}

        @Override
        public void setContentLayout(View layout, String msg) {

            // Set content layout
            LinearLayout contentLayout =
                    (LinearLayout) layout
                            .findViewById(R.id.dialog_content_layout);
            LayoutParamsService.resizeWidthWithMargin(contentLayout,
                    LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int) (deviceWidth - (sideMargin * 2)), sideMargin, 0,
                    sideMargin, 0);
            // Equal padding on all four sides, 33 px on a 1080 px wide screen.
            contentLayout.setPadding((int) (deviceWidth * 0.0313),
                    (int) (deviceWidth * 0.0313), (int) (deviceWidth * 0.0313),
                    (int) (deviceWidth * 0.0313));

            TextView contentTxt =
                    (TextView) layout
                            .findViewById(R.id.dialog_content_text);
            LayoutParamsService.setMargin(contentTxt,
                    LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0,
                    (int) (deviceWidth * 0.0313));

            // Keeps short messages from collapsing the dialog: at least 0.2 of the screen height,
            // e.g. 384 px at 1920.
            contentTxt.setMinimumHeight((int) (deviceHeight * 0.2));
            contentTxt.setText(msg);
        }
    }

}
