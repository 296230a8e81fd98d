/*
 * Shows a waiting screen while a message file is uploaded and the server's emotion analysis of it
 * is polled until it finishes. onCreate reads the file, its owner, an optional FROM/TO period and
 * an optional AD JSON from the intent, then builds either a plain animated layout or an ad layout
 * with an auto-sliding pager; each layout starts a single UploadTask. The task downloads ad images
 * into the pager through progress updates, uploads the file, polls the analysis status, may delete
 * the source file, and fetches the finished report. onPostExecute stores the user and owner parsed
 * from that report, or shows an alert chosen by the error message, and then closes the screen. An
 * ad click sets isBreak, which holds the finished task on this screen until the ad is closed.
 */
package com.valralin.textat.controller.your;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.valralin.textat.BuildConfig;
import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.adapter.UploadAdPagerAdapter;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.EmotionReportService;
import com.valralin.textat.business.FrameService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.MessageService;
import com.valralin.textat.business.dialog.WebViewDialog;
import com.valralin.textat.business.file.PatternSMS;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.customview.CustomScroller;
import com.valralin.textat.dao.TextAtDaoManager;
import com.valralin.textat.model.AdvertData;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class UploadActivity extends BaseSubFragmentActivity {

    private static final String LOG = "UPLOAD_ADVERT_ACTIVITY";
    /**
     * Milliseconds between automatic page turns of the ad pager.
     */
    private static final int AUTOSLIDE_DELAY = 5000;
    /**
     * Request code for the store screen; onActivityResult closes this screen when the store
     * returns, whatever its result code.
     */
    private static final int ITEM_REQUEST = 1;
    /**
     * Request code for a market link opened from an ad; its result only clears isBreak.
     */
    private static final int ACTION_REQUEST = 2;
    private TextView loadingMsgTextView;
    private UploadAdPagerAdapter uploadAdPagerAdapter;
    private TextView loadingStepTextview;
    private TextView loadingTipTextview;
    private FrameService frameService;
    private EmotionReportService emotionReportService;
    private FrameService.FramesSequenceAnimation anim;
    private ImageView frameImg;
    /**
     * True only when both FROM and TO extras are present. It makes the task run with two
     * arguments, skips SMS conversion and keeps the source file after analysis.
     */
    private boolean isPeriod = false;
    /**
     * Written on the UI thread by ad clicks and dialog handlers, and read by the background loop,
     * which sleeps in one-second steps while it is true.
     */
    private boolean isBreak = false;
    private String from;
    private String to;
    private JSONObject ad;
    /**
     * Non-null from the moment a layout starts the task until onPostExecute's finally block, so a
     * second layout call never starts a second upload.
     */
    private com.valralin.textat.androidplatform.AsyncTask<String, Object, AsyncTaskResult<String>> uploadTask;
    private String[] loadingTip;
    private String[] loadingStep;
    private Your your;
    private FileInfo fileInfo;
    private MessageService messageService;
    private Handler autoSlideHandler;
    private ViewPager adViewPager;
    /**
     * Shared with the pager adapter and appended only in onProgressUpdate on the UI thread,
     * followed by notifyDataSetChanged.
     */
    private List<AdvertData> imageViews;
    private Random random;
    /**
     * Moves the pager one page forward, wrapping modulo the page count. For example, with 3 pages,
     * page 2 goes to 0; with no pages it stays on 0. It reposts itself every AUTOSLIDE_DELAY.
     */
    private Runnable incrementPage = new Runnable() {
        @Override
        public void run() {
            int i = adViewPager.getCurrentItem();
            int count = adViewPager.getAdapter().getCount();

            if (count != 0) {
                adViewPager.setCurrentItem((++i) % count, true);
            } else {
                adViewPager.setCurrentItem(0, true);
            }

            // This reads the field rather than the running instance, so once stopAutoSlide has
            // nulled the field no further post is made and the chain ends.
            if (UploadActivity.this.incrementPage != null) {
                autoSlideHandler.postDelayed(incrementPage, AUTOSLIDE_DELAY);
            }
        }
    };

    @Override
    protected void initActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isRestart() is true, none of the extras or layouts are set up again here.
        if (isRestart()) {
            return;
        }

        try {
            random = new Random();
            messageService = textAt.getMessageService();
            emotionReportService = textAt.getEmotionReportService();
            loadingTip = getResources().getStringArray(R.array.loading_tip);
            loadingStep = getResources().getStringArray(R.array.loading_step);

            Bundle bd = getIntent().getExtras();
            // FILE_INFO and YOUR are read without checks, and doInBackground dereferences both.
            fileInfo = bd.getParcelable("FILE_INFO");
            your = bd.getParcelable("YOUR");

            // A period needs both extras; with only one of them the upload runs as a whole-file
            // upload.
            if (getIntent().hasExtra("FROM") && getIntent().hasExtra("TO")) {
                from = bd.getString("FROM");
                to = bd.getString("TO");
                isPeriod = true;
            }

            // The AD extra is a JSON string. Later code reads its "message", "image", "url",
            // "package" and "package_expire" keys.
            if (getIntent().hasExtra("AD")) {
                ad = new JSONObject(bd.getString("AD"));
                setAdvertLayout();
            } else {
                setBaseLayout();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Plain layout: a frame animation, a step text and a random tip. The animation made here is
     * replaced by showLoading in onPreExecute before it is started.
     */
    private void setBaseLayout() {
        setContentView(R.layout.activity_loading);
        setTitle(R.string.your_uploading);

        frameService = new FrameService();
        frameImg = (ImageView) findViewById(R.id.loading_imageview);
        anim = frameService.createLoadingAnim(this, frameImg);

        loadingStepTextview = (TextView) findViewById(R.id.loading_step_textview);
        loadingStepTextview.setText(getString(R.string.loading_start));

        loadingTipTextview = (TextView) findViewById(R.id.loading_tip_textview);
        // nextInt(length) picks an index from 0 to length minus 1, so the tip array must not be
        // empty.
        loadingTipTextview.setText(loadingTip[random.nextInt(loadingTip.length)]);

        // The task is started only once, after the views its progress updates write to exist.
        if (uploadTask != null) {
            return;
        }

        if (isPeriod) {
            uploadTask = new UploadTask().execute(from, to);
        } else {
            uploadTask = new UploadTask().execute();
        }
    }

    /**
     * Margins and paddings are fractions of the screen size. For example, on a 1080 by 1920 screen
     * the side padding is (int)(1080 * 0.025) = 27 px and the top padding is (int)(1920 * 0.0271)
     * = 52 px.
     */
    private void setAdvertLayout() throws Exception {
        disableTitle();
        setContentView(R.layout.activity_loading_advert);

        int screenWidth = textAt.getWidthPixels();
        int screenHeight = textAt.getHeightPixels();

        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingLayout.setPadding((int) (screenWidth * 0.025), (int) (screenHeight * 0.0271), (int) (screenWidth * 0.025), 0);
        adViewPager = (ViewPager) findViewById(R.id.loading_viewpager);

        LayoutParamsService.setMargin(adViewPager, LayoutParamsService.ParentType.LINEARLAYOUT, (int) (screenWidth * 0.05), (int) (screenHeight * 0.0385), (int) (screenWidth * 0.05), (int) (screenHeight * 0.06146));
        adViewPager.setPadding((int) (screenWidth * 0.025), 0, (int) (screenWidth * 0.025), 0);
        imageViews = new ArrayList<AdvertData>();
        uploadAdPagerAdapter = new UploadAdPagerAdapter(this, imageViews);
        adViewPager.setAdapter(uploadAdPagerAdapter);
        // adViewPager and its adapter must be set before this, because the touch listener, the
        // scroller swap and the first page turn all use them.
        startAutoSlide();

        ImageView carrotIcon = (ImageView) findViewById(R.id.ad_carrot_icon);
        LayoutParamsService.resizeWithMargin(carrotIcon, LayoutParamsService.ParentType.RELATIVELAYOUT, (int) (screenWidth * 0.1), (int) (screenHeight * 0.04), (int) (screenWidth * 0.25), 0, 0, 0);
        Animation blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        blinkAnim.setDuration(1000);
        carrotIcon.startAnimation(blinkAnim);

        loadingMsgTextView = (TextView) findViewById(R.id.ad_message_textview);
        // "message" is required; a missing key throws, and onCreate swallows the exception, which
        // leaves the layout half built with no task started.
        loadingMsgTextView.setText(ad.getString("message"));

        loadingTipTextview = (TextView) findViewById(R.id.loading_tip_textview);
        LayoutParamsService.resizeWidth(loadingTipTextview, (int) (screenWidth * 0.6859));
        loadingTipTextview.setText(loadingTip[random.nextInt(loadingTip.length)]);

        ImageView loadingRabbitImageView = (ImageView) findViewById(R.id.loading_rabbit_imageview);
        LayoutParamsService.resizeWidth(loadingRabbitImageView, (int) (screenWidth * 0.2953));
        loadingRabbitImageView.setImageResource(TextAtConst.loadingRabbit[random.nextInt(TextAtConst.loadingRabbit.length)]);

        if (uploadTask != null) {
            return;
        }

        if (isPeriod) {
            uploadTask = new UploadTask();
            uploadTask.execute(from, to);
        } else {
            uploadTask = new UploadTask();
            uploadTask.execute();
        }
    }

    /**
     * Any drag (ACTION_MOVE) on the pager stops auto sliding for the rest of this screen's life.
     * Only the first drag is consumed, because later calls to stopAutoSlide return false.
     */
    private void startAutoSlide() {
        adViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return UploadActivity.this.stopAutoSlide();
                }

                return false;
            }
        });

        // change scroll speed
        try {
            // Reflection swaps ViewPager's private mScroller for a CustomScroller built with a
            // decelerate interpolator and the value 700. If the field lookup or assignment fails,
            // the default scroller stays.
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            CustomScroller customScroller = new CustomScroller(UploadActivity.this, AnimationUtils.loadInterpolator(UploadActivity.this, android.R.anim.decelerate_interpolator), 700);
            scroller.set(adViewPager, customScroller);
        } catch (Exception e) {
        }

        // The handler is created on the calling UI thread, so incrementPage runs there and can
        // touch the pager.
        autoSlideHandler = new Handler();
        // Clears any pending turn first, so only one page turn is ever queued.
        autoSlideHandler.removeCallbacks(incrementPage);
        autoSlideHandler.postDelayed(incrementPage, AUTOSLIDE_DELAY);
    }

    /**
     * Returns true only on the first call, which removes the pending turn and nulls incrementPage.
     * Every later call returns false. It is called from drags, ad clicks and onPostExecute.
     */
    private boolean stopAutoSlide() {
        if (incrementPage != null) {
            autoSlideHandler.removeCallbacks(incrementPage);
            incrementPage = null;
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Views under loading_layout are unbound before the activity is torn down by super.
        ViewUnbindHelper.unbindReferences(this, R.id.loading_layout);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A result arriving while the screen is already closing is ignored.
        if (isFinishing()) {
            return;
        }
        switch (requestCode) {
            case ITEM_REQUEST:
                finish(R.anim.slide_down);
                break;
            case ACTION_REQUEST:
                // Lets the background loop, which waits while isBreak is true, go on to deliver
                // the finished report.
                isBreak = false;
            default:
                break;
        }
    }

    /**
     * Back is ignored so the screen cannot be left while the upload and polling run.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Runs with no arguments for a whole-file upload, or with (from, to) for a period upload.
     * doInBackground tells the two apart by the argument count.
     */
    private class UploadTask extends com.valralin.textat.androidplatform.AsyncTask<String, Object, AsyncTaskResult<String>> {
        /**
         * Set only in doInBackground when the server replies that the file was already analyzed.
         * onPostExecute then shows a notice instead of applying the report.
         */
        private boolean isAlreadyAnalyzed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the plain layout has a frame animation; the ad layout shows its waiting state
            // through the pager and the message dots.
            if (ad == null) {
                try {
                    showLoading();
                    anim.start();
                } catch (Exception e) {
                }
            }
        }

        private void showLoading() {
            if (frameService == null) {
                frameService = new FrameService();
            }

            frameImg = (ImageView) findViewById(R.id.loading_imageview);
            anim = frameService.createLoadingAnim(UploadActivity.this, frameImg);
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            super.onProgressUpdate(progress);

            // Progress is either an AdvertData (a new ad page) or a String holding the tick count
            // published by isAnalysisDoneAndSetLoadingTip.
            if (progress[0] instanceof AdvertData) {
                AdvertData adData = (AdvertData) progress[0];
                imageViews.add(adData);
                uploadAdPagerAdapter.notifyDataSetChanged();
                return;
            } else {
                int time = Integer.valueOf((String) progress[0]);

                // Every tenth tick (10, 20, ...) shows a random step text. This runs only without
                // an ad, since loadingStepTextview exists only in the plain layout.
                if (ad == null && time != 0 && time % 10 == 0) {
                    loadingStepTextview.setText(loadingStep[random.nextInt(loadingStep.length)]);
                }

                // Each tick in the ad layout adds or trims one trailing dot of the message.
                if (ad != null && time != 0) {
                    String msg = loadingMsgTextView.getText().toString();
                    loadingMsgTextView.setText(getLoadingMsg(msg));
                }

                // Every fifth tick (5, 10, ...) shows a new random tip in either layout.
                if (time != 0 && time % 5 == 0) {
                    loadingTipTextview.setText(loadingTip[random.nextInt(loadingTip.length)]);
                }
            }
        }

        /**
         * Cycles the trailing dots from one to three. For example, "Wait." becomes "Wait..", then
         * "Wait...", and "Wait..." is cut by two characters back to "Wait.".
         */
        private String getLoadingMsg(String msg) {
            if (msg.endsWith("...")) {
                return msg.substring(0, msg.length() - 2);
            }
            return msg + ".";
        }

        /**
         * An empty JSON or an analysisStatus of FAIL throws a 500 error, END returns true, and any
         * other status publishes the tick and returns false. A "review" value is stored whenever
         * it is present.
         */
        private boolean isAnalysisDoneAndSetLoadingTip(String analysisStatusJson, int time) throws Exception {
            if (analysisStatusJson.equals("")) {
                throw new TextAtException(500, "FAIL");
            } else {
                JSONObject analysisStatus = new JSONObject(analysisStatusJson);
                if (analysisStatus.getString("analysisStatus").equals("FAIL")) {
                    throw new TextAtException(500, "FAIL");
                }

                if (analysisStatus.has("review")) {
                    textAt.setReview(analysisStatus.getString("review"));
                }

                boolean isDone = analysisStatus.getString("analysisStatus").equals("END");

                if (!isDone) {
                    publishProgress(Integer.toString(time));
                }

                return isDone;
            }

        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... arg) {
            String analysisStatusJson = "";

            try {
                if (ad != null && ad.has("image")) {
                    final String url = ad.getString("url");
                    // "image" holds file names separated by pipes, each fetched from HOST_URL +
                    // "/images/ad/". For example, "a.png|b.png" downloads two images and adds two
                    // pages.
                    String imagesStr[] = ad.getString("image").split("\\|");

                    int imageNum = imagesStr.length;
                    for (int i = 0; i < imageNum; i++) {
                        Bitmap bitmap = BitmapService.downloadBitmap(BuildConfig.HOST_URL + "/images/ad/" + imagesStr[i]);

                        // The first failed download stops the loop; pages already added stay and
                        // later images are skipped.
                        if (bitmap == null) {
                            break;
                        }

                        ImageView imageView = new ImageView(UploadActivity.this);
                        imageView.setImageBitmap(bitmap);
                        // publishProgress hands the page to onProgressUpdate on the UI thread,
                        // which adds it to the adapter's list.
                        publishProgress(new AdvertData(UploadActivity.this, imageView, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Holds the finished upload on this screen while a web or market
                                // ad is open; any other link opens nothing.
                                // The dialog's close and cancel handlers and the market activity's
                                // result clear it again.
                                UploadActivity.this.isBreak = url.startsWith("http") || url.startsWith("market");
                                // Once an ad is clicked, the pager no longer turns on its own.
                                UploadActivity.this.stopAutoSlide();

                                if (url.startsWith("http")) {
                                    Dialog dialog = new WebViewDialog.Builder(UploadActivity.this, url)
                                            .setCloseButton(new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    UploadActivity.this.isBreak = false;
                                                    dialog.dismiss();
                                                }

                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    UploadActivity.this.isBreak = false;
                                                    dialog.dismiss();
                                                }
                                            }).create();

                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
                                    dialog.show();
                                }

                                if (url.startsWith("market")) {
                                    Uri uri = Uri.parse(url);
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        // With no app to handle the market link, nothing opens, so
                                        // the hold is released at once.
                                        startActivityForResult(i, ACTION_REQUEST);
                                    } catch (ActivityNotFoundException e) {
                                        UploadActivity.this.isBreak = false;
                                    }
                                }

                                // The click is reported to the server on a separate thread,
                                // sending "package" if the ad has one and otherwise the url. Any
                                // failure is dropped.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            textAt.getTextAtDaoManager().findOne(null, String.class, TextAtDaoManager.Type.GET, textAt.getTextAtDaoManager().getUrl() + "/ad/action/click", new String[]{"adPackages", ad.has("package") ? ad.getString("package") : url});
                                        } catch (Exception e) {
                                            return;
                                        }

                                    }
                                }).start();
                            }
                        }));
                    }

                    // The ad's package is stored together with its expiry value; both keys are
                    // required once "package" exists.
                    if (ad.has("package")) {
                        textAt.setAdPackage(ad.getString("package"), ad.getString("package_expire"));
                    }

                }

                // SMS files are converted only for whole-file uploads; period uploads send the
                // file as it is.
                if (fileInfo.getType() == FileInfo.Type.SMS) {
                    if (arg.length == 0) {
                        PatternSMS patternSMS = new PatternSMS(UploadActivity.this);
                        patternSMS.smsFileConvert(fileInfo);
                    }
                }

                String uploadId = "";
                String from = null;
                String to = null;

                // Any other argument count leaves from and to null, which uploadMessage receives
                // as no period.
                if (arg.length == 2) {
                    from = arg[0];
                    to = arg[1];
                }

                uploadId = messageService.uploadMessage(your.getId(), fileInfo.getPath(), fileInfo.getType(), from, to);

                int time = 0;

                // Each pass takes about one second. The status is fetched only when time is 0, 3,
                // 6 and so on; the passes in between re-check the last JSON, so a tick is still
                // published every second. For example, the first pass fetches with time 0 and
                // publishes "1".
                while (true) {
                    long oldTime = System.currentTimeMillis();
                    if (time % 3 == 0) {
                        analysisStatusJson = emotionReportService.getAnalysisStatus(your.getId(), uploadId);
                    }

                    // time is incremented before the check, so published ticks start at 1 and the
                    // display rules never see 0 from here.
                    if (isAnalysisDoneAndSetLoadingTip(analysisStatusJson, ++time)) {
                        while (isBreak) {
                            Thread.sleep(1000);
                        }

                        // The source file is deleted before the report is fetched, so a failed
                        // report fetch still leaves the file deleted.
                        doneAnalyze(fileInfo, isPeriod);
                        JSONObject analysisStatus = new JSONObject(analysisStatusJson);
                        String reportId = analysisStatus.getString("emotionReportId");
                        return new AsyncTaskResult<String>(emotionReportService.get(your.getId(), reportId));
                    }

                    // Sleeps only for whatever is left of the one-second step. For example, a
                    // fetch that took 300 ms leads to a 700 ms sleep, and one that took 1200 ms
                    // leads to no sleep at all.
                    long sleepTime = 1000 - (System.currentTimeMillis() - oldTime);

                    if (sleepTime > 0) {
                        Thread.sleep(sleepTime);
                    }
                }

            } catch (TextAtException e) {

                // The server signals a repeat upload with a JSON message whose alreadyAnalyzed
                // value is the existing report id. That report is returned as a success; if
                // loading it fails, the method falls through to the error return below.
                if (e.getMessage().startsWith("{\"alreadyAnalyzed\":")) {
                    try {
                        isAlreadyAnalyzed = true;
                        doneAnalyze(fileInfo, isPeriod);
                        JSONObject json = new JSONObject(e.getMessage());
                        return new AsyncTaskResult<String>(emotionReportService.get(your.getId(), json.getString("alreadyAnalyzed")));
                    } catch (Exception e2) {
                    }
                } else if (e.getMessage().equals("zeroconversationfalse")) {
                    try {
                        doneAnalyze(fileInfo, isPeriod);
                    } catch (IOException e2) {
                    }
                } else if (e.getMessage().equals("group message")) {
                    try {
                        // Passing false means a group-message file is deleted even for a period
                        // upload, provided FILE_DELETE is on.
                        doneAnalyze(fileInfo, false);
                    } catch (IOException e2) {
                    }
                }

                // The error is still returned in these handled cases, so onPostExecute can show
                // the matching alert.
                return new AsyncTaskResult<String>(e);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // A screen that is already closing shows no dialogs.
            if (UploadActivity.this.isFinishing()) {
                return;
            }

            if (ad == null) {
                anim.stop();
            } else {
                stopAutoSlide();
            }

            try {
                // A null error means doInBackground returned a report string, either a fresh one
                // or an already-analyzed one.
                if (result.getError() == null) {
                    if (isAlreadyAnalyzed) {
                        new AlertDialog.Builder(UploadActivity.this).setCancelable(false).setMessage(getString(R.string.already_analyzed)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish(R.anim.slide_down);
                            }
                        }).show();
                        return;
                    }

                    // If parsing the user or owner fails, the stored values are left unchanged and
                    // the screen still closes.
                    try {
                        JSONObject json = new JSONObject(result.getResult());
                        User user = new Gson().fromJson(json.getString("user"), User.class);
                        textAt.setUser(user);
                        your = new Gson().fromJson(json.getString("your"), Your.class);
                        textAt.updateYour(your);
                    } catch (Exception e) {
                    }
                    finish(R.anim.slide_down);
                } else {
                    // Only 400 errors with one of these messages get a specific alert. Everything
                    // else, including the 500 FAIL from polling, falls through to the network
                    // error alert.
                    if (result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getCode() == 400) {
                        if (result.getError().getMessage().equals("carrotfalse")) {
                            new AlertDialog.Builder(UploadActivity.this).setCancelable(false).setMessage(getString(R.string.carrotfalse)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish(R.anim.slide_down);
                                }
                            }).setNegativeButton(getString(R.string.go_store), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opening the store with ITEM_REQUEST means that returning
                                    // from it closes this screen.
                                    startActivityForResult(new Intent(UploadActivity.this, StoreActivity.class), ITEM_REQUEST);
                                    overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                                }
                            }).show();
                            return;
                        } else if (result.getError().getMessage().equals("group message")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.group_message), BaseFragmentUtil.ACTIVITY_FINISH);
                            return;
                        } else if (result.getError().getMessage().equals("zeroconversationfalse")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.zeroconversationfalse), BaseFragmentUtil.ACTIVITY_FINISH);
                            return;
                        } else if (result.getError().getMessage().equals("NOT_SUPPORT")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.not_support_device), BaseFragmentUtil.ACTIVITY_FINISH);
                            return;
                        } else if (result.getError().getMessage().equals("upload fail")) {
                            baseFragmentUtil.defaultAlert(getString(R.string.upload_fail), BaseFragmentUtil.ACTIVITY_FINISH);
                            return;
                        }
                    }

                    baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
                }
            } finally {
                // Runs after every outcome, including the early returns, so a later layout call
                // could start a new task.
                uploadTask = null;
            }
        }

        /**
         * Period uploads, and every upload while the FILE_DELETE setting is off, keep their source
         * files. KAKAOTALK removes the whole parent directory and the other types only the file.
         */
        private void doneAnalyze(FileInfo fileInfo, boolean isPeriod) throws IOException {
            if (isPeriod || !(boolean) baseFragmentUtil.getSharedPreference("FILE_DELETE", BaseFragmentUtil.BOOLEAN)) {
                return;
            }

            // Types not listed here keep their files even when FILE_DELETE is on.
            switch (fileInfo.getType()) {
                case SMS:
                    new File(fileInfo.getPath()).delete();
                    break;

                case KAKAOTALK:
                    deleteDirectory(fileInfo.getParentPath());
                    break;

                case LINE:
                    new File(fileInfo.getPath()).delete();
                    break;
            }
        }

        /**
         * Deletes depth-first, emptying each subdirectory before removing it, because a directory
         * can only be removed once it is empty.
         */
        private void deleteDirectory(String path) {
            File parentfile = new File(path);
            File file[] = parentfile.listFiles();
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory()) {
                    deleteDirectory(file[i].getAbsolutePath());
                } else {
                    file[i].delete();
                }
            }
            parentfile.delete();
        }
    }

}
