/*
 * Reads a whole asset file into a String in the platform default charset, using available() for
 * the buffer size and filling it with one read. Returns null when the asset cannot be opened,
 * fails while reading or reports zero bytes. The stream is closed in every case, and close errors
 * are ignored.
 */
package com.valralin.textat.business;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

public class AssetService {
    public static String readAsset(Context activity, String fileName) {
        String result = null;

        InputStream is = null;

        AssetManager am = activity.getResources().getAssets();

        try {
            is = am.open(fileName);

            int size = is.available();

            if (size > 0) {
                byte[] buffer = new byte[size];

                is.read(buffer);

                result = new String (buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch(Exception ee) {
                }
            }
        }

        return result;
    }
}
