/*
 * Holds the string ids, times, subject and image references of one entry plus four boolean flags,
 * and carries them through a Parcel. The Parcel constructor and writeToParcel must agree field for
 * field: nine strings and four booleans, each boolean stored as one byte, in an order that differs
 * from the declaration order. Most fields have a getter and a setter; lastEpisodeTime and free
 * have only getters, so within this class they get values only from a Parcel.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoveBook implements Parcelable {

    String id;
    String userId;
    String loveBookId;
    /**
     * Times are kept as plain strings; nothing here parses them or checks their format.
     */
    String createTime;
    String accessTime;
    String subject;
    String image;
    String coverImage;
    String lastEpisodeTime;
    boolean subscription;
    boolean isBookmark;
    boolean free;
    boolean unlock;

    /**
     * Sets isBookmark to false, which is also the Java default; every other field stays null or
     * false.
     */
    public LoveBook() {
        isBookmark = false;
    }

    /**
     * Read order is id, userId, loveBookId, createTime, accessTime, lastEpisodeTime, subscription,
     * subject, image, coverImage, then isBookmark, free and unlock; moving one read without the
     * same move in writeToParcel shifts every later value.
     */
    private LoveBook(Parcel in) {
        id = in.readString();
        userId = in.readString();
        loveBookId = in.readString();
        createTime = in.readString();
        accessTime = in.readString();
        lastEpisodeTime = in.readString();
        // A byte of 1 reads as true and any other byte as false.
        subscription = in.readByte() == 1;
        subject = in.readString();
        image = in.readString();
        coverImage = in.readString();
        isBookmark = in.readByte() == 1;
        free = in.readByte() == 1;
        unlock = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(loveBookId);
        dest.writeString(createTime);
        dest.writeString(accessTime);
        dest.writeString(lastEpisodeTime);
        dest.writeByte((byte) (subscription ? 1 : 0));
        dest.writeString(subject);
        dest.writeString(image);
        dest.writeString(coverImage);
        dest.writeByte((byte) (isBookmark ? 1 : 0));
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeByte((byte) (unlock ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoveBook> CREATOR = new Creator<LoveBook>() {
        @Override
        public LoveBook createFromParcel(Parcel in) {
            return new LoveBook(in);
        }

        @Override
        public LoveBook[] newArray(int size) {
            return new LoveBook[size];
        }
    };

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public String getLastEpisodeTime() {
        return lastEpisodeTime;
    }

    public String getLoveBookId() {
        return loveBookId;
    }

    public void setLoveBookId(String loveBookId) {
        this.loveBookId = loveBookId;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setBookmark(boolean bookmark) {
        isBookmark = bookmark;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public boolean isFree() {
        return free;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public boolean isUnlock() {
        return unlock;
    }
}
