/*
 * Shows a letter with a two-choice vote. The vote page has green and red radio buttons and an
 * "unknown" option. The results page has total, male and female tabs whose percentages count up
 * from the values shown before. After onCreateView inflates the layout and setCommonLayout caches
 * its children, the host calls setVoteLayout or setResultLayout, and optionally setReportBtn and
 * setScreenshot. Vote taps pass through setVoteRadio, which needs a second tap on the same colour
 * before the host listener receives "Y" or "N", while the unknown option sends "D" at once.
 * Screenshots are downloaded in list order by a background task that fills placeholders by index,
 * and onDestroy cancels that task.
 */
package com.valralin.textat.controller.letter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.AnimationService;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.customview.CustomTextView;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.GreenLight;
import com.valralin.textat.model.Letter;

import java.util.List;

public class GreenLightFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds the current radio choice. voteStatus only ever stores GREEN_SELECT or RED_SELECT, or
	 * stays null before any tap, because NONE returns before it is assigned.
	 */
	private enum VoteStatus {
		NONE, GREEN_SELECT, RED_SELECT, RESULT
	}

	/**
	 * Every other method looks up children from this root, so none of them may run before
	 * onCreateView.
	 */
	private View thisView;
	/**
	 * Kept so setScreenshot can inflate one screenshot placeholder per attachment.
	 */
	private LayoutInflater inflate;

	private CustomTextView bodyTextView;
	private CustomTextView subjectTextView;
	private TextView votePercentTextView;
	private ViewFlipper voteFlipper;
	private TextView unknownBtn;
	private RadioButton greenRadioBtn;
	private RadioButton redRadioBtn;
	private TextView greenAnswerTextView;
	private TextView redAnswerTextView;
	private LinearLayout screenshotLayout;
	/**
	 * Set by setResultLayout and read by setResultTab, so tab clicks only work after a result
	 * layout has been shown.
	 */
	private GreenLight greenLight;
	private VoteStatus voteStatus;
	/**
	 * Last displayed percentages, used as the start of the count-up animation so that switching
	 * tabs animates from the old numbers to the new ones. Both start at 0.
	 */
	private long prevWinPercent;
	private long prevLosePercent;
	/**
	 * The running screenshot task, or null; the task clears this itself when it finishes or is
	 * cancelled.
	 */
	private LoadImageTask acynsTask;

	protected OnReportBtnClickListener onReportBtnClickListener;
	public interface OnReportBtnClickListener {
		public void onReportBtnClickListener(View button);
	}

	public void setOnReportBtnClickListener(OnReportBtnClickListener onReportBtnClickListener) {
		this.onReportBtnClickListener = onReportBtnClickListener;
	}

	protected OnVoteBtnClickListener onVoteBtnClickListener;
	public interface OnVoteBtnClickListener {
		public void onVoteBtnClick(String vote);
	}

	public void setOnVoteBtnClickListener(OnVoteBtnClickListener onVoteBtnClickListener) {
		this.onVoteBtnClickListener = onVoteBtnClickListener;
	}






	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to the container (false) because the view is returned and attached by the
		// framework.
		thisView = inflater.inflate(R.layout.fragment_letter_greenlight, container, false);
		inflate = inflater;
		setCommonLayout();

		return thisView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (acynsTask != null) {
			acynsTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Tab buttons re-render the results, while vote taps forward a code to the host only when
		// setVoteRadio confirms the choice.
		switch (v.getId()) {
		case R.id.fragment_greenlight_tab_total_btn:
			setResultTab(0);
			break;

		case R.id.fragment_greenlight_tab_male_btn:
			setResultTab(1);
			break;

		case R.id.fragment_greenlight_tab_female_btn:
			setResultTab(2);
			break;

		case R.id.include_greenlight_body_vote_report_btn:
			onReportBtnClickListener.onReportBtnClickListener(v);
			break;

		case R.id.row_greenlight_green_radiobtn:
			if (setVoteRadio(VoteStatus.GREEN_SELECT)) {
				if (onVoteBtnClickListener == null) return;
				// Green sends "Y", red sends "N" and the unknown option sends "D".
				onVoteBtnClickListener.onVoteBtnClick("Y");
			}
			break;

		case R.id.row_greenlight_red_radiobtn:
			if (setVoteRadio(VoteStatus.RED_SELECT)) {
				if (onVoteBtnClickListener == null) return;
				onVoteBtnClickListener.onVoteBtnClick("N");
			}
			break;

		case R.id.row_greenlight_unknown_textview:
			// For the unknown option setVoteRadio returns true on the first tap, so "D" is sent
			// without a confirming second tap.
			if (setVoteRadio(VoteStatus.NONE)) {
				if (onVoteBtnClickListener == null) return;
				onVoteBtnClickListener.onVoteBtnClick("D");
			}
			break;

		default:
			break;
		}
	}

	public void setCommonLayout() {
		// Sizes are fractions of the inherited deviceHeight and deviceWidth; on a screen 1920
		// pixels tall this top margin is (int)(1920*0.014)=26.
		LinearLayout wrapperLayout = (LinearLayout)thisView.findViewById(R.id.fragment_greenlight_wrapper_layout);
		LayoutParamsService.setMargin(wrapperLayout, LayoutParamsService.ParentType.RELATIVELAYOUT,
				0, (int) (deviceHeight * 0.014), 0, 0);
		LinearLayout contentWrapperLayout = (LinearLayout)thisView.findViewById(R.id.fragment_greenlight_content_layout);
		contentWrapperLayout.setBackgroundDrawable(
				BitmapService.getRepeatYDrawable(getActivity(), R.drawable.greenlight_paper_content_bg));
		contentWrapperLayout.setPadding((int) (deviceWidth * 0.103), 0, (int) (deviceWidth * 0.103), 0);

		bodyTextView = (CustomTextView)thisView.findViewById(R.id.fragment_greenlight_body_textview);
		LayoutParamsService.setMargin(bodyTextView, LayoutParamsService.ParentType.LINEARLAYOUT,
				0, (int) (deviceHeight * 0.008), 0, (int) (deviceHeight * 0.019));
		bodyTextView.setPadding((int) (deviceWidth * 0.018), (int) (deviceHeight * 0.020),
				(int) (deviceWidth * 0.018), (int) (deviceHeight * 0.020) );

		// The same button is made visible by setReportBtn, and its clicks go to
		// onReportBtnClickListener.
		Button voteBtn = (Button)thisView.findViewById(R.id.include_greenlight_body_vote_report_btn);
		voteBtn.setOnClickListener(this);
		LayoutParamsService.resizeHeightWithMargin(voteBtn, LayoutParamsService.ParentType.LINEARLAYOUT,
				(int) (deviceHeight * 0.065), 0, 0, 0, (int) (deviceHeight * 0.019));

		LinearLayout voteLayout = (LinearLayout)thisView.findViewById(R.id.fragment_greenlight_vote_layout);
		voteLayout.setPadding((int) (deviceWidth * 0.088), (int) (deviceHeight * 0.028),
				(int) (deviceWidth * 0.088), (int) (deviceHeight * 0.047) );

		votePercentTextView = (TextView)thisView.findViewById(R.id.fragment_greenlight_votepercent_textview);
		// A negative top margin pulls the percent text up into the space above it.
		LayoutParamsService.setMargin(votePercentTextView, LayoutParamsService.ParentType.LINEARLAYOUT,
				0, (int) (deviceHeight * 0.008 * -1), 0, 0);

		subjectTextView = (CustomTextView)thisView.findViewById(R.id.fragment_greenlight_subject_textview);

		voteFlipper = (ViewFlipper)thisView.findViewById(R.id.fragment_greenlight_vote_viewflipper);
		LayoutParamsService.resizeHeightWithMargin(voteFlipper, LayoutParamsService.ParentType.LINEARLAYOUT,
				(int) (deviceHeight * 0.230), 0, (int) (deviceHeight * 0.0188), 0, 0);
		LinearLayout voteIncludeLayer = (LinearLayout)thisView.findViewById(R.id.fragment_greenlight_vote_include);
		// The radios are looked up inside the include; their click listeners are attached later,
		// in setVoteLayout.
		greenRadioBtn = (RadioButton)voteIncludeLayer.findViewById(R.id.row_greenlight_green_radiobtn);
		redRadioBtn = (RadioButton)voteIncludeLayer.findViewById(R.id.row_greenlight_red_radiobtn);

		unknownBtn = (TextView)thisView.findViewById(R.id.row_greenlight_unknown_textview);
		LayoutParamsService.setMargin(unknownBtn, LayoutParamsService.ParentType.LINEARLAYOUT,
				0, (int) (deviceHeight * 0.0073), 0, 0);
		greenAnswerTextView = (TextView)thisView.findViewById(R.id.row_greenlight_green_textview);
		redAnswerTextView = (TextView)thisView.findViewById(R.id.row_greenlight_red_textview);
	}

	public void setReportBtn() {
		Button reportBtn = (Button)thisView.findViewById(R.id.include_greenlight_body_vote_report_btn);
		reportBtn.setVisibility(View.VISIBLE);
	}

	public void setScreenshot(String letterId, List<String> attacheFileList) {
		// Builds one placeholder per attachment, tags each by its index so the task can find it,
		// then starts the download.
		View screenshotTopLayout = thisView.findViewById(R.id.letter_screenshot_layout);
		screenshotTopLayout.setVisibility(View.VISIBLE);
		View screenshotTitle = thisView.findViewById(R.id.letter_screenshot_title_textview);
		LayoutParamsService.setMargin(screenshotTitle, LayoutParamsService.ParentType.LINEARLAYOUT,
				0, 0, 0, (int) (deviceHeight * 0.008));

		screenshotLayout = (LinearLayout)thisView.findViewById(R.id.letter_screenshot_content_layout);
		for (int i=0; i<attacheFileList.size(); i++) {
			ViewFlipper vlipper = (ViewFlipper)inflate.inflate(R.layout.include_letter_screenshot, screenshotLayout, false);
			vlipper.setPadding((int) (deviceWidth * 0.005), (int) (deviceHeight * 0.0025),
					(int) (deviceWidth * 0.005), (int) (deviceHeight * 0.0025) );
			// The tags "attachment_flipper_i" and "attachment_i" are the keys onProgressUpdate
			// uses, so i must equal the attachment's position in the list.
			vlipper.setTag("attachment_flipper_" + i);
			LayoutParamsService.setMargin(vlipper, LayoutParamsService.ParentType.LINEARLAYOUT,
					0, (int) (deviceHeight * 0.01), 0, (int) (deviceHeight * 0.019));

			ImageView attachImageView = (ImageView)vlipper.findViewById(R.id.letter_screenshot_image);
			attachImageView.setTag("attachment_" + i);
			screenshotLayout.addView(vlipper);
		}

		// Started only after all placeholders exist, because progress updates look them up by tag.
		acynsTask = new LoadImageTask(letterId, attacheFileList);
		acynsTask.execute();
	}

	public void setVoteLayout(Letter sendLetter) {
		// Child 0 of voteFlipper is the voting page and child 1 is the results page.
		voteFlipper.setDisplayedChild(0);
		votePercentTextView.setText(getActivity().getString(R.string.letter_greenlight_percent_base));
		bodyTextView.setText(sendLetter.getBody());
		bodyTextView.setRegisterForContextMenu();
		subjectTextView.setText(sendLetter.getSubject());
		subjectTextView.setRegisterForContextMenu();

		// Vote taps do nothing until these listeners are set here.
		greenRadioBtn.setOnClickListener(this);
		redRadioBtn.setOnClickListener(this);
		unknownBtn.setOnClickListener(this);

		greenAnswerTextView.setText(sendLetter.getGreenLightAnswer());
		redAnswerTextView.setText(sendLetter.getRedLightAnswer());
	}

	public void setResultLayout(GreenLight greenLight, Letter sendLetter, boolean isEnableExpandAnim) {
		voteFlipper.setDisplayedChild(1);
		this.greenLight = greenLight;

		final LinearLayout tabLayout = (LinearLayout)thisView.findViewById(R.id.fragment_greenlight_tab_layout);

		// The tab row gets horizontal margins of 17% of the screen width on each side.
		LayoutParamsService.resizeHeightWithMargin(tabLayout, LayoutParamsService.ParentType.LINEARLAYOUT,
				(int) (deviceHeight * 0.054), (int) (deviceWidth * 0.17), (int) (deviceHeight * 0.032),
				(int) (deviceWidth*0.17), 0);

		if (isEnableExpandAnim) {
			// Expands the row from 0 to 6% of the screen height. The row is made visible in
			// onAnimationStart, so it does not appear before the animation begins.
			Animation anim = AnimationService.expandViewAnim(tabLayout, 0, (int) (deviceHeight * 0.06), true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					tabLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {}
			});

			tabLayout.startAnimation(anim);
		}
		else {
			tabLayout.setVisibility(View.VISIBLE);
		}

		thisView.findViewById(R.id.fragment_greenlight_tab_total_btn).setOnClickListener(this);
		thisView.findViewById(R.id.fragment_greenlight_tab_male_btn).setOnClickListener(this);
		thisView.findViewById(R.id.fragment_greenlight_tab_female_btn).setOnClickListener(this);
		// Drops the unknown option's listener, so on the results page it no longer sends "D" and
		// only shows the unknown percentage.
		unknownBtn.setOnClickListener(null);

		// Opens on the total tab, which also starts the count-up from the stored previous values.
		setResultTab(0);

		// Turnout is the reply count divided by the maximum reply count; 7 of 20 gives
		// round(35.0)=35. The double cast keeps the division from truncating to 0.
		long votePercent = Math.round((double) sendLetter.getReplyCount() / sendLetter.getMaxReplyCount() * 100D);
		votePercentTextView.setText("투표율 " + votePercent + "%");
		subjectTextView.setText(sendLetter.getSubject());
		bodyTextView.setText(sendLetter.getBody());
		greenAnswerTextView.setText(sendLetter.getGreenLightAnswer());
		redAnswerTextView.setText(sendLetter.getRedLightAnswer());
	}

	/**
	 * tabNum 0 uses total counts, 1 uses male counts and any other value uses female counts, but
	 * only 0 to 2 highlight a tab button.
	 */
	public void setResultTab(int tabNum) {
		thisView.findViewById(R.id.fragment_greenlight_tab_total_btn).setSelected(false);
		thisView.findViewById(R.id.fragment_greenlight_tab_male_btn).setSelected(false);
		thisView.findViewById(R.id.fragment_greenlight_tab_female_btn).setSelected(false);

		switch (tabNum) {
		case 0:
			thisView.findViewById(R.id.fragment_greenlight_tab_total_btn).setSelected(true);
			break;

		case 1:
			thisView.findViewById(R.id.fragment_greenlight_tab_male_btn).setSelected(true);
			break;

		case 2:
			thisView.findViewById(R.id.fragment_greenlight_tab_female_btn).setSelected(true);
			break;
		}

		LinearLayout resultIncludeLayer = (LinearLayout) thisView.findViewById(R.id.fragment_greenlight_result_include);
		TextView winPercentTextView = (TextView)resultIncludeLayer.findViewById(R.id.row_greenlight_green_percent_textview);
		// The previous values are written first, so the text starts from them before the animation
		// runs.
		winPercentTextView.setText(prevWinPercent + "%");
		TextView losePercentTextView = (TextView)resultIncludeLayer.findViewById(R.id.row_greenlight_red_percent_textview);
		losePercentTextView.setText(prevLosePercent + "%");

		long y, n, totalVote, wp, lp, dp;
		if (tabNum == 0) {
			y = greenLight.getAllY();
			n = greenLight.getAllN();
			totalVote = y + n;
			// Each share is taken over yes, no and unknown together: y=3, n=1, d=1 gives 60, 20
			// and 20. Rounding each share separately means they need not add to 100, as 1, 1, 1
			// gives 33 each. If all counts are zero, 0.0/0 is NaN and Math.round returns 0.
			wp = Math.round((double)y / (totalVote + greenLight.getAllD()) * 100D);
			lp = Math.round((double)n / (totalVote + greenLight.getAllD()) * 100D);
			dp = Math.round((double)greenLight.getAllD() / (totalVote + greenLight.getAllD()) * 100D);
		}
		else if(tabNum == 1){
			y = greenLight.getMaleY();
			n = greenLight.getMaleN();
			totalVote = y + n;
			wp = Math.round((double)y / (totalVote + greenLight.getMaleD()) * 100D);
			lp = Math.round((double)n / (totalVote + greenLight.getMaleD()) * 100D);
			dp = Math.round((double)greenLight.getMaleD() / (totalVote + greenLight.getMaleD()) * 100D);
		}
		else {
			y = greenLight.getFemaleY();
			n = greenLight.getFemaleN();
			totalVote = y + n;
			wp = Math.round((double)y / (totalVote + greenLight.getFemaleD()) * 100D);
			lp = Math.round((double)n / (totalVote + greenLight.getFemaleD()) * 100D);
			dp = Math.round((double)greenLight.getFemaleD() / (totalVote + greenLight.getFemaleD()) * 100D);
		}

		TextView winPersonTextView = (TextView)resultIncludeLayer.findViewById(R.id.row_greenlight_green_person_textview);
		winPersonTextView.setText(y + "명");
		TextView losePersonTextView = (TextView)resultIncludeLayer.findViewById(R.id.row_greenlight_red_person_textview);
		losePersonTextView.setText(n + "명");

		// Animates both percent texts from their previous values to the new ones.
		AnimationService.countingNumberAnim(getActivity(), winPercentTextView, prevWinPercent, wp,
				losePercentTextView, prevLosePercent, lp);

		unknownBtn.setText(getString(R.string.letter_greenlight_unknown) + " " + dp + "%");
		unknownBtn.setBackgroundResource(0);

		// Saved as the starting point for the next tab's animation.
		prevWinPercent = wp;
		prevLosePercent = lp;
	}

	// Returns true when the selection is confirmed and the vote should be sent.
	private boolean setVoteRadio(VoteStatus votedStatus) {
		// A second tap on the already chosen colour locks both radios and confirms the vote.
		if (voteStatus != null && voteStatus.equals(votedStatus)) {
			greenRadioBtn.setClickable(false);
			redRadioBtn.setClickable(false);
			return true;
		}
		else {
			// A different choice clears both radios, checks the new one and returns false, so
			// nothing is sent yet. Tapping green returns false; tapping green again returns true
			// and "Y" is sent. If red is tapped in between, red becomes checked and the call still
			// returns false.
			greenRadioBtn.setChecked(false);
			redRadioBtn.setChecked(false);

			if (votedStatus == VoteStatus.GREEN_SELECT) {
				greenRadioBtn.setChecked(true);
			}
			else if (votedStatus == VoteStatus.RED_SELECT) {
				redRadioBtn.setChecked(true);
			}
			else if (votedStatus == VoteStatus.NONE) {
				greenRadioBtn.setClickable(false);
				redRadioBtn.setClickable(false);
				return true;
			}

			voteStatus = votedStatus;
			return false;
		}
	}

	/**
	 * Downloads each attachment in list order and publishes each bitmap as progress. The result
	 * carries "COMPLETE" or an error.
	 */
	private class LoadImageTask extends AsyncTask<String, Bitmap, AsyncTaskResult<String>> {
		private final WorryPostboxService worryPostboxService;
		private final List<String> imageList;
		private final String imageUrl;
		/**
		 * Counts progress updates: the nth update fills placeholder n, so updates must arrive in
		 * the same order as imageList.
		 */
		private int imageIndex = 0;

		public LoadImageTask(String letterId, List<String> imageList) {
			this.imageList = imageList;
			this.worryPostboxService = textAt.getWorryPostboxService();
			// Base URL for the letter; each attachment's file name is appended to it.
			this.imageUrl = worryPostboxService.getScreenshotUrl(letterId);
		}

		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try {
				for (String attacheName : imageList) {
					// Checked before each download. A cancel returns a TextAtException with the
					// message "CANCELED_TASK", which onPostExecute recognises and ignores.
					if (isCancelled()) {
						return new AsyncTaskResult<String>(new TextAtException("CANCELED_TASK"));
					}

					// A null bitmap is still published and is shown as the text placeholder.
					Bitmap attacheBitmap = BitmapService.downloadBitmap(imageUrl + attacheName);
					publishProgress(attacheBitmap);
				}

				return new AsyncTaskResult<String>("COMPLETE");
			}
			catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
			// Updates that arrive after a cancel leave the placeholders untouched.
			if (isCancelled()) return;

			ViewFlipper vlipper = (ViewFlipper)screenshotLayout.findViewWithTag("attachment_flipper_" + imageIndex);
			vlipper.setVisibility(View.VISIBLE);

			// With no bitmap, the flipper shows child 1, a text view set to 20% of the screen
			// height.
			if (values[0] == null) {
				vlipper.setDisplayedChild(1);
				LayoutParamsService.resizeHeight(vlipper.findViewById(R.id.letter_screenshot_text),
						(int) (deviceHeight * 0.2));
			}
			else {
				vlipper.setDisplayedChild(0);
				ImageView attachImageView = (ImageView)vlipper.findViewWithTag("attachment_" + imageIndex);
				attachImageView.setImageBitmap(values[0]);
				// The height is the view's width times the image's height/width ratio: a 600-wide,
				// 800-tall bitmap in a view 450 wide gives 600.
				double resizeScale = (double) values[0].getHeight() / values[0].getWidth();
				LayoutParamsService.resizeHeight(attachImageView, (int) (resizeScale * attachImageView.getWidth()));
			}

			// Moves to the next placeholder for the next update.
			imageIndex++;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			super.onPostExecute(result);
			// Cleared so that onDestroy does not cancel a task that has already finished.
			acynsTask = null;

			if (result.getError() != null) {
				if ((result.getError() instanceof TextAtException) &&
						result.getError().getMessage().equals("CANCELED_TASK")) return;
				// Any error other than the cancel marker shows a network-error alert with the
				// ACTIVITY_FINISH flag.
				baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cleared so that onDestroy does not act on a task that was already cancelled.
			acynsTask = null;
		}
	}
}
