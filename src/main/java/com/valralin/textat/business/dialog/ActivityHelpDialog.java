/*
 * Builds a full-screen help overlay dialog that shows either a tutorial image or one of three
 * inflated showcase layouts, optionally with a highlight region that forwards touches to the
 * calling screen. Each of the three Builder constructors fixes a HelpType, reads the device size
 * from the TextAt application and inflates dialog_activity_help. The YOUR and HOME constructors
 * also store the highlight geometry. setContentLayout then sizes the dialog window to the full
 * device size, picks the overlay from backgroundResource, adds a ShowcaseHelpView for YOUR or
 * HOME, and adds tap-to-dismiss only when isCancelOutside is true. It reads getDialog(), so the
 * dialog from setDialog must already exist.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ConversionService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.HomeActivity;
import com.valralin.textat.controller.your.YourActivity;
import com.valralin.textat.customview.ShowcaseHelpView;
import com.valralin.textat.model.DialogBuilder;

public class ActivityHelpDialog extends Dialog {
	public ActivityHelpDialog(Context context) {
		super(context);
		// Dim 투명도
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.argb(204, 0, 0, 0)));

	}

	public ActivityHelpDialog(Context context, int theme) {
		super(context, theme);
		// Dim 투명도
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.argb(204, 0, 0, 0)));
	}

	public static class Builder extends DialogBuilder {
		private final Context context;
		private final HelpType helpType;
		/**
		 * Pixel size of the device as reported by TextAt; every offset and size below is a
		 * fraction of these two values.
		 */
		private float deviceWidth, deviceHeight;
		/**
		 * Geometry of the highlight: YOUR uses a circle (centerX, centerY, radius) and HOME uses a
		 * rectangle (centerX, centerY, width, height); BASE leaves all of them at zero.
		 */
		private float centerX, centerY, radius, width, height;
		private int helpStep;
		private final int backgroundResource;
		/**
		 * Only the BASE constructor sets this, so YOUR and HOME dialogs are never dismissed by
		 * tapping the layout.
		 */
		private boolean isCancelOutside = false;

		/**
		 * 적용 화면 : Base 배경 (해당 배경 dialog 객체 id :
		 * R.id.activity_help_layout_imageview)
		 */
		public Builder(Context context, int backgroundResource,
				boolean isCancelOutside) {
			super(context);
			// Goes through getApplicationContext(), so this constructor accepts any Context,
			// unlike the other two, which cast context to Activity and throw ClassCastException
			// otherwise.
			deviceWidth = ((TextAt) context.getApplicationContext())
					.getWidthPixels();
			deviceHeight = ((TextAt) context.getApplicationContext())
					.getHeightPixels();
			this.helpType = HelpType.BASE;
			this.context = context;
			this.backgroundResource = backgroundResource;
			this.isCancelOutside = isCancelOutside;
			setContentView(((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_activity_help, null));
		}

		/**
		 * 적용 화면 : Your Page
		 */
		public Builder(Context context, float centerX, float centerY,
				float radius, int backgroundResource) {
			super(context);
			deviceWidth = ((TextAt) ((Activity) context).getApplication())
					.getWidthPixels();
			deviceHeight = ((TextAt) ((Activity) context).getApplication())
					.getHeightPixels();
			this.helpType = HelpType.YOUR;
			this.context = context;
			this.centerX = centerX;
			this.centerY = centerY;
			this.radius = radius;
			this.backgroundResource = backgroundResource;
			setContentView(((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_activity_help, null));

		}

		/**
		 * 적용 화면 : Home Page
		 */
		public Builder(Context context, int helpStep, int backgroundResource) {
			super(context);
			deviceWidth = ((TextAt) ((Activity) context).getApplication())
					.getWidthPixels();
			deviceHeight = ((TextAt) ((Activity) context).getApplication())
					.getHeightPixels();
			this.helpType = HelpType.HOME;
			this.context = context;
			this.helpStep = helpStep;
			// The HOME rectangle is fixed fractions of the screen; on 1080x1920 this gives centerX
			// 27.216, centerY 326.208, width 256.176 and height 351.936.
			centerX = (float) (deviceWidth * 0.02520);
			centerY = (float) (deviceHeight * 0.1699);
			width = (float) (deviceWidth * 0.23720);
			height = (float) (deviceHeight * 0.1833);
			this.backgroundResource = backgroundResource;
			setContentView(((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_activity_help, null));

		}

		@Override
		public Dialog setDialog() {
			return new ActivityHelpDialog(context, R.style.Theme_TextAtDialog);
		}

		@Override
		public void setTitleLayout(String helpTitle, View contentView) {

		}

		@Override
		public void setContentLayout(View contentView) {
			// Window size is set before any views are positioned, and all positions below are
			// absolute pixels derived from deviceWidth and deviceHeight.
			RelativeLayout helpLayout = (RelativeLayout) contentView
					.findViewById(R.id.activity_help_layout);
			getDialog().getWindow().setLayout((int) deviceWidth,
					(int) deviceHeight);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView helpImage = (ImageView) helpLayout
					.findViewById(R.id.activity_help_layout_imageview);
			// All three showcase layouts are inflated on every call, but at most one is added to
			// helpLayout, depending on backgroundResource.
			ConstraintLayout addYourLayout = (ConstraintLayout) inflater
					.inflate(R.layout.showcase_add_your, null);
			ConstraintLayout doItLayout = (ConstraintLayout) inflater.inflate(
					R.layout.showcase_do_it_analysis, null);
			ConstraintLayout conversationHelpLayout = (ConstraintLayout) inflater
					.inflate(R.layout.showcase_conversation_help, null);

			// Scale down showcase layouts on narrow screens
			if (deviceWidth < 850) {
				// A 0.75 scale is applied to all three layouts whenever deviceWidth is under 850
				// pixels, whichever one is used.
				addYourLayout.setScaleX((float) 0.75);
				addYourLayout.setScaleY((float) 0.75);
				doItLayout.setScaleX((float) 0.75);
				doItLayout.setScaleY((float) 0.75);
				conversationHelpLayout.setScaleX((float) 0.75);
				conversationHelpLayout.setScaleY((float) 0.75);

			}

			// Layout Set
			if (backgroundResource == R.drawable.home_help01_img) {
				// The two home showcase layouts share the same vertical offset; on a 1920 px tall
				// screen it is 720.576.
				addYourLayout.setY((float) (deviceHeight * 0.3753));
				helpLayout.addView(addYourLayout);
			} else if (backgroundResource == R.drawable.home_help02_img) {
				doItLayout.setY((float) (deviceHeight * 0.37530));
				helpLayout.addView(doItLayout);
			} else if (backgroundResource == R.drawable.addyour_help_img) {
				if (deviceWidth < 850) {
					ImageView imageView = (ImageView) conversationHelpLayout
							.findViewById(R.id.imageView3);
					// On narrow screens imageView3 in the conversation layout is resized on both
					// sides to the value ConversionService.pixelsToDp returns for 64.
					LayoutParamsService.resize(
							imageView,
							(int) ConversionService.pixelsToDp(context, 64.0F),
							(int) ConversionService.pixelsToDp(context, 64.0F));

				}
				conversationHelpLayout.setX((float) (deviceWidth * 0.07));
				conversationHelpLayout.setY((float) (deviceHeight * 0.1383));
				helpLayout.addView(conversationHelpLayout);
			} else {
				// For any other resource the background image itself is shown, shifted up and
				// left; on 1080x1920 the shift is -26.244 and -123.84.
				helpImage.setImageResource(backgroundResource);
				helpImage.setX((float) -(deviceWidth * 0.02430));
				helpImage.setY((float) -(deviceHeight * 0.06450));
			}

			// BASE adds no ShowcaseHelpView, so only the overlay chosen above is shown.
			if (helpType == HelpType.YOUR) {
				ShowcaseHelpView showcaseView = new ShowcaseHelpView(context,
						centerX, centerY, radius);
				showcaseView
						.setOnPerformTouchListener(new ShowcaseHelpView.OnPerformTouchListener() {
							@Override
							public void onPerformTouchListener() {
								// The context must be a YourActivity here, or the cast throws when
								// the highlight is touched.
								YourActivity activity = (YourActivity) context;
								activity.performClickHelpPage();
							}
						});
				helpLayout.addView(showcaseView);
			} else if (helpType == HelpType.HOME) {
				ShowcaseHelpView showcaseView = new ShowcaseHelpView(context,
						centerX, centerY, width, height);
				showcaseView
						.setOnPerformTouchListener(new ShowcaseHelpView.OnPerformTouchListener() {
							@Override
							public void onPerformTouchListener() {
								// Only steps 0 and 1 trigger a click on HomeActivity; any other
								// helpStep makes the touch do nothing.
								if (helpStep == 0) {
									HomeActivity activity = (HomeActivity) context;
									activity.performClickAddYour();
								}
								if (helpStep == 1) {
									HomeActivity activity = (HomeActivity) context;
									activity.performClickYour();
								}
							}
						});
				helpLayout.addView(showcaseView);
			}

			// Layout Click Event & Dialog Dismiss
			if (isCancelOutside) {
				helpLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getDialog() is checked again at click time because the listener can run
						// after the dialog reference has changed.
						if (getDialog() != null) {
							getDialog().dismiss();
						}
					}
				});
			}

		}

		@Override
		public View setLayoutInflater() {
			return null;
		}

		@Override
		public void setContentLayout(View contentView, String btnText) {

		}

		/**
		 * Fixed by whichever constructor was used; it selects the highlight shape and touch
		 * handling in setContentLayout.
		 */
		private static enum HelpType {
			BASE, YOUR, HOME
		}
	}
}
