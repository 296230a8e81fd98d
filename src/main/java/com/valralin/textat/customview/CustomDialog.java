/*
 * Builds a themed dialog from an inflated layout, sizing its title bar, content area and spacer
 * views as fractions of the screen size held by the TextAt application object. The nested Builder
 * collects texts, listeners and flags through chained setters. create() then inflates the layout,
 * fills and sizes each region, and applies the cancelable flag and the cancel listener. The
 * Builder's context must be an Activity whose application is TextAt, because every sizing step
 * casts it that way.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	protected CustomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Setters only store values and no view is touched until create(), so they can be called in
	 * any order. Calling a setter twice keeps the last value.
	 */
	public static class Builder {
		private final Context context;

		private String title;
		private String message;
		private String positiveBtnText;
		private String negativeBtnText;
		/**
		 * Starts as true in the constructor, so the dialog is cancelable unless
		 * setCancelable(false) is called.
		 */
		private boolean cancelable;
		private View contentView;

		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private OnCancelListener cancelButtonClickListener;

		/**
		 * A value of 0, the default, makes create() inflate R.layout.dialog. A replacement layout
		 * needs the same view ids (title layout, title, content ScrollView, message, both buttons
		 * and dialog_margin0_view to dialog_margin2_view), because the fill steps use each lookup
		 * without a null check.
		 */
		private int layout;

		public Builder(Context context) {
			this.context = context;
			this.cancelable = true;
		}

		public Builder setLayout(int layout) {
			this.layout = layout;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Context.getText returns a CharSequence, so this cast, like the other resource-id
			// setters, requires the resource to resolve to a plain String.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setCancelable(boolean cancel) {
			this.cancelable = cancel;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener onCancelListener) {
			this.cancelButtonClickListener = onCancelListener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveBtnText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveBtnText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeBtnText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeBtnText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The order is inflate, attach, fill title, content and buttons, size the spacers, then
		 * set the content view and the cancel behaviour.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final CustomDialog dialog = new CustomDialog(context,
					R.style.Theme_TextAtDialog);

			// Inflated with no parent, so the root gets its width and height from the params
			// passed on the next step.
			View layout = inflater.inflate(
					this.layout != 0 ? this.layout : R.layout.dialog, null);

			dialog.addContentView(layout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			setTitle(layout);
			setContent(layout);
			setDialogBtn(dialog, layout);

			setMargin(layout);

			dialog.setContentView(layout);

			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(cancelButtonClickListener);

			return dialog;
		}

		public void setTitle(View v) {
			// The title bar is 7.375% of the screen height, for example (int)(1920 * 0.07375) =
			// 141 px.
			int height = (int) (((TextAt) ((Activity) this.context)
					.getApplication()).getHeightPixels() * 0.07375);
			LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);

			LinearLayout title_layout = (LinearLayout) v
					.findViewById(R.id.dialog_title_layout);
			title_layout.setLayoutParams(titleLayoutParam);

			TextView title = (TextView) v.findViewById(R.id.dialog_title);
			title.setText(this.title);

			// The text is assigned even when it is null, and the bar is then set to GONE so that
			// it takes no space.
			if (this.title == null) {
				title_layout.setVisibility(View.GONE);
			}
		}

		public void setContent(View v) {
			// The content ScrollView has a fixed size of 90% of the width by 60% of the height,
			// whatever its content. A 1080x1920 screen gives 972x1152 px.
			int width = (int) (((TextAt) ((Activity) this.context)
					.getApplication()).getWidthPixels() * 0.9);
			int height = (int) (((TextAt) ((Activity) this.context)
					.getApplication()).getHeightPixels() * 0.6);
			LinearLayout.LayoutParams contentLayoutParam = new LinearLayout.LayoutParams(
					width, height);
			ScrollView dialog_content_layout = (ScrollView) v
					.findViewById(R.id.dialog_content);
			dialog_content_layout.setLayoutParams(contentLayoutParam);

			// A message takes priority, so a contentView is ignored when both are set. If neither
			// is set, the message view stays as it was inflated.
			if (this.message != null) {
				TextView message = (TextView) v
						.findViewById(R.id.dialog_message);
				message.setText(this.message);
			} else if (this.contentView != null) {
				// The inflated children are cleared first because a ScrollView holds one direct
				// child.
				dialog_content_layout.removeAllViews();
				dialog_content_layout.addView(this.contentView,
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		public void setDialogBtn(final CustomDialog dialog, View v) {
			// Zero width with weight 9.188 is given to the remaining button when the other one is
			// hidden. Its share of the row depends on the layout's weightSum and sibling weights.
			LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT, 9.188f);

			Button positiveButton = (Button) v
					.findViewById(R.id.dialog_positiveButton);
			Button negativeButton = (Button) v
					.findViewById(R.id.dialog_negativeButton);

			if (this.positiveBtnText != null) {
				positiveButton.setText(this.positiveBtnText);

				// A button with text but no listener is shown and does nothing when clicked.
				// Nothing here dismisses the dialog, so a listener must do that itself.
				if (this.positiveButtonClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Forwards the click in the DialogInterface style, passing the built
							// dialog and the BUTTON_POSITIVE constant.
							Builder.this.positiveButtonClickListener.onClick(
									dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// If neither text was set, both buttons end up GONE.
				positiveButton.setVisibility(View.GONE);
				negativeButton.setLayoutParams(btnLayoutParam);
			}

			if (this.negativeBtnText != null) {
				negativeButton.setText(this.negativeBtnText);

				if (this.negativeButtonClickListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Builder.this.negativeButtonClickListener.onClick(
									dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				negativeButton.setVisibility(View.GONE);
				positiveButton.setLayoutParams(btnLayoutParam);
			}
		}

		private void setMargin(View v) {
			// Each spacer view gets 1.9% of the screen height, for example (int)(0.019 * 1920) =
			// 36 px.
			int deviceHeight = ((TextAt) ((Activity) this.context)
					.getApplication()).getHeightPixels();

			// The array length sets how many spacer views, named dialog_margin0_view upward, are
			// looked up.
			float[] margins = { 0.019f, 0.019f, 0.019f };

			for (int i = 0; i < margins.length; i++) {
				String packageName = this.context.getPackageName();
				String resourceId = "dialog_margin" + i + "_view";
				// The id is resolved by name at run time. A name missing from the package gives 0,
				// so findViewById returns null and the next line fails.
				int id = this.context.getResources().getIdentifier(resourceId,
						"id", packageName);
				View view = v.findViewById(id);

				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = (int) (margins[i] * deviceHeight);
				view.setLayoutParams(params);
			}
		}
	}
}
