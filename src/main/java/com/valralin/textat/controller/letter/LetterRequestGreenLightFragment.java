/*
 * Runs a two-step letter-writing screen inside a ViewFlipper: step one takes the body, subject and
 * two short answer labels, and step two takes the stamp (reply count), nickname visibility and
 * emotion-ranking visibility. onCreateView reads the price JSON from the host
 * LetterRequestActivity, then builds the flipper, step one, step two (which fills the stamp rows
 * from that price data), and finally pre-fills step one from a letter being resent. Clicks are
 * passed on through three listener interfaces that the host registers. The host then reads results
 * back through getLetterDetailInfo, checkRequestInfo, getLetterDisplyedChild and the
 * enable/disable methods. isMaxBody is written by the body watcher and read by validation,
 * isSelectedReport is written by the report-button methods and read on click and when building the
 * letter, and price is shared by the stamp setup and getMaxReplyCount.
 */
package com.valralin.textat.controller.letter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valralin.textat.R;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.LayoutParamsService.ParentType;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.business.file.ImageFileService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.customview.CustomEditText;
import com.valralin.textat.customview.CustomRadioGroup;
import com.valralin.textat.model.ImageFileInfo;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LetterRequestGreenLightFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * The body may grow past this limit; the watcher only recolours the counter and sets
	 * isMaxBody, and checkRequestInfo then rejects the body.
	 */
	private static final int BODY_MAXCOUNT = 3000;
	/**
	 * Checked only in checkRequestInfo, and unlike the body there is no live counter for the
	 * subject.
	 */
	private static final int SUBJECT_MAXCOUNT = 140;
	private View thisView; // 이 프래그먼트 뷰
	/**
	 * Called with false by the next button once step one passes validation, and with true by the
	 * complete button on step two, which runs no validation of its own.
	 */
	protected OnGreenLightNextClickListener onGreenLightNextClickListener; // 그린라이트 쪽지 등록 버튼 (다음) 에서 쓸 리스너
	/**
	 * It receives isSelectedReport as it was before the click. This fragment only turns the
	 * selection off itself; turning it on is done by the host calling enableReportBtn.
	 */
	protected OnGreenLightReportClickListener onGreenLightReportClickListener; // 그린라이트 쪽지(인증 or 처방전) 신청 버튼
																				// (예, 아니오) 에서 쓸 리스너
	protected OnGreenLightUploadClickListener onGreenLightUploadClickListener; // 그린라이트 쪽지 이미지 업로드 버튼에서 쓸 리스너
	/**
	 * Read once in onCreateView. Every margin, padding and height below is a fraction of these,
	 * e.g. with deviceHeight 1920, 0.085 gives a 163 px button.
	 */
	private int deviceWidth;
	private int deviceHeight;
	private ViewFlipper stepFlipper; // 화면 플리퍼
	private CustomRadioGroup stampLayout; //스탬프 모음 레이아웃(= 그린)
	private LinearLayout nicknameLayout, emotionRankLayout; //닉네임 공개 여부 레이아웃, 감정 아코디언 공개 여부 레이아웃
	private TextView bodyCountText; //Body 글자수 표시 Text
	private CustomEditText bodyEditText, subjectEditText, greenLightAnswerEditText, redLightAnswerEditText; //본문 Edit, 제목 Edit, 그린라이트 버튼 이름 Edit, 레드라이트 버튼 이름 Edit
	private boolean isSelectedReport; //텍스트 분석 신청 여부
	private Letter resendLetter; //이전에 보냈던 쪽지 (이 값이 담겨 있으면 쪽지 변경화면으로 넘어간 것)
	private JSONObject price; //서버에서 받아온 가격 JSONObject
	private CustomButton reportBtn, screenshotBtn; //텍스트 분석 신청 버튼, 스크린샷 첨부 버튼

	/**
	 * 그린라이트 쪽지에서 다음 버튼 리스너 (쪽지 보내기 버튼)
	 */
	public interface OnGreenLightNextClickListener {
		/**
		 * isComplete is false for the step-one next button and true for the step-two send button.
		 */
		public void onGreenLightNextClickListener(View v, boolean isComplete);
	}
	
	/**
	 * 그린라이트 쪽지에서 텍스트 분석신청(예, 아니오 버튼) 리스너 
	 */	
		public interface OnGreenLightReportClickListener {
			public void onGreenLightReportClick(View v, boolean isSelected);
		}
	
	/**
	 * 그린라이트 쪽지 이미지 업로드 버튼 리스너 
	 */
	public interface OnGreenLightUploadClickListener {
		public void onGreenLightUploadClick(View v);
	}

	/**
	 * 본문 길이 체크 하면서 버튼 상태, 숫자를 변경시켜 주는 텍스트 리스너
	 */
	private final TextWatcher bodyTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (bodyCountText != null) {
				// A length of exactly 3000 is still within the limit; 3001 turns the counter to
				// the warning colour, shows "3001/3000" and sets isMaxBody.
				if (s.length() <= BODY_MAXCOUNT) {
					bodyCountText.setTextColor(-5137012); // 기본 글자색
					isMaxBody = false;
				} else {
					bodyCountText.setTextColor(-229490); // 글자수 초과 경고색
					isMaxBody = true;
				}
				bodyCountText.setText(s.length() + "/" + BODY_MAXCOUNT);
			}
		}

	};
	/**
	 * Only the watcher writes this flag, so it stays false until the body text first changes.
	 */
	private boolean isMaxBody;

	/**
	 * <이 메소드를 호출한 곳에서 해야 할 행동>
	 * 
	 * 그린라이트 다음(완료) 버튼 이벤트 리스너 등록
	 * 
	 * @param onGreenLightNextClickListener
	 */
	public void setOnGreenLightNextClickListener(
			OnGreenLightNextClickListener onGreenLightNextClickListener) {
		this.onGreenLightNextClickListener = onGreenLightNextClickListener;
	}

	/**
	 * <이 메소드를 호출한 곳에서 해야 할 행동>
	 * 
	 * 텍스트 분석신청 버튼 이벤트 리스너 등록
	 */
	public void setOnGreenLightReportClickListener(
			OnGreenLightReportClickListener onGreenLightReportClickListener) {
		this.onGreenLightReportClickListener = onGreenLightReportClickListener;
	}

	
	/**
	 * <이 메소드를 호출한 곳에서 해야 할 행동>
	 * 
	 * 그린라이트 이미지 업로드 버튼 이벤트 리스너 등록
	 * 
	 * @param onGreenLightUploadClickListener
	 */
	public void setOnGreenLightUploadClickListener(
			OnGreenLightUploadClickListener onGreenLightUploadClickListener) {
		this.onGreenLightUploadClickListener = onGreenLightUploadClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the same view is returned at the end, or
		// null if setup fails.
		thisView = inflater.inflate(R.layout.fragment_letter_request_greenlight, container, false);

		deviceWidth = textAt.getWidthPixels();
		deviceHeight = textAt.getHeightPixels();

		// A null price, a JSON key missing in setStep2, or a failed cast of the activity all end
		// in the catch below.
		try {
			// Get values from Parents activity
			price = ((LetterRequestActivity) getActivity()).getPrice();
			
			//예외처리
			if(price ==null)
				throw new Exception();
			
			setCommonLayout(); //공통 레이아웃 셋팅
			setStep1(); //1. 쪽지 쓰기 화면 셋팅
			setStep2(); //2. 그린라이트 신청 화면 셋팅 
			resendLetter = ((LetterRequestActivity) getActivity()).getResendLetter();
			if (resendLetter != null) // 쪽지 변경인 경우 STEP 1 의 값들을 resendLetter 에서 채워 넣는다.
				setResendStep1();
		} catch (Exception e) {
			// When isRestart() is true it returns null with no alert; otherwise it shows the
			// unknown-error alert with the ACTIVITY_FINISH flag and returns null.
			if (this.isRestart()) {
				return null;
			}
			baseFragmentUtil.defaultAlert(getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);
			return null;
		}
		return thisView;
	}

	@Override
	public void onClick(View v) {
		// Any exception in a branch is caught and ignored, including a call on a listener the host
		// never set, so the click then has no effect.
		try {
			switch (v.getId()) {
			case R.id.include_greenlight_next_btn:
				// *** ViewFlipper의 순서
				// 1. 쪽지 쓰기
				// 2. 그린라이트 신청
				InputMethodManager imm = (InputMethodManager)getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden for all four edit fields before validation, so it is
				// closed both when an alert appears and when the flipper moves on.
				imm.hideSoftInputFromWindow(
						greenLightAnswerEditText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(
						redLightAnswerEditText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(
						bodyEditText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(
						subjectEditText.getWindowToken(), 0);
				
				// In false mode this returns the string id of the first failing check, in the
				// order body, empty subject, long subject, green answer, red answer; 0 means every
				// check passed.
				int ret = checkRequestInfo(false);// 어떤 오류가 있는지 반환
				if (ret != 0) {
					baseFragmentUtil.defaultAlert(getString(ret));
					return;
				}
				// The host is notified before the flipper switches to child 1, the step-two
				// options screen.
				onGreenLightNextClickListener.onGreenLightNextClickListener(v, false);
				setLetterDisplayedChild(1);
				break;
			case R.id.include_greenlight_screenshot_btn: //스크린샷 첨부
				onGreenLightUploadClickListener.onGreenLightUploadClick(v);
				break;
			case R.id.include_greenlight_report_btn: //텍스트 분석 신청
				// When the report was already selected, this click only deselects it here; when it
				// was not, nothing changes locally.
				onGreenLightReportClickListener.onGreenLightReportClick(v, isSelectedReport);
				if (isSelectedReport)
					disableReportBtn();
				break;
			case R.id.letter_request_complete_btn: //보내기
				onGreenLightNextClickListener.onGreenLightNextClickListener(v, true);
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * <메소드 기능 설명>
	 * 
	 * ViewFlipper 등 공통 레이아웃 설정
	 */
	protected void setCommonLayout() {
		stepFlipper = (ViewFlipper) thisView.findViewById(R.id.letter_request_step_viewflipper);
		// With false, GONE children are left out of measuring, so the flipper's size follows the
		// step being shown, because ViewFlipper hides the others as GONE.
		stepFlipper.setMeasureAllChildren(false);
	}

	/**
	 * <메소드 기능 설명>
	 * 
	 * 1. 쪽지 쓰기 화면 레이아웃 설정
	 * 2. CustomButton 높이 설정
	 */
	protected void setStep1() {
		RelativeLayout greenLightLayout = (RelativeLayout) this.thisView.findViewById(R.id.letter_request_greenlight_include);
		//무지선 패딩
		LinearLayout wrapperLayout=(LinearLayout)greenLightLayout.findViewById(R.id.include_request_greenlight_wrapper_layout);
		LayoutParamsService.setMargin(wrapperLayout, ParentType
		.RELATIVELAYOUT, 0, (int) (deviceHeight*0.014), 0, 0);
		
		//원고지
		LinearLayout layout = (LinearLayout) greenLightLayout.findViewById(R.id.include_request_greenlight_content_layout);
		// The horizontal padding is 10.3% of the width on each side, e.g. 111 px on a 1080 px
		// screen.
		layout.setPadding((int) (deviceWidth * 0.103), 0, (int) (deviceWidth * 0.103), 0);
		// The paper background repeats vertically, so it covers the layout however tall the typed
		// body makes it.
		Drawable bg = BitmapService.getRepeatYDrawable(getActivity(), R.drawable.greenlight_paper_content_bg);
		layout.setBackgroundDrawable(bg);
		
		// bodyText 3000자 터치
		bodyCountText = (TextView) this.thisView.findViewById(R.id.include_request_greenlight_bodycnt_textview);
		// Sets the starting counter, because the watcher only runs once the text changes.
		bodyCountText.setText("0/" + BODY_MAXCOUNT);
		bodyEditText = (CustomEditText) greenLightLayout.findViewById(R.id.include_request_greenlight_body_edittext);
		LayoutParamsService.setMargin(bodyEditText, ParentType
		.LINEARLAYOUT, 0, (int) (deviceHeight*0.008), 0, 0);
		bodyEditText.setPadding((int) (deviceWidth * 0.018),
				(int) (deviceHeight * 0.02),(int) (deviceWidth * 0.018),
				(int) (deviceHeight * 0.02));

		bodyEditText.addTextChangedListener(bodyTextWatcher); //본문 길이 체크 하면서 버튼 상태, 숫자를 변경

		//버튼
		CustomButton screenshotBtn = (CustomButton) greenLightLayout.findViewById(R.id.include_greenlight_screenshot_btn);
		// Kept in a field so that enableImageUploadBtn and disableImageUploadBtn can change its
		// background later.
		this.screenshotBtn = screenshotBtn;
		LayoutParamsService.resizeHeightWithMargin(screenshotBtn, ParentType
				.LINEARLAYOUT, (int) (deviceHeight * 0.065), 0, (int) (deviceHeight * 0.019), 0, 0);
		screenshotBtn.setOnClickListener(this);
		
		CustomButton reportBtn = (CustomButton) greenLightLayout.findViewById(R.id.include_greenlight_report_btn);
		this.reportBtn = reportBtn;
		LayoutParamsService.resizeHeightWithMargin(reportBtn, ParentType
				.LINEARLAYOUT, (int) (deviceHeight * 0.065), 0,  (int) (deviceHeight * 0.019), 0, (int) (deviceHeight * 0.019));
		reportBtn.setOnClickListener(this);

		//투표
		LinearLayout votelayout = (LinearLayout) greenLightLayout.findViewById(R.id.include_greenlight_vote_layout);
		votelayout.setPadding((int) (deviceWidth * 0.088),
				(int) (deviceHeight * 0.028),
				(int) (deviceWidth * 0.088),
				(int) (deviceHeight * 0.047));
		subjectEditText = (CustomEditText) this.thisView.findViewById(R.id.include_greenlight_subject_edittext);
		TextView percentText = (TextView) greenLightLayout.findViewById(R.id.include_greenlight_votepercent_textview);
		// The negative top margin pulls the percentage text up by 0.8% of the screen height.
		LayoutParamsService.setMargin(percentText, ParentType
				.LINEARLAYOUT, 0, (int) ((deviceHeight*0.008)*(-1)), 0, 0);

		LinearLayout radioLayout = (LinearLayout) greenLightLayout.findViewById(R.id.include_greenlight_radio_layout);
	       
		// Both radio buttons are disabled, so they cannot be checked on this screen; their labels
		// come from the two answer edit texts next to them.
		greenLightLayout.findViewById(R.id.include_greenlight_green_radiobtn).setEnabled(false);
		greenLightLayout.findViewById(R.id.include_greenlight_red_radiobtn).setEnabled(false);

		greenLightAnswerEditText = (CustomEditText) greenLightLayout.findViewById(R.id.include_greenlight_green_textview);
		greenLightAnswerEditText.setPadding((int) (deviceWidth * 0.02),
				(int) (deviceHeight * 0.01), (int) (deviceWidth * 0.02),
				(int) (deviceHeight * 0.01));
		redLightAnswerEditText = (CustomEditText) greenLightLayout.findViewById(R.id.include_greenlight_red_textview);
		redLightAnswerEditText.setPadding((int) (deviceWidth * 0.02),
				(int) (deviceHeight * 0.01), (int) (deviceWidth * 0.02),
				(int) (deviceHeight * 0.01));

		// The next button is 8.5% of the screen height, taller than the 6.5% screenshot and report
		// buttons.
		CustomButton nextButton = (CustomButton) greenLightLayout.findViewById(R.id.include_greenlight_next_btn);
		LayoutParamsService.resizeHeightWithMargin(nextButton, ParentType
				.LINEARLAYOUT, (int) (deviceHeight * 0.085), 0, (int) (deviceHeight * 0.019), 0, (int) (deviceHeight * 0.019));
		nextButton.setCustomLeftIcon(R.drawable.letter_btn_check_icon);
		nextButton.setOnClickListener(this);

	}

	/**
	 * <메소드 기능 설명>
	 * 
	 * 받아온 resendLetter 를 Edit 에 셋팅
	 */
	private void setResendStep1() {
		// Any exception from the resent letter is ignored, and fields set before the failure keep
		// their values.
		try {
			bodyEditText.setText(resendLetter.getBody());
			subjectEditText.setText(resendLetter.getSubject());
			greenLightAnswerEditText.setText(resendLetter.getGreenLightAnswer());
			redLightAnswerEditText.setText(resendLetter.getRedLightAnswer());
		} catch (Exception e) {}
	}

	/**
	 * <메소드 기능 설명>
	 * 
	 * 1. 스탬프 영역 과 타이틀 사이 간격 설정
	 * 2. 스탬프 모음 영역 설정 
	 * 3. 공개여부 설정
	 * 4. 그린라이트탭 설정
	 */
	protected void setStep2() throws Exception{
		LinearLayout optionLayout = (LinearLayout)this.thisView.findViewById(R.id.letter_request_greenlight_option_include);
		ImageView topImg = (ImageView) optionLayout.findViewById(R.id.include_request_greenlight_top_img);
		LayoutParamsService.setMargin(topImg, ParentType
				.LINEARLAYOUT, 0, (int) (deviceHeight*0.014), 0, 0);   //무지 상단
		
		// Step two uses the same padding and repeating paper background as step one.
		LinearLayout repeatBgLayout=  (LinearLayout)optionLayout.findViewById(R.id.include_request_greenlight_content_layout);  //원고지
		repeatBgLayout.setPadding((int) (deviceWidth * 0.103), 0, (int) (deviceWidth * 0.103), 0);
		Drawable bg = BitmapService.getRepeatYDrawable(getActivity(), R.drawable.greenlight_paper_content_bg);
		repeatBgLayout.setBackgroundDrawable(bg);
		
		LayoutParamsService.setMargin(optionLayout.findViewById(R.id.letter_request_public_textview),
				LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.02));
		nicknameLayout = (LinearLayout) optionLayout.findViewById(R.id.letter_request_nickname_layout);
		LayoutParamsService.resizeHeight(nicknameLayout,(int)(deviceHeight*0.085));
		emotionRankLayout = (LinearLayout) optionLayout.findViewById(R.id.letter_request_emotionranking_layout);
		LayoutParamsService.resizeHeight(emotionRankLayout, (int)(deviceHeight*0.085));

		CustomButton completeButton = (CustomButton) optionLayout.findViewById(R.id.letter_request_complete_btn);
		LayoutParamsService.resizeHeightWithMargin(completeButton, ParentType
		.LINEARLAYOUT, (int) (deviceHeight * 0.085), 0, (int) (deviceHeight * 0.053), 0, (int) (deviceHeight * 0.019));
		completeButton.setCustomLeftIcon(R.drawable.letter_btn_check_icon);
		completeButton.setOnClickListener(this);
		
		// Reads price; a JSONException from it travels up to the catch in onCreateView.
		setStepToGreenLight();
		
		
		LayoutParamsService.setMargin(optionLayout.findViewById(R.id.letter_request_bottom_view),
				LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.027));
		
		// Must run after setStep1 has set reportBtn and after the layouts above are found. It sets
		// the starting state: report off, emotion-ranking row hidden.
		disableReportBtn();
	}

	/**
	 * <메소드 기능 설명>
	 * 
	 * 그린라이트 화면 설정
	 */
	protected void setStepToGreenLight() throws Exception {
		// Stamp images are 15% of the screen height; "greenLight" holds the normal prices and
		// "greenLightEvent" the optional discounted prices.
		setStampOptionLayout((LinearLayout) this.thisView.findViewById(R.id.letter_request_greenlight_option_include),
				(int) (deviceHeight * 0.15), price, "greenLight",
				"greenLightEvent");

		//무료 그린라이트 세팅
		int freePrice=price.getInt("freeGreenLight");
		if(freePrice!=0){
			View view0=this.thisView.findViewById(R.id.letter_request_stamp0_layout);
			// Clearing the container's click listener and also disabling its radio button keeps
			// stamp 0 from being chosen through either view.
			view0.setOnClickListener(null);
			((ImageView)this.thisView.findViewById(R.id.letter_request_stamp0)).
			setImageResource(R.drawable.letter_stamp_g_00_disable);
			this.thisView.findViewById(R.id.letter_request_radiobtn0).setEnabled(false);
		
			TextView stampFreeText=(TextView)this.thisView.findViewById(R.id.letter_request_freestamp_textview);
			stampFreeText.setVisibility(View.VISIBLE);
			stampFreeText.setText(price.getInt("freeGreenLight")+"일 후\n사용가능");

		}
	}
	/**
	 * For each child index i of the stamp radio group, it looks up views by ids built from a name
	 * plus i (for example letter_request_price2) via getIdentifier, and fills them with prices and
	 * reply counts.
	 */
	private void setStampOptionLayout(View optionLayout, int stampHeight, JSONObject price, String keyPrice, String keyPriceEvent)
			throws Exception {
		WorryPostboxService worryPostboxService = textAt.getWorryPostboxService();
		View titleView = (View) optionLayout.findViewById(R.id.letter_request_stamp_textview);
		LayoutParamsService.setMargin(titleView, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.04),
				0, (int) (deviceHeight * 0.02));
		stampLayout = (CustomRadioGroup) optionLayout.findViewById(R.id.letter_request_stamp_layout);
		stampLayout.setPadding((int) (deviceWidth * 0.02),
				(int) (deviceHeight * 0.01), (int) (deviceWidth * 0.02),
				(int) (deviceHeight * 0.01));
		stampLayout.initLayout(true); // 라디오버튼 설정

		// The list is indexed by stamp minus one until the 10 for the free stamp is inserted at
		// index 0 in the first loop pass; after that, persons.get(i) matches stamp i.
		List<Integer> persons = worryPostboxService.getPricePerson(price, keyPrice);
		TextView[] stamp_price = new TextView[stampLayout.getChildCount()];
		
		for (int i = 0; i < stampLayout.getChildCount(); i++) {
			int resStampPrice = 0, resStampPersonNum = 0, resStampImage = 0, resStampRadio = 0, resStampCarrot = 0;
			resStampPrice = getResources().getIdentifier(
					"letter_request_price" + i, "id", getActivity().getPackageName());
			stamp_price[i] = (TextView) optionLayout.findViewById(resStampPrice);
			if( i == 0){
				// 0번 스탬프는 무료, 10명 응답
				persons.add(0, 10);
				stamp_price[i].setText(Integer.toString(0));
				LayoutParamsService.resizeHeightWithMargin(optionLayout.findViewById(R.id.letter_request_stamp0_imagelayout), LayoutParamsService.ParentType.LINEARLAYOUT, stampHeight, 0, 0, 0, (int) (deviceHeight * 0.005));
			}else{
				// The price is read from price[keyPrice] under the reply count as a string, e.g.
				// persons.get(2) = 30 reads greenLight["30"]; a missing key throws.
				stamp_price[i].setText(Integer.toString(price.getJSONObject(keyPrice).getInt(String.valueOf(persons.get(i)))));
				resStampImage = getResources().getIdentifier(
						"letter_request_stamp" + i, "id", getActivity().getPackageName());
				LayoutParamsService.resizeHeightWithMargin(optionLayout.findViewById(resStampImage), LayoutParamsService.ParentType.LINEARLAYOUT, stampHeight, 0, 0, 0, (int) (deviceHeight * 0.005));

			}
			resStampPersonNum = getResources().getIdentifier(
					"letter_request_person" + i, "id", getActivity().getPackageName());
			TextView personNumText = (TextView) optionLayout.findViewById(resStampPersonNum);
			personNumText.setText(persons.get(i)+"명 응답");
			resStampCarrot = getResources().getIdentifier(
					"letter_request_carrot" + i, "id", getActivity().getPackageName());
			LayoutParamsService.resize(optionLayout.findViewById(resStampCarrot), (int) (deviceWidth * 0.05), (int) (deviceHeight * 0.035));
			resStampRadio = getResources().getIdentifier(
					"letter_request_radiobtn" + i, "id", getActivity().getPackageName());
			LayoutParamsService.setMargin(optionLayout.findViewById(resStampRadio), LayoutParamsService.ParentType.LINEARLAYOUT, 0, 
					(int) (deviceHeight*0.015), 0, (int) (deviceHeight*0.015));

		}
		// In the event pass, the sale and event texts of every stamp are made visible before the
		// key checks, including stamp 0 and stamps with no discount.
		if(price.has(keyPriceEvent)){
			for(int i = 0; i < stampLayout.getChildCount(); i++){
				int resStampSale = 0, resStampEvent = 0;
				resStampSale = getResources().getIdentifier(
						"letter_request_price_sale" + i, "id", getActivity().getPackageName());
				TextView stampSaleText = (TextView) optionLayout.findViewById(resStampSale);
				stampSaleText.setVisibility(View.VISIBLE);
				resStampEvent = getResources().getIdentifier(
						"letter_request_event" + i, "id", getActivity().getPackageName());
				TextView stampEventText = (TextView) optionLayout.findViewById(resStampEvent);
				stampEventText.setVisibility(View.VISIBLE);
				// Stamps whose reply count is missing from either the normal or the event price
				// map are skipped, and their visible texts are left unset.
				if(!price.getJSONObject(keyPrice).has(String.valueOf(persons.get(i)))
						|| !price.getJSONObject(keyPriceEvent).has(String.valueOf(persons.get(i)))) continue;
				int priorPrice = price.getJSONObject(keyPrice).getInt(String.valueOf(persons.get(i)));
				int discountPrice = price.getJSONObject(keyPriceEvent).getInt(String.valueOf(persons.get(i)));
				// Example: a normal price of 50 and an event price of 40 give a struck-through 50,
				// the sale text "40" and "10개 할인!"; equal prices change nothing.
				if(priorPrice != discountPrice){
					stamp_price[i].setBackgroundResource(R.drawable.text_strikethrough_bg);
					stampSaleText.setText(Integer.toString(discountPrice));
					stampEventText.setText((priorPrice-discountPrice)+"개 할인!");
				}
			}
		}

	}

	/**
	 * <메소드 기능 설명>
	 * 
	 * 현재 ViewFlipper 위치 리턴
	 */
	protected int getLetterDisplyedChild() {
		// 0 is the writing step and 1 is the options step, in the flipper's child order.
		return stepFlipper.getDisplayedChild();
	}

	/**
	 * <메소드 기능 설명>
	 * 
	 * 입력값으로 Letter 객체 생성
	 * @param user
	 */
	protected Letter getLetterDetailInfo(User user) {
		// Reads the current inputs as they are and does not validate; the nickname is null unless
		// the public option is checked.
		Letter letter = new Letter();
		letter.setNickname(getNicknamePublic(user.getNickname()));
		letter.setHideMessage(isEmotionRankingHidden());
		// Returns 0 if the stamp position cannot be resolved.
		letter.setMaxReplyCount(getMaxReplyCount());
		letter.setSubject(subjectEditText.getText().toString());
		letter.setBody(bodyEditText.getText().toString());
		letter.setGreenLightAnswer(greenLightAnswerEditText.getText().toString());
		letter.setRedLightAnswer(redLightAnswerEditText.getText().toString());
		return letter;
	}

	/**
	 * <메소드 기능 설명>
	 * 
	 * 텍스트 분석 신청 취소 상태로 설정 (감정 랭킹 공개 여부 숨김, 버튼 이미지 변경)
	 */
	private void disableReportBtn(){
		// Hides the emotion-ranking row and removes the nickname row border, so only the nickname
		// option remains visible.
		emotionRankLayout.setVisibility(View.GONE);
		nicknameLayout.setBackgroundResource(0);
		isSelectedReport = false;
		reportBtn.setBackgroundResource(R.drawable.btn_letter_pink_unselect);
		
	}
	/**
	 * The host calls this after a report request is accepted; it shows the emotion-ranking row and
	 * sets the flag that isEmotionRankingHidden reads.
	 */
	protected void enableReportBtn(){
		emotionRankLayout.setVisibility(View.VISIBLE);
		nicknameLayout.setBackgroundResource(R.drawable.table_border_row);
		isSelectedReport = true;
		reportBtn.setBackgroundResource(R.drawable.btn_letter_pink);
	}
	protected void disableImageUploadBtn(){
		screenshotBtn.setBackgroundResource(R.drawable.btn_letter_pink_unselect);
	}
	protected void enableImageUploadBtn(){
		screenshotBtn.setBackgroundResource(R.drawable.btn_letter_pink);
	}
	/**
	 * The host can use this to move between the writing step (0) and the options step (1).
	 */
	protected void setLetterDisplayedChild(int child) {
		stepFlipper.setDisplayedChild(child);
	}
	/**
	 * 입력값 검사
	 * @param isEmptyCheck true 이면 잘못된 항목 개수를 반환, false 이면 첫 오류의 메시지 리소스 id 를 반환
	 * @return int : 에러 상태 반환, 0이면 에러 없음
	 *
	 */
	protected int checkRequestInfo(boolean isEmptyCheck){
		// In true mode the checks do not stop early, so nCnt counts every failing check; an empty
		// body and an over-limit body count as one failure together.
		int nCnt =0;
		if(bodyEditText.getText().length()<=0 || isMaxBody){
			
			if(isEmptyCheck) nCnt++;
			else return R.string.letter_bodyfalse;
		}
		if(subjectEditText.getText().length() <= 0){
			if (isEmptyCheck) nCnt++;
			else return R.string.letter_greenlight_subject_hint;
		}
		if(subjectEditText.getText().length() > SUBJECT_MAXCOUNT){
			if (isEmptyCheck) nCnt++;
			else return R.string.letter_greenlight_subjectfalse;
		}
		// Each answer must be 1 to 8 characters long, e.g. 9 characters or an empty field fails;
		// both answers share one message.
		if(greenLightAnswerEditText.getText().length() > 8 || greenLightAnswerEditText.getText().length() <= 0){
			if (isEmptyCheck) nCnt++;
			else return R.string.letter_greenlight_answer_lengthfalse;
		}
		if(redLightAnswerEditText.getText().length() > 8 || redLightAnswerEditText.getText().length() <= 0){
			if (isEmptyCheck) nCnt++;
			else return R.string.letter_greenlight_answer_lengthfalse;
		}
		
		return nCnt;
	}
	protected int getMaxReplyCount(){
		try{
			WorryPostboxService worryPostboxService = textAt.getWorryPostboxService();
			List<Integer> persons = worryPostboxService.getPricePerson(price, "greenLight");
			// Position 0 gives 10 directly. Position k reads persons.get(k-1), because this fresh
			// list does not have the 10 inserted in setStampOptionLayout. Any exception, such as
			// an index out of range, gives 0.
			if(stampLayout.getCheckedPosition()==0)
				return 10; //0번 스탬프는 10명 응답
			return persons.get(stampLayout.getCheckedPosition()-1);
		}catch(Exception e){
			return 0;
		}
	}

	private String getNicknamePublic(String nickname) {
		String ret = null;
		RadioButton rBtn;
		RadioGroup rGroup = (RadioGroup) thisView.findViewById(R.id.letter_request_nickname_radiogroup);

		int checkedId = rGroup.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when nothing is checked, so the nickname then stays
		// null.
		if (checkedId > 0) {
			rBtn = (RadioButton) thisView.findViewById(checkedId);
			// The checked button is matched by its text against the public_ok string, not by its
			// id.
			if (rBtn.getText().equals(getActivity().getString(R.string.letter_request_public_ok)))
				ret = nickname;
		}

		return ret;
	}

	private boolean isEmotionRankingHidden() {
		boolean ret = true;
		// 신청분석 안하면 공개
		if(!isSelectedReport)
			return true;
		
		RadioButton rBtn;
		RadioGroup rGroup = (RadioGroup) thisView.findViewById(R.id.letter_request_emotionranking_radiogroup);
		int checkedId = rGroup.getCheckedRadioButtonId();
		if (checkedId > 0) {
			rBtn = (RadioButton) thisView.findViewById(checkedId);
			
			// Only the public_ok choice gives false; no choice or any other choice leaves it true
			// (hidden).
			if (rBtn.getText().equals(getActivity().getString(R.string.letter_request_public_ok)))
				ret = false;
		}

		return ret;
	}
	/**
	 * 내부 Cache 에 저장되어있는 이미지를 전송 양을 고려하여, 압축해서 Base64 형태로 얻는다.
	 * 
	 * @throws Exception
	 */
	protected List<String> convertCompressedImageList(List<ImageFileInfo> lstImageFileInfo) throws Exception {
		// Each path is turned into one encoded string with its list index, so the results keep the
		// input order; an empty list gives an empty list, and failures propagate to the caller.
		ImageFileService iFService = (ImageFileService) textAt.getImageFileService();
		List<String> lstResults = new ArrayList<String>();
		for (int i = 0; i < lstImageFileInfo.size(); ++i) {
			lstResults.add(iFService.decodeFileForUpload(new File(lstImageFileInfo.get(i).getPath()), i));
		}
		return lstResults;
	}

}
