/*
 * Pairs an image path with a selection flag and an ImageView, and can travel through a Parcel.
 * equals and hashCode look only at the path, so two entries with the same path match in sets and
 * maps whatever their selection or view.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public class ImageFileInfo implements Parcelable {
    private final String path;
    private boolean isSelect;

    /**
     * Not written to the Parcel, so an instance rebuilt through CREATOR has a null imageView.
     */
    private ImageView imageView;

    public ImageFileInfo(String path, ImageView imageView) {
        this.path = path;
        this.imageView = imageView;
        // New entries always start unselected.
        isSelect = false;
    }

    /**
     * Reads the path and then one byte, mirroring writeToParcel; a byte of 1 means selected and
     * any other value means not selected.
     */
    private ImageFileInfo(Parcel in) {
        path = in.readString();
        isSelect = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageFileInfo> CREATOR = new Creator<ImageFileInfo>() {
        @Override
        public ImageFileInfo createFromParcel(Parcel in) {
            return new ImageFileInfo(in);
        }

        @Override
        public ImageFileInfo[] newArray(int size) {
            return new ImageFileInfo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ImageFileInfo)) {
            return false;
        }
        ImageFileInfo sideObject = (ImageFileInfo) object;
        return path.equals(sideObject.getPath());
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null path, so hashing itself never dereferences it, and otherwise agrees
        // with the path-based equals.
        return path == null ? 0 : path.hashCode();
    }
}
