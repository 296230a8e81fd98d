/*
 * Draws one dot per page of a ViewPager, with the current page filled. setViewPager makes this
 * view the pager's page change listener and an observer of the pager's adapter, so a page
 * selection moves the fill and an adapter change remeasures and redraws. The row is measured as
 * count * 3r - r wide and 2r tall plus padding, and onDraw centres it in the content area. Page
 * events pass on to an optional listener. Nothing is drawn until setIndicate has given both
 * drawables and the adapter has pages.
 */
package com.valralin.textat.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the pager: the current page gets the fill drawable and every
 * other page the empty one. The dots are a radius apart and centred in the view.
 */
public class PageIndicatorCircle extends View implements PageIndicator {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private int currentPage;
    /**
     * In pixels; sets dot size, gap and measured height.
     */
    private int radius;
    private Drawable emptyDrawable;
    private Drawable fillDrawable;

    public PageIndicatorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // The measured size depends on the radius, so a new layout is needed, not just a redraw.
        notifyDataSetChanged();
    }

    public void setIndicate(int emptyResId, int fillResId) {
        emptyDrawable = ContextCompat.getDrawable(getContext(), emptyResId);
        fillDrawable = ContextCompat.getDrawable(getContext(), fillResId);
        invalidate();
    }

    /**
     * The pager must already have its adapter: the dots follow that adapter's changes.
     */
    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // getAdapter must be non-null here or this throws.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        // Starts in step with the pager's current page.
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Moves the pager as well; the pager's own onPageSelected callback then sets the same
        // page.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // A change in page count changes the width, so layout is redone.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the fill in step with swipes as well as setCurrentItem.
        currentPage = position;
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private int getCount() {
        // Zero before a pager or adapter is set, which gives a zero-width measure and an empty
        // draw.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // n dots of 2r with n - 1 gaps of r between them.
        int count = getCount();
        // E.g. 4 dots with r = 10: 4 * 30 - 10 = 110 px.
        int width = count == 0 ? 0 : count * radius * 3 - radius;
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(radius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getCount();
        if (count == 0 || emptyDrawable == null || fillDrawable == null) {
            return;
        }

        // Centres the row in the content width; 200 px of content and a 110 px row start 45 px
        // past the left padding.
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * radius * 3 - radius)) / 2;
        // Vertical centre of the content minus r gives the top of each dot.
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 - radius;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0..count-1 leaves every dot empty.
            Drawable dot = i == currentPage ? fillDrawable : emptyDrawable;
            dot.setBounds(left, top, left + radius * 2, top + radius * 2);
            dot.draw(canvas);
            // Step of 3r: the 2r dot plus an r gap.
            left += radius * 3;
        }
    }
}
