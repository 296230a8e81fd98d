/*
 * Holds one numbered feedback item of a report and carries it through a Parcel: no as an int, the
 * status as text, then subject and description, read back in that order. It has no setters, so
 * values set at build time stay fixed.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable feedback item of a reply-time or first-talk report. no is 1-based. The status is
 * parceled by its toString text and read back with valueOf.
 */
public class ReportNotification implements Parcelable {

    /**
     * Ordered from best to worst, so ordinal 0 is VERYGOOD and 3 is VERYBAD; the parcel carries
     * the name, not the ordinal, so reordering leaves parcel contents unchanged.
     */
    public static enum Status {
        VERYGOOD,
        GOOD,
        BAD,
        VERYBAD,
    }

    private int no;
    private Status status;
    private String subject;
    private String description;

    public ReportNotification() {

    }

    private ReportNotification(Parcel in) {
        no = in.readInt();
        String statusStr = in.readString();
        // Null text stays null; text naming no constant makes valueOf throw
        // IllegalArgumentException.
        status = statusStr == null ? null : Status.valueOf(statusStr);
        subject = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(no);
        dest.writeString(status == null ? null : status.toString());
        dest.writeString(subject);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReportNotification> CREATOR = new Creator<ReportNotification>() {
        @Override
        public ReportNotification createFromParcel(Parcel in) {
            return new ReportNotification(in);
        }

        @Override
        public ReportNotification[] newArray(int size) {
            return new ReportNotification[size];
        }
    };

    public int getNo() {
        return no;
    }

    public Status getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }
}
