package com.valralin.textat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    public enum DIRECTION {
        LEFT, RIGHT
    }

    //끝에 닿았을 때 Listener
    public interface OnEdgeTouchListener {
        void onEdgeTouch(DIRECTION direction);
    }

    public void setOnEdgeTouchListener(OnEdgeTouchListener onEdgeTouchListener) {
        this.onEdgeTouchListener = onEdgeTouchListener;
    }

    protected OnEdgeTouchListener onEdgeTouchListener;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // clampedX is set when a drag or fling runs past either end, so the listener may fire
        // several times for one touch. At the left end scrollX is 0 or less.
        if(clampedX && onEdgeTouchListener != null) {
            onEdgeTouchListener.onEdgeTouch(scrollX <= 0 ? DIRECTION.LEFT : DIRECTION.RIGHT);
        }
    }
}
