/*
 * Binds a list of books to grid cells. Each cell shows a cover image, subject, status icon and
 * bookmark icon, and a holder kept in the cell's tag is reused across recycled cells. Cell and
 * child sizes are set once at inflation as fractions of the screen size held by `TextAt`. Cover
 * images are loaded through the application's `ImageFileService`. The status icon is picked by a
 * fixed priority: unlocked, then recently created, then recently updated.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.file.ImageFileService;
import com.valralin.textat.model.LoveBook;
import com.valralin.textat.util.DateUtil;

import java.util.List;

public class LoveBookGridAdapter extends ArrayAdapter<LoveBook> {
    @SuppressWarnings("unused")
    private static final String LOG = "ADAPTER";
    private final int deviceWidth;
    private final int deviceHeight;
    private final ImageFileService imageFileService;
    private final int textViewRscId;
    /**
     * The list given to `ArrayAdapter`; `set` writes into it directly.
     */
    private final List<LoveBook> yourList;

    public LoveBookGridAdapter(Context context, int textViewRscId, List<LoveBook> yourList) {
        super(context, textViewRscId, yourList);
        this.textViewRscId = textViewRscId;
        this.yourList = yourList;

        // The context must be an `Activity` whose application is `TextAt`; the image service comes
        // from that same application object.
        Activity activity = (Activity) this.getContext();
        this.deviceWidth = ((TextAt) activity.getApplication()).getWidthPixels();
        this.deviceHeight = ((TextAt) activity.getApplication()).getHeightPixels();
        this.imageFileService = ((TextAt) activity.getApplication()).getImageFileService();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoveBookViewHolder viewHolder;
        View row = convertView;
        if (row == null) {
            viewHolder = new LoveBookViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(this.textViewRscId, parent, false);

            // Padding and height are applied only to newly inflated cells. Recycled cells already
            // have them.
            row.setPadding((int) (deviceWidth * 0.003), (int) (deviceHeight * 0.007), (int) (deviceWidth * 0.003), (int) (deviceHeight * 0.007));
            // Cell height is 36.1% of screen height, e.g. 693 pixels on a 1920-pixel-high screen.
            LayoutParamsService.resizeHeight(
                row,
                (int) (this.deviceHeight * 0.361)
            );

            viewHolder.bookCoverLayout = (RelativeLayout) row.findViewById(R.id.row_lovebook_bookcover_layout);
            viewHolder.bookCoverImage = (ImageView) row.findViewById(R.id.row_lovebook_bookcover_image);
            viewHolder.bookStatusIcon = (ImageView) row.findViewById(R.id.row_lovebook_bookstatus_icon);
            viewHolder.bookMarkIcon = (ImageView) row.findViewById(R.id.row_lovebook_bookmark_icon);
            viewHolder.bookContent = (TextView) row.findViewById(R.id.row_lovebook_content_textview);

            setLayout(viewHolder);

            row.setTag(viewHolder);
        } else {
            viewHolder = (LoveBookViewHolder) row.getTag();
        }

        LoveBook loveBook = getItem(position);

        // Runs on every bind so a recycled cell's old cover is replaced. `lovebook_icon_default`
        // is passed as the fallback image.
        this.imageFileService.displayImage(
            loveBook.getCoverImage(),
            viewHolder.bookCoverImage,
            R.drawable.lovebook_icon_default,
            null
        );

        viewHolder.bookContent.setText(loveBook.getSubject());

        /* unlock / new / updated status */
        if (loveBook.isUnlock()) {
            viewHolder.bookStatusIcon.setImageResource(R.drawable.lovebook_cover_unlock_icon);
        } else if (DateUtil.getDateDiff(loveBook.getCreateTime().substring(0, 8), DateUtil.getDateStr()) < 7) {
            viewHolder.bookStatusIcon.setImageResource(R.drawable.lovebook_cover_new_icon);
        } else if(DateUtil.getDateDiff(loveBook.getLastEpisodeTime().substring(0, 8), DateUtil.getDateStr()) < 7) {
            viewHolder.bookStatusIcon.setImageResource(R.drawable.lovebook_cover_up_icon);
        } else {
            // Resource 0 clears the icon, so a recycled cell does not keep the previous book's
            // status.
            viewHolder.bookStatusIcon.setImageResource(0);
        }

        /* bookmark */
        if (loveBook.isBookmark()) {
            viewHolder.bookMarkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bookMarkIcon.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * Sizes the cell's children once per inflation from the screen size; nothing here depends on
     * the bound item.
     */
    private void setLayout(LoveBookViewHolder viewHolder) {
        LayoutParamsService.resizeHeight(
            viewHolder.bookCoverLayout,
            (int) (this.deviceHeight * 0.271)
        );

        // Both sides use 10% of screen width, so the status icon stays square whatever the
        // screen's aspect ratio.
        LayoutParamsService.resize(
            viewHolder.bookStatusIcon,
            (int) (this.deviceWidth * 0.1),
            (int) (this.deviceWidth * 0.1)
        );

        // The bookmark is pinned to the cover's right edge. Its width comes from screen width and
        // its height from screen height.
        LayoutParamsService.resizeWithMarginAndRule(
            viewHolder.bookMarkIcon,
            (int) (this.deviceWidth * 0.044),
            (int) (this.deviceHeight * 0.066),
            0,
            0,
            (int) (this.deviceWidth * 0.047),
            0,
            RelativeLayout.ALIGN_PARENT_RIGHT,
            RelativeLayout.TRUE
        );

        viewHolder.bookContent.setPadding(
            (int) (this.deviceWidth * 0.01),
            0,
            (int) (this.deviceWidth * 0.01),
            (int) (this.deviceHeight * 0.007)
        );
    }

    /**
     * Replaces an item without notifying the adapter; the caller must call `notifyDataSetChanged`
     * for the grid to refresh.
     */
    public void set(int index, LoveBook loveBook) {
        this.yourList.set(index, loveBook);
    }

    /**
     * Child views of one cell, stored in the cell's tag so rebinding avoids `findViewById`.
     */
    private class LoveBookViewHolder {
        public RelativeLayout bookCoverLayout;
        public ImageView bookCoverImage;
        public ImageView bookStatusIcon;
        public ImageView bookMarkIcon;
        public TextView bookContent;
    }
}
