/*
 * Builds the content tab of the emotion report from the "contents" and "conversation" objects of
 * the report held by EmotionReportMainActivity. onCreateView draws the two interest pie charts,
 * sets up the talk-ranking and interest-pattern sections for "user" and "your", then starts the
 * two conversation line charts. Help buttons are numbered through the shared helpBtnIndex counter,
 * so the order of those calls decides which help dialog each button opens in onClick. Spinner
 * selections reach onItemSelected, which rebuilds a side's talk ranking only when its length or
 * part-of-speech choice has changed. Views are found again later by string tags that include the
 * side name, so the user and your lists never share a tag.
 */
package com.valralin.textat.controller.report;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.adapter.CustomSpinnerAdapter;
import com.valralin.textat.business.ChartService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.customview.LineChartView;
import com.valralin.textat.model.PieChartData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ContentFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	private final static String LOG = "CONTENT_ACTIVITY";

	/**
	 * Pie slice i is drawn with COLOR_LIST[i], so slice colours follow the order of the
	 * detailThemeCount entries.
	 */
	private static final int[] COLOR_LIST = { 0xFF3DC9CD, 0xFF7F68E2,
			0xFFE82600, 0xFFFFB14A, 0xFFAA5303, 0xFFFFE600, 0xFF99CC32,
			0xFF1874CD };

	private View thisView;

	private JSONObject report;
	private JSONObject contents;
	private JSONObject conversation;

	/**
	 * Running help-button number, shared by drawPieChart, initSpeechRank and initInterestPattern:
	 * in onCreateView's order the pie buttons get 0 and 1, the talk-ranking buttons 2 (user) and 3
	 * (your), and the interest-pattern buttons 4 and 5.
	 */
	private int helpBtnIndex;

	/**
	 * Last spinner positions applied per side; -1 means nothing has been applied yet.
	 */
	private int lastestYourLength;
	private int lastestYourPartOfSpeech;
	private int lastestUserLength;
	private int lastestUserPartOfSpeech;

	private int deviceHeight;

	public Spinner getSpinner() {
		// findViewWithTag compares tags with equals, so this matches a descendant whose tag is the
		// Integer 0.
		Spinner this_spinner = (Spinner) thisView
				.findViewWithTag(0);
		return this_spinner;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_report_content,
				container, false);

		// Read before setLayout, because every size below is a fraction of this height.
		deviceHeight = ((TextAt) getActivity().getApplication())
				.getHeightPixels();

		helpBtnIndex = 0;

		// Setting -1 makes the first selection callback on each side count as a change, so the
		// first ranking is built.
		lastestUserLength = -1;
		lastestUserPartOfSpeech = -1;
		lastestYourLength = -1;
		lastestYourPartOfSpeech = -1;

		setLayout();

		int linechartboxIndex;
		try {
			report = ((EmotionReportMainActivity) getActivity()).getReport();

			// Both keys must be present; otherwise the throw takes the shared error path below.
			if (null == report || !report.has("contents")
					|| !report.has("conversation"))
				throw new Exception();

			contents = report.getJSONObject("contents");
			conversation = report.getJSONObject("conversation");

			// drawPieChart and the two init calls must run in this order so helpBtnIndex hands out
			// 0 through 5 as onClick expects.
			drawPieChart();

			initSpeechRank("user", "ALL", "ALL");
			initSpeechRank("your", "ALL", "ALL");
			initInterestPattern("user");
			initInterestPattern("your");

			/** conversation line charts */
			for (linechartboxIndex = 0; linechartboxIndex < 2; linechartboxIndex++) {

				/** 각각의 linechart에 참조값 할당 */
				LineChartView linechartbox = (LineChartView) thisView
						.findViewById(getResources().getIdentifier(
								"report_content_linechartbox"
										+ (linechartboxIndex + 1) + "_include",
								"id", getActivity().getPackageName()));
				// The two charts are found by building the id names
				// "report_content_linechartbox1_include" and
				// "report_content_linechartbox2_include", and each gets its title, the number
				// linechartboxIndex + 7 (7 or 8), the conversation data and its key set from
				// TextAtConst.
				linechartbox.initLineChart(
						getString(
								TextAtConst.ARRAY_CONVERSATION_TITLE[linechartboxIndex])
								+ "", linechartboxIndex + 7, conversation,
						"user", "your",
						TextAtConst.ARRAY_CONVERSATION[linechartboxIndex],
						TextAtConst.ARRAY_CONVERSATION_PERIOD);
			}
		} catch (Exception e) {
			// While restarting, no alert is shown and no view is returned.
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
		ViewUnbindHelper.unbindReferences(thisView);
		super.onDestroy();
	}

	/**
	 * title layout 의 크기를 설정한다.
	 */
	private void setLayout() {
		LinearLayout myinterest_title_layout = (LinearLayout) thisView
				.findViewById(R.id.report_myinterest_title_layout);
		android.view.ViewGroup.LayoutParams myinterest_title_layout_lay = myinterest_title_layout
				.getLayoutParams();
		// Title heights scale with the screen: at 1280 px tall the two layouts get 88 px and 108
		// px.
		myinterest_title_layout_lay.height = (int) (0.06875 * deviceHeight);
		myinterest_title_layout.setLayoutParams(myinterest_title_layout_lay);

		LinearLayout yourinterest_title_layout = (LinearLayout) thisView
				.findViewById(R.id.report_yourinterest_title_layout);
		android.view.ViewGroup.LayoutParams yourinterest_title_layout_lay = yourinterest_title_layout
				.getLayoutParams();
		yourinterest_title_layout_lay.height = (int) (0.084375 * deviceHeight);
		yourinterest_title_layout.setLayoutParams(yourinterest_title_layout_lay);
	}

	@Override
	public void onClick(View v) {
		// Only string tags are handled. The pairs of help tags map to dialogs 4, 5 and 6; for
		// example, "report_help_3_btn" (the your talk ranking) opens dialog 5.
		if (v.getTag() instanceof String) {
			String tag = (String) v.getTag();

			if (tag.equals("report_help_0_btn")
					|| tag.equals("report_help_1_btn")) { // interest pie charts

				((EmotionReportMainActivity) getActivity())
						.showHelpDialog(4);

			}

			else if (tag.equals("report_help_2_btn")
					|| tag.equals("report_help_3_btn")) { // talk ranking

				((EmotionReportMainActivity) getActivity())
						.showHelpDialog(5);

			}

			else if (tag.equals("report_help_4_btn")
					|| tag.equals("report_help_5_btn")) { // interest pattern

				((EmotionReportMainActivity) getActivity())
						.showHelpDialog(6);

			}

		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			LinearLayout rankList;

			// The spinner tag names its side, so any spinner tag containing "spinner_your" updates
			// the your list and every other tag updates the user list.
			String spinnerName = (String) parent.getTag();
			if (spinnerName.contains("spinner_your")) {

				// Both spinners of the side are read, whichever one fired, because a ranking
				// depends on the pair.
				int yourTalkLength = ((Spinner) thisView
						.findViewWithTag("spinner_your_length"))
						.getSelectedItemPosition();
				int yourTalkPartOfSpeech = ((Spinner) thisView
						.findViewWithTag("spinner_your_partOfSpeech"))
						.getSelectedItemPosition();

				// Nothing is redrawn when the pair equals the last applied pair, so a repeated
				// selection costs nothing.
				if (lastestYourLength != yourTalkLength
						|| lastestYourPartOfSpeech != yourTalkPartOfSpeech) {

					/** set your talk */
					LinearLayout your_ranking_layout = (LinearLayout) thisView
							.findViewById(R.id.report_yourtalk_rank_include);

					rankList = (LinearLayout) your_ranking_layout
							.findViewById(R.id.report_talkranking_rank_layout);

					lastestYourLength = yourTalkLength;
					lastestYourPartOfSpeech = yourTalkPartOfSpeech;

					// Spinner positions index TextAtConst.contentCountList and contentTypeList,
					// which give the keys used in detailPatternCount.
					setSpeechRankLayout("your", TextAtConst.contentCountList[yourTalkLength],
							TextAtConst.contentTypeList[yourTalkPartOfSpeech], rankList);

				}
			} else {
				int myTalkLength = ((Spinner) thisView
						.findViewWithTag("spinner_user_length"))
						.getSelectedItemPosition();
				int myTalkPartOfSpeech = ((Spinner) thisView
						.findViewWithTag("spinner_user_partOfSpeech"))
						.getSelectedItemPosition();

				if (lastestUserLength != myTalkLength
						|| lastestUserPartOfSpeech != myTalkPartOfSpeech) {

					/** set my talk */

					LinearLayout my_ranking_layout = (LinearLayout) thisView
							.findViewById(R.id.report_mytalk_rank_include);

					rankList = (LinearLayout) my_ranking_layout
							.findViewById(R.id.report_talkranking_rank_layout);

					lastestUserLength = myTalkLength;
					lastestUserPartOfSpeech = myTalkPartOfSpeech;
					setSpeechRankLayout("user", TextAtConst.contentCountList[myTalkLength],
							TextAtConst.contentTypeList[myTalkPartOfSpeech], rankList);

				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * draw my, your interest pie charts
	 */
	private void drawPieChart() {

		List<PieChartData> userData = new ArrayList<PieChartData>();
		List<PieChartData> yourData = new ArrayList<PieChartData>();

		try {
			JSONArray userArray = contents.getJSONObject("user").getJSONArray(
					"detailThemeCount");
			for (int i = 0; i < userArray.length(); i++) {
				JSONArray userItem = userArray.getJSONArray(i);

				// Each theme entry is [label, count]; the i-th entry becomes a slice coloured
				// COLOR_LIST[i].
				userData.add(new PieChartData(userItem.getString(0), userItem
						.getInt(1), COLOR_LIST[i]));
			}

			JSONArray yourArray = contents.getJSONObject("your").getJSONArray(
					"detailThemeCount");
			for (int i = 0; i < yourArray.length(); i++) {
				JSONArray yourItem = yourArray.getJSONArray(i);
				yourData.add(new PieChartData(yourItem.getString(0), yourItem
						.getInt(1), COLOR_LIST[i]));
			}
		} catch (Exception e) {
			// On failure nothing is drawn and the two help buttons stay untagged, but their tags
			// are still counted. onCreateView still goes on to build the other sections.
			helpBtnIndex += 2;
			if (isRestart()) {
				return;
			} else {
				baseFragmentUtil.defaultAlert(
						getString(R.string.unknown_err),
						BaseFragmentUtil.ACTIVITY_FINISH);
				return;
			}
		}

		// Reached only when both arrays were read; the layouts below are then sized and both
		// charts drawn.
		ChartService chartService = new ChartService(getActivity());

		/** draw interest pie chart */
		/** set my interest piechart */
		LinearLayout myinterest_layout = (LinearLayout) thisView
				.findViewById(R.id.report_myinterest_layout);
		MarginLayoutParams myinterest_layout_lay = new MarginLayoutParams(
				myinterest_layout.getLayoutParams());
		// The bottom margin scales with height: about 31 px on a 1280 px tall screen.
		myinterest_layout_lay.setMargins(0, 0, 0,
				(int) (deviceHeight * (0.024583)));
		myinterest_layout
				.setLayoutParams(new LinearLayout.LayoutParams(
						myinterest_layout_lay));

		/** set your interest piechart */
		LinearLayout yourinterest_layout = (LinearLayout) thisView
				.findViewById(R.id.report_yourinterest_layout);
		MarginLayoutParams yourinterest_layout_lay = new MarginLayoutParams(
				yourinterest_layout.getLayoutParams());
		yourinterest_layout_lay.setMargins(0, 0, 0,
				(int) (deviceHeight * (0.024583)));

		yourinterest_layout.setLayoutParams(new LinearLayout.LayoutParams(
				yourinterest_layout_lay));

		/** set help btn */
		ImageButton myinterest_help_btn = (ImageButton) thisView
				.findViewById(R.id.report_myinterest_help_btn);
		myinterest_help_btn.setOnClickListener(this);
		// These tags are taken before initSpeechRank runs, so the pie help buttons become 0 (user)
		// and 1 (your).
		myinterest_help_btn.setTag("report_help_" + (helpBtnIndex++) + "_btn");

		ImageButton yourinterest_help_btn = (ImageButton) thisView
				.findViewById(R.id.report_yourinterest_help_btn);
		yourinterest_help_btn.setOnClickListener(this);
		yourinterest_help_btn
				.setTag("report_help_" + (helpBtnIndex++) + "_btn");

		// Slices are drawn into the same layouts whose margins were set above.
		chartService.drawPieChart(myinterest_layout, userData);
		chartService.drawPieChart(yourinterest_layout, yourData);
	}

	/**
	 * set up the talk ranking title, help button and spinners
	 * 
	 * @param userType
	 *            : "user" or "your"
	 */
	private void initSpeechRank(String userType, String rankLength,
			String rankPartOfSpeech) throws JSONException {
		LinearLayout includeTalk;

		// Any userType other than "your" sets up the user ("my") section.
		if (userType.equals("your")) {
			includeTalk = (LinearLayout) thisView
					.findViewById(R.id.report_yourtalk_rank_include);

			TextView includeTitle = ((TextView) includeTalk
					.findViewById(R.id.report_content_title_text));
			includeTitle.setText(getString(R.string.your_talk_analyze));
		}

		else {
			includeTalk = (LinearLayout) thisView
					.findViewById(R.id.report_mytalk_rank_include);

			TextView includeTitle = ((TextView) includeTalk
					.findViewById(R.id.report_content_title_text));
			includeTitle.setText(getString(R.string.my_talk_analyze));
		}

		MarginLayoutParams includeTalkLay = new MarginLayoutParams(
				includeTalk.getLayoutParams());

		// Both the whole block and its top bar get a bottom gap of about 27 px on a 1280 px tall
		// screen.
		includeTalkLay.setMargins(0, 0, 0, (int) (deviceHeight * 0.0208));

		includeTalk.setLayoutParams(new LinearLayout.LayoutParams(
				includeTalkLay));

		LinearLayout include_top = (LinearLayout) includeTalk
				.findViewById(R.id.report_talkranking_top_layout);

		MarginLayoutParams include_top_lay = new MarginLayoutParams(
				include_top.getLayoutParams());

		include_top_lay.setMargins(0, 0, 0, (int) (deviceHeight * 0.0208));

		include_top.setLayoutParams(new LinearLayout.LayoutParams(
				include_top_lay));

		LinearLayout titleLay = (LinearLayout) includeTalk
				.findViewById(R.id.report_content_title_layout);

		// Title bar height is 0.071375 of the screen, about 91 px at 1280 px.
		titleLay.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (deviceHeight * 0.071375)));

		ImageButton help_btn = (ImageButton) includeTalk
				.findViewById(R.id.report_speech_help_btn);
		help_btn.setOnClickListener(this);
		// Called for "user" and then "your", so these buttons take numbers 2 and 3.
		help_btn.setTag("report_help_" + (helpBtnIndex++) + "_btn");

		/** set spinner */

		Spinner length_spinner = (Spinner) includeTalk
				.findViewById(R.id.report_talkranking_length_spinner);
		CustomSpinnerAdapter length_spinner_adapter = new CustomSpinnerAdapter(
				getActivity(), R.layout.include_spinner_row,
				TextAtConst.contentCountItems, R.drawable.dropdown_btn);
		length_spinner.setAdapter(length_spinner_adapter);
		length_spinner.setOnItemSelectedListener(this);
		// onItemSelected reads these exact tags back, e.g. "spinner_user_length" and
		// "spinner_your_partOfSpeech".
		length_spinner.setTag("spinner_" + userType
				+ "_length");

		Spinner type_spinner = (Spinner) includeTalk
				.findViewById(R.id.report_talkranking_type_spinner);
		CustomSpinnerAdapter type_spinner_adapter = new CustomSpinnerAdapter(
				getActivity(), R.layout.include_spinner_row,
				TextAtConst.contentTypeItems, R.drawable.dropdown_btn);
		type_spinner.setAdapter(type_spinner_adapter);
		type_spinner.setOnItemSelectedListener(this);
		type_spinner.setTag("spinner_" + userType
				+ "_partOfSpeech");

	}

	/**
	 * change layout of the talk ranking list
	 */
	private void setSpeechRankLayout(String userType, String rankLength,
			String rankPartOfSpeech, LinearLayout rankLayout)
			throws JSONException {

		// detailPatternCount is keyed first by length, then by part of speech, and each leaf is
		// the ranking array.
		JSONObject detailPatternCount = contents.getJSONObject(userType)
				.getJSONObject("detailPatternCount");
		// A rankLength that is not a key of detailPatternCount shows the no-data row.
		JSONObject pattern = detailPatternCount.optJSONObject(rankLength);
		// rankLayout is already the rank layout passed by onItemSelected; findViewById also
		// matches the view itself, so this gives that same view.
		LinearLayout rankList = (LinearLayout) rankLayout
				.findViewById(R.id.report_talkranking_rank_layout);

		// Spacer between rows, 0.0125 of the screen height (16 px at 1280 px).
		LayoutParams rankLay = new LayoutParams(LayoutParams.FILL_PARENT,
				(int) (deviceHeight * (0.0125f)));

		View include_nodata;
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/** no data */
		if (pattern == null || !pattern.has(rankPartOfSpeech)
				|| pattern.getJSONArray(rankPartOfSpeech).length() == 0) {
			// The old rows are removed here, so the "_4" check below is false next time and a
			// later selection with data rebuilds them.
			rankList.removeAllViews();
			include_nodata = mInflater.inflate(
					R.layout.include_report_ranking_content_nodata_row, null);
			include_nodata.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					(int) (deviceHeight * (0.0525f))));
			TextView nodata_message = (TextView) include_nodata
					.findViewById(R.id.report_talkranking_nodata_text);
			nodata_message.setText(getString(R.string.report_speech_nodata));
			rankList.addView(include_nodata);
		}

		else { // data가 있는경우
			// The five rows are built once and reused; finding the last row's main text tag shows
			// that they already exist.
			if (rankList.findViewWithTag("main_speech_" + userType
					+ "_4") == null) {

				rankList.removeAllViews();

				/** set talk view */
				View include_row;

				// Five rows with four spacers between them; each row, its texts and its spacer get
				// tags ending in userType and the rank index, which setSpeechRankData looks up.
				for (int rank_idx = 0; rank_idx < 5; rank_idx++) {
					/** set include_talk_row */
					include_row = mInflater
							.inflate(
									R.layout.include_report_ranking_content_row,
									null);
					include_row.setTag("layout_speech_" + userType
							+ "_" + rank_idx);
					// Rows start hidden; setSpeechRankData shows only as many as there are
					// entries.
					include_row.setVisibility(View.GONE);

					/** rank image setting */
					ImageView rankImage = (ImageView) include_row
							.findViewById(R.id.report_talkranking_content_img);
					rankImage.setImageResource(TextAtConst.contentRankImg[rank_idx]);

					/** main text */
					TextView content_text = (TextView) include_row
							.findViewById(R.id.report_talkranking_content_text);
					content_text.setTag("main_speech_" + userType
							+ "_" + rank_idx);

					/** rising falling text */
					TextView risefall_text = (TextView) include_row
							.findViewById(R.id.report_talkranking_risefall_text);
					risefall_text.setTag("sub_speech_" + userType
							+ "_" + rank_idx);
					risefall_text.setTextColor(0xFFFD7086);

					rankList.addView(include_row);

					/** set margin */
					if (rank_idx < 5 - 1) {
						View margin = new View(getActivity());
						margin.setLayoutParams(rankLay);
						margin.setTag("margin_speech_" + userType
								+ "_" + rank_idx);
						rankList.addView(margin);
					}
				}
			}
			// Rows exist by now in both branches, so only their contents and visibility change.
			setSpeechRankData(userType,
					pattern.getJSONArray(rankPartOfSpeech));
		}
	}

	/**
	 * set Data
	 * 
	 * @param rankList
	 */
	private void setSpeechRankData(String userType, JSONArray rankList) {
		try {
			/** set default value */
			for (int rank_idx = 0; rank_idx < 5; rank_idx++) {
				/** margin */
				if (rank_idx < 5 - 1) {
					View margin = thisView.findViewWithTag("margin_speech_"
							+ userType + "_" + rank_idx);
					margin.setVisibility(View.GONE);
				}

				View row = thisView.findViewWithTag("layout_speech_"
						+ userType + "_" + rank_idx);
				row.setVisibility(View.GONE);
			}

			/** for less than ranking count */
			for (int row = 0; row < rankList.length(); row++) {
				// Each entry is [text, rate]. With three entries, rows 0 to 2 and spacers 0 to 2
				// become visible.
				JSONArray row_data = rankList.getJSONArray(row);

				if (row < 5 - 1) {
					View margin = thisView.findViewWithTag("margin_speech_"
							+ userType + "_" + row);

					margin.setVisibility(View.VISIBLE);
				}

				/** setrow_data */
				View row_layout = thisView
						.findViewWithTag("layout_speech_"
								+ userType + "_" + row);
				row_layout.setVisibility(View.VISIBLE);

				TextView main = (TextView) thisView
						.findViewWithTag("main_speech_" + userType
								+ "_" + row);

				main.setText(row_data.getString(0));

				// A rate of exactly 0.0 hides the sub line; any other value is shown followed by a
				// percent sign.
				double rate = row_data.getDouble(1);
				if (rate != 0.0) { // used more than other people
					TextView sub = (TextView) thisView
							.findViewWithTag("sub_speech_" + userType
									+ "_" + row);
					sub.setText("다른 사람들 보다 " + row_data.getDouble(1) + "% 더 사용");
					sub.setVisibility(View.VISIBLE);
				} else {
					TextView sub = (TextView) thisView
							.findViewWithTag("sub_speech_" + userType
									+ "_" + row);
					sub.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * draw interest pattern chart
	 * 
	 * @param rankType
	 *            : "user" or "your"
	 */
	private void initInterestPattern(String rankType) throws JSONException {
		LinearLayout includeInterest;

		// Any rankType other than "your" fills the user ("my") section.
		if (rankType.equals("your")) {
			includeInterest = (LinearLayout) thisView
					.findViewById(R.id.report_yourinterest_rank_include);

			TextView includeTitle = ((TextView) includeInterest
					.findViewById(R.id.report_content_title_text));
			includeTitle.setText(getString(R.string.your_interest));
		}

		else {
			includeInterest = (LinearLayout) thisView
					.findViewById(R.id.report_myinterest_rank_include);

			TextView includeTitle = ((TextView) includeInterest
					.findViewById(R.id.report_content_title_text));
			includeTitle.setText(getString(R.string.my_interest));
		}

		View rankRow;

		MarginLayoutParams include_interest_lay = new MarginLayoutParams(
				includeInterest.getLayoutParams());

		include_interest_lay.setMargins(0, 0, 0,
				(int) (deviceHeight * (0.0208)));

		includeInterest.setLayoutParams(new LinearLayout.LayoutParams(
				include_interest_lay));

		LinearLayout help_lay = (LinearLayout) includeInterest
				.findViewById(R.id.report_content_title_layout);

		help_lay.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (deviceHeight * 0.071375)));

		ImageButton help_btn = (ImageButton) includeInterest
				.findViewById(R.id.report_interest_help_btn);
		help_btn.setOnClickListener(this);
		// Runs after the talk-ranking setup, so the user and your buttons become 4 and 5.
		help_btn.setTag("report_help_" + (helpBtnIndex++) + "_btn");

		LinearLayout rankList = (LinearLayout) includeInterest
				.findViewById(R.id.report_talkranking_rank_layout);

		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/** NO DATA */
		if (!contents.getJSONObject(rankType).has("interestPattern")
				|| contents.getJSONObject(rankType)
						.getJSONArray("interestPattern").length() == 0) {
			// A missing or empty "interestPattern" shows a single no-data row instead of a
			// ranking.
			View include_nodata = mInflater.inflate(
					R.layout.include_report_ranking_content_nodata_row, null);

			include_nodata.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					(int) (deviceHeight * (0.0525f))));

			TextView nodata_message = (TextView) include_nodata
					.findViewById(R.id.report_talkranking_nodata_text);

			nodata_message.setText(getString(R.string.report_interest_nodata));
			rankList.addView(include_nodata);
		}

		/** HAS DATA */
		else {
			// Unlike the talk ranking, these rows are appended on each call and never cleared
			// first, so each section is built once from onCreateView.
			JSONArray interestData = contents.getJSONObject(rankType)
					.getJSONArray("interestPattern");

			LinearLayout.LayoutParams rankLay = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					(int) (deviceHeight * (0.0125f)));

			View divide;

			for (int i = 0; i < interestData.length(); i++) {
				/** include_interest_row set */
				rankRow = mInflater
						.inflate(
								R.layout.include_report_ranking_content_interest_row,
								null);

				/** rank image setting */
				ImageView rankImage = (ImageView) rankRow
						.findViewById(R.id.report_talkranking_content_img);
				// Entry i uses rank image i, so the image follows the array order.
				rankImage.setImageResource(TextAtConst.contentRankImg[i]);

				/** setDATA */
				TextView contentText = (TextView) rankRow
						.findViewById(R.id.report_talkranking_content_text);
				// Each entry is read by position: index 2 is the shown text and index 1 is the
				// rank change.
				contentText.setText(interestData.getJSONArray(i).getString(2));

				/** 순위변화 */
				if (!report.has("type")
						|| report.getString("type").equals("RECENT")) {

					// The change is shown only when the report has no "type" or its type is
					// "RECENT"; for other types the inflated text is left as it is.
					String riseFallResult = interestData.getJSONArray(i)
							.getString(1);
					TextView rise_fall_text = (TextView) rankRow
							.findViewById(R.id.report_talkranking_risefall_text);
					rise_fall_text.setTextColor(0xFFFD7086);
					if (riseFallResult.equals("new")) { // 새로 진입
						rise_fall_text.setText(riseFallResult);

					} else if (riseFallResult.equals("-")) { // 변화없음
						rise_fall_text.setText(riseFallResult);
						rise_fall_text.setTextColor(Color.DKGRAY);

					} else {
						// Any other value must parse as an integer: "3" shows an up triangle and
						// 3, "0" shows an up triangle and 0, and "-2" shows a down triangle and 2
						// in the second colour.
						int rise_fall_num = Integer.parseInt(riseFallResult);

						// 상승 or 하강
						if (rise_fall_num >= 0) {
							rise_fall_text.setText("\u25b2" + rise_fall_num);

						} else { // rise_fall_num < 0
							rise_fall_text.setText("\u25bc"
									+ rise_fall_num * (-1));

							rise_fall_text.setTextColor(0xFF536BFF);

						}
					}
				}

				/** 간격 */
				divide = new View(getActivity());
				// A spacer follows every row, the last one included.
				divide.setLayoutParams(rankLay);

				rankList.addView(rankRow);
				rankList.addView(divide);

			}
		}

	}

}
