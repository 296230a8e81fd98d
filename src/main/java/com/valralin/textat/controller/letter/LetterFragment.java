/*
 * Shows a letter screen with a subject, a body, an optional report button and optional screenshot
 * attachments downloaded over the network. onCreateView inflates the layout and sizes each view as
 * a fraction of the device width and height. It also stores the root view and text views that
 * setReadLetter, setReadGreenLight, setReportBtn and setScreenshot use, so those must run after
 * it. setScreenshot adds one tagged flipper per attachment, then starts a background task that
 * downloads the images in list order and fills the flippers by index as each arrives. The running
 * task is kept in a shared field so onDestroy can cancel it, and the task clears that field when
 * it ends.
 */
package com.valralin.textat.controller.letter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.controller.core.BaseFragment;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.customview.CustomTextView;
import com.valralin.textat.model.AsyncTaskResult;

import java.util.List;

public class LetterFragment extends BaseFragment {

    /**
     * Holds the running download task. It is set in setScreenshot, cancelled in onDestroy and set
     * back to null in onPostExecute or onCancelled.
     */
    private LoadImageTask acynsTask;

    private CustomTextView bodyEditText;
    private CustomTextView subjectEditText;

    private LinearLayout screenshotLayout;
    private LayoutInflater inflate;

    private View thisView;

    /**
     * Read once in onCreateView; every size here scales from them, e.g. a screen 1280 pixels high
     * gives the case images (int)(1280 * 0.6656) = 851 pixels.
     */
    private int deviceWidth, deviceHeight;

    /**
     * Must be set before the report button is clicked, because the click handler calls it
     * directly.
     */
    protected OnLetterBtnClickListener onLetterBtnClickListener;

    public interface OnLetterBtnClickListener {
        public abstract void onLetterBtnClick(View v);
    }

    public void setOnLetterBtnClickListener(OnLetterBtnClickListener listener) {
        this.onLetterBtnClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the returned view is attached to the container by the fragment
        // framework.
        thisView = inflater.inflate(R.layout.fragment_letter_letter, container, false);

        this.inflate = inflater;
        deviceWidth = textAt.getWidthPixels();
        deviceHeight = textAt.getHeightPixels();

        // Any exception from setCommonLayout is caught here, so the root view is still returned
        // even if sizing stopped partway.
        try {

            setCommonLayout();

        } catch (Exception e) {

        }

        return thisView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // doInBackground checks isCancelled between downloads and onProgressUpdate ignores late
        // results, so cancelling stops further image loading.
        if (acynsTask != null) {
            acynsTask.cancel(true);
        }
    }

    /**
     * Besides sizing, this stores bodyEditText and subjectEditText, which the setters below rely
     * on. For example, on a 720-pixel-wide screen the content layout gets (int)(720 * 0.1031) = 74
     * pixels of side padding.
     */
    public void setCommonLayout() throws Exception {

        ImageView caseBgImageView = (ImageView) thisView.findViewById(R.id.fragment_letter_case_bg);
        LayoutParamsService.resizeHeightWithMarginAndRule(caseBgImageView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.6656), 0, 0, 0, 0);

        ImageView caseFgImageView = (ImageView) thisView.findViewById(R.id.fragment_letter_case_fg);
        LayoutParamsService.resizeHeightWithMarginAndRule(caseFgImageView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.6656), 0, 0, 0, 0);

        LinearLayout contentLayout = (LinearLayout) thisView.findViewById(R.id.fragment_letter_content_layout);

        contentLayout.setPadding((int) (deviceWidth * 0.1031), (int) (deviceHeight * 0.0260), (int) (deviceWidth * 0.1031), (int) (deviceHeight * 0.40));
        LayoutParamsService.setMargin(contentLayout, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.04), 0, (int) (deviceHeight * 0.03));

        LayoutParamsService.setMargin(thisView.findViewById(R.id.fragment_letter_body_title_textview), LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.01), 0, (int) (deviceHeight * 0.02));

        bodyEditText = (CustomTextView) thisView.findViewById(R.id.fragment_letter_body_edittext);

        bodyEditText.setPadding((int) (deviceWidth * 0.018), (int) (deviceHeight * 0.02), (int) (deviceWidth * 0.018), (int) (deviceHeight * 0.02));

        LayoutParamsService.setMargin(thisView.findViewById(R.id.fragment_letter_subject_title_textview), LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.04), 0, (int) (deviceHeight * 0.02));
        // The assignment inside the call stores subjectEditText before the next line pads it.
        LayoutParamsService.setMargin(subjectEditText = (CustomTextView) thisView.findViewById(R.id.fragment_letter_subject_edittext), LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.04));
        subjectEditText.setPadding((int) (deviceWidth * 0.018), (int) (deviceHeight * 0.02), (int) (deviceWidth * 0.018), (int) (deviceHeight * 0.02));

        CustomButton reportBtn = (CustomButton) thisView.findViewById(R.id.fragment_letter_report_btn);
        LayoutParamsService.resizeHeightWithMargin(reportBtn, LayoutParamsService.ParentType.LINEARLAYOUT, (int) (deviceHeight * 0.065625), 0, 0, 0, (int) (deviceHeight * 0.04));
        reportBtn.setText(getString(R.string.letter_show_report));

        reportBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the clicked button view to the registered listener.
                onLetterBtnClickListener.onLetterBtnClick(v);
            }
        });
    }

    /**
     * Sets each text first and then calls setRegisterForContextMenu on that view.
     */
    public void setReadLetter(String subject, String body) {

        subjectEditText.setText(subject);
        subjectEditText.setRegisterForContextMenu();

        bodyEditText.setText(body);
        bodyEditText.setRegisterForContextMenu();

    }

    /**
     * Changes only the body; the subject view keeps whatever the layout gave it.
     */
    public void setReadGreenLight(String body) {
        bodyEditText.setText(body);
        bodyEditText.setRegisterForContextMenu();
    }

    /**
     * Only makes the button visible; its size, text and click handling were set up in
     * setCommonLayout.
     */
    public void setReportBtn() {
        thisView.findViewById(R.id.fragment_letter_report_btn).setVisibility(View.VISIBLE);
    }

    /**
     * Flipper i is tagged "attachment_flipper_i" and its image "attachment_i"; the task finds the
     * views it fills through these tags.
     */
    public void setScreenshot(String letterId, List<String> attachment) {
        thisView.findViewById(R.id.fragment_letter_screenshot_layout).setVisibility(View.VISIBLE);
        LayoutParamsService.setMargin(thisView.findViewById(R.id.fragment_letter_screenshot_title_textview), LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.008));
        LayoutParamsService.setMargin(screenshotLayout = (LinearLayout) thisView.findViewById(R.id.fragment_letter_screenshot_content_layout), LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.04));

        // An empty list adds no flippers, and the task then completes without publishing anything.
        for (int i = 0; i < attachment.size(); i++) {
            ViewFlipper flipper = (ViewFlipper) inflate.inflate(R.layout.include_letter_screenshot, screenshotLayout, false);

            flipper.setPadding((int) (deviceWidth * 0.005), (int) (deviceHeight * 0.0025), (int) (deviceWidth * 0.005), (int) (deviceHeight * 0.0025));
            flipper.setTag("attachment_flipper_" + i);

            LayoutParamsService.setMargin(flipper, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (int) (deviceHeight * 0.01), 0, 0);

            ImageView attachmentImageView = (ImageView) flipper.findViewById(R.id.letter_screenshot_image);
            attachmentImageView.setTag("attachment_" + i);

            screenshotLayout.addView(flipper);
        }

        // Started only after every flipper is added, so each tag the task looks up already exists.
        acynsTask = new LoadImageTask(letterId, attachment);
        acynsTask.execute();
    }

    private class LoadImageTask extends AsyncTask<String, Bitmap, AsyncTaskResult<String>> {

        private final List<String> imageList;
        private final WorryPostboxService worryPostboxService;
        private final String imageUrl;

        /**
         * Counts progress updates on the UI thread. doInBackground publishes exactly one bitmap
         * per name in list order, so the n-th update belongs to flipper n.
         */
        private int imageIndex = 0;

        public LoadImageTask(String letterId, List<String> imageList) {
            super();

            this.imageList = imageList;
            this.worryPostboxService = textAt.getWorryPostboxService();
            // The base URL is computed once, and each image name is appended to it in
            // doInBackground.
            this.imageUrl = worryPostboxService.getScreenshotUrl(letterId);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {

            try {
                for (String imageName : imageList) {

                    // Cancellation is checked only before each download, so a download already in
                    // progress finishes first. The marker message is what onPostExecute recognises
                    // as a cancellation.
                    if (isCancelled()) {
                        return new AsyncTaskResult<String>(new TextAtException("CANCELED_TASK"));
                    }

                    // A null bitmap is still published, which keeps imageIndex aligned with the
                    // list; that slot then shows its text child.
                    publishProgress(BitmapService.downloadBitmap(imageUrl + imageName));
                }

                return new AsyncTaskResult<String>("COMPLETE");
            } catch (Exception e) {
                // Any exception stops the remaining downloads; images already published stay on
                // screen.
                return new AsyncTaskResult<String>(e);
            }

        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);

            if (isCancelled()) {
                return;
            }

            ViewFlipper flipper = (ViewFlipper) screenshotLayout.findViewWithTag("attachment_flipper_" + imageIndex);
            flipper.setVisibility(View.VISIBLE);

            // Child 1 is the text view, sized to 20% of the screen height; child 0 holds the
            // image.
            if (values[0] == null) {

                flipper.setDisplayedChild(1);
                LayoutParamsService.resizeHeight(flipper.findViewById(R.id.letter_screenshot_text), (int) (deviceHeight * 0.20));

            } else {
                flipper.setDisplayedChild(0);

                ImageView attachmentImageView = (ImageView) flipper.findViewWithTag("attachment_" + imageIndex);
                attachmentImageView.setImageBitmap(values[0]);

                // Keeps the bitmap's aspect ratio: a 1080x1920 bitmap gives a ratio of about
                // 1.778, so an image view 600 pixels wide is made (int)(600 * 1.778) = 1066 pixels
                // tall.
                double ratio = (double) values[0].getHeight() / values[0].getWidth();
                LayoutParamsService.resizeHeight(attachmentImageView, (int) (attachmentImageView.getWidth() * ratio));
            }

            // Advanced in both branches so the next update targets the next flipper.
            imageIndex++;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // Cleared before the error check so onDestroy does not cancel a task that has already
            // finished.
            acynsTask = null;
            if (result.getError() != null) {

                // The cancellation marker returns quietly; any other error shows the network error
                // alert with the ACTIVITY_FINISH option.
                if (result.getError() instanceof TextAtException && result.getError().getMessage().equals("CANCELED_TASK")) {
                    return;
                }

                baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cleared here as well, so a cancelled task is not cancelled again.
            acynsTask = null;
        }

    }
}
