/*
 * Draws a RelativeLayout and its children through a translucent layer whose opacity comes from
 * setAlpha(int), where 255 is opaque. onDraw opens the layer and dispatchDraw closes it after the
 * children are drawn.
 */
package com.valralin.textat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AlphaRelativeLayout extends RelativeLayout {
    private int alpha = 255;
    /**
     * -1 means no layer is open, so dispatchDraw restores only after onDraw has saved one.
     */
    private int layerSaveCount = -1;

    public AlphaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw without this, and the layer would never open.
        setWillNotDraw(false);
    }

    public AlphaRelativeLayout(Context context, AttributeSet attrs, int defStyle, String asset) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Overloads View.setAlpha(float); the value goes straight to saveLayerAlpha, so 128 draws at
     * about half opacity.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        layerSaveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), alpha);
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (layerSaveCount >= 0) {
            canvas.restoreToCount(layerSaveCount);
            // Reset so that a later dispatchDraw without onDraw does not restore again.
            layerSaveCount = -1;
        }
    }
}
