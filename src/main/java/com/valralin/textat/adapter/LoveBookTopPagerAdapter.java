/*
 * Pages a list of books through a `ViewPager`, one inflated image page per book, loading each
 * image through the application's `ImageFileService`. Each page view is both added to the
 * container and returned as the page's key, so `isViewFromObject` matches by identity and
 * `destroyItem` removes that same view. Tapping a page's image reports the page position to a
 * listener set from outside.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.file.ImageFileService;
import com.valralin.textat.customview.RecyclingImageView;
import com.valralin.textat.model.LoveBook;

import java.util.List;

public class LoveBookTopPagerAdapter extends PagerAdapter {
    /**
     * Callback for a tap on a page image. It receives the tapped view and that page's position.
     */
    public interface OnTopContentClickListener {
        void onTopContentClickListener(View view, int position);
    }

    @SuppressWarnings("unused")
    private static final String LOG = "ADAPTER";
    private final ImageFileService imageFileService;
    /**
     * Stays null until `setOnTopContentClickListener` is called. The click handler calls it
     * without a check, so it must be set before any page can be tapped.
     */
    protected OnTopContentClickListener onTopContentClickListener;
    private final Context context;
    private final List<LoveBook> imageViews;

    public void setOnTopContentClickListener(OnTopContentClickListener onTopContentClickListener) {
        this.onTopContentClickListener = onTopContentClickListener;
    }

    public LoveBookTopPagerAdapter(Context context, List<LoveBook> imageViews){
        this.context = context;
        this.imageViews = imageViews;
        // The context must be an `Activity` whose application is `TextAt`; the same context is
        // cast again to inflate pages.
        this.imageFileService = ((TextAt) ((Activity) context).getApplication()).getImageFileService();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RelativeLayout layout = (RelativeLayout)((Activity)context).getLayoutInflater().inflate(
            R.layout.row_lovebook_top_content,
            null
        );

        final RecyclingImageView image = (RecyclingImageView)layout.findViewById(
            R.id.row_lovebook_content_image
        );

        // `lovebook_top_default_image` is the fallback image when the book's image is not shown.
        this.imageFileService.displayImage(
            this.imageViews.get(position).getImage(),
            image,
            R.drawable.lovebook_top_default_image,
            null
        );

        // The final `position` parameter is captured, so each page reports the index it was
        // created for.
        image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onTopContentClickListener.onTopContentClickListener(view, position);
            }
        });

        // `ViewPager` requires `instantiateItem` to add the page itself; the returned view then
        // serves as the page key.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removes the same view that `instantiateItem` added and returned.
        container.removeView((RelativeLayout) view);
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // Page key and page view are the same object, so identity is enough.
        return container == object;
    }

    @Override
    public int getCount() {
        return this.imageViews.size();
    }

    /**
     * Appends to the backing list only. `ViewPager` requires `notifyDataSetChanged` after the
     * count changes, so the caller must call it.
     */
    public void addItem(LoveBook loveBook){
        this.imageViews.add(loveBook);
    }

    public LoveBook getItem(int position) {
        return this.imageViews.get(position);
    }
}
