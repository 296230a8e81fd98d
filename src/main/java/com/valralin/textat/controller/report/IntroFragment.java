/*
 * Builds the intro screen shown before a report, which is filled in from a ReportIntroMetaInfo
 * parcelable and an int "from" that indexes TextAtConst.ReportType. onCreateView shows a
 * placeholder in the open text, sets the title, subtitle and description for the report type, and
 * hides the period and date views for the reply-time and first-talk types. The host later calls
 * doneLoading, which swaps in the open prompt, loops a fade animation on it and makes the screen
 * clickable, so a tap asks the host activity to replace this fragment.
 */
package com.valralin.textat.controller.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.business.ConversionService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.customview.CustomTextView;
import com.valralin.textat.model.Emotion;
import com.valralin.textat.model.ReportIntroMetaInfo;

public class IntroFragment extends BaseFragment {
	
	private static final String LOG = "RELATION_ACTIVITY";
	private TextView openText;
	private View thisView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_report_intro, container,
				false);
		
		((View) thisView.findViewById(R.id.report_intro)).setOnClickListener(null);
		// Any failure below, including a missing parcelable or a "from" value outside ReportType's
		// range, ends in the catch block, and no view is returned.
		try {
			ReportIntroMetaInfo reportIntroMetaInfo = getArguments()
					.getParcelable("reportIntroMetaInfo");
			if (reportIntroMetaInfo == null) {
				throw new TextAtException("");
			}
			
			TextAtConst.ReportType fromType = TextAtConst.ReportType.values()[getArguments().getInt("from")];
			if (fromType == null) {
				throw new TextAtException("");
			}
			
			openText = (TextView) thisView
					.findViewById(R.id.report_intro_open_textview);
			// Placeholder text that doneLoading later replaces with R.string.intro_open.
			openText
					.setText("로딩중입니다..");

			CustomTextView titleTextView = (CustomTextView) thisView
					.findViewById(R.id.report_intro_title_textview);
			CustomTextView subTitleTextView = (CustomTextView) thisView
					.findViewById(R.id.report_intro_title_subtextview);
			TextView periodTextView = (TextView) thisView
					.findViewById(R.id.report_intro_period_textview);
			TextView dateTextView = (TextView) thisView
					.findViewById(R.id.report_intro_date_textview);
			TextView descriptionTextView = (TextView) thisView
					.findViewById(R.id.report_intro_description);
			
			// Horizontal padding is 10% of the device width on each side, e.g. 108 px per side
			// when deviceWidth is 1080.
			descriptionTextView.setPadding((int)(deviceWidth*0.1), 0, (int)(deviceWidth*0.1), 0);

			// Names longer than four characters are cut to their first four plus "..", so
			// "ABCDEFG" shows as "ABCD..". The title and subtitle then both take the title's size
			// less 2 px, converted back to sp for setTextSize.
			if (reportIntroMetaInfo.getYourName().length() > 4) {
				float currentTextSize = titleTextView.getTextSize() - 2.0f;
				titleTextView.setTextSize(ConversionService.pixelsToSp(getActivity(), currentTextSize));
				titleTextView.setText(reportIntroMetaInfo.getYourName().substring(0, 4)+"..");
				subTitleTextView.setTextSize(ConversionService.pixelsToSp(getActivity(), currentTextSize));
			}
			else {
				titleTextView.setText(reportIntroMetaInfo.getYourName());
			}
			
			// EMOTION and COUNSEL only change the subtitle and keep the layout's period, date and
			// description.
			if (fromType == TextAtConst.ReportType.EMOTION) {
				subTitleTextView.setText(getString(R.string.intro_emotion_title));
			}
			else if (fromType == TextAtConst.ReportType.REPLYTIME) {
				subTitleTextView.setText(getString(R.string.intro_replytime_title));
				periodTextView.setVisibility(View.GONE);
				dateTextView.setVisibility(View.GONE);
				descriptionTextView.setText(getString(R.string.intro_replytime_description));
			}
			else if (fromType == TextAtConst.ReportType.FIRSTTALK) {
				subTitleTextView.setText(getString(R.string.intro_firsttalk_title));
				periodTextView.setVisibility(View.GONE);
				dateTextView.setVisibility(View.GONE);
				// Without a relation the layout's default description is kept, and any relation
				// other than FRIEND picks the lover text.
				if (reportIntroMetaInfo.getRelation() != null) {
					descriptionTextView.setText(getString(reportIntroMetaInfo.getRelation() ==
							Emotion.Relation.FRIEND ? R.string.intro_firsttalk_description_friend : R.string.intro_firsttalk_description_lover));
				}
			} 
			else if (fromType == TextAtConst.ReportType.COUNSEL) {
				subTitleTextView.setText(getString(R.string.intro_counsel_title));
			}
			
			// The getVisibility checks skip the period and date for the types hidden above, and
			// null values keep the layout text.
			if (periodTextView.getVisibility() != View.GONE && reportIntroMetaInfo.getPeriodTime() != null) {
				periodTextView.setText(reportIntroMetaInfo.getPeriodTime());
			}
			
			if (dateTextView.getVisibility() != View.GONE && reportIntroMetaInfo.getCreateTime() != null) {
				dateTextView.setText(ConversionService.convertYearMonth(reportIntroMetaInfo.getCreateTime()));
			}

		} catch (Exception e) {
			// During a restart the view is dropped quietly; otherwise an alert is shown that
			// finishes the activity.
			if (isRestart()) {
				return null;
			} else {
				baseFragmentUtil.defaultAlert(
						getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);
			}
			return null;
		}
		return thisView;
	}
	
	@Override
	public void onDestroy() {
	  // openText is still null if onCreateView failed before assigning it.
	  if (openText != null) {
	    openText.clearAnimation();
	  }
	  ViewUnbindHelper.unbindReferences(thisView);
	  super.onDestroy();
	}

	/**
	 * Needs a view from onCreateView, since openText and thisView are used with no null check.
	 */
	public void doneLoading() {
		openText
				.setText(getString(R.string.intro_open));

		// One cycle fades in over 700 ms and fades out from 1000 ms to 1700 ms. Fill-after keeps
		// the faded-out state until the restart.
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation alphaInAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaInAnimation.setDuration(700);

		AlphaAnimation alphaOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaOutAnimation.setStartOffset(1000);
		alphaOutAnimation.setDuration(700);

		animSet.addAnimation(alphaInAnimation);
		animSet.addAnimation(alphaOutAnimation);
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		animSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restart so the fade in/out keeps looping
				openText.startAnimation(animSet);
				// The listener is set again at the end of every cycle, replacing the previous one,
				// and taps do nothing until the first cycle ends.
				thisView.findViewById(R.id.report_intro).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() == null) {
							return;
						}
						// Any host that is not an EmotionReportMainActivity is cast to
						// ReportMainActivity, so the host must be one of the two. They are passed
						// 0 and -1 respectively.
						if (getActivity() instanceof EmotionReportMainActivity) {
							((EmotionReportMainActivity) getActivity()).replaceFragment(0);
						}
						else {
							((ReportMainActivity) getActivity()).replaceFragment(-1);
						}
					}

				});
			}
		});
		openText.startAnimation(animSet);
	}
}
