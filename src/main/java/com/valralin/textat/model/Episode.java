/*
 * Holds one episode and moves it through a Parcel, with the seven fields written and read in the
 * same order: four strings, the schedule int, accessTime, then the bookmark flag as one byte.
 * Unlike the other fields, schedule, accessTime and isBookmark have setters, so an episode can be
 * updated in place after it is built; a parceled copy carries whatever values were set at write
 * time.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable love-book episode, as LoveBook. schedule 0 is open, above 0 the days until it is
 * free, below 0 carrot only. isBookmark is set on the client only.
 */
public class Episode implements Parcelable {

    String loveBookId;
    String episodeId;
    String subject;
    String description;
    int schedule;
    String accessTime;
    boolean isBookmark;

    public Episode() {

    }

    private Episode(Parcel in) {
        loveBookId = in.readString();
        episodeId = in.readString();
        subject = in.readString();
        description = in.readString();
        schedule = in.readInt();
        accessTime = in.readString();
        // Only a byte of 1 reads as true, matching writeToParcel, which writes 1 for true and 0
        // for false.
        isBookmark = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(loveBookId);
        dest.writeString(episodeId);
        dest.writeString(subject);
        dest.writeString(description);
        dest.writeInt(schedule);
        dest.writeString(accessTime);
        dest.writeByte((byte) (isBookmark ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    public String getLoveBookId() {
        return loveBookId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public int getSchedule() {
        return schedule;
    }

    /**
     * No range check: any int is kept and its sign alone picks the meaning, e.g. 3 is three days
     * away and -1 is carrot only.
     */
    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public void setBookmark(boolean bookmark) {
        isBookmark = bookmark;
    }
}
