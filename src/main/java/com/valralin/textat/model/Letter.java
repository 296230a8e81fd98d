/*
 * Holds one postbox letter with its sender, text, reply counts, green-light answers and like
 * counts, and carries all twenty-five fields through a Parcel. writeToParcel and the Parcel
 * constructor go field by field in declaration order, with the four enums as text, the two flags
 * as single bytes, two string lists and the nested GreenLight as a Parcelable. Most text and count
 * fields have setters so a letter can be changed in place; id, type, subType, sex,
 * emotionReportId, attachment, likes and modified have none and keep the values they were built
 * with.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable letter of the worry postbox: a letter, a green-light poll, or a reply to one. Gson
 * fills the fields by name. Enums travel in the Parcel by their toString text and come back with
 * valueOf, so the read order must match writeToParcel.
 */
public class Letter implements Parcelable {

    public static enum Type {
        RECV, // 받은 편지
        SEND, // 보낸 편지
        TEXTAT, // 텍스텟이 보낸 편지
    }

    public static enum SubType {
        LETTER, // 고민 편지
        GREENLIGHT, // 그린라이트 투표
    }

    public static enum Status {
        OPEN,
        CLOSE,
        COMPLETE,
        DEMOLITION,
    }

    private String id;
    private Type type;
    private SubType subType;
    private Status status;
    private String nickname;
    private User.Sex sex;
    private int avatar;
    private String subject;
    private String body;
    private String to;
    private String createTime;
    private int maxReplyCount;
    private int replyCount;
    private int greenLightReplyCount;
    private boolean hideMessage;
    private String group;
    private String emotionReportId;
    private List<String> attachment;
    private String greenLightAnswer;
    private String redLightAnswer;
    private GreenLight greenLight;
    /**
     * Starts as an empty list when the no-arg constructor runs, so a letter built that way has an
     * empty likes list rather than null unless something replaces it; the Parcel constructor
     * always replaces it with the list that was written.
     */
    private List<String> likes = new ArrayList<>();
    private int likeCount;
    private int dislikeCount;
    private boolean modified;

    public Letter() {

    }

    private Letter(Parcel in) {
        id = in.readString();
        String typeStr = in.readString();
        type = typeStr == null ? null : Type.valueOf(typeStr);
        String subTypeStr = in.readString();
        subType = subTypeStr == null ? null : SubType.valueOf(subTypeStr);
        String statusStr = in.readString();
        status = statusStr == null ? null : Status.valueOf(statusStr);
        nickname = in.readString();
        String sexStr = in.readString();
        // sex goes the same text-to-enum way as the letter's own enums; the text must be a
        // User.Sex constant name such as "FEMALE", matched exactly.
        sex = sexStr == null ? null : User.Sex.valueOf(sexStr);
        avatar = in.readInt();
        subject = in.readString();
        body = in.readString();
        to = in.readString();
        createTime = in.readString();
        maxReplyCount = in.readInt();
        replyCount = in.readInt();
        greenLightReplyCount = in.readInt();
        hideMessage = in.readByte() == 1;
        group = in.readString();
        emotionReportId = in.readString();
        attachment = in.createStringArrayList();
        greenLightAnswer = in.readString();
        redLightAnswer = in.readString();
        // GreenLight's own class loader is passed so the nested object can be rebuilt; this slot
        // must stay between redLightAnswer and likes, where writeToParcel puts it.
        greenLight = in.readParcelable(GreenLight.class.getClassLoader());
        likes = in.createStringArrayList();
        likeCount = in.readInt();
        dislikeCount = in.readInt();
        // modified has no setter, so its parceled value is whatever the letter held when it was
        // built.
        modified = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type == null ? null : type.toString());
        dest.writeString(subType == null ? null : subType.toString());
        dest.writeString(status == null ? null : status.toString());
        dest.writeString(nickname);
        dest.writeString(sex == null ? null : sex.toString());
        dest.writeInt(avatar);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(to);
        dest.writeString(createTime);
        dest.writeInt(maxReplyCount);
        dest.writeInt(replyCount);
        dest.writeInt(greenLightReplyCount);
        // Booleans travel as one byte, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeByte((byte) (hideMessage ? 1 : 0));
        dest.writeString(group);
        dest.writeString(emotionReportId);
        dest.writeStringList(attachment);
        dest.writeString(greenLightAnswer);
        dest.writeString(redLightAnswer);
        // The caller's flags are handed on so the nested GreenLight is written under the same
        // flags as the letter.
        dest.writeParcelable(greenLight, flags);
        dest.writeStringList(likes);
        dest.writeInt(likeCount);
        dest.writeInt(dislikeCount);
        dest.writeByte((byte) (modified ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Letter> CREATOR = new Creator<Letter>() {
        @Override
        public Letter createFromParcel(Parcel in) {
            return new Letter(in);
        }

        @Override
        public Letter[] newArray(int size) {
            return new Letter[size];
        }
    };

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public SubType getSubType() {
        return subType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public User.Sex getSex() {
        return sex;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getMaxReplyCount() {
        return maxReplyCount;
    }

    public void setMaxReplyCount(int maxReplyCount) {
        this.maxReplyCount = maxReplyCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getGreenLightReplyCount() {
        return greenLightReplyCount;
    }

    public void setGreenLightReplyCount(int greenLightReplyCount) {
        this.greenLightReplyCount = greenLightReplyCount;
    }

    public boolean isHideMessage() {
        return hideMessage;
    }

    public void setHideMessage(boolean hideMessage) {
        this.hideMessage = hideMessage;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getEmotionReportId() {
        return emotionReportId;
    }

    public List<String> getAttachment() {
        return attachment;
    }

    public String getGreenLightAnswer() {
        return greenLightAnswer;
    }

    public void setGreenLightAnswer(String greenLightAnswer) {
        this.greenLightAnswer = greenLightAnswer;
    }

    public String getRedLightAnswer() {
        return redLightAnswer;
    }

    public void setRedLightAnswer(String redLightAnswer) {
        this.redLightAnswer = redLightAnswer;
    }

    public GreenLight getGreenLight() {
        return greenLight;
    }

    public void setGreenLight(GreenLight greenLight) {
        this.greenLight = greenLight;
    }

    /**
     * Returns the list itself, so adding or removing entries changes this letter; likeCount is a
     * separate field and is not derived from the list size.
     */
    public List<String> getLikes() {
        return likes;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public boolean isModified() {
        return modified;
    }
}
