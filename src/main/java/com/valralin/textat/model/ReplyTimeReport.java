/*
 * Carries a reply-time report between Android components as a Parcelable. It holds reply-time
 * figures for user and your sides, green-zone bounds and labels for ordinary and first-talk
 * replies, message counts, time strings, and three lists of notifications and missions.
 * writeToParcel and the Parcel constructor are a pair that must handle every field in exactly the
 * same order, since a parcel stores no field names; CREATOR is how Android reaches that
 * constructor. Outside the package the fields can only be read, except the two first-talk reply
 * times, which have setters.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReplyTimeReport implements Parcelable {

    String id;

    /**
     * Each user- field has a matching your- field, and the two are written and read back to back
     * in the parcel.
     */
    int userReplyTime;
    int yourReplyTime;

    int userReplyTimePosition;
    int yourReplyTimePosition;
    String userReplyTimeLevel;
    String yourReplyTimeLevel;

    /**
     * Lower and upper green-zone positions, stored as given; nothing here checks that low is at
     * most high or that the reply-time positions fall between them.
     */
    int lowReplyTimeGreenzonePosition;
    int highReplyTimeGreenzonePosition;

    String replyTimeGreenzone;
    String replyTimeGreenzoneDescription;

    /**
     * First-talk counterparts of the reply-time block above, but note the parcel order differs:
     * here levels are written before positions, while above positions come before levels.
     */
    int userFirstTalkReplyTime;
    int yourFirstTalkReplyTime;

    String userFirstTalkReplyTimeLevel;
    String yourFirstTalkReplyTimeLevel;

    int userFirstTalkReplyTimePosition;
    int yourFirstTalkReplyTimePosition;

    int lowFirstTalkReplyTimeGreenzonePosition;
    int highFirstTalkReplyTimeGreenzonePosition;

    String firstTalkReplyTimeGreenzone;
    String firstTalkReplyTimeGreenzoneDescription;

    int sendMessageCount;
    int recvMessageCount;
    String createTime;
    String from;
    String to;


    /**
     * Lists are written with writeList, which records each element together with its class, and
     * come back from readArrayList as ArrayList instances whatever List type was stored.
     */
    List<ReportNotification> notifications;
    List<ReportMission> preMissions;
    List<ReportMission> missions;

    /**
     * Leaves every int at 0 and every String and List at null.
     */
    public ReplyTimeReport() {

    }

    /**
     * Android looks this public static field up by name; createFromParcel hands the parcel to the
     * constructor below, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<ReplyTimeReport> CREATOR = new Parcelable.Creator<ReplyTimeReport>() {
        @Override
        public ReplyTimeReport createFromParcel(Parcel in) {
            return new ReplyTimeReport(in);
        }

        @Override
        public ReplyTimeReport[] newArray(int size) {
            return new ReplyTimeReport[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused; adding a field means adding a write here and a read in the
     * Parcel constructor at the same place in the sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);

        parcel.writeInt(userReplyTime);
        parcel.writeInt(yourReplyTime);

        parcel.writeInt(userReplyTimePosition);
        parcel.writeInt(yourReplyTimePosition);

        parcel.writeString(userReplyTimeLevel);
        parcel.writeString(yourReplyTimeLevel);

        parcel.writeInt(lowReplyTimeGreenzonePosition);
        parcel.writeInt(highReplyTimeGreenzonePosition);

        parcel.writeString(replyTimeGreenzone);
        parcel.writeString(replyTimeGreenzoneDescription);

        parcel.writeInt(userFirstTalkReplyTime);
        parcel.writeInt(yourFirstTalkReplyTime);

        parcel.writeString(userFirstTalkReplyTimeLevel);
        parcel.writeString(yourFirstTalkReplyTimeLevel);

        parcel.writeInt(userFirstTalkReplyTimePosition);
        parcel.writeInt(yourFirstTalkReplyTimePosition);

        parcel.writeInt(lowFirstTalkReplyTimeGreenzonePosition);
        parcel.writeInt(highFirstTalkReplyTimeGreenzonePosition);

        parcel.writeString(firstTalkReplyTimeGreenzone);
        parcel.writeString(firstTalkReplyTimeGreenzoneDescription);

        parcel.writeInt(sendMessageCount);
        parcel.writeInt(recvMessageCount);
        parcel.writeString(createTime);
        parcel.writeString(from);
        parcel.writeString(to);

        // A null list is written as -1 and read back by readArrayList as null, so null lists stay
        // null rather than becoming empty.
        parcel.writeList(notifications);
        parcel.writeList(preMissions);
        parcel.writeList(missions);
    }

    /**
     * Reads in the exact order writeToParcel wrote; swapping the two level reads, for example,
     * would silently give the user the other side's label, because both are strings.
     */
    public ReplyTimeReport(Parcel parcel) {
        id = parcel.readString();
        userReplyTime = parcel.readInt();
        yourReplyTime = parcel.readInt();
        userReplyTimePosition = parcel.readInt();
        yourReplyTimePosition = parcel.readInt();
        userReplyTimeLevel = parcel.readString();
        yourReplyTimeLevel = parcel.readString();
        lowReplyTimeGreenzonePosition = parcel.readInt();
        highReplyTimeGreenzonePosition = parcel.readInt();
        replyTimeGreenzone = parcel.readString();
        replyTimeGreenzoneDescription = parcel.readString();
        userFirstTalkReplyTime = parcel.readInt();
        yourFirstTalkReplyTime = parcel.readInt();
        userFirstTalkReplyTimeLevel = parcel.readString();
        yourFirstTalkReplyTimeLevel = parcel.readString();
        userFirstTalkReplyTimePosition = parcel.readInt();
        yourFirstTalkReplyTimePosition = parcel.readInt();
        lowFirstTalkReplyTimeGreenzonePosition = parcel.readInt();
        highFirstTalkReplyTimeGreenzonePosition = parcel.readInt();
        firstTalkReplyTimeGreenzone = parcel.readString();
        firstTalkReplyTimeGreenzoneDescription = parcel.readString();
        sendMessageCount = parcel.readInt();
        recvMessageCount = parcel.readInt();
        createTime = parcel.readString();
        from = parcel.readString();
        to = parcel.readString();
        // Each list read gets a class loader so the element classes can be resolved: notifications
        // use the ReportNotification loader, and both mission lists use the ReportMission loader.
        notifications = parcel.readArrayList(ReportNotification.class.getClassLoader());
        preMissions = parcel.readArrayList(ReportMission.class.getClassLoader());
        missions = parcel.readArrayList(ReportMission.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public int getUserReplyTime() {
        return userReplyTime;
    }

    public int getYourReplyTime() {
        return yourReplyTime;
    }

    public int getUserReplyTimePosition() {
        return userReplyTimePosition;
    }

    public int getYourReplyTimePosition() {
        return yourReplyTimePosition;
    }

    public String getUserReplyTimeLevel() {
        return userReplyTimeLevel;
    }

    public String getYourReplyTimeLevel() {
        return yourReplyTimeLevel;
    }

    public int getLowReplyTimeGreenzonePosition() {
        return lowReplyTimeGreenzonePosition;
    }

    public int getHighReplyTimeGreenzonePosition() {
        return highReplyTimeGreenzonePosition;
    }

    public String getReplyTimeGreenzone() {
        return replyTimeGreenzone;
    }

    public String getReplyTimeGreenzoneDescription() {
        return replyTimeGreenzoneDescription;
    }

    public int getUserFirstTalkReplyTime() {
        return userFirstTalkReplyTime;
    }

    /**
     * One of only two setters, so the first-talk reply times can be changed after the report is
     * built or unparceled.
     */
    public void setUserFirstTalkReplyTime(int userFirstTalkReplyTime) {
        this.userFirstTalkReplyTime = userFirstTalkReplyTime;
    }

    public int getYourFirstTalkReplyTime() {
        return yourFirstTalkReplyTime;
    }

    public void setYourFirstTalkReplyTime(int yourFirstTalkReplyTime) {
        this.yourFirstTalkReplyTime = yourFirstTalkReplyTime;
    }

    public String getUserFirstTalkReplyTimeLevel() {
        return userFirstTalkReplyTimeLevel;
    }

    public String getYourFirstTalkReplyTimeLevel() {
        return yourFirstTalkReplyTimeLevel;
    }

    public int getUserFirstTalkReplyTimePosition() {
        return userFirstTalkReplyTimePosition;
    }

    public int getYourFirstTalkReplyTimePosition() {
        return yourFirstTalkReplyTimePosition;
    }

    public int getLowFirstTalkReplyTimeGreenzonePosition() {
        return lowFirstTalkReplyTimeGreenzonePosition;
    }

    public int getHighFirstTalkReplyTimeGreenzonePosition() {
        return highFirstTalkReplyTimeGreenzonePosition;
    }

    public String getFirstTalkReplyTimeGreenzone() {
        return firstTalkReplyTimeGreenzone;
    }

    public String getFirstTalkReplyTimeGreenzoneDescription() {
        return firstTalkReplyTimeGreenzoneDescription;
    }

    public int getSendMessageCount() {
        return sendMessageCount;
    }

    public int getRecvMessageCount() {
        return recvMessageCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public List<ReportNotification> getNotifications() {
        return notifications;
    }

    public List<ReportMission> getPreMissions() {
        return preMissions;
    }

    public List<ReportMission> getMissions() {
        return missions;
    }
}
