/*
 * Holds the summary data of one emotion report and carries it between components in a Parcel.
 * Writing goes id, type as text, createTime, yourId, from, to, then the sent and received counts
 * as ints; the Parcel constructor reads the same slots back and turns the type text into the enum
 * again. Only getters are public, so outside this package the values are read-only.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable summary of one emotion report. Fields are package-private: ReportIntroMetaInfo reads
 * createTime directly. Field order in writeToParcel and the Parcel constructor must match.
 */
public class EmotionReport implements Parcelable {

    public static enum Type {
        RECENT, // 최신 보고
        PERIOD, // 기간 지정 보고
    }

    String id;
    Type type;
    String createTime;
    String yourId;
    String from;
    String to;
    /**
     * The counts default to 0 under the no-arg constructor and travel as plain ints, so they have
     * no null state.
     */
    int sendMessageCount;
    int recvMessageCount;

    public EmotionReport() {

    }

    private EmotionReport(Parcel in) {
        id = in.readString();
        String typeStr = in.readString();
        // Null type text stays null; any other text must be a Type constant name such as "PERIOD",
        // or valueOf throws IllegalArgumentException.
        type = typeStr == null ? null : Type.valueOf(typeStr);
        createTime = in.readString();
        yourId = in.readString();
        from = in.readString();
        to = in.readString();
        sendMessageCount = in.readInt();
        recvMessageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type == null ? null : type.toString());
        dest.writeString(createTime);
        dest.writeString(yourId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeInt(sendMessageCount);
        dest.writeInt(recvMessageCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmotionReport> CREATOR = new Creator<EmotionReport>() {
        @Override
        public EmotionReport createFromParcel(Parcel in) {
            return new EmotionReport(in);
        }

        @Override
        public EmotionReport[] newArray(int size) {
            return new EmotionReport[size];
        }
    };

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getYourId() {
        return yourId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getSendMessageCount() {
        return sendMessageCount;
    }

    public int getRecvMessageCount() {
        return recvMessageCount;
    }
}
