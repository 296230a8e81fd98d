/*
 * Supplies the pages of a help ViewPager, building one view per HelpPageStart entry with a title,
 * an image and a body text, all taken from that entry's resource ids and sizes. Each page is
 * inflated on demand in instantiateItem, added to the container and returned as its own key
 * object. destroyItem removes the view, and isViewFromObject matches a view to a key by identity.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.HelpPageStart;

import java.util.List;

public class HelpPagerAdapter extends PagerAdapter {

    private static final String LOG = "ADAPTER";

    private final Context context;
    private final LayoutInflater inflater;
    private final List<HelpPageStart> pageInfoList;
    private final int deviceHeight;
    /**
     * Top margin for every page title, supplied by the caller.
     */
    private final int titleTopMargin;

    public HelpPagerAdapter(Context context, List<HelpPageStart> objects, int titleTopMargin) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pageInfoList = objects;
        this.titleTopMargin = titleTopMargin;
        // The context must be an Activity whose application is a TextAt.
        this.deviceHeight = ((TextAt) ((Activity) this.context).getApplication()).getHeightPixels();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.row_help_viewpager, null);

        TextView titleText = (TextView)v.findViewById(R.id.row_help_viewpager_title);
        LayoutParamsService.setMargin(
                titleText
                , LayoutParamsService.ParentType.RELATIVELAYOUT
                , 0, titleTopMargin, 0, 0);
        titleText.setText(context.getString(pageInfoList.get(position).getHelpTitleId()));

        ImageView helpImage = (ImageView)v.findViewById(R.id.row_help_viewpager_img);
        helpImage.setImageResource(pageInfoList.get(position).getHelpImageId());
        // The image height comes from the page entry, so each page can size its picture
        // differently.
        LayoutParamsService.resizeHeight(helpImage, pageInfoList.get(position).getImageSize());

        TextView helpContentText = (TextView)v.findViewById(R.id.row_help_viewpager_textview);
        helpContentText.setText(context.getString(pageInfoList.get(position).getHelpContent()));
        int marginTop = pageInfoList.get(position).getContentTopMargin();
        // The body sits below the image. A content top margin of 0 means "use the default" of 1.3%
        // of screen height, e.g. 24 px at 1920 px tall (1920 × 0.013 = 24.96).
        LayoutParamsService.setMarginRule(helpContentText, RelativeLayout.BELOW, R.id.row_help_viewpager_img
                                            , 0, (marginTop == 0) ? (int)(deviceHeight * 0.013) : marginTop, 0, 0);

        container.addView(v);

        // The view itself is the key, which is why isViewFromObject can compare by identity.
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pageInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
