/*
 * Builds the relation page of an emotion report from the "relation" object of the report held by
 * the hosting EmotionReportMainActivity. The page has two speech-bubble lines, three rows of arc
 * charts for the "user" and "your" sides, an emotion-state text, three line charts and two
 * content-ranking lists. onCreateView builds all of it in one pass, and its call order matters
 * because helpBtnIndex and tagIndex are shared counters whose values end up in view tags that
 * onClick and onPause decode later. Rank buttons reload a list through LoadRankingTask, and help
 * buttons open one of three help dialogs. Each arc chart side swaps its rise/fall label with its
 * accuracy label through a looping animation pair, which onPause stops.
 */
package com.valralin.textat.controller.report;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ChartService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.customview.CustomTextView;
import com.valralin.textat.customview.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG = "RELATION_ACTIVITY";

    /**
     * Root of the inflated layout; every lookup by id or tag in this class searches under it.
     */
    private View thisView;
    private ChartService chartService;

    /**
     * The report's "relation" object, read by every chart and list builder and by LoadRankingTask.
     */
    private JSONObject relation;
    /**
     * Next suffix for the "flipping_layout_" and "accuracy_text_" tags. setArcChart raises it once
     * per call, so three rows with two sides each give 0 to 5.
     */
    private int tagIndex;
    /**
     * Next suffix for the "report_help_N_btn" tags that onClick maps to help dialogs. The order in
     * which onCreateView hands them out fixes each number.
     */
    private int helpBtnIndex;

    /**
     * Shared by all accuracy animations and toggled only by the one owning "accuracy_text_0", so
     * every label reads one common value; it starts false.
     */
    private boolean isAccuracy;
    /**
     * Screen size in pixels taken from the TextAt application; most sizes below are fractions of
     * these two values.
     */
    private int deviceWidth;
    private int deviceHeight;

    /**
     * The whole report from the activity; setContentRank also reads its "type" field.
     */
    private JSONObject report;


    @Override // 플래그먼트 생성
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.fragment_report_relation, container, false);
        deviceWidth = ((TextAt) getActivity().getApplication()).getWidthPixels();
        deviceHeight = ((TextAt) getActivity().getApplication()).getHeightPixels();
        // Both counters are reset because every onCreateView rebuilds the views and hands the tags
        // out again from zero.
        tagIndex = 0;
        helpBtnIndex = 0;
        chartService = new ChartService(getActivity());
        // Runs before the report is read, so the arc chart rows are sized even when loading later
        // fails.
        setLayoutHeight();

        try {
            // Any exception from here on, including the TextAtException for a missing report,
            // lands in the catch and no view is returned.
            report = ((EmotionReportMainActivity) getActivity()).getReport();
            if (report == null || !report.has("relation") ) {
                throw new TextAtException("");
            }
            relation = report.getJSONObject("relation");
            // Each line is read as "label: value", and only the piece between the first and a
            // second ": " is kept, with quotes removed; e.g. `me: "hi"` gives hi. Fewer than two
            // lines, or a line without ": ", throws into the catch.
            String str = relation.getString("speechBubble");
            String[] arrStr = str.split("\n");

            TextView textBox = ((TextView) thisView.findViewById(R.id.report_relation_speechbox0_text));
            textBox.setText(arrStr[0].split(": ")[1].replace("\"",""));

            textBox = ((TextView) thisView.findViewById(R.id.report_relation_speechbox1_text));
            textBox.setText(arrStr[1].split(": ")[1].replace("\"",""));

            // Must run before the state help button is tagged, so that the arc chart buttons take
            // help tags 0 to 2 and this button takes 3.
            drawArcChart();

            textBox = ((TextView) thisView.findViewById(R.id.report_relation_emotionstate_text));
            textBox.setText(relation.getString("yourEmotionStatus"));


            ImageButton btn = (ImageButton) thisView.findViewById(R.id.report_emotion_help_btn);
            btn.setOnClickListener(this);
            btn.setTag("report_help_" + (helpBtnIndex++) + "_btn");


            // The love list and then the intimacy list take help tags 4 and 5 in that order.
            setContentRank("textEmotionForLove");
            setContentRank("textEmotionForIntimacy");

            LineChartView lineChartView = null;
            for (int i = 0; i < 3; i++) {
                // Resolves the ids report_relation_linechartbox0_include to 2_include by name at
                // run time. Each chart gets the i-th title and history key and compares
                // "userValue" with "yourValue".
                lineChartView = (LineChartView) thisView.findViewById(getResources().getIdentifier( "report_relation_linechartbox" + i + "_include" , "id" , getActivity().getPackageName()  ));
                lineChartView.initLineChart(getString(TextAtConst.ARRAY_EMOTION_HISTORY_TITLE[i]), 3, relation, "userValue", "yourValue", TextAtConst.ARRAY_EMOTION_HISTORY[i], TextAtConst.ARRAY_EMOTION_HISTORY_PERIOD, 100);
            }
        } catch(Exception e) {
            // When isRestart() is true, the view is dropped without an alert. Otherwise the
            // unknown-error alert is shown with the ACTIVITY_FINISH flag.
            if (isRestart()) return null;
            baseFragmentUtil.defaultAlert(getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);
            return null;
        }

        return thisView;
    }

    @Override // 일시정지 시 애니메이션 정리
    public void onPause() {
        super.onPause();
        // If "flipping_layout_0" is absent, no arc chart side was built, so there is nothing to
        // stop. Otherwise the looping slide animations started in setArcChart are cleared.
        if(thisView != null) {
            if(thisView.findViewWithTag("flipping_layout_0") != null) {
                for (int i = 0; i < 6; i++) {
                    // Each tag is checked, since a chart that failed to build leaves later tags
                    // missing.
                    View flipping = thisView.findViewWithTag("flipping_layout_" + i);
                    if (flipping != null && flipping.getAnimation() != null) flipping.clearAnimation();
                }
            }
        }
    }

    @Override // 메모리 해제
    public void onDestroy() {
        // Releases references held by the inflated view tree before the base class is torn down.
        ViewUnbindHelper.unbindReferences(thisView);
        super.onDestroy();
    }


    @Override // 클릭(버튼) 리스너
    public void onClick(View view) {
        // Only String tags are handled; clicks on views with any other tag are ignored.
        if (view.getTag() instanceof String) {
            String tag = (String) view.getTag();

            // For a rank button, a "recent_" tag loads the relation key "textEmotion" and a
            // "highest_" tag loads "highestTextEmotion", into the list named after the prefix.
            if (tag.contains("recent_") || tag.contains("highest_")) {

                if (tag.equals("recent_textEmotionForLove")) {
                    initRankBtn("textEmotionForLove");
                    LoadRankingTask loadRankingTask = new LoadRankingTask();
                    loadRankingTask.execute("textEmotion", "textEmotionForLove");
                } else if (tag.equals("highest_textEmotionForLove")) {
                    initRankBtn("textEmotionForLove");
                    LoadRankingTask loadRankingTask = new LoadRankingTask();
                    loadRankingTask.execute("highestTextEmotion", "textEmotionForLove");
                } else if(tag.equals("recent_textEmotionForIntimacy")) {
                    initRankBtn("textEmotionForIntimacy");
                    LoadRankingTask loadRankingTask = new LoadRankingTask();
                    loadRankingTask.execute("textEmotion", "textEmotionForIntimacy");
                } else {
                    initRankBtn("textEmotionForIntimacy");
                    LoadRankingTask loadRankingTask = new LoadRankingTask();
                    loadRankingTask.execute("highestTextEmotion", "textEmotionForIntimacy");
                }
                // initRankBtn has already cleared both buttons of the pair, so after this only the
                // clicked button is selected.
                thisView.findViewWithTag(view.getTag()).setSelected(true);

            } else {
                // The help numbers come from the order in which onCreateView assigned
                // helpBtnIndex. A help tag outside 0 to 5 opens no dialog.
                if (tag.equals("report_help_0_btn") || tag.equals("report_help_1_btn") || tag.equals("report_help_2_btn")) { // 아크차트 도움말
                    ((EmotionReportMainActivity) getActivity()).showHelpDialog(0);
                } else if (tag.equals("report_help_3_btn")) { // 감정 상태 도움말
                    ((EmotionReportMainActivity) getActivity()).showHelpDialog(1);
                } else if (tag.equals("report_help_4_btn") || tag.equals("report_help_5_btn")) { // 콘텐츠 랭킹
                    ((EmotionReportMainActivity) getActivity()).showHelpDialog(2);
                }
            }
        }
    }

    /**
     * Deselects both rank buttons of one list. It relies on setContentRank having tagged them
     * "recent_" and "highest_" plus the state.
     */
    private void initRankBtn(String state) {
        thisView.findViewWithTag("recent_" + state).setSelected(false);
        thisView.findViewWithTag("highest_" + state).setSelected(false);
    }

    /**
     * Heights are fractions of the device height. For example, at 1920 px the arc chart rows get
     * (int)(1920*0.2583) = 495 and the state box gets (int)(1920*0.084375) = 162.
     */
    private void setLayoutHeight() {
        for (int i = 0; i < 3; i++) {
            LinearLayout layout = ((LinearLayout) thisView.findViewById(getResources().getIdentifier( "report_relation_arcchart" +  i +"_include", "id", getActivity().getPackageName())));
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.2583)));

        }

        LinearLayout emotionstateBoxLayout = (LinearLayout) thisView.findViewById(R.id.report_relation_emotionstate_layout);
        LayoutParamsService.resizeHeight(emotionstateBoxLayout, (int) (deviceHeight * 0.084375));
    }

    /**
     * The eval box is shown only when yourFinalValue.lowEval is true, with a top margin of
     * deviceHeight*0.007875 (15 px at 1920). A JSONException stops the rows part-way, and the
     * sides already built stay on screen.
     */
    private void drawArcChart() {
        try {
            boolean isLowEval = relation.getJSONObject("yourFinalValue").getBoolean("lowEval");
            if(isLowEval) {
                LinearLayout evalBoxLayout = (LinearLayout) thisView.findViewById(R.id.report_relation_evalbox_include);
                LayoutParamsService.setMargin(evalBoxLayout, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.007875), 0, 0);
                evalBoxLayout.setVisibility(View.VISIBLE);
            }

            ImageButton btn;
            TextView title;
            LinearLayout layout;
            RelativeLayout user, your;

            // Each row takes the next help tag and the title arcchartTitle[i]. It then builds the
            // user side followed by the your side, so user sides get even tagIndex values and your
            // sides get odd ones.
            for(int i = 0; i < 3; i++) {
                layout = (LinearLayout) thisView.findViewById(getResources().getIdentifier( "report_relation_arcchart" +  i +"_include", "id", getActivity().getPackageName()));
                btn = (ImageButton) layout.findViewById(R.id.report_arcchart_help_btn);
                btn.setOnClickListener(this);
                btn.setTag("report_help_" + (helpBtnIndex++ ) + "_btn");

                title = (TextView) layout.findViewById(R.id.report_arcchart_title);
                title.setText(getString(TextAtConst.arcchartTitle[i]));
                user = (RelativeLayout) layout.findViewById(R.id.report_relation_left_layout);
                your = (RelativeLayout) layout.findViewById(R.id.report_relation_right_layout);
                setArcChart(user, i, "user", -10120449);
                setArcChart(your, i, "your", -445328);
            }
        } catch(JSONException e) {
            // The arc chart help tags always reserve 0 to 2, whatever was built.
            helpBtnIndex = 3;
        }

    }

    /**
     * Fills one side of a row with the arc from chartService and, below it, the whole-number value
     * with "%". Under that sits a label slot holding the accuracy text and, when the up/down data
     * exists, a rise/fall text that takes turns with it.
     */
    private void setArcChart(ViewGroup l, int index, String type, int color) throws JSONException{
        float finalValue;
        String key;
        if(type.equals("user")) {
            // Both sides read their final value by the same history key,
            // ARRAY_EMOTION_HISTORY[index].
            finalValue = (float) relation.getJSONObject("userFinalValue").getDouble(TextAtConst.ARRAY_EMOTION_HISTORY[index]);
            key = "userUpDownValue";
        } else {
            finalValue = (float) relation.getJSONObject("yourFinalValue").getDouble(TextAtConst.ARRAY_EMOTION_HISTORY[index]);
            key = "yourUpDownValue";
        }

        LinearLayout graphValueLayout = new LinearLayout(getActivity());
        // The value box height is rounded, not truncated; e.g. 1080 px wide gives 283.5, which
        // becomes 284.
        LinearLayout.LayoutParams graphDivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round((float) (deviceWidth * 0.2625)));
        graphValueLayout.setOrientation(LinearLayout.VERTICAL);
        graphValueLayout.setLayoutParams(graphDivParams);
        graphValueLayout.setGravity(Gravity.CENTER);

        //아크차트 비율값
        LinearLayout graphValueDivLayout = new LinearLayout(getActivity());
        graphValueDivLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        graphValueDivLayout.setOrientation(LinearLayout.HORIZONTAL);
        graphValueDivLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        CustomTextView graphValue = new CustomTextView(getActivity(), null, R.style.font25_white, "NotoSansKR-Black-Hestia.otf");
        LinearLayout.LayoutParams graphValueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        graphValue.setLayoutParams(graphValueParams);
        // The cast truncates, so 73.8 is shown as 73.
        graphValue.setText(""+(int)finalValue);

        CustomTextView graphPer = new CustomTextView(getActivity(), null, R.style.font8_white, "NotoSansKR-Regular-Hestia.otf");
        LinearLayout.LayoutParams graphPerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        graphPer.setLayoutParams(graphPerParams);
        graphPer.setText("%");

        graphValueDivLayout.addView(graphValue);
        graphValueDivLayout.addView(graphPer);


        //아크차트 정확도/증감 표시
        LinearLayout graphValueSecDivLayout = new LinearLayout(getActivity());
        // The label slot is (int)(deviceWidth*0.1375) wide, e.g. 148 px at 1080.
        LinearLayout.LayoutParams graphValueSecDivParams = new LinearLayout.LayoutParams((int) (deviceWidth * 0.1375), ViewGroup.LayoutParams.WRAP_CONTENT);
        graphValueSecDivLayout.setLayoutParams(graphValueSecDivParams);
        graphValueSecDivLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout graphValueThirdDivLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams graphValueThirdDivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        graphValueThirdDivLayout.setLayoutParams(graphValueThirdDivParams);

        // This tag lets onPause find the slot and clear its animation.
        graphValueThirdDivLayout.setTag("flipping_layout_" + this.tagIndex);
        ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The same truncated value picks the label; e.g. 73 falls in the 65 to 74 branch of
        // getAccuracy.
        TextView graphAccValue = getAccuracyTextView(getAccuracy((int)finalValue));
        // The post-increment gives the label the same index as its slot and leaves the next index
        // for the next call.
        graphAccValue.setTag("accuracy_text_" + (this.tagIndex++));
        graphValueThirdDivLayout.addView(graphAccValue);

        // Without the up/down object, only the accuracy label is shown and no animation starts for
        // this slot.
        if (relation.has(key)) {
            float valueUpDown = (float) relation.getJSONObject(key).getDouble(TextAtConst.ARRAY_EMOTION_HISTORY[index]);
            String updownStr = "-";
            // For example, 4.6 gives "▲4", -2.3 gives "▼2" and 0 gives "-". A value between -1 and
            // 0 gives "▼0" because of truncation.
            if(valueUpDown > 0) {
                updownStr = "\u25B2" + (int) (valueUpDown);
            } else if (valueUpDown < 0) {
                updownStr = "\u25BC" + (int)(valueUpDown*-1);
            }
            TextView graphUpDown = getAccuracyTextView(updownStr);
            // Added after the accuracy text, so at the start it is drawn on top of it.
            graphValueThirdDivLayout.addView(graphUpDown);
            graphValueThirdDivLayout.startAnimation(getAccuracyAnimation(graphValueThirdDivLayout, graphAccValue, graphUpDown));
        }

        graphValueSecDivLayout.addView(graphValueThirdDivLayout);

        // 아크차트 조립
        graphValueLayout.addView(graphValueDivLayout);
        graphValueLayout.addView(graphValueSecDivLayout);

        // The arc chart is added before the value box, so it is the first child of l.
        l.addView(chartService.drawArcChart(l, finalValue, color));
        l.addView(graphValueLayout);
    }

    /**
     * Returns upAnimation, which is linked into a loop. When upAnimation ends, downAnimation
     * starts after its 3000 ms start offset. When downAnimation ends, the front label is swapped
     * and upAnimation starts again, so the loop runs until the animation is cleared.
     */
    private Animation getAccuracyAnimation(final RelativeLayout wrapperSecLineLayout, final TextView accuracyText, final TextView riseFallText) {
        final Animation upAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_in_up);
        final Animation downAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_out_up);
        downAnimation.setStartOffset(3000);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wrapperSecLineLayout.startAnimation(downAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        downAnimation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the slot owning "accuracy_text_0" flips the shared flag, once per cycle;
                // every other slot just reads it.
                if (accuracyText.getTag() != null && accuracyText.getTag().equals("accuracy_text_0")) {
                    isAccuracy = !isAccuracy;
                }
                // The rise/fall text starts on top, and the first toggle sets the flag to true. As
                // a result, the first swap shows the accuracy text and later swaps alternate.
                if(!isAccuracy) {
                    riseFallText.bringToFront();
                } else {
                    accuracyText.bringToFront();
                }
                wrapperSecLineLayout.startAnimation(upAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return upAnimation;
    }

    /**
     * Builds one label centred in its RelativeLayout. Both labels of a slot occupy the same place
     * and have a background color, so bringToFront decides which one shows.
     */
    private TextView getAccuracyTextView(String timeStr) {
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 equals RelativeLayout.TRUE, which switches the centring rule on.
        textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // Screens narrower than 850 px get no side margins; wider screens get 10 px on each side.
        if (deviceWidth < 850) {
            textViewLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            textViewLayoutParams.setMargins(10, 0, 10, 0);
        }
        CustomTextView graphAccValue = new CustomTextView(getActivity(), null, R.style.font8_white, "NotoSansKR-Bold-Hestia.otf");
        graphAccValue.setLayoutParams(textViewLayoutParams);
        graphAccValue.setGravity(Gravity.CENTER);
        graphAccValue.setBackgroundColor(-13947083);
        graphAccValue.setText(timeStr);

        return graphAccValue;
    }

    /**
     * "textEmotionForLove" selects the love include and title; any other state selects the like
     * include.
     */
    private void setContentRank(String state) throws Exception {
        ImageButton btn;
        LinearLayout layout;
        Button recentBtn, highestBtn;
        int stringIdx;

        if (state.equals("textEmotionForLove")) {
            layout = (LinearLayout) thisView.findViewById(R.id.report_content_loverank_include);
            stringIdx = R.string.content_love_rank;
        } else {
            layout = (LinearLayout) thisView.findViewById(R.id.report_content_likerank_include);
            stringIdx = R.string.content_like_rank;
        }

        recentBtn = (Button) layout.findViewById(R.id.recent_rank_btn);
        recentBtn.setOnClickListener(this);
        recentBtn.setTag("recent_" + state);
        // The recent button starts selected, which matches the initial data taken from
        // "textEmotion".
        recentBtn.setSelected(true);

        highestBtn = (Button) layout.findViewById(R.id.highest_rank_btn);
        highestBtn.setOnClickListener(this);
        highestBtn.setTag("highest_" + state);

        TextView title = (TextView) layout.findViewById(R.id.report_content_title_text);
        title.setText(getString(stringIdx));

        btn = (ImageButton) layout.findViewById(R.id.report_ranking_help_btn);
        btn.setOnClickListener(this);
        // Takes help tag 4 for the love list and 5 for the intimacy list.
        btn.setTag("report_help_" + (helpBtnIndex++ ) + "_btn");

        LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.report_talkranking_top_layout);
        if (report.has("type") && report.getString("type").equals("PERIOD")) {
            layout1.setVisibility(View.GONE); // 기간별 분석에서는 안 보이도록
        } else {
            // For other report types, the top row's height and margin are set from fractions of
            // the device height.
            LayoutParamsService.resizeHeightWithMargin(
                    layout1, LayoutParamsService.ParentType.LINEARLAYOUT, (int)(deviceHeight * 0.05625), 0, 0, 0, (int)(deviceHeight * 0.0208));
        }


        LinearLayout layout2 = (LinearLayout) layout.findViewById(R.id.report_content_title_layout);
        layout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(deviceHeight * 0.091375)));

        LinearLayout dataLayout = (LinearLayout) layout.findViewById(R.id.report_talkranking_text_layout);
        // Without "textEmotion", the private notice is shown and the rank buttons lose their
        // listeners, so tapping them does nothing.
        if (relation.has("textEmotion")) {
            setContentRankLayout(relation.getJSONObject("textEmotion"), state, dataLayout);
        } else { // 비공개 글인 경우
            layout1.setVisibility(View.GONE);
            recentBtn.setOnClickListener(null);
            highestBtn.setOnClickListener(null);

            setContentRankPrivateLayout(dataLayout);
        }
    }

    /**
     * Appends, without clearing dataLayout, a box (int)(deviceHeight*0.2229) tall with a
     * background image and centred notice text.
     */
    private void setContentRankPrivateLayout(LinearLayout dataLayout) {
        RelativeLayout mainLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, (int)(deviceHeight * 0.2229));
        mainLayout.setLayoutParams(mainParams);
        mainLayout.setBackgroundResource(R.drawable.letter_private_emotionranking_img);

        CustomTextView main = new CustomTextView(getActivity(), null, R.style.font25_brown_4d4440, "NotoSansKR-Bold-Hestia.otf");
        RelativeLayout.LayoutParams mainTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        main.setLayoutParams(mainTextParams);
        LayoutParamsService.setMarginRule(main, RelativeLayout.CENTER_IN_PARENT, -1, 0, 0, 0, 0);
        main.setText("비공개 글입니다.");

        mainLayout.addView(main);
        dataLayout.addView(mainLayout);
    }

    /**
     * A missing or empty array for state clears the list and shows a single no-data row. Otherwise
     * the list builds its rows if needed and fills them.
     */
    private void setContentRankLayout(JSONObject data, String state, LinearLayout dataLayout) throws Exception{

        if(!data.has(state) || data.getJSONArray(state).length() <= 0 ) {
            // Clearing also removes any rows built earlier, so the next call that has data
            // rebuilds them.
            dataLayout.removeAllViews();


            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View noDataLayout = layoutInflater.inflate(R.layout.include_report_ranking_content_nodata_row, null);
            // The no-data row is (int)(deviceHeight*0.0525F) tall, e.g. 100 px at 1920.
            LinearLayout.LayoutParams noDataLandLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.0525F));
            noDataLayout.setLayoutParams(noDataLandLayoutParams);

            TextView noDataText = (TextView) noDataLayout.findViewById(R.id.report_talkranking_nodata_text);
            noDataText.setText(getString(R.string.report_content_nodata));

            dataLayout.addView(noDataLayout);

        } else {
            JSONArray dataArray = data.getJSONArray(state);

            LinearLayout.LayoutParams blankViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(deviceHeight * 0.0125F));
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 행이 아직 없으면 5개 행을 새로 만든다
            if (dataLayout.findViewWithTag("main_" + state + "_4") == null) {
                // This line is reached only when the fifth row's main text is missing. When it is
                // found, the rows are reused and only their data is refreshed.
                dataLayout.removeAllViews();

                TextView dMainText;
                TextView dSubText;
                ImageView dImgView;
                LinearLayout dSubLayout;
                View blankView;
                // Each of the five rows starts hidden, shows image contentRankImg[i], and is
                // tagged layout_, main_, sublayout_ and sub_ plus state and i. A spacer tagged
                // margin_ follows rows 0 to 3.
                for (int i = 0; i < 5; i++) {
                    View talkRankSubLayout = layoutInflater.inflate(R.layout.include_report_ranking_content_subrow, null);

                    talkRankSubLayout.setTag("layout_" + state + "_" + i);
                    talkRankSubLayout.setVisibility(View.GONE);

                    dImgView = (ImageView) talkRankSubLayout.findViewById(R.id.report_talkranking_content_img);
                    dImgView.setImageResource(TextAtConst.contentRankImg[i]);

                    dMainText = (TextView) talkRankSubLayout.findViewById(R.id.report_talkranking_content_text);
                    dMainText.setTag("main_" + state + "_" + i);

                    dSubLayout = (LinearLayout) talkRankSubLayout.findViewById(R.id.report_talkranking_content_sublayout);
                    dSubLayout.setTag("sublayout_" + state + "_" + i);

                    dSubText = (TextView) talkRankSubLayout.findViewById(R.id.report_talkranking_content_subtext);
                    dSubText.setTag("sub_" + state + "_" + i);

                    blankView = talkRankSubLayout.findViewById(R.id.report_talkranking_content_margin_view);
                    // The inner margin view is (int)(deviceHeight*0.008F) tall.
                    blankView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.008F)));

                    dataLayout.addView(talkRankSubLayout);

                    if (i < 4) {
                        blankView = new View(getActivity());
                        blankView.setLayoutParams(blankViewParams);
                        blankView.setTag("margin_" + state + "_" + i);
                        dataLayout.addView(blankView);
                    }
                }
            }

            // Fills the rows, whether they were just built or reused.
            setContentRankData(state, dataArray, dataLayout);
        }
    }

    /**
     * First hides every row, spacer and subline, then shows the first min(5, length) entries. For
     * example, two entries show rows 0 and 1 with spacers 0 and 1, and rows 2 to 4 stay hidden.
     */
    private void setContentRankData(String state, JSONArray dataArray, LinearLayout dataLayout) {
        try {

            // A JSONException stops the filling. Rows already shown stay visible, and later rows
            // stay hidden from the first loop.
            for (int i = 0; i < 5; i++) {
                if (i < 4) {
                    dataLayout.findViewWithTag("margin_" + state + "_" + i).setVisibility(View.GONE);
                }
                dataLayout.findViewWithTag("layout_" + state + "_" + i).setVisibility(View.GONE);
                dataLayout.findViewWithTag("sublayout_" + state + "_" + i).setVisibility(View.GONE);
            }

            for(int i = 0; i < 5; i++) {
                if (i < dataArray.length()) {
                    JSONObject dataObj = dataArray.getJSONObject(i);

                    dataLayout.findViewWithTag("layout_" + state + "_" + i).setVisibility(View.VISIBLE);

                    TextView mainText = (TextView) dataLayout.findViewWithTag("main_" + state + "_" + i);
                    mainText.setText(dataObj.getString("recvText"));

                    // Looked up from thisView, and the null check covers i = 4, which has no
                    // spacer.
                    View view = thisView.findViewWithTag("margin_" + state + "_" + i);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    // The subline is shown only for non-blank sendText; otherwise it stays hidden
                    // from the first loop.
                    if (dataObj.getString("sendText") != null && dataObj.getString("sendText").trim().length() != 0) {
                        dataLayout.findViewWithTag("sublayout_" + state + "_" + i).setVisibility(View.VISIBLE);
                        TextView subText = (TextView) dataLayout.findViewWithTag("sub_" + state + "_" + i);
                        subText.setText(dataObj.getString("sendText"));
                    }
                } else {
                    dataLayout.findViewWithTag("layout_" + state + "_" + i).setVisibility(View.GONE);
                }
            }

        } catch(JSONException e) {}
    }

    /**
     * Maps a percent to one of nine labels. The ranges meet without gaps, so every int gets a
     * label: e.g. 88 gives the second, 30 the eighth, and any negative value the last.
     */
    private String getAccuracy(int value) {
        String result = "-";
        if(value >= 92) result = "최고수준";
        else if(value >= 85 && value <= 91) result = "매우높음";
        else if(value >= 75 && value <= 84) result = "높음";
        else if(value >= 65 && value <= 74) result = "약간높음";
        else if(value >= 55 && value <= 64) result = "보통";
        else if(value >= 45 && value <= 54) result = "약간낮음";
        else if(value >= 35 && value <= 44) result = "낮음";
        else if(value >= 25 && value <= 34) result = "매우낮음";
        else if(value <= 24) result = "최저수준";

        return result;
    }

    /**
     * Reloads one ranking list. args[0] is the relation key ("textEmotion" or
     * "highestTextEmotion") and args[1] is the list state, which is returned as the result.
     */
    private class LoadRankingTask extends AsyncTask<String, Void, String> {

        /**
         * Set by doInBackground and read by onPostExecute; each click creates a new task, so it
         * starts null.
         */
        private JSONObject patternCount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // If the key is missing, patternCount stays null.
                this.patternCount = relation.getJSONObject(args[0]);
            } catch(JSONException e) {}
            return args[1];
        }

        @Override
        protected void onPostExecute(String state) {
            super.onPostExecute(state);
            try {
                LinearLayout linearLayout;
                linearLayout = state.equals("textEmotionForLove") ? (LinearLayout) thisView.findViewById(R.id.report_content_loverank_include) : (LinearLayout) thisView.findViewById(R.id.report_content_likerank_include);
                linearLayout = (LinearLayout) linearLayout.findViewById(R.id.report_talkranking_text_layout);
                // With a null patternCount this call throws, and the empty catch leaves the list
                // as it was.
                setContentRankLayout(patternCount, state, linearLayout);

            } catch(Exception e) {}
        }

    }
}
