/*
 * Builds a paged help dialog that walks through uploading a report from either KakaoTalk or LINE,
 * chosen by the isKakao flag. setTitleLayout sizes the title area and close button, and
 * setContentLayout builds one HelpPageUpload per title from the matching constant arrays, feeds
 * them to a ViewPager through UploadHelpPagerAdapter and draws one page marker per page. A
 * page-change listener keeps the title, title index image and markers in step with the visible
 * page and shows the close button only on the last page. Action buttons in the pages call back
 * into the builder, which opens the chosen messenger through ActionService.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.adapter.UploadHelpPagerAdapter;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.DialogBuilder;
import com.valralin.textat.model.HelpPageUpload;

import java.util.ArrayList;
import java.util.List;

public class YourReportUploadHelpDialog extends Dialog {

    public YourReportUploadHelpDialog(Context context) {

        super(context);
    }

    public YourReportUploadHelpDialog(Context context, int theme) {

        super(context, theme);
    }

    public static class Builder extends DialogBuilder implements
            UploadHelpPagerAdapter.OnActionBtnClickListener {

        private final float deviceHeight;

        private final float deviceWidth;

        private final Context context;

        /**
         * Selects which set of title, content and image arrays fills the pages, and is passed on
         * to the adapter.
         */
        private final boolean isKakao;

        /**
         * Assigned only in setTitleLayout and used in setContentLayout, so setTitleLayout must
         * have run on this builder first or setContentLayout throws NullPointerException.
         */
        private ImageButton closeBtn;

        public Builder(Context context, final boolean isKakao) {

            super(context);
            this.context = context;
            deviceWidth =
                    ((TextAt) ((Activity) context).getApplication()).getWidthPixels();
            deviceHeight =
                    ((TextAt) ((Activity) context).getApplication()).getHeightPixels();
            this.isKakao = isKakao;

            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout =
                    inflater.inflate(R.layout.dialog_upload_help, null);

            // set custom dialog
            setTitle("title");
            // The literal title set above is not displayed by this builder: setTitleLayout ignores
            // its title parameter and the title text view is filled from the page titles in
            // setContentLayout.
            setContentView(layout);
            setCloseButton(new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
        }

        /**
         * Adapter callback: isKakaoBtn comes from the pressed button, not from the builder's
         * isKakao field, and picks which app ActionService opens with this builder's context.
         */
        public void onActionClickListener(final boolean isKakaoBtn) {

            if (isKakaoBtn) {
                ActionService.getInstance().goKakaoTalk(context);
            } else {
                ActionService.getInstance().goLine(context);
            }
        }

        @Override
        public Dialog setDialog() {

            return new YourReportUploadHelpDialog(context,
                    R.style.Theme_TextAtHelpDialog);
        }

        @Override
        public View setLayoutInflater() {
            return null;
        }

        @Override
        public void setTitleLayout(String title, View layout) {

            // Set title layout
            RelativeLayout titleLayout =
                    (RelativeLayout) layout
                            .findViewById(R.id.dialog_upload_help_title_layout);

            // The height passed is 0.175 of the screen height, e.g. 336 px at 1920; the
            // 0.041-of-width values recur in the content area's call below, so both blocks are
            // inset alike.
            LayoutParamsService.resizeHeightWithMargin(titleLayout,
                    LayoutParamsService.ParentType.RELATIVELAYOUT,
                    (int) (deviceHeight * 0.175), (int) (deviceWidth * 0.041),
                    (int) (deviceHeight * 0.08), (int) (deviceWidth * 0.041),
                    0);

            closeBtn =
                    (ImageButton) layout
                            .findViewById(R.id.dialog_close_button);

            // The close button is a square 0.078 of the screen width per side, e.g. 84 px at 1080,
            // aligned to the parent's right edge.
            LayoutParamsService.resizeWithMarginAndRule(closeBtn,
                    (int) (deviceWidth * 0.078), (int) (deviceWidth * 0.078),
                    0, (int) (deviceHeight * 0.0136),
                    (int) (deviceWidth * 0.02), 0, RelativeLayout.ALIGN_PARENT_RIGHT,
                    -1);

            ImageView pageIndexImg =
                    (ImageView) layout
                            .findViewById(R.id.dialog_upload_help_titlepageindex_image);
            LayoutParamsService.setMarginRules(pageIndexImg, 0,
                    (int) (deviceHeight * 0.048), 0,
                    (int) (deviceHeight * 0.01), RelativeLayout.CENTER_HORIZONTAL,
                    -1);

            // Starts on the first page's index image; onPageSelected swaps it from
            // uploadHelpPageTitleIndex afterwards.
            pageIndexImg
                    .setImageResource(R.drawable.your_report_uploadhelp_titleindex_0);
        }

        @Override
        public void setContentLayout(final View layout) {

            // Set content layout
            RelativeLayout contentLayout =
                    (RelativeLayout) layout
                            .findViewById(R.id.dialog_upload_help_content_layout);

            // The content area is placed below the title area and is 0.53 of the screen height,
            // e.g. 1017 px at 1920.
            LayoutParamsService.resizeHeightWithMarginAndRule(contentLayout,
                    RelativeLayout.BELOW,
                    R.id.dialog_upload_help_title_layout,
                    (int) (deviceHeight * 0.53), (int) (deviceWidth * 0.041),
                    0, (int) (deviceWidth * 0.041), 0);

            List<HelpPageUpload> helpPageUploadList =
                    new ArrayList<HelpPageUpload>();

            final int[] uploadHelpTitleTextList =
                    isKakao ? TextAtConst.uploadHelpKakaoTitleText
                            : TextAtConst.uploadHelpLineTitleText;

            int[] uploadHelpContentTextList =
                    isKakao ? TextAtConst.uploadHelpKakaoContentText
                            : TextAtConst.uploadHelpLineContentText;
            int[] uploadHelpContentImgList =
                    isKakao ? TextAtConst.uploadHelpKakaoContentImg
                            : TextAtConst.uploadHelpLineContentImg;

            // The title array sets the page count; the content and image arrays are read at the
            // same index, so each must be at least as long or the loop throws
            // ArrayIndexOutOfBoundsException. An empty title array gives no pages, and reading
            // index 0 below would then throw.
            for (int i = 0; i < uploadHelpTitleTextList.length; i++) {

                HelpPageUpload mHelpPageUpload =
                        new HelpPageUpload(uploadHelpTitleTextList[i],
                                uploadHelpContentTextList[i],
                                uploadHelpContentImgList[i]);

                helpPageUploadList.add(mHelpPageUpload);
            }

            ViewPager viewpagerHelpDialog =
                    (ViewPager) layout
                            .findViewById(R.id.dialog_upload_help_pager);
            viewpagerHelpDialog
                    .setPadding((int) (deviceWidth * 0.038),
                            (int) (deviceHeight * 0.021),
                            (int) (deviceWidth * 0.038), 0);
            UploadHelpPagerAdapter uploadHelpPagerAdapter =
                    new UploadHelpPagerAdapter(context, helpPageUploadList,
                            isKakao);
            // The builder itself receives action-button clicks from the pages, routed to
            // onActionClickListener.
            uploadHelpPagerAdapter.setOnActionClickListener(this);
            viewpagerHelpDialog.setAdapter(uploadHelpPagerAdapter);

            // Init page marker
            LinearLayout pageMarkLayout =
                    (LinearLayout) layout
                            .findViewById(R.id.dialog_upload_help_pagemarker_layout);
            // Markers must exist before the listener below reads them by child index.
            initPageMark(pageMarkLayout, helpPageUploadList.size());
            // Hidden while the first page shows; with a single page no page change happens, so it
            // stays hidden.
            closeBtn.setVisibility(View.INVISIBLE);

            // ViewPager does not call onPageSelected for its first page, so set its title here.
            ((TextView) layout.findViewById(R.id.dialog_upload_help_title_text))
                    .setText(uploadHelpTitleTextList[0]);

            viewpagerHelpDialog.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Index of the marker currently shown as on; it starts at 0 to match initPageMark,
                // which turns the first marker on.
                private int prevPosition = 0;

                public void onPageScrollStateChanged(int position) {}

                public void onPageScrolled(int arg0, float arg1, int arg2) {}

                public void onPageSelected(int position) {

                    ImageView pageIndexImg =
                            (ImageView) layout
                                    .findViewById(R.id.dialog_upload_help_titlepageindex_image);
                    // uploadHelpPageTitleIndex needs an entry for every page position, and is
                    // shared by the Kakao and LINE sets.
                    pageIndexImg
                            .setImageResource(TextAtConst.uploadHelpPageTitleIndex[position]);

                    TextView pageTitleText =
                            (TextView) layout
                                    .findViewById(R.id.dialog_upload_help_title_text);
                    pageTitleText
                            .setText(uploadHelpTitleTextList[position]);

                    // Turning off the previous marker before turning on the new one keeps exactly
                    // one marker lit, e.g. moving from page 1 to 2 sets child 1 off and child 2
                    // on.
                    ImageView prevMarkImg =
                            ((ImageView) pageMarkLayout.getChildAt(prevPosition));
                    prevMarkImg
                            .setBackgroundResource(R.drawable.your_report_uploadhelp_mark_off);

                    ImageView nextMarkImg =
                            ((ImageView) pageMarkLayout.getChildAt(position));
                    nextMarkImg
                            .setBackgroundResource(R.drawable.your_report_uploadhelp_mark_on);

                    prevPosition = position;

                    // With 4 pages the button becomes visible only at position 3 and hides again
                    // on swiping back.
                    if (position == helpPageUploadList.size() - 1) {
                        closeBtn.setVisibility(View.VISIBLE);

                    } else {
                        closeBtn.setVisibility(View.INVISIBLE);
                    }
                }

            });
        }

        @Override
        public void setContentLayout(View layout, String msg) {}

        /**
         * Adds one marker view per page in page order, so child index i of the marker layout
         * matches page i.
         */
        private void initPageMark(LinearLayout pageMarkLayout, int pageSize) {

            for (int i = 0; i < pageSize; i++) {
                ImageView imageView = new ImageView(context);

                pageMarkLayout.addView(imageView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));

                // Each marker is square, 0.0313 of the screen width per side, e.g. 33 px at 1080,
                // with small spacing taken from width and height fractions.
                LayoutParamsService
                        .resizeWithMargin(imageView,
                                LayoutParamsService.ParentType.LINEARLAYOUT,
                                (int) (deviceWidth * 0.0313),
                                (int) (deviceWidth * 0.0313), 0, 0,
                                (int) (deviceWidth * 0.006),
                                (int) (deviceHeight * 0.023));

                // Only the first marker starts on, matching the page the pager shows first.
                if (i == 0) {
                    imageView
                            .setBackgroundResource(R.drawable.your_report_uploadhelp_mark_on);
                } else {
                    imageView
                            .setBackgroundResource(R.drawable.your_report_uploadhelp_mark_off);
                }
            }
        }
    }
}
