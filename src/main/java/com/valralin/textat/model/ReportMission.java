/*
 * Represents one mission in a report, with a subject, a description, a Status and a Type, and
 * Parcelable support that writes both enums as name strings or null. It is the element type of the
 * mission lists in ReplyTimeReport and RecommendFirstTalkTime.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportMission implements Parcelable {

    public static enum Type {
        REPLYTIME, // 답장시간 미션.
        FASTREPLY, // 선톡 미션
        EMPTY, //미션 없음.
    }

    public static enum Status {
        SUCCESS,
        FAIL,
        CANCEL,
        CHANGE,
        NONE,
    }

    private String subject;
    private String description;
    private Status status;
    /**
     * Public, unlike the other fields, so it can be assigned directly as well as through setType.
     */
    public Type type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(subject);
        dest.writeString(description);

        dest.writeString(status == null ? null : status.toString());
        dest.writeString(type == null ? null : type.toString());
    }

    public static final Parcelable.Creator<ReportMission> CREATOR
            = new Parcelable.Creator<ReportMission>() {
        public ReportMission createFromParcel(Parcel in) {
            return new ReportMission(in);
        }

        public ReportMission[] newArray(int size) {
            return new ReportMission[size];
        }
    };

    /**
     * Reads in writeToParcel's order, status before type. A null string gives a null field, and
     * valueOf throws IllegalArgumentException on an unknown name; neither enum overrides toString,
     * so the written values are the constant names.
     */
    public ReportMission(Parcel in) {
        subject = in.readString();
        description = in.readString();

        String stautsStr = in.readString();
        status = stautsStr == null ? null : Status.valueOf(stautsStr);

        String typeStr = in.readString();
        type = typeStr == null ? null : Type.valueOf(typeStr);
    }

    /**
     * Leaves all four fields null, so getStatus and getType return null rather than NONE or EMPTY.
     */
    public ReportMission() {

    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
