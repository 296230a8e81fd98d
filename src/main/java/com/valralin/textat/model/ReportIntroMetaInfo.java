/*
 * Gathers header data for a report: a name, sent and received message counts as strings, an
 * emotion report id, a creation time, an optional period label and a Relation. Both public
 * constructors hand their values to init, which assigns every field; the EmotionReport constructor
 * first derives those strings from the report. As a Parcelable it writes the seven values as
 * strings in field order and reads them back in the same order.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.textat.model.Emotion.Relation;
import com.valralin.textat.util.DateUtil;

public class ReportIntroMetaInfo implements Parcelable {
    String yourName;
    String sendMsgCnt;
    String recvMsgCnt;
    String emotionReportId;
    String createTime;
    String periodTime;
    Relation relation;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(yourName);
        out.writeString(sendMsgCnt);
        out.writeString(recvMsgCnt);
        out.writeString(emotionReportId);
        out.writeString(createTime);
        out.writeString(periodTime);
        // The round trip holds only while Relation's string form is a constant name that
        // Relation.valueOf accepts, since the reader feeds it straight to valueOf.
        out.writeString(relation == null ? null : relation.toString());

    }


    public static final Parcelable.Creator<ReportIntroMetaInfo> CREATOR
            = new Parcelable.Creator<ReportIntroMetaInfo>() {
        public ReportIntroMetaInfo createFromParcel(Parcel in) {
            return new ReportIntroMetaInfo(in);
        }

        public ReportIntroMetaInfo[] newArray(int size) {
            return new ReportIntroMetaInfo[size];
        }
    };

    /**
     * Private, so only CREATOR reads parcels; its reads must follow writeToParcel's order, with
     * relation last.
     */
    private ReportIntroMetaInfo(Parcel in) {
        yourName = in.readString();
        sendMsgCnt = in.readString();
        recvMsgCnt = in.readString();
        emotionReportId = in.readString();
        createTime = in.readString();
        periodTime = in.readString();

        String typeStr = in.readString();
        relation = typeStr == null ? null : Emotion.Relation.valueOf(typeStr);
    }

    /**
     * Builds the period label only for PERIOD reports, formatting from and to with DateUtil into
     * the shape (A~B); any other type leaves it null. Counts become strings through
     * String.valueOf, so 12 sent messages is stored as the string 12. Relation is always null on
     * this path, and createTime is read directly as a field of the same-package EmotionReport.
     */
    public ReportIntroMetaInfo(String yourName, EmotionReport emotionReport) {
        String periodTime = null;
        if (emotionReport.getType() == EmotionReport.Type.PERIOD) {
            periodTime = "(" + DateUtil.getDateStrFromTime14(emotionReport.getFrom())
                    + "~" + DateUtil.getDateStrFromTime14(emotionReport.getTo()) + ")";
        }

        init(yourName,
                String.valueOf(emotionReport.getSendMessageCount()),
                String.valueOf(emotionReport.getRecvMessageCount()),
                emotionReport.getId(),
                emotionReport.createTime,
                periodTime,
                null);
    }

    public ReportIntroMetaInfo(String yourName,
                               String sendMsgCnt,
                               String recvMsgCnt,
                               String emotionReportId,
                               String createTime,
                               String periodTime,
                               Relation relation) {
        init(yourName,
                sendMsgCnt,
                recvMsgCnt,
                emotionReportId,
                createTime,
                periodTime,
                relation);
    }

    /**
     * Public, so it can be called later to overwrite all seven fields at once; with no
     * setRelation, this and the constructors are the only ways to change relation.
     */
    public void init(String yourName,
                     String sendMsgCnt,
                     String recvMsgCnt,
                     String emotionReportId,
                     String createTime,
                     String periodTime,
                     Relation relation) {
        this.yourName = yourName;
        this.sendMsgCnt = sendMsgCnt;
        this.recvMsgCnt = recvMsgCnt;
        this.emotionReportId = emotionReportId;
        this.createTime = createTime;

        this.periodTime = periodTime;
        this.relation = relation;
    }


    public String getYourName() {
        return yourName;
    }

    public void setYourName(String yourName) {
        this.yourName = yourName;
    }

    public String getSendMsgCnt() {
        return sendMsgCnt;
    }

    public void setSendMsgCnt(String sendMsgCnt) {
        this.sendMsgCnt = sendMsgCnt;
    }

    public String getRecvMsgCnt() {
        return recvMsgCnt;
    }

    public void setRecvMsgCnt(String recvMsgCnt) {
        this.recvMsgCnt = recvMsgCnt;
    }

    public String getEmotionReportId() {
        return emotionReportId;
    }

    public void setEmotionReportId(String emotionReportId) {
        this.emotionReportId = emotionReportId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPeriodTime() {
        return periodTime;
    }

    public void setPeriodTime(String periodTime) {
        this.periodTime = periodTime;
    }

    public Relation getRelation() {
        return relation;
    }

}
