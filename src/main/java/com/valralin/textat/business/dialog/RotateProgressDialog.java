/*
 * Builds a progress dialog from the dialog_progress_store layout with no title or message: the
 * Builder inflates the layout in its constructor and hands it to its DialogBuilder base, and
 * setDialog supplies a RotateProgressDialog with the app's dialog theme.
 */
package com.valralin.textat.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valralin.textat.R;
import com.valralin.textat.model.DialogBuilder;

public class RotateProgressDialog extends Dialog {

    public RotateProgressDialog(Context context) {
        super(context);
    }

    public RotateProgressDialog(Context context, int theme) {

        super(context, theme);
    }

    public static class Builder extends DialogBuilder {
        private final Context context;

        public Builder(Context context) {

            super(context);
            this.context = context;

            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout =
                    inflater.inflate(R.layout.dialog_progress_store, null);

            setContentView(layout);
        }

        @Override
        public Dialog setDialog() {
            return new RotateProgressDialog(context, R.style.Theme_TextAtDialog);
        }

        /**
         * This hook and the three below do nothing, so the layout's own XML sizing is left
         * untouched and no inflater view is supplied.
         */
        @Override
        public View setLayoutInflater() {
            return null;
        }

        @Override
        public void setTitleLayout(String title, View layout) {}

        @Override
        public void setContentLayout(View layout) {}

        @Override
        public void setContentLayout(View layout, String msg) {}

    }

}
