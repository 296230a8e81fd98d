/*
 * Shows a report's counsel list. On view creation it reads the counsel report, the Your object and
 * the report id from the host ReportMainActivity, then inflates one item per counsel into a
 * container, with margins and paddings set as fractions of device width and height. Each item
 * holds a ViewFlipper tagged with its counsel number: a counsel with no description shows child 0
 * and becomes clickable, and any other counsel is filled in and shows child 1. Clicking a locked
 * item asks for confirmation and then starts LoadCounsellingTask with the tag; the task fetches
 * the counsel, lowers the user's carrot count, parses the JSON and fills and flips that same item.
 * The shared counsellingTask field is cleared in the task's finally block, and clicks are ignored
 * until then, so only one unlock runs at a time.
 */
package com.valralin.textat.controller.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Counsel;
import com.valralin.textat.model.CounselReport;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;

/**
 * 상담 - 목록 프래그먼트
 * */
public class CounselFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG = "COUNSELLING_FRAGMENT";

    /**
     * Copied from the host activity in onCreateView; the task later sends yourForReport's id and
     * reportId, along with a counsel number, to the report service.
     */
    private String reportId;
    private Your yourForReport;
    private CounselReport counselReport;
    /**
     * Root view inflated in onCreateView; the task finds flippers by tag inside it, and onDestroy
     * unbinds it.
     */
    private View thisView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.fragment_report_counsel, container, false);

        // 액티비티로부터 리포트 정보 받아오기
        try {
            // The cast assumes the host is ReportMainActivity; if it is not, the
            // ClassCastException is caught below and handled the same way as missing data.
            counselReport = ((ReportMainActivity) getActivity()).getCounselReport();
            yourForReport = ((ReportMainActivity) getActivity()).getYour();
            reportId = ((ReportMainActivity) getActivity()).getReportId();

            // 상담 목록을 제대로 불러오지 못한 경우
            if(counselReport == null || yourForReport == null || reportId == null) throw new Exception();

            // 레이아웃 설정
            setLayout();

        }
        catch (Exception e){
            // When isRestart() is true the fragment returns no view and shows no alert.
            if(isRestart()) return null;

            // Any failure in reading the data or building the layout ends here: an unknown-error
            // alert with the ACTIVITY_FINISH option is shown, and no view is returned.
            baseFragmentUtil.defaultAlert(getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);

            return null;
        }



        return thisView;
    }

    /** 레이아웃 설정 */
    private void setLayout() throws Exception{
        LinearLayout containerLayout = (LinearLayout) thisView.findViewById(R.id.report_counsel_layout);
        // Side padding is 5.4% of device width; for example, 1080 px wide gives (int)58.32 = 58 px
        // on each side.
        containerLayout.setPadding((int)(deviceWidth*0.054), 0, (int)(deviceWidth*0.054), 0);

        // 저평가 높음일 경우 가이드 설정
        if(counselReport.isLowEval()) {
            // The low-evaluation guide is made visible only when isLowEval() is true; otherwise it
            // keeps the state set in the layout file.
            LinearLayout lowevalLayout  = (LinearLayout) thisView.findViewById(R.id.report_counsel_evalbox_include);
            LayoutParamsService.setMargin(lowevalLayout, LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int)(deviceWidth*0.028), (int)(deviceHeight*0.008), (int)(deviceWidth*0.028), 0);
            lowevalLayout.setVisibility(View.VISIBLE);
        }

        // 상담목록 반복문 돌면서 include_report_counsel 파일 인플레이트
        for(Counsel counsel : counselReport.getCounsels()){
            // 상담 레이아웃 인플레이트
            LinearLayout itemLayout = (LinearLayout) ((getActivity().
                    getLayoutInflater()).inflate(R.layout.include_report_counsel, containerLayout, false));

            // containerLayout 에 추가
            containerLayout.addView(itemLayout);

            // 상담 영역 제목
            RelativeLayout titleLayout  = (RelativeLayout) itemLayout.findViewById(R.id.include_report_counsel_subject_layout);
            // Each title gets 3% of device height above it and 1% below; with 1920 px height that
            // is 57 and 19 px.
            LayoutParamsService.setMargin(titleLayout, LayoutParamsService.ParentType.LINEARLAYOUT,
                    0, (int)(deviceHeight*0.03), 0, (int)(deviceHeight*0.01));
            titleLayout.setPadding((int)(deviceWidth*0.0605), 0, (int)(deviceWidth*0.0605), 0);

            // 아이콘, 텍스트
            ImageView subjectIcon  = (ImageView) itemLayout.findViewById(R.id.include_report_counsel_subject_icon);
            // The subject icon is a square 2.2% of device width on a side (23 px at 1080 wide),
            // with a small top and right margin.
            LayoutParamsService.resizeWithMargin(subjectIcon, LayoutParamsService.ParentType.RELATIVELAYOUT,
                    (int)(deviceWidth*0.022), (int)(deviceWidth*0.022), 0, (int)(deviceHeight*0.006),
                    (int)(deviceWidth*0.0125), 0);

            TextView subjectTextView  = (TextView) itemLayout.findViewById(R.id.include_report_counsel_subject_text);
            subjectTextView.setText(counsel.getSubject());

            // 상담 내용
            ViewFlipper counsellingFlipper  = (ViewFlipper) itemLayout.findViewById(R.id.include_report_counsel_description_flipper);
            // The counsel number, as a string, becomes the flipper's tag. onClick passes this tag
            // to the task, and the task finds the same flipper again with findViewWithTag, so
            // numbers must be unique within the list.
            counsellingFlipper.setTag(String.valueOf(counsel.getNumber()));
            // 자식 뷰수만큼 등록을 해야할 지 true : 모두 등록, false : displayed만 등록
            counsellingFlipper.setMeasureAllChildren(false);
            // Each flipper gets its own fade-in and fade-out pair, which plays whenever
            // setDisplayedChild changes the shown child.
            Animation fadein = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            Animation fadeout = AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_out);
            counsellingFlipper.setInAnimation(fadein);
            counsellingFlipper.setOutAnimation(fadeout);

            LayoutParamsService.setMargin(counsellingFlipper, LayoutParamsService.ParentType.LINEARLAYOUT,
                    (int)(deviceWidth*0.028), (int)(0), (int)(deviceWidth*0.028), 0);

            // 상담 내용이 NULL 이면 -> 잠금 레이아웃 설정
            if (counsel.getDescription() == null){
                // A null description marks a locked counsel: child 0 stays shown, and only these
                // flippers get this fragment as their click listener.
                counsellingFlipper.setDisplayedChild(0);
                counsellingFlipper.setOnClickListener(this);
                setCounselLock(itemLayout, counsel);
            }

            // 상담 내용이 NULL 이 아니면 -> 상담 내용 출력
            else{
                // The description views are filled before switching to child 1, so the flipper
                // never shows an empty description.
                setCounselDescription(itemLayout, counsel);
                counsellingFlipper.setDisplayedChild(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // 뷰 전체 리소스 해제
        ViewUnbindHelper.unbindReferences(thisView);


        // References are unbound before super.onDestroy() so the whole inflated tree is released
        // together with the fragment.
        super.onDestroy();
    }

    /**
     *  상담 잠금 클릭 이벤트
     * */
    @Override
    public void onClick(final View v) {
        // A click is ignored while an unlock task still exists, because counsellingTask is only
        // cleared in the task's finally block.
        if(counsellingTask == null){
            // 당근 사용 확인 다이얼로그 메세지
            AlertDialog.Builder alertForConfirm = new AlertDialog.Builder(getActivity());
            // Asks whether to spend one carrot to open this counsel; nothing happens until the
            // positive button is pressed.
            alertForConfirm.setMessage(("당근 1개를 사용하여 이 상담을 열어보시겠어요?"))
                    // 예 버튼을 누른 경우
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 상담 잠금 및 중복 클릭 방지
                            v.setOnClickListener(null);
                            // The listener and clickability are removed before the task starts, so
                            // the same lock cannot be confirmed twice. The task restores them only
                            // when the server answers "carrotfalse".
                            v.setClickable(false);

                            // 상담 잠금 비동기
                            counsellingTask = new LoadCounsellingTask().execute(new String[]{v.getTag().toString()});
                        }

                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // Cancelling leaves the flipper clickable, so the user can try again.
                public void onClick(DialogInterface dialog, int which) {
                    // nothing
                }
            }).show();
        }
    }


    /**
     *  상담 잠금 레이아웃 설정
     *  reopen 여부, 높이 등등
     * */
    private void setCounselLock(ViewGroup containerLayout, Counsel counsel){
        LinearLayout counselLockLayout  = (LinearLayout) containerLayout.findViewById(R.id.include_report_counsel_lock_include);

        // 텍스트뷰 패딩 ,높이
        counselLockLayout.setPadding((int)(deviceWidth*0.044), 0, (int)(deviceWidth*0.038), 0);
        // The lock box is 11% of device height high; for example, 1920 px gives 211 px.
        LayoutParamsService.resizeHeight(counselLockLayout, (int)(deviceHeight*0.11));

        // 잠금 텍스트 선택
        String lockText=null;
        // Only NEW picks the "new" lock text; every other status, including RENEW, gets the renew
        // text.
        if(counsel.getStatus() == Counsel.Status.NEW)
            lockText = getString(R.string.counsel_lock_new);
        else
            lockText =  getString(R.string.counsel_lock_renew);

        // 잠금 텍스트
        TextView counselLockTextView = (TextView) counselLockLayout.findViewById(R.id.include_report_counsel_lock_text);
        counselLockTextView.setPadding(0, (int)(deviceHeight*0.01), 0, 0);
        counselLockTextView.setText(lockText);

        // 잠금 아이콘 레이아웃 / 심볼
        ImageView lockTextIcon = (ImageView) counselLockLayout.findViewById(R.id.include_report_counsel_lock_state_icon);
        // The lock icon is a square 7.2% of device width on a side, pinned to the right and
        // centered vertically; -1 is RelativeLayout.TRUE for both rules.
        LayoutParamsService.resizeWithMarginAndRule(lockTextIcon, (int)(deviceWidth*0.072), (int)(deviceWidth*0.072),
                0, 0, 0, 0,
                RelativeLayout.ALIGN_PARENT_RIGHT, -1,
                RelativeLayout.CENTER_VERTICAL, -1);


        // new 표시
        if(counsel.getStatus() == Counsel.Status.RENEW) {

            // 심볼 (new)
            ImageView lockNewIcon = (ImageView) counselLockLayout.findViewById(R.id.include_report_counsel_lock_new_icon);
            // The extra "new" symbol is made visible only for RENEW counsels, even though NEW uses
            // the "new" text.
            lockNewIcon.setVisibility(View.VISIBLE);
            LayoutParamsService.resizeWithMargin(lockNewIcon, LayoutParamsService.ParentType.RELATIVELAYOUT,
                    (int)(deviceWidth*0.059), (int)(deviceWidth*0.059), 0,
                    (int)(deviceHeight*0.023), 0, 0);
        }
    }

    /**
     *  상담 내용 설정
     *  reopen 여부, 높이 등등
     * */
    private void setCounselDescription(ViewGroup containerLayout, Counsel counsel) throws Exception{
        LinearLayout counselDescriptionLayout  = (LinearLayout) containerLayout.findViewById(R.id.include_report_counsel_description_include);
        LinearLayout reopenLayout  = (LinearLayout) counselDescriptionLayout.findViewById(R.id.include_report_counsel_description_repeatnoti_layout);
        // This also runs from the task with a flipper as the container, which works because
        // findViewById searches the flipper's descendants.
        reopenLayout.setPadding((int)(deviceWidth*0.044), (int)(deviceHeight*0.017), (int)(deviceWidth*0.044), (int)(deviceHeight*0.013));

        LinearLayout upLayout    = (LinearLayout) counselDescriptionLayout.findViewById(R.id.include_report_counsel_description_icon_layout);
        ImageView upLayoutIcon   = (ImageView) counselDescriptionLayout.findViewById(R.id.include_report_counsel_description_icon);
        LayoutParamsService.resizeWithMargin(upLayoutIcon, LayoutParamsService.ParentType.LINEARLAYOUT,
                (int)(deviceWidth*0.11), (int)(deviceWidth*0.11), 0, 0, 0, (int)(deviceHeight*0.0104));


        // 재상담 일 경우 표시만
        if (counsel.getStatus() == Counsel.Status.REOPEN) {
            // REOPEN shows the repeat notice and gives the badge box the mid-content background.
            // Any other status hides the notice and uses the top-box background.
            reopenLayout.setVisibility(View.VISIBLE);
            upLayout.setBackgroundResource(R.drawable.box_type1_mid_content_bg);
        }else {
            reopenLayout.setVisibility(View.GONE);
            upLayout.setBackgroundResource(R.drawable.box_type1_top_bg);
        }

        // 상단 (배지 영역)
        upLayoutIcon.setImageResource(TextAtConst.REPORT_COUNSEL_BADGE[counsel.getGrade() - 1]);
        // The badge image set just above reads REPORT_COUNSEL_BADGE at grade minus one, so grades
        // are 1-based and must stay within the array; for example, grade 3 uses index 2.
        upLayout.setPadding((int)(deviceWidth*0.044), (int)(deviceHeight*0.02), (int)(deviceWidth*0.044), (int)(deviceHeight*0.02));

        // 배지 텍스트
        TextView upLayoutText    = (TextView) counselDescriptionLayout.findViewById(R.id.include_report_counsel_description_icon_text);
        // The text beside the badge is the grade description, not the grade number.
        upLayoutText.setText(counsel.getGradeDescription());

        // 상담 영역 (가운데)
        LinearLayout downLayout    = (LinearLayout) counselDescriptionLayout.findViewById(R.id.include_report_counsel_description_textview_layout);
        downLayout.setPadding((int)(deviceWidth*0.044), (int)(deviceHeight*0.02), (int)(deviceWidth*0.044), (int)(deviceHeight*0.017));

        // 상담 영역 텍스트
        TextView downLayoutText  = (TextView) counselDescriptionLayout.findViewById(R.id.include_report_counsel_description_textview);
        // Finally the counsel text itself goes into the central text view.
        downLayoutText.setText(counsel.getDescription());
    }


    // LoadCounsellingTask
    private AsyncTask<String, String, AsyncTaskResult<String>>  counsellingTask;
    /**
     * Runs one counsel unlock. onPreExecute shows a progress overlay, doInBackground calls the
     * report service, and onPostExecute either fills the item or reports the error.
     */
    private class LoadCounsellingTask extends AsyncTask<String, String, AsyncTaskResult<String>>{

        /**
         * Counsel number taken from params[0]; it is both the request key and the tag of the
         * flipper to update.
         */
        private String counselNumber;
        /**
         * Progress overlay returned by showProgress; it is kept so it can be removed from
         * viewGroup afterwards.
         */
        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;
        /**
         * Flipper for this counsel, found by tag inside thisView.
         */
        private ViewFlipper flipperLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is placed in the activity's report_layout, so it covers the whole report
            // screen and not just this fragment's list.
            viewGroup = (RelativeLayout) getActivity().findViewById(R.id.report_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                counselNumber = params[0];

                // 상담 response;
                flipperLayout = (ViewFlipper) thisView.findViewWithTag(counselNumber);
                // The flipper is looked up before the call so onPostExecute can update it. The
                // service returns the counsel as a JSON string, which is wrapped in
                // AsyncTaskResult.
                AsyncTaskResult<String> result = new AsyncTaskResult<String>(textAt.getEmotionReportService().getReportCounsel(yourForReport.getId(), reportId, params[0]));

                return result;
            }
            catch (Exception e) {
                // Any exception is wrapped instead of thrown, so onPostExecute handles success and
                // failure through getError().
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                // The overlay is hidden first, whatever the outcome, if one was shown.
                if(relativeLayout != null) baseFragmentUtil.hideProgress(viewGroup, relativeLayout);

                // If the fragment is no longer attached, no UI work is done, but the finally block
                // still clears counsellingTask.
                if(isAdded()) {
                    // On success the locally cached user loses one carrot, the JSON becomes a new
                    // Counsel through Gson, and that counsel fills the description inside the same
                    // flipper.
                    if(result.getError() == null){

                        /**
                         * 상담 - 상담하기 <-  Carrot 소비
                         * */
                        User user = textAt.getCurrentUser();


                        /**
                         * 가상 당근 1개 줄이기
                         * */
                        user.setCarrotCount(user.getCarrotCount() - 1);


                        /**
                         * 상담 - 상담 내용 파싱
                         * */
                        Gson gson = new Gson();
                        Counsel newCounsel = gson.fromJson(result.getResult(), Counsel.class);


                        /**
                         * 상담 레이아웃 초기화
                         * -> 상담 내용 설정
                         * -> Flipper 상담 영역 전환
                         * */
                        setCounselDescription(flipperLayout, newCounsel);
                        // Flipping to child 1 replaces the lock view with the content that was
                        // just filled in.
                        flipperLayout.setDisplayedChild(1);

                    }
                    else{
                        // 당근 개수가 부족한 경우
                        if(result.getError() instanceof TextAtException && result.getError().getMessage() != null &&  ((TextAtException)result.getError()).getMessage().equals("carrotfalse")) {
                            // 상담 다시 사용 시도 가능
                            flipperLayout.setOnClickListener(CounselFragment.this);
                            // Only the "carrotfalse" TextAtException restores the click listener,
                            // so the user can retry, for example after buying carrots.
                            flipperLayout.setClickable(true);

                            // 경고 alert 창 / alert 창 팝업
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            // The dialog cannot be dismissed by back or outside taps; OK just
                            // closes it, and the store button opens StoreActivity with a slide-up
                            // animation.
                            alert.setCancelable(false)
                                    .setMessage(getString(R.string.carrotfalse))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // nothing
                                        }
                                    }).setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), StoreActivity.class);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_stop );
                                }
                            }).show();

                        }
                        else{
                            // Every other error shows a network-error alert that finishes the
                            // activity, and the item stays locked and unclickable.
                            baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
                        }
                    }
                }
            }
            catch (Exception e) {
                // Exceptions during the UI update, such as a parse failure, an unfound flipper or
                // a badge index outside REPORT_COUNSEL_BADGE, end in an unknown-error alert if the
                // fragment is still attached.
                if(isAdded()) baseFragmentUtil.defaultAlert(getString(R.string.unknown_err), BaseFragmentUtil.ACTIVITY_FINISH);
            }
            finally {
                // The field is always cleared here, so later lock clicks are accepted again.
                counsellingTask = null;
            }
        }

    }


}
