/*
 * Shows the files passed in the launching intent under "FILE" as a list, and when the user taps
 * one, prepares the next screen on a background task. onCreate builds the list. onItemClick turns
 * away files whose isLanguage() is false and starts a PreLoadingTask, held in preUploadTask. The
 * task opens UploadActivity when the "ANALYZE_TYPE" extra equals "RECENT" and PeriodActivity
 * otherwise, converting SMS files first in that case. It attaches the file, the "YOUR" extra and
 * any ad JSON that carries an "image" key. onPostExecute then either starts that screen and closes
 * this one, or shows an alert flagged with ACTIVITY_FINISH.
 */
package com.valralin.textat.controller.your;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.adapter.MsgerListAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.file.PatternSMS;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.dao.TextAtDaoManager;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.Your;

import java.util.ArrayList;

import org.json.JSONObject;

public class UploadListActivity extends BaseSubFragmentActivity implements AdapterView.OnItemClickListener {

    private static final String LOG = "UPLOAD_ACTIVITY";
    private MsgerListAdapter talkAdapter;
    private Your your;
    private AsyncTask<Integer, String, AsyncTaskResult<Intent>> preUploadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class reports a restart, all setup is skipped, so no views or fields below
        // are set up in that case.
        if (isRestart()) {
            return;
        }

        // External storage must be mounted, otherwise an alert flagged with ACTIVITY_FINISH is
        // shown.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseFragmentUtil.defaultAlert(getString(R.string.unmounted_sdcard), BaseFragmentUtil.ACTIVITY_FINISH);
        }

        setContentView(R.layout.activity_upload);
        setTitle(R.string.your_upload);
        setCloseRightBtn(R.anim.slide_down);

        // Both extras come from the launching intent, and the adapter is fed the "FILE" list as
        // given.
        ArrayList<FileInfo> fileInfos = getIntent().getParcelableArrayListExtra("FILE");
        your = getIntent().getParcelableExtra("YOUR");

        ListView uploadListView = (ListView) findViewById(R.id.upload_list);

        talkAdapter = new MsgerListAdapter(this, R.layout.activity_upload_row, fileInfos);
        uploadListView.setAdapter(talkAdapter);
        uploadListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Releases view references rooted at loading_layout before the base teardown runs.
        ViewUnbindHelper.unbindReferences(this, R.id.loading_layout);
        super.onDestroy();
    }

    @Override
    protected void initActivity() {
        // Nothing to set up here, since onCreate does all the setup.
        return;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit uses a slide-down animation, matching the close button set in onCreate.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Only files flagged as language files may go on; any other file gets an alert and the
        // list stays open.
        if(!talkAdapter.getItem(position).isLanguage()){
            baseFragmentUtil.defaultAlert(getString(R.string.notsupport_language_file));
            return;
        }

        // The task reference is never cleared, so only the first accepted tap starts a task and
        // later taps do nothing.
        if(preUploadTask == null) {
            preUploadTask = new PreLoadingTask().execute(position);
        }
    }

    private class PreLoadingTask extends AsyncTask<Integer, String, AsyncTaskResult<Intent>> {
        private RelativeLayout relativeLayout;
        private ViewGroup viewGroup;
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress overlay is placed inside upload_layout, and both references are kept so
            // onPostExecute can remove it.
            viewGroup = (RelativeLayout)findViewById(R.id.upload_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }
        @Override
        protected AsyncTaskResult<Intent> doInBackground(Integer... position) {
            try {
                Intent intent = null;
                // position[0] is the tapped row index that onItemClick passed to execute.
                FileInfo fileInfo = talkAdapter.getItem(position[0]);

                if(getIntent().getStringExtra("ANALYZE_TYPE").equals("RECENT")) {
                    intent = new Intent(UploadListActivity.this, UploadActivity.class);
                } else {
                    intent = new Intent(UploadListActivity.this, PeriodActivity.class);
                    if (fileInfo.getType() == FileInfo.Type.SMS) {
                        // For period analysis, SMS files are converted before being handed on, and
                        // any exception here becomes an error result.
                        new PatternSMS(UploadListActivity.this).smsFileConvert(fileInfo);
                    }
                }
                // The file extra is the adapter item itself, cast to Parcelable.
                intent.putExtra("FILE_INFO", (Parcelable) talkAdapter.getItem(position[0]));
                intent.putExtra("YOUR", your);


                // Fetches the ad endpoint under the DAO base URL and parses the reply as JSON,
                // which is forwarded only when it has an "image" key.
                String ad = (String) textAt.getTextAtDaoManager().findOne(null, String.class, TextAtDaoManager.Type.GET, textAt.getTextAtDaoManager().getUrl() + "/ad");
                JSONObject obj = new JSONObject(ad);

                if (obj.has("image")) {
                    intent.putExtra("AD", obj.toString());
                }

                // Exceptions are not thrown across threads but wrapped in the result, so
                // onPostExecute can branch on getError().
                return new AsyncTaskResult<>(intent);
            } catch (TextAtException te) {
                return new AsyncTaskResult<>(te);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Intent> result) {
            super.onPostExecute(result);
            // The overlay is removed before either branch, unless showProgress returned null.
            if (relativeLayout != null) {
                baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
            }

            if (result.getError() != null) {
                // Only a TextAtException with code 400 and the message exactly "NOT_SUPPORT" gets
                // the unsupported-SMS text; any other failure, including a JSON parse error, shows
                // the network error.
                if (result.getError() instanceof TextAtException && ((TextAtException) result.getError()).getCode() == 400 && result.getError().getMessage().equals("NOT_SUPPORT")) {
                    baseFragmentUtil.defaultAlert(getString(R.string.notsupport_sms), BaseFragmentUtil.ACTIVITY_FINISH);
                } else {
                    baseFragmentUtil.defaultAlert(getString(R.string.network_err), BaseFragmentUtil.ACTIVITY_FINISH);
                }
            } else {
                startActivity(result.getResult());
                // This list closes after handing off, using slide-up and slide-stop animations.
                finish(R.anim.slide_up, R.anim.slide_stop);
            }
        }
    }
}
