/*
 * Offers two storage actions: wiping all app user data, or deleting only the cache directory. The
 * reset button asks ActivityManager to clear the application's user data. The cache button calls
 * deleteCache, which walks the cache directory through deleteDir. Both buttons then end the
 * process with System.exit(0).
 */
package com.valralin.textat.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.controller.core.BaseFragmentActivity;

import java.io.File;

public class ManageSpaceActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_storage);

        TextView onlyClearCacheTitleText = (TextView) findViewById(R.id.activity_manage_storage_only_clear_cache_text);
        TextView resetTitle = (TextView) findViewById(R.id.activity_manage_storage_reset_text);

        // Html.fromHtml renders the markup held in the two string resources.
        onlyClearCacheTitleText.setText(Html.fromHtml(getString(R.string.delete_app_data_only_cache)));
        resetTitle.setText(Html.fromHtml(getString(R.string.delete_app_data_all)));

        findViewById(R.id.activity_manage_storage_reset_button).setOnClickListener((View view) -> {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.clearApplicationUserData();
            System.exit(0);
        });

        findViewById(R.id.activity_manage_storage_only_clear_cache_button).setOnClickListener((View view) -> {
            ManageSpaceActivity.deleteCache(ManageSpaceActivity.this);
            System.exit(0);
        });
    }
    /**
     * 캐시 디렉터리 삭제
     *
     * @param context
     */
    public static void deleteCache(Context context) {
        try {
            // Any exception is swallowed and deleteDir's boolean is dropped, so callers get no
            // sign of a failed deletion.
            ManageSpaceActivity.deleteDir(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving its
     * parent in place; a null or missing path returns false. E.g. a directory holding files a and
     * b deletes a, then b, then itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = ManageSpaceActivity.deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void initActivity() {

    }
}
