/*
 * Shows the app's version label and underlined links to the privacy policy and terms, and checks a
 * remote version record to decide whether to offer an update. initActivity starts a
 * LoadVersionTask, which fetches a JSON string through utilService and compares its "version" with
 * a fixed current version. If the remote version is newer, it stores "updateUrl" and reveals the
 * update layout. A click on the update button then opens that URL with a viewing Intent.
 */
package com.valralin.textat.controller.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.UtilService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.model.AsyncTaskResult;

import org.json.JSONObject;

public class AboutActivity extends BaseSubFragmentActivity implements View.OnClickListener {
    private UtilService utilService;
    private Button updateBtn;
    private String updateUrl;

    @Override
    protected void initActivity() {
        // The inherited asyncTask field stays non-null while a load is pending and is cleared in
        // onPostExecute's finally block, so repeated calls start no second task until the first
        // one completes.
        if (asyncTask == null) {
            asyncTask = new LoadVersionTask();
            asyncTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isRestart() is true the method returns before setContentView, so none of the views,
        // listeners or utilService below are set up in that pass.
        if (isRestart()) {
            return;
        }

        setContentView(R.layout.activity_about);
        setTitle(R.string.preference_about);
        setLeftBtn(R.string.previous);

        TextView ver = (TextView) findViewById(R.id.about_ver_textview);
        // The label is a literal separate from the currentVersion literal compared in
        // onPostExecute; changing one leaves the other as it was.
        ver.setText("버전 2.2.0");

		TextView privacy = (TextView) findViewById(R.id.about_policy_textview);
		privacy.setOnClickListener(this);
		privacy.setText(Html.fromHtml("<u>" + getString(R.string.policy) + "</u>"));

		TextView terms = (TextView) findViewById(R.id.about_agreement_textview);
		terms.setOnClickListener(this);
		terms.setText(Html.fromHtml("<u>" + getString(R.string.agreement) + "</u>"));

        updateBtn = (Button) findViewById(R.id.about_update_btn);
        updateBtn.setText(getString(R.string.about_update));
        updateBtn.setOnClickListener(this);
        // INVISIBLE keeps the layout's space while it is hidden; onPostExecute shows it only after
        // finding a newer version.
        findViewById(R.id.about_update_layout).setVisibility(View.INVISIBLE);

        // LoadVersionTask calls getVersion on this field in its background step.
        utilService = textAt.getUtilService();
    }

    @Override
    public void onClick(View vw) {
    	switch(vw.getId()){
    		case R.id.about_agreement_textview:
    			ActionService.getInstance().goTermsOfService(this);
    			break;
    		case R.id.about_policy_textview:
    			ActionService.getInstance().goPrivacyPolicy(this);
    			break;
            case R.id.about_update_btn:
                // updateUrl is set only once a newer version has been found, so before that a
                // click does nothing.
                if (updateUrl != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(updateUrl));
                    startActivity(intent);
                }
                break;
    	}
    }

    private class LoadVersionTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewGroup = (RelativeLayout) findViewById(R.id.about_layout);
            relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Failures are wrapped in the result instead of thrown, so onPostExecute decides
                // how to report them.
                return new AsyncTaskResult<String>(utilService.getVersion());
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                if (relativeLayout != null) {
                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                }

                if (result.getError() != null) {
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                } else {
                    // The response must be a JSON object with string fields "version" and
                    // "updateUrl"; bad JSON or a missing field throws JSONException, which the
                    // catch below handles.
                    JSONObject json = new JSONObject(result.getResult());

                    String currentVersion = "2.2.0";

                    if (isUpdate(currentVersion, json.getString("version")) == false) {
                        // An equal or older remote version ends here with the update layout still
                        // hidden; the finally block still clears asyncTask.
                        return;
                    }

                    updateUrl = json.getString("updateUrl");
                    findViewById(R.id.about_update_layout).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // This also catches failures from isUpdate, such as a version with fewer than
                // three dotted parts or a part that is not a number.
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            } finally {
                asyncTask = null;
            }
        }

        // Compares the first three dotted parts; true if latestVersion is newer than currentVersion.
        private boolean isUpdate(String currentVersion, String latestVersion) {
            String[] tempCurrentVersion = currentVersion.split("\\.");
            String[] tempLatestVersion = latestVersion.split("\\.");

            // Example: 2.2.0 against 2.3.0 ties at index 0, then 2 compared with 3 is negative, so
            // it returns true. Against 2.1.9, index 1 is positive, so it returns false. Equal
            // versions fall through to false, and parts past the third are ignored.
            for (int index = 0; index < 3; index++) {
                int result = Integer.valueOf(tempCurrentVersion[index]).compareTo(Integer.valueOf(tempLatestVersion[index]));

                if (result > 0) {
                    return false;
                } else if (result < 0) {
                    return true;
                }
            }

            return false;
        }
    }

}
