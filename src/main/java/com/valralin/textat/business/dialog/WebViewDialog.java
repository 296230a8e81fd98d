/*
 * Builds a dialog that shows a web page: the Builder stores the URL as its message, inflates
 * dialog_webview, and in setContentLayout insets the CustomWebView by fractions of the screen size
 * before loading the URL. setDialog hands back a BaseDialog with the app's dialog theme, and the
 * title and one-argument content hooks do nothing.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.customview.CustomWebView;
import com.valralin.textat.model.DialogBuilder;

public class WebViewDialog extends Dialog {

    public WebViewDialog(Context context) {

        super(context);
    }

    public WebViewDialog(Context context, int theme) {

        super(context, theme);
    }

    public static class Builder extends DialogBuilder {

        private final Context context;

        private final float deviceHeight;

        private final float deviceWidth;

        public Builder(Context context, String url) {

            super(context);
            this.context = context;
            deviceWidth =
                    ((TextAt) ((Activity) context).getApplication()).getWidthPixels();
            deviceHeight =
                    ((TextAt) ((Activity) context).getApplication()).getHeightPixels();
            // The URL is stored as the builder's message; the two-argument setContentLayout below
            // treats the string it receives as that URL.
            setMessage(url);

            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout =
                    inflater.inflate(R.layout.dialog_webview, null);

            setContentView(layout);
        }

        @Override
        public Dialog setDialog() {

            return new BaseDialog(context, R.style.Theme_TextAtDialog);
        }

        @Override
        public View setLayoutInflater() {
            return null;
        }

        @Override
        public void setTitleLayout(String title, View layout) {}

        @Override
        public void setContentLayout(View layout) {}

        @Override
        public void setContentLayout(View layout, String url) {

            CustomWebView mBannerWebView =
                    (CustomWebView) layout
                            .findViewById(R.id.dialog_webview);
            // Margins scale with the screen, e.g. 1080x1920 gives 54 px at each side, 48 px on top
            // and 192 px at the bottom; they are applied as RelativeLayout params.
            LayoutParamsService.setMargin(mBannerWebView,
                    LayoutParamsService.ParentType.RELATIVELAYOUT,
                    (int) (deviceWidth * 0.05), (int) (deviceHeight * 0.025),
                    (int) (deviceWidth * 0.05), (int) (deviceHeight * 0.1));

            mBannerWebView.loadUrl(url, true);
        }

    }
}
