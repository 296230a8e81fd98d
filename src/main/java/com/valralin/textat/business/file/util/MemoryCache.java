package com.valralin.textat.business.file.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by path or URL, least recently used first out. Safe to use from the loader
 * threads. Evicted bitmaps are not recycled, since a view may still show them.
 */
public class MemoryCache {
    // A quarter of the heap, counted in kilobytes.
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 4)) {
                @Override
                protected int sizeOf(String id, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    public Bitmap get(String id) {
        return cache.get(id);
    }

    public void put(String id, Bitmap bitmap) {
        // A failed load (null) is not kept, so the next request tries again.
        if (bitmap != null) {
            cache.put(id, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
