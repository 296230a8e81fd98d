/*
 * Fills the badge tab of the emotion report from the report object held by
 * EmotionReportMainActivity. onCreateView reads the "badge" array and adds one inflated row per
 * entry to badgeLayout, or one no-data view when the array is empty. Sizes and margins are
 * fractions of the screen width and height, which are cached in fields before setBadgeRow or
 * setNodataBadge run. A missing report or any JSON error returns no view: during a restart it does
 * so silently, otherwise it first raises the default alert with the ACTIVITY_FINISH flag.
 */
package com.valralin.textat.controller.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.core.ViewUnbindHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeFragment extends BaseFragment {
	private final static String LOG = "RELATION_ACTIVITY";

	private View thisView;
	private JSONObject report;
	private int deviceWidth;
	private int deviceHeight;

	private LayoutInflater layoutInflater;
	private LinearLayout badgeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_report_badge, container,
				false);

		// Cached once here so that both row builders scale their margins and icon sizes from the
		// same screen size.
		deviceWidth = textAt.getWidthPixels();
		deviceHeight = textAt.getHeightPixels();

		layoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		badgeLayout = (LinearLayout) thisView
				.findViewById(R.id.report_badge_wrapper_layout);

		try {
			report = ((EmotionReportMainActivity) getActivity()).getReport();

			// Throwing sends a missing report or a missing "badge" key down the same catch path as
			// a JSON parse error.
			if (null == report || !report.has("badge"))
				throw new Exception();

			JSONArray badge = report.getJSONArray("badge");

			if (badge.length() == 0) { // report 가 없는 경우가 있을 수있음

				View reportNonedataView = setNodataBadge();
				badgeLayout.addView(reportNonedataView);

			} else {

				/** 뱃지마다 한 줄씩 그리기 */
				for (int i = 0; i < badge.length(); i++) {
					// Each badge entry is itself an array of [badge number, name, description],
					// read by position below.
					JSONArray badgeData = badge.getJSONArray(i);

					badgeLayout.addView(setBadgeRow(badgeData.getInt(0),
							badgeData.getString(1), badgeData.getString(2)));
				}
			}
		} catch (Exception e) {
			// While the fragment is restarting, no alert is shown and no view is returned.
			if (isRestart()) {
				return null;
			} else {
				baseFragmentUtil.defaultAlert(
						getString(R.string.unknown_err),
						BaseFragmentUtil.ACTIVITY_FINISH);
				return null;
			}
		}

		return thisView;
	}

	@Override
	public void onDestroy() {
		// References are released before the base class tears the fragment down.
		ViewUnbindHelper.unbindReferences(thisView);
		super.onDestroy();
	}

	/**
	 * build the view shown when there is no badge
	 */
	private View setNodataBadge() {
		LinearLayout message_badge = (LinearLayout) layoutInflater.inflate(
				R.layout.error_report, null);

		ImageView errorIcon = (ImageView) message_badge
				.findViewById(R.id.error_report_icon_imageview);
		MarginLayoutParams errorIconLay = new MarginLayoutParams(
				errorIcon.getLayoutParams());
		// Top and bottom margins are the same share of the screen height; for example, a 1280 px
		// tall screen gives 1280 * 0.046875 = 60 px above and below the icon.
		errorIconLay.setMargins(
				0,
				(int) (deviceHeight * 0.046875),
				0,
				(int) (deviceHeight * 0.046875));
		errorIcon.setLayoutParams(new LinearLayout.LayoutParams(errorIconLay));

		TextView marathonMessage = (TextView) message_badge
				.findViewById(R.id.error_text_view);
		marathonMessage.setText(R.string.nodata_your_badge);

		TextView marathontextView = (TextView) message_badge
				.findViewById(R.id.error_retry_text_view);

		// Only the message is needed here, so the retry text from the shared error layout is
		// hidden.
		marathontextView.setVisibility(View.GONE);

		return message_badge;
	}

	private View setBadgeRow(int badgeNum, String badgeName, String badgeDesc) {

		// badgeLayout is passed only so the row gets LinearLayout layout params; attachToRoot is
		// false because onCreateView adds the returned row itself.
		LinearLayout badgeRow = (LinearLayout) layoutInflater.inflate(
				R.layout.fragment_report_badge_row, badgeLayout, false);

		/** row margin setting */
		LayoutParamsService.setMargin(badgeRow, LayoutParamsService.ParentType.LINEARLAYOUT,
				(int) (deviceWidth * 0.0336), (int) (deviceHeight * 0.0125),
				(int) (deviceWidth * (0.0336)), 0);

		ImageView badgeIcon = (ImageView) badgeRow
				.findViewById(R.id.report_badge_icon_img);

		// The icon is a square whose side tracks the screen height: on a 1280 px tall screen it is
		// about 109 px.
		float badgeIconSize = deviceHeight * 0.0853958F;
		// Badge numbers start at 1, so badge 1 uses badgeImg[0].
		Bitmap badgeBitmap = BitmapService.resizeImage(getActivity(),
				TextAtConst.badgeImg[badgeNum - 1], badgeIconSize,
				badgeIconSize);

		badgeIcon.setImageBitmap(badgeBitmap);

		TextView rowName = (TextView) badgeRow
				.findViewById(R.id.report_badge_name_textview);

		LayoutParamsService.setMargin(rowName, LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0,
				0, (int) (deviceHeight * (0.0118750)));

		rowName.setText(badgeName);

		TextView rowDesc = (TextView) badgeRow
				.findViewById(R.id.report_badge_content_textview);
		rowDesc.setText(badgeDesc);

		return badgeRow;

	}

}
