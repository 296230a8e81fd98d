/*
 * Holds one counsel of a report and moves it across a Parcel; the class has no setters, so its
 * values come only from how it is built. writeToParcel and the Parcel constructor walk the same
 * six fields in the same order, with the enum carried as text in the fourth slot and grade as an
 * int, so any change to one side must be made on the other.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable counsel of a counsel report. A null description means the counsel is still locked.
 * The status is parceled by its toString text and read back with valueOf.
 */
public class Counsel implements Parcelable {

    public static enum Status {
        NEW, // 새 상담 (잠금)
        RENEW, // 갱신된 상담 (잠금)
        OPEN, // 열린 상담
        REOPEN, // 재상담
    }

    private int number;
    private String subject;
    private String description;
    private Status status;
    private int grade;
    private String gradeDescription;

    /**
     * Leaves every field at its default, 0 for number and grade and null for the rest, so
     * getStatus may return null.
     */
    public Counsel() {

    }

    private Counsel(Parcel in) {
        number = in.readInt();
        subject = in.readString();
        description = in.readString();
        String statusStr = in.readString();
        // A null status is written as a null string and comes back as null; text matching no
        // constant makes valueOf throw IllegalArgumentException, e.g. "REOPEN" gives REOPEN but
        // "reopen" throws.
        status = statusStr == null ? null : Status.valueOf(statusStr);
        grade = in.readInt();
        gradeDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(number);
        dest.writeString(subject);
        dest.writeString(description);
        dest.writeString(status == null ? null : status.toString());
        dest.writeInt(grade);
        dest.writeString(gradeDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Counsel> CREATOR = new Creator<Counsel>() {
        @Override
        public Counsel createFromParcel(Parcel in) {
            return new Counsel(in);
        }

        @Override
        public Counsel[] newArray(int size) {
            return new Counsel[size];
        }
    };

    public int getNumber() {
        return number;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public Status getStatus() {
        return status;
    }

    public int getGrade() {
        return grade;
    }

    public String getGradeDescription() {
        return gradeDescription;
    }
}
