/*
 * Builds a help dialog whose checkbox state is saved to shared preferences when the user leaves
 * the dialog. The Builder constructor inflates dialog_addyour, keeps a reference to its checkbox,
 * and registers close and positive button handlers that both save the checkbox via setReviewPopup
 * and then dismiss. setTitleLayout and setContentLayout size the title and content blocks as
 * fractions of the device height and fill three text views from string resources.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.model.DialogBuilder;

public class AddYourHelpDialog extends Dialog{
	public AddYourHelpDialog(Context context) {
		super(context);
	}
	public AddYourHelpDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder extends DialogBuilder{
		private final Context context;
		
		public Builder(final Context context) {
			super(context);
			this.context = context;
			View layout = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_addyour, null);
			// The checkbox is captured here so that both button handlers read its state at click
			// time, not at construction.
			final CheckBox reviewCheckBox = (CheckBox) layout.findViewById(R.id.dialog_checkbox);
			
			setContentView(layout);
			setCloseButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both the close and the positive path save the checkbox before dismissing, so
					// the stored flag matches what the user left ticked whichever button was used.
					setReviewPopup(reviewCheckBox.isChecked());
					dialog.dismiss();
				}
			});
			setPositiveButton("확인하기", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setReviewPopup(reviewCheckBox.isChecked());
					dialog.dismiss();
				}
			});
		}
		
		private void setReviewPopup(boolean isCheck) {
			// Writes ADDYOUR_POPUP in the private TEXTAT preferences file; commit() writes
			// synchronously and its boolean result is ignored.
			SharedPreferences prefs = context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ADDYOUR_POPUP", isCheck);
			editor.commit();			
		}

		@Override
		public Dialog setDialog() {
			return new AddYourHelpDialog(context, R.style.Theme_TextAtDialog);
		}

		@Override
		public View setLayoutInflater() {
			return null;
		}

		@Override
		public void setTitleLayout(String title, View contentView) {
			// Requires an Activity context whose Application is TextAt; the title height is 6.875%
			// of the screen height (132 px on a 1920 px screen).
			float deviceHeight = ((TextAt)((Activity) context).getApplication()).getHeightPixels();

			RelativeLayout dialogTitleLayout = (RelativeLayout) contentView.findViewById(R.id.dialog_title_layout);
			ViewGroup.LayoutParams layoutParam = dialogTitleLayout.getLayoutParams();
			layoutParam.height = (int) (deviceHeight * 0.06875);
			dialogTitleLayout.setLayoutParams(layoutParam);
		}

		@Override
		public void setContentLayout(View contentView, String btnText) {
		}
		
		@Override
		public void setContentLayout(View contentView) {
			float deviceHeight = ((TextAt)((Activity) context).getApplication()).getHeightPixels();
						
			LinearLayout dialogContentLayout = (LinearLayout) contentView.findViewById(R.id.dialog_content_layout);
			ViewGroup.LayoutParams layoutParam = dialogContentLayout.getLayoutParams();
			// Content height is 95.2083% of the screen height, truncated to an int: 1920 gives
			// 1827.99936, which becomes 1827.
			layoutParam.height = (int) (deviceHeight * 0.952083);
			dialogContentLayout.setLayoutParams(layoutParam);
			
			final TextView addyourContent1TextView = (TextView) contentView.findViewById(R.id.dialog_addyour_content1_textview);
			// The first two strings are parsed with Html.fromHtml so their markup is rendered; the
			// third is set as plain text.
			addyourContent1TextView.setText(Html.fromHtml(context.getResources().getString(R.string.dialog_addyour_content1)));

			final TextView addyourContent2TextView = (TextView) contentView.findViewById(R.id.dialog_addyour_content2_textview);
			addyourContent2TextView.setText(Html.fromHtml(context.getResources().getString(R.string.dialog_addyour_content2)));
			
			final TextView addyourContent3TextView = (TextView) contentView.findViewById(R.id.dialog_addyour_content3_textview);
			addyourContent3TextView.setText(context.getResources().getString(R.string.dialog_addyour_content3));
		}	
	}
}
