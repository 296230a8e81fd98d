package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ChartService;
import com.valralin.textat.business.LayoutParamsService;

import java.util.HashMap;

public class ArcChartView extends LinearLayout {

	/**
	 * This assumes the context is an Activity; any other Context throws ClassCastException.
	 */
	private Activity getActivity(){
		return (Activity)getContext();
	}

	// Variable
	private int deviceWidth;
	private int deviceHeight;
	private ChartService chartService;

	public ArcChartView(Context context, LinearLayout linechartLayout, int position) {
		super(context);
		initArcChart();
	}

	public ArcChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArcChart();
	}

	/**
	 * 차트 초기화 - 기본 정보 초기화
	 */
	public void initArcChart() {
		// Init
		deviceWidth = ((TextAt) getActivity().getApplication()).getWidthPixels();
		// Every size in this view is a fraction of these pixel counts from the TextAt application.
		deviceHeight = ((TextAt) getActivity().getApplication()).getHeightPixels();
		
		// Service
		chartService = new ChartService(getContext());
	}

	/**
	 * 원형 차트 그리기 - 기본 구조 그리기
	 * 제목 및 원형 차트 영역 확보 및 도움말 버튼 실행 리스너
	 * 
	 *
	 * @param title      - 차트 제목
	 * @param helpSid    - 팝업창 호출 고유값
	 * @throws Exception - {@link Exception}
	 */
	public void initDrawArcChart(String title, final int helpSid) throws Exception {
		// This is 3% of the device height, for example 1920 → 57 px.
		int tDmargin = (int) (deviceHeight * 0.03);	// 원형 차트 레이아웃의 상단 마진
		initDrawArcChart(title, helpSid, tDmargin);
	}

	/**
	 * 원형 차트 그리기 - 기본 구조 그리기
	 * 제목 및 원형 차트 영역 확보 및 도움말 버튼 실행 리스너
	 * 
	 *
	 * @param title				- 차트 제목
	 * @param helpSid			- 팝업창 호출 고유값
	 * @param titleTopMargin	- 차트 상단 마진 크기
	 * @throws Exception		- {@link Exception}
	 */
	public void initDrawArcChart(String title, final int helpSid, int titleTopMargin) throws Exception {
		// Init
		final int wLmargin = (int) (deviceWidth * 0.0605);	// 차트내 좌우 마진
		// For a 1080 x 1920 device: side margin 65, title height 109 and chart box 278 px (1080 *
		// 0.258 = 278.64, truncated).
		final int titleCHeight = (int) (deviceHeight * 0.057);	// 원형 차트 레이아웃의 제목 높이
		final int arcCSize = (int) (deviceWidth * 0.258);	// 원형 차트 시각화 영역
		
		// Setting
		this.setPadding(wLmargin, 0, wLmargin, 0);
		LayoutParamsService.resizeHeightWithMargin(
				(LinearLayout) findViewById(R.id.include_report_arcchart_title_layout),
				LayoutParamsService.ParentType.LINEARLAYOUT, titleCHeight, 0, titleTopMargin, 0, 0);
		
		// Help Button Listener 
		ImageButton helpBtnImgBtn = (ImageButton) findViewById(R.id.include_report_arcchart_help_btn);
		// The tag carries helpSid, so the clicked view also exposes it.
		helpBtnImgBtn.setTag(helpSid);
		helpBtnImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a listener is set, clicking help does nothing.
				if(onHelpClickListener == null) return;
				onHelpClickListener.onHelpClickListener(v, helpSid);
			}
		});

		((TextView) findViewById(R.id.include_report_arcchart_title_textview)).setText(title);	// 제목
		
		// User Left 
		RelativeLayout userRelLayout = (RelativeLayout) findViewById(R.id.include_report_arcchart_left_layout);
		// The tag format is "wrapperView_<user|your>_<helpSid>", for example helpSid 3 →
		// "wrapperView_user_3".
		userRelLayout.setTag("wrapperView_" + "user" + "_" + helpSid);
		LayoutParamsService.resize(userRelLayout, arcCSize, arcCSize);	
		
		// Your Right
		RelativeLayout yourRelLayout = (RelativeLayout) findViewById(R.id.include_report_arcchart_right_layout);
		yourRelLayout.setTag("wrapperView_" + "your" + "_" + helpSid);
		LayoutParamsService.resize(yourRelLayout, arcCSize, arcCSize);							
	}

	/**
	 * 텍스트로만 구성된 레포트 출력 - 기본 구조 그리기
	 * 
	 * @param strValue    	- 결과 값으로 표시할 문자열
	 * @param sign			- 출력시 부호
	 * @param type			- 지표의 분류 타입
	 * @param person		- 유저 또는 상대방 값 분류
	 * @param fontStyID		- 글자 스타일 지정
	 * @return 				- 텍스트 및 빈 값으로 우회 처리하기 위한 View Holder
	 */
	public HashMap<String, View> setReplyPercentChart(SpannableStringBuilder strValue, int sign, String type, String person,
													  int fontStyID) {
		HashMap<String, View> userMap = new HashMap<String, View>();

		setReplyPercentChart(strValue, type, fontStyID);	// 곡선 비율 값과 유형 출력

		// 부호 유무 판별 및 데이터 우회 처리. 텍스트로 구성된 데이터의 경우 어떠한 처리도 하지 않는다
		LinearLayout noDataLayout = null;	// 빈 값 처리를 위한 홀더
		// Sign 0 shows the value alone. Any other sign shows the value together with the type
		// line.
		if(sign == 0) noDataLayout = setReplyPercentChart(strValue);
		else noDataLayout = setReplyPercentChart(strValue, type, fontStyID);

		// 곡선 형태를 그려주기 위한 View
		View userArcChartView = chartService.drawReplyTimeArcChart();

		// Layout Save
		userMap.put("arcChartView_" + person, userArcChartView);
		// The keys are suffixed with person, so the user and partner maps can be merged without
		// collisions.
		userMap.put("arcTextView_" + person, noDataLayout);		
		return userMap;
	}

	/**
	 * 레포트 출력
	 * 
	 * @param strValue    	- 결과 값으로 표시할 문자열
	 * @param angle			- 호의 비율
	 * @param type			- 지표의 분류 타입
	 * @param person		- 유저 또는 상대방 값 분류
	 * @param fontStyID		- 글자 스타일 지정
	 * @return    			- 차트 및 텍스트로 대체 가능하기 위한 View Holder
	 */
	public HashMap<String, View> setReplyPercentChart(SpannableStringBuilder strValue, int angle, String type, int color, String person,
													  int fontStyID) {
		// This overload always shows value plus type, and draws the arc with the given angle and
		// color.
		HashMap<String, View> userMap = new HashMap<String, View>();

		LinearLayout userTextView = setReplyPercentChart(strValue, type, fontStyID);	// 곡선 비율 값과 유형 출력

		// 곡선 형태를 그려주기 위한 View
		View userArcChartView = chartService.drawReplyTimeArcChart(angle, color);

		// Layout Save
		userMap.put("arcChartView_" + person, userArcChartView);
		userMap.put("arcTextView_" + person, userTextView);
		return userMap;
	}
	
	/**
	 * 텍스트 박스 그리기
	 * 
	 * @param strValue		- 출력 문자열
	 * @return				- 문자열이 표기된 레이아웃
	 */
	private LinearLayout setReplyPercentChart(SpannableStringBuilder strValue) {
		LinearLayout arcVerticalLayout = new LinearLayout(getActivity());
		// The square side is rounded, not truncated: 1080 → 279 px, one more than arcCSize in
		// initDrawArcChart.
		ViewGroup.LayoutParams verLayoutParams = new ViewGroup.LayoutParams(
				Math.round((float) (deviceWidth * 0.258)), Math.round((float) (deviceWidth * 0.258)));
		arcVerticalLayout.setLayoutParams(verLayoutParams);
		arcVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		arcVerticalLayout.setGravity(Gravity.CENTER);

		// 분석 결과 텍스트
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// With no style or font given, this text uses CustomTextView's two-argument constructor
		// defaults.
		CustomTextView ChartTextView = new CustomTextView(getActivity(), null);
		ChartTextView.setLayoutParams(layoutParams);
		ChartTextView.setGravity(Gravity.CENTER);
		ChartTextView.setText(strValue);
		arcVerticalLayout.addView(ChartTextView);

		return arcVerticalLayout;
	}

	/**
	 * 레이아웃 커스터마이징
	 * 결과와 유형 출력
	 * 
	 * @param strValue		- 결과 값 문자열
	 * @param type			- 수치 유형
	 * @param fontStyID		- 글꼴 스타일
	 * @return				- 결과와 유형이 표기된 레이아웃
	 */
	private LinearLayout setReplyPercentChart(SpannableStringBuilder strValue, String type, int fontStyID) {
		LinearLayout arcVerticalLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams verLayoutParams = new ViewGroup.LayoutParams(
				Math.round((float) (deviceWidth * 0.258)), Math.round((float) (deviceWidth * 0.258)));
		arcVerticalLayout.setLayoutParams(verLayoutParams);
		arcVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		arcVerticalLayout.setGravity(Gravity.CENTER);

		// 분석 결과
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		CustomTextView resultTextView = new CustomTextView(getActivity(), null, fontStyID, "NotoSansKR-Regular-Hestia.otf");
		resultTextView.setLayoutParams(layoutParams);
		resultTextView.setGravity(Gravity.CENTER);
		resultTextView.setText(strValue);
		
		// 결과 Margin 
		int lMargin = (int) (deviceWidth * 0.011);
		// For example 1080 x 1920 → left 11 px and top 28 px.
		int tMargin = (int) (deviceHeight * 0.015);
		LayoutParamsService.setMargin(resultTextView, LayoutParamsService.ParentType.LINEARLAYOUT, lMargin, tMargin, 0, 0);
		
		CustomTextView clsTextView = new CustomTextView(getActivity(), null, fontStyID, "NotoSansKR-Bold-Hestia.otf");
		clsTextView.setLayoutParams(layoutParams);
		clsTextView.setGravity(Gravity.CENTER);
		clsTextView.setText(type);

		// 분석 결과 Margin 
		int tgMargin = (int) (deviceHeight * 0.01);
		LayoutParamsService.setMargin(clsTextView, LayoutParamsService.ParentType.LINEARLAYOUT, 0, tgMargin, 0, 0);

		// Layout에 값 셋팅
		arcVerticalLayout.addView(resultTextView);
		arcVerticalLayout.addView(clsTextView);
		return arcVerticalLayout;
	}
	
	/**
	 * 로직 실행이 완료되고, 도움말 이벤트 호출 시점 커스터마이징
	 * onHelpClickListener가 호출되면 각각의 레포트 분석에서 구현 처리.
	 */
	public void setOnHelpClickListener(OnHelpClickListener onHelpClickListener){
		this.onHelpClickListener = onHelpClickListener;
	}
	/**
	 * This stays null until setOnHelpClickListener is called.
	 */
	protected OnHelpClickListener onHelpClickListener;

	public interface OnHelpClickListener{
		void onHelpClickListener(View v, int helpSid);
	}
}
