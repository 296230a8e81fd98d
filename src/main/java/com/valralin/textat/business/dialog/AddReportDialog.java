/*
 * Builds the dialog where the user picks how to analyze a report: recent or period. Its content is
 * laid out in device-proportional pixels around a ShowcaseAddReportView at the bottom. The Builder
 * constructor reads the device size and the HIDE_REPORTHELP_COMMENT preference once and inflates
 * dialog_addreport. setContentLayout positions the showcase, shows either the first-report
 * description or the notice, places the description block above the showcase, and wires the
 * bubbles through setBubbleLayout. Clicks reach callers only through the two listener interfaces,
 * which are checked for null at click time, so they can be set after the dialog is built.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.customview.ShowcaseAddReportView;
import com.valralin.textat.model.DialogBuilder;
import com.valralin.textat.util.DateUtil;

public class AddReportDialog extends Dialog {

    public AddReportDialog(Context context) {
        super(context);
        // Clearing FLAG_DIM_BEHIND removes the system dim; the ColorDrawable at alpha 204 of 255
        // (about 80% black) provides the dimming instead.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(204, 0, 0, 0)));
    }

    public AddReportDialog(Context context, int theme) {
        super(context, theme);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(204, 0, 0, 0)));

    }

    public static class Builder extends DialogBuilder {
        private final Context context;
        private final int deviceWidth;
        private final int deviceHeight;
        /**
         * Read once at construction; when false the first-report description is shown and the
         * Period option is drawn disabled with no click listener.
         */
        private final boolean isHideHelpComment;
        protected OnAnalyzeTypeClickListener onAnalyzeTypeListener;
        protected OnShowcaseClickListener onShowcaseClickListener;

        public interface OnAnalyzeTypeClickListener {
            void onAnalyzeTypeClickListener(AnalyzeType type);
        }

        public interface OnShowcaseClickListener {
            void onShowcaseClickListener();
        }

        public enum AnalyzeType {
            Recent, Period
        }

        public void setOnAnalyzeTypeClickListener(OnAnalyzeTypeClickListener onAnalyzeTypeListener) {
            this.onAnalyzeTypeListener = onAnalyzeTypeListener;
        }

        public void setOnShowcaseClickListener(OnShowcaseClickListener onShowcaseClickListener) {
            this.onShowcaseClickListener = onShowcaseClickListener;
        }

        public Builder(Context context) {
            super(context);
            // The cast to Activity means this Builder must be given an Activity context, whose
            // Application is a TextAt.
            deviceWidth = ((TextAt) ((Activity) context).getApplication()).getWidthPixels();
            deviceHeight = ((TextAt) ((Activity) context).getApplication()).getHeightPixels();
            this.context = context;

            BaseFragmentUtil fragmentUtil = new BaseFragmentUtil(context);
            isHideHelpComment = (Boolean) fragmentUtil.getSharedPreference("HIDE_REPORTHELP_COMMENT", BaseFragmentUtil.BOOLEAN);

            setContentView(((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_addreport, null));


        }

        @Override
        public Dialog setDialog() {
            return new AddReportDialog(context, R.style.Theme_TextAtDialog);
        }

        @Override
        public View setLayoutInflater() {
            return null;
        }

        @Override
        public void setTitleLayout(String title, View contentView) {

        }

        @Override
        public void setContentLayout(View contentView, String btnText) {

        }

        @Override
        public void setContentLayout(View contentView) {
            RelativeLayout dialogAddReportLayout = (RelativeLayout) contentView.findViewById(R.id.dialog_addreport_layout);

            // Side padding is 7.5% of the width and bottom padding 3% of the height; on 1080x1920
            // that is 81, 81 and 57 pixels.
            dialogAddReportLayout.setPadding((int) (deviceWidth * 0.075), 0, (int) (deviceWidth * 0.075), (int) (deviceHeight * 0.03));

            // The view gets (int)(width * 0.067) and is laid out in a square of twice that; on a
            // 1080 px wide screen that is 72, and the square is (int) 144.72 = 144.
            ShowcaseAddReportView showcaseAddReportView = new ShowcaseAddReportView(context, (int) (deviceWidth * 0.067));
            // The id is needed because the description layout is positioned ABOVE this view by id
            // further down.
            showcaseAddReportView.setId(R.id.dialog_addreport_showcase_layout);

            dialogAddReportLayout.addView(showcaseAddReportView, new ViewGroup.LayoutParams(
                    (int) (deviceWidth * 0.067 * 2), (int) (deviceWidth * 0.067 * 2)));

            // Pins the showcase to the bottom of the parent and centers it horizontally, with all
            // margins zero.
            LayoutParamsService.setMarginRules(showcaseAddReportView, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, -1, RelativeLayout.CENTER_HORIZONTAL, -1);

            if (!isHideHelpComment) {
                setDescriptionLayout(contentView);
            } else {
                // 20140831 이전에만 당근 공지 표시
                if (Integer.parseInt(DateUtil.getDateStr()) < 20140831) {
                    setCarrotNoticeLayout(contentView);
                }
            }

            // Runs after the description or notice has been made visible, so the block is placed
            // directly above the showcase with 1.5% height margins on top and bottom.
            LayoutParamsService.setMarginRules(contentView.findViewById(R.id.dialog_addreport_description_layout),
                    0, (int) (deviceHeight * 0.015), 0, (int) (deviceHeight * 0.015), RelativeLayout.ABOVE, showcaseAddReportView.getId());

            setBubbleLayout(contentView);
            showcaseAddReportView.setOnClickListener(view -> {
                // A missing listener makes the tap a no-op rather than a NullPointerException.
                if (onShowcaseClickListener == null) {
                    return;
                } else {
                    onShowcaseClickListener.onShowcaseClickListener();
                }
            });
        }

        /**
         * Makes the first-report text and its layout visible; the text's bottom margin is a
         * quarter of the screen height (480 px on a 1920 px screen).
         */
        private void setDescriptionLayout(View contentView) {
            TextView firstReportText = (TextView) contentView.findViewById(R.id.dialog_addreport_firstreport_text);
            firstReportText.setVisibility(View.VISIBLE);
            firstReportText.setText(context.getString(R.string.your_report_first_descript));
            LayoutParamsService.setMargin(firstReportText, LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.25));

            LinearLayout firstReportLayout = (LinearLayout) contentView.findViewById(R.id.dialog_addreport_firstreport_layout);
            firstReportLayout.setVisibility(View.VISIBLE);

            // Both arrow images become squares of 5% of the width (54 px at 1080) with a 1% height
            // bottom margin.
            LayoutParamsService.resizeWithMargin(contentView.findViewById(R.id.dialog_addreport_recent_arrow_image),
                    LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceWidth * 0.05), (int) (deviceWidth * 0.05),
                    0, 0, 0, (int) (deviceHeight * 0.01));

            LayoutParamsService.resizeWithMargin(contentView.findViewById(R.id.dialog_addreport_period_arrow_image),
                    LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceWidth * 0.05), (int) (deviceWidth * 0.05),
                    0, 0, 0, (int) (deviceHeight * 0.01));
        }

        /**
         * Shown only on the hidden-help-comment path in setContentLayout, with a 1% height bottom
         * margin.
         */
        private void setCarrotNoticeLayout(View contentView) {
            TextView carrotNoticeTextView = (TextView) contentView.findViewById(R.id.dialog_addreport_carrot_notice_text);
            carrotNoticeTextView.setVisibility(View.VISIBLE);
            carrotNoticeTextView.setText(context.getString(R.string.your_report_carrot_notice));
            LayoutParamsService.setMargin(carrotNoticeTextView, LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.01));
        }

        private void setBubbleLayout(View contentView) {
            View bubbleLayout = contentView.findViewById(R.id.dialog_addreport_selectbubble_layout);
            // Vertical padding of 3% and 5.3% of height; on a 1920 px screen that is 57 and 101
            // pixels.
            bubbleLayout.setPadding(0, (int) (deviceHeight * 0.03), 0, (int) (deviceHeight * 0.053));

            // Both icons become squares of 18.8% of the width (203 px at 1080); their bottom
            // margins differ slightly, 0.8% and 0.7% of the height.
            LayoutParamsService.resizeWithMargin(contentView.findViewById(R.id.dialog_addreport_recent_icon),
                    LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceWidth * 0.188), (int) (deviceWidth * 0.188),
                    0, 0, 0, (int) (deviceHeight * 0.008));

            ImageView periodIcon = (ImageView) contentView.findViewById(R.id.dialog_addreport_period_icon);
            LayoutParamsService.resizeWithMargin(periodIcon, LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int) (deviceWidth * 0.188), (int) (deviceWidth * 0.188),
                    0, 0, 0, (int) (deviceHeight * 0.007));

            // The Recent option is always clickable, whatever isHideHelpComment is.
            contentView.findViewById(R.id.dialog_addreport_recent_layout).setOnClickListener(view -> {
                if (onAnalyzeTypeListener == null) {
                    return;
                } else {
                    onAnalyzeTypeListener.onAnalyzeTypeClickListener(AnalyzeType.Recent);
                }
            });

            if (!isHideHelpComment) {
                // While the help comment is shown, Period gets the disabled icon and opaque grey
                // text, and no listener is attached, so tapping it does nothing.
                periodIcon.setImageResource(R.drawable.report_anlyze_period_icon_disable);
                TextView periodText = (TextView) contentView.findViewById(R.id.dialog_addreport_period_text);
                periodText.setTextColor(0xffa3a3a3);
            } else {
                contentView.findViewById(R.id.dialog_addreport_period_layout).setOnClickListener(view -> {
                    if (onAnalyzeTypeListener == null) {
                        return;
                    } else {
                        onAnalyzeTypeListener.onAnalyzeTypeClickListener(AnalyzeType.Period);
                    }
                });
            }
        }
    }
}
