/*
 * Carries one badge between Android components through a Parcel, and otherwise only hands back
 * what the constructor was given. The Parcel constructor reads the four fields in the exact order
 * writeToParcel writes them (int, string, string, string list), so adding or moving a field means
 * changing both in step; CREATOR is what the framework calls to rebuild a badge.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable badge, built by hand from [id, name, content, holders]. drawable is the 1-based
 * badge id. yours is the flat list of holder (name, date) pairs.
 */
public class Badge implements Parcelable {

    private final int drawable;
    private final String name;
    private final String content;
    private final List<String> yours;

    /**
     * Stores the given list as is, so the caller and the badge share it and later changes to it
     * show through getYours.
     */
    public Badge(int drawable, String name, String content, List<String> yours) {
        this.drawable = drawable;
        this.name = name;
        this.content = content;
        this.yours = yours;
    }

    private Badge(Parcel in) {
        drawable = in.readInt();
        name = in.readString();
        content = in.readString();
        // createStringArrayList builds a new ArrayList, so an unparceled badge no longer shares
        // the list of the one that was written.
        yours = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(drawable);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeStringList(yours);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    public int getDrawable() {
        return drawable;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public List<String> getYours() {
        return yours;
    }
}
