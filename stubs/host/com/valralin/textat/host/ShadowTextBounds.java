// A stand-in for the renderer's text measuring: Robolectric's default (legacy) graphics, the host
// here on x86 and Arm alike, leaves Paint.getTextBounds empty, so the app's charts would size
// their bitmaps as 0 px. This gives each character 0.6 of the text size in width and the text
// size in height.
package com.valralin.textat.host;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@Implements(Paint.class)
public class ShadowTextBounds extends ShadowPaint {

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, (int) -getTextSize(), (int) Math.ceil((end - start) * getTextSize() * 0.6f), 0);
    }
}
