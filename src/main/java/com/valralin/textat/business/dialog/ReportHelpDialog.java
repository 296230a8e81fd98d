/*
 * Builds a help dialog whose body is HTML text inside a fixed-height scroll view, with an animated
 * image above the title and a close button that dismisses the dialog. The Builder inflates
 * dialog_report_help in its constructor and hands that layout, the title and the message to its
 * DialogBuilder base. It then overrides the base hooks to size and place pieces of that layout.
 * setDialog supplies the ReportHelpDialog shell with the help-dialog theme. Sizes and margins are
 * fractions of the screen height read from the TextAt application, so the layout scales with the
 * device instead of using fixed dimensions.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.model.DialogBuilder;

public class ReportHelpDialog extends Dialog {

    public ReportHelpDialog(Context context) {

        super(context);
    }

    public ReportHelpDialog(Context context, int theme) {

        super(context, theme);
    }

    public static class Builder extends DialogBuilder {

        private final Context context;

        private final float deviceHeight;

        private final float deviceWidth;

        /**
         * The context must be an Activity whose Application is TextAt, or the casts below throw
         * ClassCastException; screen height and width are read once here and reused by the hooks.
         */
        public Builder(Context context, String title, String msg) {

            super(context);
            this.context = context;
            deviceHeight =
                    ((TextAt) ((Activity) context).getApplication())
                            .getHeightPixels();
            deviceWidth =
                    ((TextAt) ((Activity) context).getApplication())
                            .getWidthPixels();

            final LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout =
                    inflater.inflate(R.layout.dialog_report_help, null);
            setContentView(layout);
            setTitle(title);
            setMessage(msg);
            // The listener dismisses whichever dialog the click is delivered for, so closing needs
            // no reference to the built dialog.
            setCloseButton(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        @Override
        public Dialog setDialog() {
            return new ReportHelpDialog(context,
                    R.style.Theme_TextAtHelpDialog);
        }

        @Override
        public void setTitleLayout(String title, View layout) {

            // The image starts the slide_up animation each time this hook runs; the close button
            // and title below are positioned relative to its id.
            ImageView ivCart =
                    (ImageView) layout
                            .findViewById(R.id.dialog_rabbit_img);
            ivCart.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_up));

            ImageButton btnClose =
                    (ImageButton) layout
                            .findViewById(R.id.dialog_close_button);

            // Copying the button's current params keeps its width and height; the top margin is
            // negative so the button overlaps the bottom of the image, e.g. height 1920 gives
            // 1920*0.0246 = 47.2, cast to 47, margin -47. The cast happens before the minus sign,
            // so truncation is toward zero.
            ViewGroup.MarginLayoutParams sMarginLayoutParams =
                    new ViewGroup.MarginLayoutParams(btnClose.getLayoutParams());
            sMarginLayoutParams.setMargins(0, -(int) (deviceHeight * 0.0246),
                    0, 0);

            // Fresh RelativeLayout params are needed to add rules; they keep the copied size and
            // margins, then pin the button to the right edge below the image.
            RelativeLayout.LayoutParams btnLayoutParams =
                    new RelativeLayout.LayoutParams(sMarginLayoutParams);
            btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnLayoutParams.addRule(RelativeLayout.BELOW, ivCart.getId());
            btnClose.setLayoutParams(btnLayoutParams);

            LinearLayout lyTitle =
                    (LinearLayout) layout
                            .findViewById(R.id.dialog_title_layout);
            ViewGroup.MarginLayoutParams tMarginLayoutParams =
                    new ViewGroup.MarginLayoutParams(lyTitle.getLayoutParams());
            // Side margins are 0.034375 of the height, e.g. 66 px at 1920, and the negative top
            // margin of 31 px at that height pulls the title up under the image as well.
            tMarginLayoutParams.setMargins((int) ((deviceHeight * 0.034375)),
                    -(int) (deviceHeight * 0.016375),
                    (int) ((deviceHeight * 0.034375)), 0);
            RelativeLayout.LayoutParams titleLayoutParams =
                    new RelativeLayout.LayoutParams(tMarginLayoutParams);
            titleLayoutParams.addRule(RelativeLayout.BELOW, ivCart.getId());

            lyTitle.setLayoutParams(titleLayoutParams);

            TextView tvTitle =
                    (TextView) layout.findViewById(R.id.dialog_title_text);
            tvTitle.setText(title);
        }

        /**
         * Returns null; the inflated layout reaches the base through setContentView in the
         * constructor instead.
         */
        @Override
        public View setLayoutInflater() {
            return null;
        }

        @Override
        public void setContentLayout(View layout) {

        }

        @Override
        public void setContentLayout(View layout, String msg) {

            TextView descTxt =
                    (TextView) layout
                            .findViewById(R.id.dialog_report_help_content_textview);
            // msg is parsed as HTML, so tags in it are rendered as formatting instead of being
            // shown as text.
            descTxt.setText(Html.fromHtml(msg));

            // Set scrollview layout
            ScrollView scrollLayout =
                    (ScrollView) layout
                            .findViewById(R.id.dialog_content_layout);

            // The scroll view gets a fixed height of 0.499 of the screen, 958 px at 1920, so long
            // text scrolls inside it instead of growing the dialog; the bottom margin is 181 px at
            // that height.
            ViewGroup.MarginLayoutParams mMarginLayoutParams =
                    new ViewGroup.MarginLayoutParams(
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) (deviceHeight * 0.499)));
            mMarginLayoutParams.setMargins((int) (deviceHeight * 0.034375), 0,
                    (int) (deviceHeight * 0.034375),
                    (int) (deviceHeight * 0.0946));
            LinearLayout.LayoutParams mLayoutParams =
                    new LinearLayout.LayoutParams(mMarginLayoutParams);
            scrollLayout.setLayoutParams(mLayoutParams);
        }

    }
}
