/*
 * Shows one letter, fetched from the worry postbox service, in a web view framed by a decorative
 * case, and passes the parsed letter and postbox back to the caller on close. onCreate reads the
 * letter id and creation time from the intent, sizes the views from the device dimensions, and
 * then starts LoadLetterTask unless the shared asyncTask field shows that a load is already
 * pending. The task fetches a JSON string in the background. On the main thread it parses the
 * "letter" and "worryPostbox" objects with Gson and loads the letter body into the web view
 * through TextAtLetterWebViewClient, which shows a progress overlay while pages load. finish
 * returns both models only when both were parsed.
 */
package com.valralin.textat.controller.letter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.customview.CustomWebView;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.WorryPostbox;

import org.json.JSONObject;

public class TextAtLetterActivity extends BaseSubFragmentActivity {

    private String letterId;

    private String createTime;

    private Letter letter;

    private WorryPostbox worryPostbox;

    private CustomWebView letterWebView;

    private WorryPostboxService worryPostboxService;

    private LinearLayout letterWebViewLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When isRestart() is true, setup stops here, so no layout is set and no task is started.
        if(isRestart()) {
            return;
        }

        setContentView(R.layout.activity_letter_textat);

        letterId = getIntent().getStringExtra("LETTER");

        createTime = getIntent().getStringExtra("CREATETIME");

        worryPostboxService = textAt.getWorryPostboxService();

        setLayout();

        // LoadLetterTask clears asyncTask in its finally block, so a non-null value means a load
        // is still pending and a second one is not started.
        if(asyncTask == null) {
            asyncTask = new LoadLetterTask().execute();
        }

    }

    @Override
    protected void initActivity() {

        /* Empty */
    }

    private void setLayout() {

        //케이스
        ImageView imageView = (ImageView) findViewById(R.id.letter_textat_case_bg);

        // Both scaled arguments come from deviceHeight. On a 1920-pixel-tall screen they are
        // (int)(1920*0.6656)=1277 and (int)(1920*0.05*-1)=-96; the int cast truncates toward zero.
        LayoutParamsService.resizeHeightWithMarginAndRule(
                imageView, RelativeLayout.ALIGN_BOTTOM, R.id.letter_textat_webview_layout
                , (int) (deviceHeight * 0.6656), 0, 0, 0, (int) (deviceHeight * 0.05 * -1));

        // The foreground case image gets the same sizing and the same anchor to the web view
        // layout as the background image, so the two layers stay stacked.
        imageView = (ImageView) findViewById(R.id.letter_textat_case_fg);

        LayoutParamsService.resizeHeightWithMarginAndRule(
                imageView, RelativeLayout.ALIGN_BOTTOM, R.id.letter_textat_webview_layout
                , (int) (deviceHeight * 0.6656), 0, 0, 0, (int) (deviceHeight * 0.05 * -1));

        //닫기버튼
        ImageButton imageBtn = (ImageButton) findViewById(R.id.letter_textat_close_btn);

        LayoutParamsService.setMarginRule(imageBtn, RelativeLayout.ALIGN_PARENT_RIGHT
                , -1, 0, (int) (deviceHeight * 0.023), 0, 0);

        // Closing goes through the overridden finish(), so the result extras and the slide-down
        // animation also apply here.
        imageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });

        //텍스트엣레터 웹뷰
        letterWebViewLayout = (LinearLayout) findViewById(R.id.letter_textat_webview_layout);

        // Padding scales with the screen. For example, a width of 1080 gives a left padding of
        // (int)(1080*0.047)=50 and a right padding of (int)(1080*0.05)=54.
        letterWebViewLayout.setPadding((int) (deviceWidth * 0.047), (int) (deviceHeight * 0.014)
                , (int) (deviceWidth * 0.05), 0);

        LayoutParamsService.setMargin(letterWebViewLayout
                , LayoutParamsService.ParentType.RELATIVELAYOUT, 0, (int) (deviceHeight * 0.04), 0, 0);

        letterWebView = (CustomWebView) findViewById(R.id.letter_textat_webview);

        LayoutParamsService.setMargin(letterWebView
                , LayoutParamsService.ParentType.LINEARLAYOUT, 0, 0, 0, (int) (deviceHeight * 0.37));

        // Below API level 16 the web view background is fully transparent. From 16 up it is black
        // with alpha 1 of 255.
        if(android.os.Build.VERSION.SDK_INT < 16)
            letterWebView.setBackgroundColor(Color.TRANSPARENT);
        else
            letterWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
    }

    @Override
    public void finish() {

        // The result is set only when LoadLetterTask parsed both objects. If the load failed or
        // the user closed the screen early, no result is set here.
        if(letter != null && worryPostbox != null)
            setResult(RESULT_OK, new Intent()
                    .putExtra("letter", letter)
                    .putExtra("worryPostbox", worryPostbox));

        super.finish();
        // Runs after super.finish(), so the exit plays the slide-down animation with no enter
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.slide_down);
    }

    /**
     * Each page load in the letter web view puts a progress overlay on the wrapper layout and
     * removes it when the page finishes.
     */
    private class TextAtLetterWebViewClient extends WebViewClient {

        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            viewGroup = (RelativeLayout) findViewById(R.id.letter_textat_wrapper_layout);

            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // The null check covers onPageFinished arriving without an earlier onPageStarted on
            // this client, or showProgress returning null.
            if(relativeLayout != null) {
                baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if(url.startsWith("market://")){

                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    /* No app handles this link */
                }

                return true;
            }

            // Any other URL loads in this same web view. Returning true tells WebView that the
            // client has handled the navigation.
            view.loadUrl(url);

            return true;
        }
    }

    /**
     * Wraps either the fetched JSON string or the thrown exception in AsyncTaskResult, so that
     * onPostExecute can branch on getError().
     */
    private class LoadLetterTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.letter_textat_wrapper_layout);

            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String ... params) {

            try {

                // Uses the id and creation time read in onCreate; the execute() params are unused.
                return new AsyncTaskResult<>(worryPostboxService.getTextAtLetter(letterId, createTime));
            } catch (Exception e) {

                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {

            super.onPostExecute(result);

            try {

                if(relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                // The response must be a JSON object containing "letter" and "worryPostbox"
                // objects. If either is missing, getJSONObject throws and the catch below shows
                // the alert that finishes the activity.
                if(result.getError() == null) {

                    JSONObject jsonObject = new JSONObject(result.getResult());
                    letter = new Gson().fromJson(jsonObject.getJSONObject("letter").toString(), Letter.class);
                    worryPostbox = new Gson().fromJson(jsonObject.getJSONObject("worryPostbox").toString(), WorryPostbox.class);

                    // The letter body is passed to the web view as the URL to load.
                    letterWebView.loadUrl(letter.getBody(), new TextAtLetterWebViewClient(), false, true);
                }else{

                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                }
            } catch (Exception e) {

                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            } finally {

                // Cleared in finally, so the guard in onCreate allows a new load whether parsing
                // succeeded or threw.
                asyncTask = null;
            }
        }
    }
}
