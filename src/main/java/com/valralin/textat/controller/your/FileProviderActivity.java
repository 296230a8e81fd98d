/*
 * Takes a file shared from another app and passes its URI to YourActivity, but only when
 * YourActivity is the last activity that TextAtActivityManager tracks. Otherwise it shows an
 * access-denied alert that finishes this activity. The URI comes from getUriFromIntent and is sent
 * along with the FROM_FILE_PROVIDER flag, and this activity finishes right after the hand-off.
 */
package com.valralin.textat.controller.your;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valralin.textat.R;
import com.valralin.textat.TextAtActivityManager;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.TextAtConst;

import java.util.List;

public class FileProviderActivity extends BaseFragmentActivity {

    @Override
    protected void initActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextAtActivityManager activityManager = TextAtActivityManager.getInstance();
        Activity lastActivity = activityManager.getLastActivity();
        // Any other last activity, including none, stops here before the intent is read.
        if (!(lastActivity instanceof  YourActivity)) {
            baseFragmentUtil.defaultAlert(getString(R.string.file_provider_access_denied),
                    BaseFragmentUtil.ACTIVITY_FINISH);
            return;
        }

        // The URI is null for actions other than the two send actions, and it is forwarded as is.
        Uri uri = getUriFromIntent(getIntent());
        Intent yourIntent = new Intent(this, YourActivity.class);
        yourIntent.putExtra(TextAtConst.FROM_FILE_PROVIDER, true);
        yourIntent.putExtra(TextAtConst.FILE_PROVIDER_URI, uri);
        startActivity(yourIntent);

        finish();
    }

    private Uri getUriFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        Uri uri = null;

        // extracting file path from intent
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // extracting sending path
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        // For a multi-file share only the first URI is kept, and a missing or empty list yields
        // null.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            List<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uriList == null || uriList.size() == 0) {
                return null;
            }

            uri = uriList.get(0);
        }


        return uri;
    }
}
