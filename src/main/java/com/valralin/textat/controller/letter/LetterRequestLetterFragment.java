/*
 * Builds a two-step letter-writing form inside a ViewFlipper: step one takes a subject and body
 * with live character counters, and step two takes reply options such as nickname visibility,
 * target group and a priced stamp tier. onCreateView reads the price JSON and any letter to resend
 * from the hosting LetterRequestActivity, then builds the shared frame, both steps and the
 * optional prefill, in that order. Text watchers keep the isMaxSubject and isMaxBody flags, which
 * checkRequestInfo reads before the next button flips to step two. The report, image-upload and
 * complete buttons are forwarded to listeners the host sets; the host then reads the result
 * through getLetterDetailInfo and restyles buttons through the enable and disable methods. Every
 * size is a fraction of the device's pixel width or height.
 */
package com.valralin.textat.controller.letter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valralin.textat.R;
import com.valralin.textat.business.LayoutParamsService;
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

/**
 * One onClick switch serves all four buttons that setStep1 and setStep2 register with this
 * fragment.
 */
public class LetterRequestLetterFragment extends BaseFragment implements View.OnClickListener {
    // 편지
    private ViewFlipper stepFlipper;
    /**
     * Pixel sizes are read once in onCreateView. They must be set before setCommonLayout and the
     * step builders run, because every margin, padding and height is a fraction of these two
     * values.
     */
    private int deviceWidth;
    private int deviceHeight;

    // 편지
    private View thisView;

    private CustomEditText subjectEditText;
    private CustomEditText bodyEditText;
    /**
     * The limits are not enforced while typing: the watchers only recolor the counter and set a
     * flag, and checkRequestInfo rejects over-long text when the user moves on.
     */
    private static final int SUBJECT_MAXCOUNT = 140;
    private static final int BODY_MAXCOUNT = 3000;
    private TextView subjectCountText;
    private TextView bodyCountText;

    // 편지
    private boolean isSelectedReport;
    /**
     * True while the subject is longer than SUBJECT_MAXCOUNT. For example, 141 characters sets it
     * and 140 clears it; isMaxBody works the same way against 3000.
     */
    private boolean isMaxSubject;
    private boolean isMaxBody;

    // 편지
    private LinearLayout nicknameLayout;
    private LinearLayout emotionRankLayout;
    private CustomButton imgUploadBtn;
    private CustomButton reportBtn;
    private CustomButton completeBtn;
    private CustomRadioGroup jobLayout;
    private CustomRadioGroup stampLayout;

    // 편지
    protected OnLetterBtnClickListener onLetterBtnClickListener;
    /**
     * The host must set these three listeners before the buttons are tapped. onClick calls them
     * without a null check, and its catch-all discards any exception, so the tap then has no
     * effect.
     */
    protected OnReportClickListener onReportClickListener;
    // 스크린샷 찍기가 클릭 되었을 경우(액티비티 변경이나 스크롤의 이벤트가 필요)
    protected OnImageUploadClickListener onImageUploadClickListener;

    // 편지
    private JSONObject price;

    /**
     * Non-null only when the activity supplies an earlier letter; its subject and body prefill
     * step one.
     */
    private Letter resendLetter;

    public interface OnLetterBtnClickListener {
        public void onLetterBtnClick(View v);
    }

    public void setOnLetterBtnClickListener(OnLetterBtnClickListener onLetterBtnClickListener) {
        this.onLetterBtnClickListener = onLetterBtnClickListener;
    }

    /**
     * @brief 보고된 고민이 아닙니다 보고된 고민입니다로 버튼 클릭이이벤트 리스너
     */
    public interface OnReportClickListener {
        /**
         * isSelectedReport is the state before the tap. When it is true, onClick clears the
         * selection right after this call, and turning it on is left to the host through
         * enableReportBtn.
         */
        public void onReportClick(View v, boolean isSelectedReport);
    }

    /**
     * @brief 보고된 고민이 아닙니다 보고된 고민입니다로 버튼 클릭이이벤트 리스너 설정
     * @param onReportClickListener 보고된 고민이 아닙니다 보고된 고민입니다로 버튼 클릭이이벤트 리스너
     */
    public void setOnReportClickListener(OnReportClickListener onReportClickListener) {
        this.onReportClickListener = onReportClickListener;
    }

    /**
     * @brief 스크린샷 찍기가 클릭 되었을 경우(액티비티 변경이나 스크롤의 이벤트가 필요)
     */
    public interface OnImageUploadClickListener {
        public void onImageUploadClick(View v);
    }

    /**
     * @brief 스크린샷 찍기가 클릭 되었을 경우(액티비티 변경이나 스크롤의 이벤트가 필요) 리스너 설정
     * @param onImageUploadClickListener 스크린샷 찍기가 클릭 되었을 경우(액티비티 변경이나 스크롤의 이벤트가 필요)
     */
    public void setOnImageUploadClickListener(OnImageUploadClickListener onImageUploadClickListener) {
        this.onImageUploadClickListener = onImageUploadClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The build order matters. setStep2 calls disableReportBtn, which uses reportBtn from
        // setStep1, and the stamp layout in setStep2 reads price, so price is fetched first.
        thisView = inflater.inflate(R.layout.fragment_letter_request_letter, container, false);

        deviceWidth = textAt.getWidthPixels();
        deviceHeight = textAt.getHeightPixels();

        try {
            // If the host is not a LetterRequestActivity, the cast throws and ends in the same
            // error path as a missing price.
            LetterRequestActivity letterRequestActivity = (LetterRequestActivity) getActivity();
            price = letterRequestActivity.getPrice();

            // A null price becomes an exception so that one catch block handles every setup
            // failure.
            if(price == null) {
                throw new Exception();
            }

            setCommonLayout();
            setStep1();
            setStep2();

            // The letter is fetched after the edit texts exist. Setting their text fires the
            // watchers, so the counters and max flags match the prefilled letter.
            resendLetter = letterRequestActivity.getResendLetter(); // 재전송일경우 기존 편지 "가져오기"

            if(resendLetter != null) {
                setResendStep1();
            }
        } catch (Exception e) {
            // When isRestart() reports true, the method returns no view and shows no alert.
            if( isRestart() ) return null;
            // Otherwise the user sees the unknown-error alert flagged ACTIVITY_FINISH, and no view
            // is returned.
            baseFragmentUtil.defaultAlert(getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);
            return null;
        }

        return thisView;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.letter_request_report_btn:
                    onReportClickListener.onReportClick(v, isSelectedReport);

                    if (isSelectedReport)
                        disableReportBtn();
                break;

                case R.id.letter_next_btn:
                    // The keyboard is hidden for both fields, since either one may hold focus when
                    // next is tapped.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(bodyEditText.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(subjectEditText.getWindowToken(), 0);

                    // Body is checked before subject, so when both are empty the body message is
                    // shown first. A result of 0 means both pass.
                    int errIdx = checkRequestInfo(false);
                    if (errIdx != 0) {
                        baseFragmentUtil.defaultAlert(getString(errIdx));
                        break;
                    }

                    // Child 1 of the flipper is the options step that setStep2 builds.
                    setLetterDisplayedChild(1);
                    break;

                case R.id.letter_request_screenshot_btn:
                    onImageUploadClickListener.onImageUploadClick(v);
                    break;

                case R.id.letter_request_complete_btn:
                    onLetterBtnClickListener.onLetterBtnClick(v);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {}
    }

    // 편지
    protected void setCommonLayout() {
        stepFlipper = (ViewFlipper) thisView.findViewById(R.id.letter_request_step_viewflipper);
        stepFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_for_popover));
        stepFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_for_popover));
        // On a 1080x1920 screen this gives side padding of (int)(1080*0.1031)=111, top padding
        // (int)(1920*0.026)=49 and bottom padding 768.
        stepFlipper.setPadding((int) (deviceWidth * 0.1031), (int) (deviceHeight * 0.026), (int) (deviceWidth * 0.1031), (int) (deviceHeight * 0.400));
        // Sizes the flipper by the child being shown rather than by its largest child.
        stepFlipper.setMeasureAllChildren(false);
        LayoutParamsService.setMargin(stepFlipper, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.040), 0, (int) (deviceHeight * 0.030));

        ImageView letterCaseBitmapBg = (ImageView) thisView.findViewById(R.id.letter_case_bg);
        // The background and foreground images are both pinned to the bottom at 66.56% of the
        // device height, for example 1277 px on a 1920 px screen.
        LayoutParamsService.resizeHeightWithMarginAndRule(letterCaseBitmapBg, RelativeLayout.ALIGN_PARENT_BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.6656), 0, 0, 0, 0);

        ImageView letterCaseBitmapFg = (ImageView) thisView.findViewById(R.id.letter_case_fg);
        LayoutParamsService.resizeHeightWithMarginAndRule(letterCaseBitmapFg, RelativeLayout.ALIGN_PARENT_BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.6656), 0, 0, 0, 0);
    }

    protected void setStep1() {
        // The edit texts and buttons are looked up inside the step-one include, while the counter
        // labels are looked up in the whole fragment view.
        LinearLayout letterCase = (LinearLayout) thisView.findViewById(R.id.letter_request_letter_include);

        View bodyTitleLayout = thisView.findViewById(R.id.letter_body_title_layout);
        LayoutParamsService.setMargin(bodyTitleLayout, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.010), 0, (int) (deviceHeight * 0.020));
        View subjectTitleLayout = thisView.findViewById(R.id.letter_subject_title_layout);
        LayoutParamsService.setMargin(subjectTitleLayout, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.040), 0, (int) (deviceHeight * 0.020));

        // .. 편지지 body
        bodyEditText = (CustomEditText) letterCase.findViewById(R.id.letter_body_edittext);
        bodyEditText.setPadding((int) (deviceWidth * 0.018), (int) (deviceHeight * 0.020), (int) (deviceWidth * 0.018), (int) (deviceHeight * 0.040));
        // The watcher is attached here, before any resend text is set, so a prefilled body still
        // updates the counter.
        bodyEditText.addTextChangedListener(bodyTextWatcher);
        bodyCountText = (TextView) thisView.findViewById(R.id.letter_body_textcnt_textview);
        bodyCountText.setText("0/" + BODY_MAXCOUNT);

        // .. 편지지 subject
        subjectEditText = (CustomEditText) letterCase.findViewById(R.id.letter_subject_edittext);
        subjectEditText.setPadding((int) (deviceWidth * 0.018), (int) (deviceHeight * 0.020), (int) (deviceWidth * 0.018), (int) (deviceHeight * 0.040));
        subjectEditText.addTextChangedListener(subjectTextWatcher);
        subjectCountText = (TextView) thisView.findViewById(R.id.letter_subject_textcnt_textview);
        subjectCountText.setText("0/" + SUBJECT_MAXCOUNT);

        // .. 버튼
        View screenshotTextview = letterCase.findViewById(R.id.letter_request_screenshot_textview);
        LayoutParamsService.setMargin(screenshotTextview, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.040), 0, (int) (deviceHeight * 0.020));

        imgUploadBtn = (CustomButton) letterCase.findViewById(R.id.letter_request_screenshot_btn);
        imgUploadBtn.setOnClickListener(this);
        // 0.065625 of a 1920 px height gives a 126 px button, the same height as the report
        // button.
        LayoutParamsService.resizeHeight(imgUploadBtn, (int) (deviceHeight * 0.065625));

        reportBtn = (CustomButton) letterCase.findViewById(R.id.letter_request_report_btn);
        reportBtn.setOnClickListener(this);
        LayoutParamsService.resizeHeight(reportBtn, (int) (deviceHeight * 0.065625));

        CustomButton nextBtn = (CustomButton) letterCase.findViewById(R.id.letter_next_btn);
        // The next button is not kept in a field; onClick recognizes it only by its id.
        LayoutParamsService.resizeHeightWithMargin(nextBtn, LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceHeight * 0.085), 0, (int) (deviceHeight * 0.053), 0, (int) (deviceHeight * 0.042));
        nextBtn.setCustomLeftIcon(R.drawable.letter_btn_check_icon);
        nextBtn.setText(getActivity().getString(R.string.letter_write));
        nextBtn.setOnClickListener(this);
    }

    // 편지 재전송일레 1단계로 "가져오는" 로직
    private void setResendStep1() {
        try {
            // Any exception from the resend letter or from setText is discarded, and the fields
            // keep whatever text they already hold.
            subjectEditText.setText(resendLetter.getSubject());
            bodyEditText.setText(resendLetter.getBody());
        } catch(Exception e) {}
    }

    protected void setStep2() throws Exception {
        // Step two sits in its own include. The method declares Exception so that JSON errors in
        // the stamp setup reach onCreateView's catch.
        LinearLayout letterCase = (LinearLayout) thisView.findViewById(R.id.letter_request_letter_option_include);

        View publicTextview = letterCase.findViewById(R.id.letter_request_public_textview);
        LayoutParamsService.setMargin(publicTextview, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.010), 0, (int) (deviceHeight * 0.020));
        
        // .. nickname
        nicknameLayout = (LinearLayout) letterCase.findViewById(R.id.letter_request_nickname_layout);
        LayoutParamsService.resizeHeight(nicknameLayout, (int) (deviceHeight * 0.085));
        
        // .. 마음지수 공개 선택
        emotionRankLayout = (LinearLayout) letterCase.findViewById(R.id.letter_request_emotionranking_layout);
        LayoutParamsService.resizeHeight(emotionRankLayout, (int) (deviceHeight * 0.085));

        // Resets the report state to unselected and hides the emotion-ranking row. This must run
        // after nicknameLayout and emotionRankLayout are looked up just above.
        disableReportBtn();
        
        // .. 작성완료
        completeBtn = (CustomButton) letterCase.findViewById(R.id.letter_request_complete_btn);
        LayoutParamsService.resizeHeightWithMargin(completeBtn, LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceHeight * 0.085), 0, (int) (deviceHeight * 0.053), 0, (int) (deviceHeight * 0.042));
        completeBtn.setCustomLeftIcon(R.drawable.letter_btn_check_icon);
        completeBtn.setOnClickListener(this);
        
        // Must run after completeBtn is assigned, because setStepToLetter sets that button's text.
        setStepToLetter();
    }

    protected void setStepToLetter() throws Exception {
        LinearLayout letterCase = (LinearLayout) thisView.findViewById(R.id.letter_request_letter_option_include);

        View optionTextview = letterCase.findViewById(R.id.letter_request_option_textview);
        LayoutParamsService.setMargin(optionTextview, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.040), 0, (int) (deviceHeight * 0.020));

        // .. 직업 선택
        LinearLayout groupLayout = (LinearLayout) letterCase.findViewById(R.id.letter_request_group_layout);
        LayoutParamsService.resizeHeight(groupLayout, (int) (deviceHeight * 0.2975));
        jobLayout = (CustomRadioGroup) letterCase.findViewById(R.id.letter_request_job_radiogroup);
        jobLayout.initLayout(false);

        // .. 우표 선택
        setStampOptionLayout(letterCase, (int) (deviceHeight * 0.200), price, "default", "letterEvent");

        // getBoolean throws when "firstWrite" is absent, which sends onCreateView to the error
        // alert. When it is true, the first price label is replaced with resource HTML,
        // overwriting the number that setStampOptionLayout just wrote, so this step must come
        // after it.
        if(price.getBoolean("firstWrite"))
            ((TextView) letterCase.findViewById(R.id.letter_request_price0)).setText(Html.fromHtml(getActivity().getString(R.string.letter_first_request_person_3))); //무료서비스 마지막 소식

        // .. 작성완료
        completeBtn.setText(getActivity().getString(R.string.letter_send_counsel));
    }

    private void setStampOptionLayout(View parent, int stampHeight, JSONObject price, String priceJSONName, String eventPriceJSONName) throws Exception {
        final WorryPostboxService worryPostboxService = textAt.getWorryPostboxService();

        View stampTextview = parent.findViewById(R.id.letter_request_stamp_textview);
        LayoutParamsService.setMargin(stampTextview, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.040), 0, (int) (deviceHeight * 0.020));

        // .. 우표 선택
        stampLayout = (CustomRadioGroup) parent.findViewById(R.id.letter_request_stamp_layout);
        stampLayout.setPadding((int) (deviceWidth * 0.020), (int) (deviceHeight * 0.010), (int) (deviceWidth * 0.020), (int) (deviceHeight * 0.010));
        stampLayout.initLayout(true);

        // .. (public) price, person num
        List<Integer> personNumberList = worryPostboxService.getPricePerson(price, priceJSONName);
        // Kept in an array so that the discount pass below can restyle the same labels by index.
        TextView[] buttonPrices = new TextView[stampLayout.getChildCount()];

        for (int i = 0; i < stampLayout.getChildCount(); i++) {
            // Views are found by name plus index (letter_request_price0, letter_request_price1,
            // and so on), so the layout must define each indexed id for every stamp child.
            buttonPrices[i] = (TextView) parent.findViewById(getResources().getIdentifier("letter_request_price" + i, "id", getActivity().getPackageName()));
            // Unlike the event pass, this read has no has() check, so a count missing from the
            // default prices throws and aborts the setup.
            buttonPrices[i].setText(Integer.toString(price.getJSONObject(priceJSONName).getInt(String.valueOf(personNumberList.get(i)))));
            LayoutParamsService.resizeHeightWithMargin(parent.findViewById(getResources().getIdentifier("letter_request_stamp" + i, "id", getActivity().getPackageName())), LayoutParamsService.ParentType.LINEARLAYOUT, stampHeight, 0, 0, 0, (int) (deviceHeight * 0.005));

            TextView countText = (TextView) parent.findViewById(getResources().getIdentifier("letter_request_person" + i, "id", getActivity().getPackageName()));
            // A count of 5 is shown as "5명 응답".
            countText.setText(personNumberList.get(i) + "명 응답");

            View carrotImage = parent.findViewById(getResources().getIdentifier("letter_request_carrot" + i, "id", getActivity().getPackageName()));
            LayoutParamsService.resize(carrotImage, (int) (deviceWidth * 0.050), (int) (deviceHeight * 0.035));
            View radioButton = parent.findViewById(getResources().getIdentifier("letter_request_radiobtn" + i, "id", getActivity().getPackageName()));
            LayoutParamsService.setMargin(radioButton, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.015), 0, (int) (deviceHeight * 0.015));
        }

        // Runs only when the event price object exists. For each position it makes the sale and
        // event labels visible, and fills their text only when both objects hold that count and
        // the prices differ.
        if(price.has(eventPriceJSONName)) {
            for (int i = 0; i < stampLayout.getChildCount(); i++) {
                TextView priceTextsale = (TextView) parent.findViewById(getResources().getIdentifier("letter_request_price_sale" + i, "id", getActivity().getPackageName()));
                priceTextsale.setVisibility(View.VISIBLE);
                TextView priceTextevent = (TextView) parent.findViewById(getResources().getIdentifier("letter_request_event" + i, "id", getActivity().getPackageName()));
                priceTextevent.setVisibility(View.VISIBLE);

                if(price.getJSONObject(priceJSONName).has(String.valueOf(personNumberList.get(i))) && price.getJSONObject(eventPriceJSONName).has(String.valueOf(personNumberList.get(i)))) {
                    int originPrice = price.getJSONObject(priceJSONName).getInt(String.valueOf(personNumberList.get(i)));
                    int eventPrice = price.getJSONObject(eventPriceJSONName).getInt(String.valueOf(personNumberList.get(i)));

                    // For example, an origin price of 10 and an event price of 7 strike through
                    // the regular label, set the sale label to "7" and the event label to "3개
                    // 할인!". The subtraction is done before the string concatenation.
                    if(originPrice != eventPrice) {
                        buttonPrices[i].setBackgroundResource(R.drawable.text_strikethrough_bg);

                        priceTextsale.setText(Integer.toString(eventPrice));
                        priceTextevent.setText(originPrice - eventPrice + "개 할인!"); // event text
                    }
                }
            }
        }
    }

    /**
     * Position 0 is the writing step and position 1 is the options step, following the flipper's
     * child order.
     */
    protected void setLetterDisplayedChild(int position) {
        stepFlipper.setDisplayedChild(position);
    }

    protected int getLetterDisplyedChild() {
        return stepFlipper.getDisplayedChild();
    }

    /**
     * @brief 편지 작성 정보를 담은 Letter 인스턴스 반환
     * 
     * @param user 사용자 인스턴스
     * @return 파라미터로 전달 받은 사용자 인스턴스와 편지 작성 페이지에서 설정한 정보들이 추가된 편지 인스턴스 
     */
    protected Letter getLetterDetailInfo(User user) {
        // Builds the Letter from live widget state, so call it only after validation has passed.
        // user must be non-null because its nickname is read unconditionally.
        Letter letter = new Letter();

        letter.setNickname(getNicknamePublic(user.getNickname()));
        // The letter is marked hidden unless the report option is on and the emotion-ranking
        // choice reads as public.
        letter.setHideMessage(isEmotionRankingHidden());
        // Becomes 0 when no stamp is selected or the lookup fails.
        letter.setMaxReplyCount(getMaxReplyCount());

        letter.setSubject(subjectEditText.getText().toString());
        letter.setBody(bodyEditText.getText().toString());

        letter.setGroup(getGroup());

        return letter;
    }

    // 편지
    private void disableReportBtn() {
        // Hiding this row and clearing the flag make isEmotionRankingHidden return true until
        // enableReportBtn is called.
        emotionRankLayout.setVisibility(View.GONE);
        nicknameLayout.setBackgroundResource(0);
        isSelectedReport = false;
        reportBtn.setBackgroundResource(R.drawable.btn_letter_pink_unselect);
    }

    protected void enableReportBtn() {
        emotionRankLayout.setVisibility(View.VISIBLE);
        nicknameLayout.setBackgroundResource(R.drawable.table_border_row);
        isSelectedReport = true;
        reportBtn.setBackgroundResource(R.drawable.btn_letter_pink);
    }

    protected void disableImageUploadBtn() {
        // The host drives this button's look; the fragment keeps no upload state of its own.
        imgUploadBtn.setBackgroundResource(R.drawable.btn_letter_pink_unselect);
    }

    protected void enableImageUploadBtn() {
        imgUploadBtn.setBackgroundResource(R.drawable.btn_letter_pink);
    }
    
    /**
     * Work happens in onTextChanged, where s is the full new text. The null check covers any
     * change fired before the counter view is looked up, right after the watcher is attached.
     */
    private final TextWatcher bodyTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (bodyCountText != null) {
                // At exactly 3000 characters the counter keeps its normal color and the flag is
                // false. At 3001 it switches to the alternate color and the flag is set.
                if (s.length() <= BODY_MAXCOUNT) {
                    bodyCountText.setTextColor(0xFFB19D8C);
                    isMaxBody = false;
                } else {
                    bodyCountText.setTextColor(0xFFFC7F8E);
                    isMaxBody = true;
                }

                bodyCountText.setText(s.length() + "/" + BODY_MAXCOUNT);
            }
        }
    };

    /**
     * Mirrors the body watcher, using the 140-character subject limit.
     */
    private final TextWatcher subjectTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (subjectCountText != null) {
                if (s.length() <= SUBJECT_MAXCOUNT) {
                    subjectCountText.setTextColor(0xFFB19D8C);
                    isMaxSubject = false;
                } else {
                    subjectCountText.setTextColor(0xFFFC7F8E);
                    isMaxSubject = true;
                }

                subjectCountText.setText(s.length() + "/" + SUBJECT_MAXCOUNT);
            }
        }
    };

    /**
     * With isAll false, the method returns the string resource id of the first failure, or 0. With
     * isAll true, it returns a failure count from 0 to 2; for example, an empty body plus a
     * 141-character subject returns 2.
     */
    protected int checkRequestInfo(boolean isAll)  {
        int errIdx = 0;

        // Only length is checked, so whitespace-only text passes as non-empty.
        if(bodyEditText.getText().length() <= 0 || isMaxBody) {
            if(!isAll)
                return R.string.letter_bodyfalse;
            ++errIdx;
        }

        if(subjectEditText.getText().length() <= 0 || isMaxSubject) {
            if(!isAll)
                return R.string.letter_subjectfalse;
            ++errIdx;
        }

        return errIdx;
    }

    private String getNicknamePublic(String nickname) {
        // If nothing is checked, the id is -1 and null is returned. Otherwise the nickname is
        // returned only when the checked button's label equals the letter_request_public_ok
        // string, so the labels and that resource must match.
        RadioGroup nicknameRadiogoup = (RadioGroup) thisView.findViewById(R.id.letter_request_nickname_radiogroup);
        int nicknamePublicId = nicknameRadiogoup.getCheckedRadioButtonId();

        if (nicknamePublicId > 0 && ((RadioButton) thisView.findViewById(nicknamePublicId)).getText().equals(getActivity().getString(R.string.letter_request_public_ok))) {
            return nickname;
        }

        return null;
    }

    /**
     * With the report option off, the ranking is always reported as hidden, whatever the radio
     * group holds.
     */
    private boolean isEmotionRankingHidden() {
        if(!isSelectedReport) return true;

        RadioGroup emotionRankRadioGroup = (RadioGroup) thisView.findViewById(R.id.letter_request_emotionranking_radiogroup);
        int emotionRankPublicId = emotionRankRadioGroup.getCheckedRadioButtonId();

        if (emotionRankPublicId > 0)  {
            // A public choice means not hidden, hence the negation.
            return !((RadioButton) thisView.findViewById(emotionRankPublicId)).getText().equals(getActivity().getString(R.string.letter_request_public_ok));
        }

        return true;
    }

    protected int getMaxReplyCount() {
        try {
            WorryPostboxService worryPostboxService = textAt.getWorryPostboxService();
            // Uses the same "default" respondent list as the stamp labels, indexed by the checked
            // stamp position. Any exception, such as a position with no entry, yields 0.
            List<Integer> pricePerson = worryPostboxService.getPricePerson(price, "default");

            return pricePerson.get(stampLayout.getCheckedPosition());
        }
        catch(Exception e) {
            return 0;
        }
    }

    protected String getGroup() {
        StringBuilder group = new StringBuilder();

        // Builds up to three characters: job, relationship, then sex. A part is left out when
        // nothing is checked, and every job position of 3 or more maps to "c".
        int checkedPosition = jobLayout.getCheckedPosition();
        
        if (checkedPosition > -1) {
            if (checkedPosition == 0) {
                group.append("A");
            }
            else if (checkedPosition == 1) {
                group.append("a");
            }
            else if (checkedPosition == 2) {
                group.append("b");
            }
            else {
                group.append("c");
            }
        }

        // Relationship and sex are decided by comparing button labels with string resources. For
        // example, job position 2, the friend button and the male button give "bfm"; "f" means
        // friend in the second slot and the non-male choice in the third.
        int isLoverCheckId = ((RadioGroup) thisView.findViewById(R.id.letter_request_lover_radiogroup)).getCheckedRadioButtonId();

        if (isLoverCheckId > 0) {
            if (((RadioButton) thisView.findViewById(isLoverCheckId)).getText().equals(getActivity().getString(R.string.all))) {
                group.append("A");
            }
            else if (((RadioButton) thisView.findViewById(isLoverCheckId)).getText().equals(getActivity().getString(R.string.friend))) {
                group.append("f");
            }
            else {
                group.append("l");
            }
        }

        int sexCheckId = ((RadioGroup) thisView.findViewById(R.id.letter_request_sex_radiogroup)).getCheckedRadioButtonId();

        if (sexCheckId > 0) {
            if (((RadioButton) thisView.findViewById(sexCheckId)).getText().equals(getActivity().getString(R.string.all))) {
                group.append("A");
            }
            else if (((RadioButton) thisView.findViewById(sexCheckId)).getText().equals(getActivity().getString(R.string.male))) {
                group.append("m");
            }
            else {
                group.append("f");
            }
        }

        return group.toString();
    }

    /**
     * Encodes each file through decodeFileForUpload, passing its list index, so the output keeps
     * the input order. An empty list gives an empty result, and any encoding exception reaches the
     * caller.
     */
    protected List<String> convertCompressedImageList(List<ImageFileInfo> imageFileList) throws Exception {
        final ImageFileService imageFileService = textAt.getImageFileService();
        List<String> convertList = new ArrayList<String>();

        for (int i = 0; i < imageFileList.size(); i++) {
            File imageFile = new File(imageFileList.get(i).getPath());
            String fileBase64 = imageFileService.decodeFileForUpload(imageFile, i);

            convertList.add(fileBase64);
        }

        return convertList;
    }

}
