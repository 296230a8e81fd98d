/*
 * A ViewPager that sets its height to fit the page passed to onPageChanged, animates each change,
 * and lets swiping be turned off. onPageChanged and every page selection request a layout.
 * onMeasure then measures the current page and either applies the height at once or starts
 * PagerAnimation. PagerAnimation steps the layout height toward the target and requests a layout
 * on each frame. mAnimStarted is set when the animation starts and cleared when it ends, which
 * stops onMeasure from starting another resize while one is running.
 */
package com.valralin.textat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import androidx.viewpager.widget.ViewPager;

import com.valralin.textat.business.ConversionService;

/**
 * Fixed Resizing View Pager
 */
public class ViewPagerFixed extends ViewPager implements Animation.AnimationListener {
    /**
     * The page whose content sets the height; while it is null, measuring is left to ViewPager.
     */
    private View mCurrentView;
    private boolean isPagingEnabled;
    /**
     * A single instance reused for every resize. This view listens to it to keep mAnimStarted up
     * to date.
     */
    private final PagerAnimation mAnimation;
    private boolean mAnimStarted;
    private long mAnimDuration;

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
        isPagingEnabled = true;
        mAnimStarted = false;
        mAnimation = new PagerAnimation();
        // Default resize time in milliseconds. setAnimationDuration changes it for later resizes.
        mAnimDuration = 50;

        initPageChangeListener();
        mAnimation.setAnimationListener(this);
    }

    public ViewPagerFixed(Context context) {
        super(context);
        isPagingEnabled = true;
        mAnimStarted = false;
        mAnimation = new PagerAnimation();
        mAnimDuration = 50;

        initPageChangeListener();
        mAnimation.setAnimationListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is disabled, the pager neither consumes nor intercepts touches, so swipes do
        // not change pages and children still receive events.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mAnimStarted && mCurrentView != null) {
            // An UNSPECIFIED height lets the page report its full content height.
            mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // Adds padding and 12 sp, converted to pixels by ConversionService, then raises the
            // result to the minimum height if it is lower.
            int h = this.mCurrentView.getMeasuredHeight() +
                    getPaddingTop() +
                    getPaddingBottom() +
                    (int)ConversionService.spToPixels(getContext(), 12);

            // Not less than minimum height
            if (h < getMinimumHeight()) {
                h = getMinimumHeight();
            }

            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

            // With a nonzero layout height and a spec that differs from the exact target, the
            // height animates from the current layout height to h; otherwise h is applied at once.
            // Specs are compared as packed ints, so a different mode alone also starts the
            // animation.
            if (getLayoutParams().height != 0 && heightMeasureSpec != newHeightMeasureSpec) {
                mAnimation.setDimensions(h, getLayoutParams().height);
                mAnimation.setDuration(mAnimDuration);
                startAnimation(mAnimation);
                // Set immediately, before onAnimationStart fires, so the layout passes that follow
                // do not restart the resize.
                mAnimStarted = true;
            } else {
                heightMeasureSpec = newHeightMeasureSpec;
            }
        }

        // While an animation runs, the incoming spec is passed on unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Callers pass the newly shown page here, and it becomes the height source on the next
     * measure.
     */
    public void onPageChanged(View newView) {
        this.mCurrentView = newView;
        requestLayout();
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

    private void initPageChangeListener() {
        this.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ViewPagerFixed.this.requestLayout();
            }
        });
    }

    private class PagerAnimation extends Animation {
        private int targetHeight;
        private int currentHeight;
        private int heightChange;

        void setDimensions(int targetHeight, int currentHeight) {
            this.targetHeight = targetHeight;
            this.currentHeight = currentHeight;
            // Stored as a signed difference, so shrinking works too: going from 600 to 400 gives
            // -200.
            this.heightChange = targetHeight - currentHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The last frame sets the exact target, so no rounding from the int cast is left
            // behind. On other frames, for example, current 400, target 600 and time 0.25 give
            // 450.
            if (interpolatedTime >= 1) {
                getLayoutParams().height = targetHeight;
            } else {
                int stepHeight = (int) (heightChange * interpolatedTime);
                getLayoutParams().height = currentHeight + stepHeight;
            }

            requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public void setAnimationDuration(long milis) {
        this.mAnimDuration = milis;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        this.mAnimation.setInterpolator(interpolator);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mAnimStarted = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mAnimStarted = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
