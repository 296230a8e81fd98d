/*
 * Contract for a ViewPager page indicator: it binds to a pager, optionally at a start page, takes
 * its own page-change listener and can be refreshed.
 */
package com.valralin.textat.customview;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void notifyDataSetChanged();
}
