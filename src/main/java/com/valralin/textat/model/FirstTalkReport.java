/*
 * Holds one first-talk report (rates and their level labels, green-zone positions, talk frequency,
 * a recommended talk time with its reasons, mission and status, message counts, and lists of
 * notifications and missions) and moves it between Android components as a Parcel. writeToParcel
 * flattens every field in a fixed sequence, and the Parcel constructor reads them back in that
 * same sequence and with matching types, so the two must always be edited together. CREATOR hands
 * each incoming Parcel to that constructor. Apart from that, the class is plain getters and
 * setters over the fields.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.TreeMap;

/**
 * Android rebuilds instances through the static CREATOR field, so the Parcel layout is this
 * class's contract between writer and reader.
 */
public class FirstTalkReport implements Parcelable {

    /**
     * Crosses a Parcel by constant name, so renaming or removing a constant makes
     * RecommandStatus.valueOf throw IllegalArgumentException when reading a parcel written with
     * the old name.
     */
    public enum RecommandStatus {
        OPEN,
        REOPEN,
        NEW,
        RENEW,
        CLOSE
    }
    private String id;

    private float userFirstTalkRate;
    private String userFirstTalkRateLevel;

    private float yourFirstTalkRate;
    private String yourFirstTalkRateLevel;
    private int userFirstTalkRatePosition;

    private int lowFirstTalkRateGreenzonePosition;
    private int highFirstTalkRateGreenzonePosition;
    private String firstTalkRateGreenzone;
    private String firstTalkRateGreenzoneDescription;

    private float firstTalkFrequency;
    /**
     * May be null; writeIntArray and createIntArray both carry a null array through, so readers of
     * the getter must allow for it.
     */
    private int[] firstTalkFrequencyLevels;
    private String firstTalkFrequencyLevel;
    private String firstTalkFrequencyDescription;

    private String recommendFirstTalkTime;
    private String recommendFirstTalkTimeWeek;
    private String[] recommendFirstTalkTimeReasons;
    private String recommendFirstTalkTimeDueDate;
    private ReportMission recommendFirstTalkTimeMission;
    private RecommandStatus recommendFirstTalkTimeStatus;

    private int sendMessageCount;
    private int recvMessageCount;

    private String createTime;

    private String from;
    private String to;
    private String recommendFirstTalkTimeMissionPopup;
    /**
     * A TreeMap keeps keys in ascending String order; the Parcel constructor always rebuilds it as
     * a fresh TreeMap, so it is non-null after unparceling even if the writer's map was empty.
     */
    private TreeMap<String, String> firstTalks;
    private List<ReportNotification> notifications;
    private List<ReportMission> preMissions;
    /**
     * Stays null after the no-arg constructor until set, which matters for the single-mission
     * setMissions overload that appends to it.
     */
    private List<ReportMission> missions;

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format: each write must line up with the read at
        // the same position in the Parcel constructor, or every later field is decoded from the
        // wrong bytes.
        dest.writeString(id);
        dest.writeFloat(userFirstTalkRate);
        dest.writeString(userFirstTalkRateLevel);
        dest.writeFloat(yourFirstTalkRate);
        dest.writeString(yourFirstTalkRateLevel);
        dest.writeInt(userFirstTalkRatePosition);
        dest.writeInt(lowFirstTalkRateGreenzonePosition);
        dest.writeInt(highFirstTalkRateGreenzonePosition);
        dest.writeString(firstTalkRateGreenzone);
        dest.writeString(firstTalkRateGreenzoneDescription);
        dest.writeFloat(firstTalkFrequency);
        dest.writeIntArray(firstTalkFrequencyLevels);
        dest.writeString(firstTalkFrequencyLevel);
        dest.writeString(firstTalkFrequencyDescription);
        dest.writeString(recommendFirstTalkTime);
        dest.writeString(recommendFirstTalkTimeWeek);
        dest.writeStringArray(recommendFirstTalkTimeReasons);
        dest.writeString(recommendFirstTalkTimeDueDate);
        // Written with flags 0; the reader passes ReportMission's class loader so the nested
        // object can be instantiated.
        dest.writeParcelable(recommendFirstTalkTimeMission, 0);
        // The enum is sent as its name so a null status can be represented; RecommandStatus does
        // not override toString, so REOPEN goes out as "REOPEN" and valueOf("REOPEN") restores it.
        dest.writeString(recommendFirstTalkTimeStatus == null ? null : recommendFirstTalkTimeStatus.toString());
        dest.writeInt(sendMessageCount);
        dest.writeInt(recvMessageCount);
        dest.writeString(createTime);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(recommendFirstTalkTimeMissionPopup);
        // Written before the three lists, and the constructor reads it at the same point.
        dest.writeMap(firstTalks);
        // writeList writes each element with writeValue, so the list elements must be values a
        // Parcel can write; they are read back with readArrayList.
        dest.writeList(notifications);
        dest.writeList(preMissions);
        dest.writeList(missions);
    }

    /**
     * Leaves every reference field null and every number zero, so callers fill it through the
     * setters.
     */
    public FirstTalkReport() {
    }

    /**
     * Mirrors writeToParcel field for field; adding a field means adding a write and a read at the
     * same position in both.
     */
    public FirstTalkReport(Parcel in) {
        this.id = in.readString();
        this.userFirstTalkRate = in.readFloat();
        this.userFirstTalkRateLevel = in.readString();
        this.yourFirstTalkRate = in.readFloat();
        this.yourFirstTalkRateLevel = in.readString();
        this.userFirstTalkRatePosition = in.readInt();
        this.lowFirstTalkRateGreenzonePosition = in.readInt();
        this.highFirstTalkRateGreenzonePosition = in.readInt();
        this.firstTalkRateGreenzone = in.readString();
        this.firstTalkRateGreenzoneDescription = in.readString();
        this.firstTalkFrequency = in.readFloat();
        this.firstTalkFrequencyLevels = in.createIntArray();
        this.firstTalkFrequencyLevel = in.readString();
        this.firstTalkFrequencyDescription = in.readString();
        this.recommendFirstTalkTime = in.readString();
        this.recommendFirstTalkTimeWeek = in.readString();
        this.recommendFirstTalkTimeReasons = in.createStringArray();
        this.recommendFirstTalkTimeDueDate = in.readString();
        // The class loader is needed so the Parcel can find and create the ReportMission subtype
        // that was written.
        this.recommendFirstTalkTimeMission = in.readParcelable(ReportMission.class.getClassLoader());

        String reportEnumStr = in.readString();
        // A null string maps back to a null status; any non-null name that is not a constant
        // throws IllegalArgumentException and aborts unparceling.
        this.recommendFirstTalkTimeStatus = reportEnumStr == null ? null : RecommandStatus.valueOf(reportEnumStr);

        this.sendMessageCount = in.readInt();
        this.recvMessageCount = in.readInt();
        this.createTime = in.readString();

        this.from = in.readString();
        this.to = in.readString();
        this.recommendFirstTalkTimeMissionPopup = in.readString();
        // the map is written before the lists, so it has to be read here to keep the parcel aligned
        this.firstTalks = new TreeMap<>();
        in.readMap(this.firstTalks, String.class.getClassLoader());
        // readArrayList returns an ArrayList, or null if null was written, so after unparceling a
        // non-empty list is mutable and the appending setMissions overload can add to it.
        this.notifications = in.readArrayList(ReportNotification.class.getClassLoader());
        this.preMissions = in.readArrayList(ReportMission.class.getClassLoader());
        this.missions = in.readArrayList(ReportMission.class.getClassLoader());
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getUserFirstTalkRate() {
        return userFirstTalkRate;
    }

    public void setUserFirstTalkRate(float userFirstTalkRate) {
        this.userFirstTalkRate = userFirstTalkRate;
    }

    public String getUserFirstTalkRateLevel() {
        return userFirstTalkRateLevel;
    }

    public void setUserFirstTalkRateLevel(String userFirstTalkRateLevel) {
        this.userFirstTalkRateLevel = userFirstTalkRateLevel;
    }

    public float getYourFirstTalkRate() {
        return yourFirstTalkRate;
    }

    public void setYourFirstTalkRate(float yourFirstTalkRate) {
        this.yourFirstTalkRate = yourFirstTalkRate;
    }

    public String getYourFirstTalkRateLevel() {
        return yourFirstTalkRateLevel;
    }

    public void setYourFirstTalkRateLevel(String yourFirstTalkRateLevel) {
        this.yourFirstTalkRateLevel = yourFirstTalkRateLevel;
    }

    public int getUserFirstTalkRatePosition() {
        return userFirstTalkRatePosition;
    }

    public void setUserFirstTalkRatePosition(int userFirstTalkRatePosition) {
        this.userFirstTalkRatePosition = userFirstTalkRatePosition;
    }

    public int getLowFirstTalkRateGreenzonePosition() {
        return lowFirstTalkRateGreenzonePosition;
    }

    public void setLowFirstTalkRateGreenzonePosition(int lowFirstTalkRateGreenzonePosition) {
        this.lowFirstTalkRateGreenzonePosition = lowFirstTalkRateGreenzonePosition;
    }

    public int getHighFirstTalkRateGreenzonePosition() {
        return highFirstTalkRateGreenzonePosition;
    }

    public void setHighFirstTalkRateGreenzonePosition(int highFirstTalkRateGreenzonePosition) {
        this.highFirstTalkRateGreenzonePosition = highFirstTalkRateGreenzonePosition;
    }

    public String getFirstTalkRateGreenzone() {
        return firstTalkRateGreenzone;
    }

    public void setFirstTalkRateGreenzone(String firstTalkRateGreenzone) {
        this.firstTalkRateGreenzone = firstTalkRateGreenzone;
    }

    /**
     * Has no matching setter; the field is only assigned when a report is rebuilt from a Parcel.
     */
    public String getFirstTalkRateGreenzoneDescription() {
        return firstTalkRateGreenzoneDescription;
    }

    public float getFirstTalkFrequency() {
        return firstTalkFrequency;
    }

    public void setFirstTalkFrequency(float firstTalkFrequency) {
        this.firstTalkFrequency = firstTalkFrequency;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this report and in
     * any later parcel written from it.
     */
    public int[] getFirstTalkFrequencyLevels() {
        return firstTalkFrequencyLevels;
    }

    public void setFirstTalkFrequencyLevels(int[] firstTalkFrequencyLevels) {
        this.firstTalkFrequencyLevels = firstTalkFrequencyLevels;
    }

    public String getFirstTalkFrequencyLevel() {
        return firstTalkFrequencyLevel;
    }

    public void setFirstTalkFrequencyLevel(String firstTalkFrequencyLevel) {
        this.firstTalkFrequencyLevel = firstTalkFrequencyLevel;
    }

    public String getFirstTalkFrequencyDescription() {
        return firstTalkFrequencyDescription;
    }

    public void setFirstTalkFrequencyDescription(String firstTalkFrequencyDescription) {
        this.firstTalkFrequencyDescription = firstTalkFrequencyDescription;
    }

    public String getRecommendFirstTalkTime() {
        return recommendFirstTalkTime;
    }

    public void setRecommendFirstTalkTime(String recommendFirstTalkTime) {
        this.recommendFirstTalkTime = recommendFirstTalkTime;
    }

    public String getRecommendFirstTalkTimeWeek() {
        return recommendFirstTalkTimeWeek;
    }

    public void setRecommendFirstTalkTimeWeek(String recommendFirstTalkTimeWeek) {
        this.recommendFirstTalkTimeWeek = recommendFirstTalkTimeWeek;
    }

    public String[] getRecommendFirstTalkTimeReasons() {
        return recommendFirstTalkTimeReasons;
    }

    public void setRecommendFirstTalkTimeReasons(String[] recommendFirstTalkTimeReasons) {
        this.recommendFirstTalkTimeReasons = recommendFirstTalkTimeReasons;
    }

    public String getRecommendFirstTalkTimeDueDate() {
        return recommendFirstTalkTimeDueDate;
    }

    public void setRecommendFirstTalkTimeDueDate(String recommendFirstTalkTimeDueDate) {
        this.recommendFirstTalkTimeDueDate = recommendFirstTalkTimeDueDate;
    }

    public ReportMission getRecommendFirstTalkTimeMission() {
        return recommendFirstTalkTimeMission;
    }

    public void setRecommendFirstTalkTimeMission(ReportMission recommendFirstTalkTimeMission) {
        this.recommendFirstTalkTimeMission = recommendFirstTalkTimeMission;
    }

    /**
     * Null when no status was set or when a null status was parceled.
     */
    public RecommandStatus getRecommendFirstTalkTimeStatus() {
        return recommendFirstTalkTimeStatus;
    }

    public void setRecommendFirstTalkTimeStatus(RecommandStatus recommendFirstTalkTimeStatus) {
        this.recommendFirstTalkTimeStatus = recommendFirstTalkTimeStatus;
    }

    public int getSendMessageCount() {
        return sendMessageCount;
    }

    public void setSendMessageCount(int sendMessageCount) {
        this.sendMessageCount = sendMessageCount;
    }

    public int getRecvMessageCount() {
        return recvMessageCount;
    }

    public void setRecvMessageCount(int recvMessageCount) {
        this.recvMessageCount = recvMessageCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getRecommendFirstTalkTimeMissionPopup() {
        return recommendFirstTalkTimeMissionPopup;
    }

    public void setRecommendFirstTalkTimeMissionPopup(String recommendFirstTalkTimeMissionPopup) {
        this.recommendFirstTalkTimeMissionPopup = recommendFirstTalkTimeMissionPopup;
    }

    /**
     * Iteration follows ascending key order, e.g. keys "b" then "a" inserted come back as "a",
     * "b".
     */
    public TreeMap<String, String> getFirstTalks() {
        return firstTalks;
    }

    public void setFirstTalks(TreeMap<String, String> firstTalks) {
        this.firstTalks = firstTalks;
    }

    public List<ReportNotification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<ReportNotification> notifications) {
        this.notifications = notifications;
    }

    public List<ReportMission> getPreMissions() { return preMissions; }

    public void setPreMissions(List<ReportMission> preMissions) { this.preMissions = preMissions; }


    public List<ReportMission> getMissions() {
        return missions;
    }

    public void setMissions(List<ReportMission> missions) {
        this.missions = missions;
    }

    /**
     * Appends one mission instead of replacing the list; precondition: missions must already hold
     * a mutable list, for example from setMissions(List) or from unparceling, otherwise the call
     * throws NullPointerException.
     */
    public void setMissions(ReportMission missions) {
        this.missions.add(missions);
    }

    /**
     * Android looks up this public static field by the name CREATOR; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<FirstTalkReport> CREATOR = new Parcelable.Creator<FirstTalkReport>() {
        @Override
        public FirstTalkReport createFromParcel(Parcel in) {
            return new FirstTalkReport(in);
        }

        @Override
        public FirstTalkReport[] newArray(int size) {
            return new FirstTalkReport[size];
        }
    };

}
