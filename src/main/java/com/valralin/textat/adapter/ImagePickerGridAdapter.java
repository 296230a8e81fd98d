/*
 * Shows a grid of image files that the user can pick, with at most five selected at once. Each
 * item's own select flag drives its overlay, while selectedImagesList keeps the picks in the order
 * they were made. A row click toggles the flag. Deselecting removes the item from the list;
 * selecting appends it, first evicting the oldest pick when five are already held. The listener
 * then receives the new count. Rows are recycled through a ViewHolder tag, and each selector
 * overlay is tagged with its position so a click can find another row's overlay.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.file.ImageFileService;
import com.valralin.textat.model.ImageFileInfo;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerGridAdapter extends ArrayAdapter<ImageFileInfo> {

    private static final int MAX_IMAGE_SELECT = 5;

    private final int deviceWidth, deviceHeight;
    private final int textViewRscId;
    /**
     * Held by reference, so picks made here appear in the caller's list; a null argument is
     * replaced by a new empty list.
     */
    private final List<ImageFileInfo> selectedImagesList;
    private final ImageFileService imageFileService;

    protected OnImageSelectListener onImageSelectListener;

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }

    public interface OnImageSelectListener {
        void onImageSelectListener(View v, int selectedCount);
    }

    public ImagePickerGridAdapter(Context context, int textViewResourceId, List<ImageFileInfo> objects, List<ImageFileInfo> selectedImagesList) {
        super(context, textViewResourceId, objects);
        if(selectedImagesList == null) {
            this.selectedImagesList = new ArrayList<ImageFileInfo>();
        } else {
            this.selectedImagesList = selectedImagesList;
        }
        // The Handler is created on the thread running the constructor.
        this.imageFileService = new ImageFileService(getContext(), new Handler());

        this.textViewRscId = textViewResourceId;

        deviceWidth = ((TextAt)((Activity)getContext()).getApplication()).getWidthPixels();
        deviceHeight = ((TextAt)((Activity)getContext()).getApplication()).getHeightPixels();
    }

    private static class ViewHolder {
        ImageView imageView;
        ImageView selector;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View rowView;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(textViewRscId, parent, false);

            // Each new row is 15% of screen height, e.g. 288 px at 1920 px tall.
            LayoutParamsService.resizeHeight(rowView, (int)(deviceHeight * 0.15));

            holder.imageView = (ImageView) rowView.findViewById(R.id.row_letter_imagepicker_image);
            holder.selector= (ImageView) rowView.findViewById(R.id.row_letter_imagepicker_select_image);

            LayoutParamsService.setMargin(
                    holder.imageView
                    , LayoutParamsService.ParentType.RELATIVELAYOUT
                    , (int)(deviceWidth * 0.005), (int)(deviceHeight * 0.0025), (int)(deviceWidth * 0.005), (int)(deviceHeight * 0.0025)
            );

            LayoutParamsService.setMargin(
                    holder.selector
                    , LayoutParamsService.ParentType.RELATIVELAYOUT
                    , (int)(deviceWidth * 0.005), (int)(deviceHeight * 0.0025), (int)(deviceWidth * 0.005), (int)(deviceHeight * 0.0025)
            );

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder)rowView.getTag();
        }

        // Hands the item's path and the row's image view to imageFileService on every bind, since
        // a recycled row may be showing another item.
        imageFileService.displayImage(this.getItem(position).getPath(), holder.imageView, null);

        // The tag is rewritten on each bind so that it always names the position the row currently
        // shows.
        holder.selector.setTag("selector_" + position);

        if(this.getItem(position).isSelect()) {
            holder.selector.setVisibility(View.VISIBLE);
        } else {
            holder.selector.setVisibility(View.GONE);
        }

        final ViewHolder viewHolder = holder;
        rowView.setOnClickListener(new View.OnClickListener() {
            private boolean isSelect;

            @Override
            public void onClick(View v) {

                // The new state is recomputed from the item on every click, so the field's earlier
                // value is not relied on.
                isSelect = !(getItem(position).isSelect());

                if(isSelect) {
                    viewHolder.selector.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selector.setVisibility(View.GONE);
                }
                getItem(position).setSelect(isSelect);

                // Deselecting an item that is in the list removes it and reports the smaller
                // count.
                if(!isSelect && selectedImagesList.contains(getItem(position))) {

                    selectedImagesList.remove(getItem(position));
                    onImageSelectListener.onImageSelectListener(v, selectedImagesList.size());

                } else {

                    // at the limit, the oldest selection is dropped
                    if(selectedImagesList.size() == MAX_IMAGE_SELECT) {
                        // getPosition returns -1 when the oldest pick is not among this adapter's
                        // items. Only when it is found are its flag cleared and its entry removed.
                        int selIndex = getPosition(selectedImagesList.get(0));
                        // Finds the oldest pick's overlay among the rows now attached to the grid.
                        // If that row is off-screen or has been recycled, the result is null and
                        // the overlay is corrected by the flag the next time the row is bound.
                        ImageView tempSelectImage = (ImageView)parent.findViewWithTag("selector_" + selIndex);
                        if(tempSelectImage != null) tempSelectImage.setVisibility(View.GONE);
                        if(selIndex > -1) {
                            getItem(selIndex).setSelect(false);
                            selectedImagesList.remove(0);
                        }
                    }

                    // Appends the new pick after any eviction, e.g. with five held the list stays
                    // at five and the listener receives 5.
                    selectedImagesList.add(getItem(position));
                    onImageSelectListener.onImageSelectListener(v, selectedImagesList.size());
                }
            }
        });

        return rowView;
    }
}
