package com.valralin.textat.customview;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the assets, each loaded once and kept for the life of the process.
 */
public class CustomTypeface {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * assetPath is relative to the assets, e.g. "fonts/NotoSansKR-Bold-Hestia.otf". A font that
     * cannot be loaded gives null, which setTypeface takes as the default font.
     */
    public static Typeface get(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    return null;
                }
            }
            return typeface;
        }
    }
}
