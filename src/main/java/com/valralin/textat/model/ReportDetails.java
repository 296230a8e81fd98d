/*
 * Describes one report entry: an id, a subject, a ReportType, a Status and two text fields, with
 * getters, setters and Parcelable support. Both enums travel through the parcel as strings, with
 * null written for a missing value, and are turned back into constants with valueOf. getSubject
 * supplies a fixed title chosen by type when no subject was set.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.textat.controller.core.TextAtConst.ReportType;

public class ReportDetails implements Parcelable {
    public enum Status {
        FREE,
        FIRST,
        EVENT,
        CARROT,
        OPEN,
        CLOSE,
    }

    String id;
    String subject;
    ReportType type;
    Status status;
    String eventAlert;
    String notification;

    public ReportDetails() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(subject);
        // A null enum is written as a null string, so the reader can tell a missing value from any
        // constant name.
        out.writeString(type == null ? null : type.toString());
        out.writeString(status == null ? null : status.toString());
        out.writeString(eventAlert);
        out.writeString(notification);
    }

    public static final Parcelable.Creator<ReportDetails> CREATOR
            = new Parcelable.Creator<ReportDetails>() {
        public ReportDetails createFromParcel(Parcel in) {
            return new ReportDetails(in);
        }

        public ReportDetails[] newArray(int size) {
            return new ReportDetails[size];
        }
    };

    /**
     * Private, so parcels are read only through CREATOR. valueOf throws IllegalArgumentException
     * if a written name no longer matches a constant, for example after a Status constant is
     * renamed; Status has no toString override, so its written value is its name.
     */
    private ReportDetails(Parcel in) {
        id = in.readString();
        subject = in.readString();

        String typeStr = in.readString();
        type = typeStr == null ? null : ReportType.valueOf(typeStr);

        String stautsStr = in.readString();
        status = stautsStr == null ? null : Status.valueOf(stautsStr);

        eventAlert = in.readString();
        notification = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        // An explicit subject always wins; otherwise the title is picked by type, and any type not
        // matched below, null included, gets the final default title.
        if (subject != null) {
            return subject;
        } else {
            if (getType() == ReportType.REPLYTIME) {
                return "답장시간 보고서";
            } else if (getType() == ReportType.FIRSTTALK) {
                return "선톡 보고서";
            } else if (getType() == ReportType.COUNSEL) {
                return "상담 보고서";
            } else if (getType() == ReportType.LOVEBOOK) {
                return "연애의 과학";
            } else {
                return "감정분석 보고서";
            }

        }
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getEventAlert() {
        return eventAlert;
    }

    public void setEventAlert(String eventAlert) {
        this.eventAlert = eventAlert;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

}
