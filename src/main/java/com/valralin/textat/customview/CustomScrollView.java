/*
 * Scroll view that turns off the top fading edge and reports the scroll position to one of two
 * listeners.
 */
package com.valralin.textat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public interface OnScrollTopListener {
        void onScrollTopListener(boolean top);
    }

    public void setOnScrollTopListener(OnScrollTopListener onScrollTopListener) {
        this.onScrollTopListener = onScrollTopListener;
    }


    //스크롤 위치에 따른 애니메이션 시작 Listener
    public interface OnScrollStartAnimation {
        void onScrollStartAnimationListener();
    }

    public void setOnScrollStartAnimationListener(OnScrollStartAnimation onScrollStartAnimationListener) {
        this.onScrollStartAnimationListener = onScrollStartAnimationListener;
    }

    
    protected OnScrollTopListener onScrollTopListener;
    protected OnScrollStartAnimation onScrollStartAnimationListener;

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0.0f;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // When the animation listener is set it takes priority and returns early, so the top
        // listener is not called. It fires on every scroll step past 56% of the view height, for
        // example beyond 560 px in a 1000 px view.
        if(onScrollStartAnimationListener != null) {
            if(t > (getHeight() * 0.56)) { //스크롤 위치에 따라 애니메이션 시작 하도록
                onScrollStartAnimationListener.onScrollStartAnimationListener();
            }
            return;
        }

        if(onScrollTopListener != null) {
            // Reports true while the vertical offset is under 10 px and false otherwise, on each
            // scroll change.
            onScrollTopListener.onScrollTopListener((t < 10));
        }
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
