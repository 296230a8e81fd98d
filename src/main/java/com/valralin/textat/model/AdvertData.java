/*
 * Holds an advert's click listener and a softly referenced image view, handing out a new blank
 * ImageView built from the stored Context once the collector has cleared the image.
 */
package com.valralin.textat.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class AdvertData {
    private final Context context;
    /**
     * The soft reference lets the view be reclaimed under memory pressure rather than pinned by
     * this holder.
     */
    private final SoftReference<ImageView> image;
    private final View.OnClickListener listener;

    public AdvertData(Context context, ImageView image, View.OnClickListener listener) {
        this.context = context;
        this.image = new SoftReference<ImageView>(image);
        this.listener = listener;
    }

    public ImageView getAdvertImage(){
        if (this.image.get() == null) {
            // The blank view is not kept, so each call after clearing builds another one.
            return new ImageView(context);
        }

        return this.image.get();
    }

    public View.OnClickListener getOnClickListener() {
        return this.listener;
    }


}
