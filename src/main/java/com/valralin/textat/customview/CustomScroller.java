package com.valralin.textat.customview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose every scroll lasts the given duration, whatever the caller asks. Set into a
 * ViewPager's mScroller, it fixes the speed of page changes.
 */
public class CustomScroller extends Scroller {
    private final int duration;

    public CustomScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    public CustomScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    /**
     * The four-argument startScroll comes here too, with the default duration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
