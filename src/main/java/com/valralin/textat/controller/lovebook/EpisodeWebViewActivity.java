/*
 * Shows HTML for either an emotion report or a love-book episode in one web view. onCreate
 * finishes immediately when there is no current user. If the intent carries the "your", "group"
 * and "child" extras, it loads a report through LoadReportTask and shows a close button; otherwise
 * it loads the "episode" extra through LoadLoveBookEpisodeTask and shows a previous button. Both
 * tasks produce a two-element string array, a base URL followed by HTML, which they pass to
 * loadEventWebView. Only the report path sets an activity result: 0 on a 400 error and RESULT_OK
 * on success.
 */
package com.valralin.textat.controller.lovebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.TextAtException;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LoveBookService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.customview.CustomWebView;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.Episode;
import com.valralin.textat.model.ReportDetails;
import com.valralin.textat.model.Your;
import com.valralin.textat.model.YourReport;

import java.util.Locale;

public class EpisodeWebViewActivity extends BaseSubFragmentActivity {

    private LoveBookService loveBookService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String title;

        super.onCreate(savedInstanceState);

        // With no signed-in user, the screen ends before any layout is set or task started.
        if (((TextAt) getApplication()).getCurrentUser() == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_lovebook_webview);

        loveBookService = textAt.getLoveBookService();

        // The report path needs all three extras. Otherwise the "episode" extra is required; if it
        // is absent, episode is null and getSubject() throws.
        if (getIntent().hasExtra("your") && getIntent().hasExtra("group") && getIntent().hasExtra("child")) {
            setCloseRightBtn();
            rightBtn.setOnClickListener(view -> finish());

            title = ((ReportDetails) getIntent().getParcelableExtra("child")).getSubject();

            // The Your id becomes params[0] and the YourReport id params[1]. LOVEBOOK reaches the
            // service as the lowercase name "lovebook".
            new LoadReportTask(TextAtConst.ReportType.LOVEBOOK).execute(((Your) getIntent().getParcelableExtra("your")).getId(), ((YourReport) getIntent().getParcelableExtra("group")).getId());
        } else {
            setLeftBtn(R.string.previous);

            final Episode episode = getIntent().getParcelableExtra("episode");

            title = episode.getSubject();
            new LoadLoveBookEpisodeTask().execute(episode.getLoveBookId(), episode.getEpisodeId());
        }

        // title is final and is assigned exactly once in each branch above.
        setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to finish() instead of the superclass's back handling.
        finish();
    }

    @Override
    protected void initActivity() {
        /* Empty */
    }

    private void loadEventWebView(String baseUrl, String epString){

        final CustomWebView epWebView = (CustomWebView)findViewById(R.id.lovebook_webview);

        // Element 0 of the task result is the base URL used to resolve relative links, and element
        // 1 is the HTML content.
        epWebView.loadDataWithBaseURL(baseUrl, epString, "text/html", "UTF-8", true);
        // Consuming long clicks and disabling them stops a press-and-hold from starting the web
        // view's default long-press handling, such as text selection.
        epWebView.setOnLongClickListener(view -> true);
        epWebView.setLongClickable(false);
    }

    private class LoadLoveBookEpisodeTask extends AsyncTask<String, Void, AsyncTaskResult<String[]>> {

        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.lovebook_webview_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String[]> doInBackground(String... params) {

            try {

                // params[0] is the love book id and params[1] the episode id. The returned array
                // must hold the base URL at index 0 and the HTML at index 1.
                return new AsyncTaskResult<String[]>(loveBookService.getEpisodesUrlDate(params[0], params[1]));
            } catch (Exception e) {

                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String[]> result) {

            super.onPostExecute(result);

            try {

                if(relativeLayout != null) {

                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                // An error shows an alert that finishes the activity, and the return skips loading
                // the page.
                if (result.getError() != null) {

                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);

                    return;
                }

                loadEventWebView(result.getResult()[0], result.getResult()[1]);
            } catch (Exception e) {

                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            }
        }
    }

    /**
     * Unlike the episode task, this task shows no progress overlay while it loads.
     */
    private class LoadReportTask extends AsyncTask<String, Void, AsyncTaskResult<String[]>> {

        private final TextAtConst.ReportType reportType;

        public LoadReportTask(TextAtConst.ReportType reportType) {

            this.reportType = reportType;
        }

        @Override
        protected AsyncTaskResult<String[]> doInBackground(String... params) {

            try {

                // Lowercasing with Locale.US keeps the report type string the same on every device
                // locale, including those with special casing rules.
                return new AsyncTaskResult<>(textAt
                        .getEmotionReportService()
                        .getReportWithHTML(params[0], params[1], reportType.name()
                                .toLowerCase(Locale.US)));
            } catch (Exception e) {

                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String[]> result) {

            super.onPostExecute(result);

            try {

                if (result.getError() != null) {

                    // Only a TextAtException with code 400 is checked for the "carrotfalse"
                    // message. Any other error, including a 400 with a different message, falls
                    // through to the generic network alert.
                    if (result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getCode() == 400) {

                        setResult(0);

                        if (result.getError().getMessage().equals("carrotfalse")) {
                            // Back and outside taps cannot dismiss the dialog. OK finishes with a
                            // slide-down; the store button opens StoreActivity, then finishes with
                            // a slide-up animation.
                            new AlertDialog.Builder(EpisodeWebViewActivity.this)
                                    .setCancelable(false)
                                    .setMessage(getString(R.string.carrotfalse))
                                    .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> finish(R.anim.slide_down))
                                    .setNegativeButton(getString(R.string.go_store), (dialog, which) -> {

                                                startActivity(new Intent(EpisodeWebViewActivity.this
                                                        , StoreActivity.class));

                                                finish();
                                                overridePendingTransition(R.anim.slide_up, R.anim.slide_stop);
                                            }
                                    ).show();

                            return;
                        }
                    }

                    baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
                } else {

                    // The report is open (paid if it cost a carrot): YourActivity deducts and marks it OPEN.
                    setResult(RESULT_OK);
                    // Uses the same array layout as the episode task: base URL at index 0, HTML at
                    // index 1.
                    loadEventWebView(result.getResult()[0], result.getResult()[1]);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
