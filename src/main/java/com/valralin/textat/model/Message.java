/*
 * Mutable record for one message: participant ids, the text with a pattern string and kkma data, a
 * direction, two time strings, an upload type and an email id. It has only getters and setters,
 * with no checks, and unlike the Parcelable models it offers no Parcel support.
 */
package com.valralin.textat.model;

public class Message {

    /**
     * Two distinct negative int constants; this class itself never refers to them.
     */
    public static final int KKMA_WAIT = -1;
    public static final int EMAIL_WAIT = -2;

    /**
     * Direction of a message; a new Message has a null type until setType is called.
     */
    public enum Type {
        SEND, RECV;
    }

    /**
     * Twelve constants; as with any enum, ordinal() follows this declaration order, so reordering
     * the list changes those values.
     */
    public enum MessageUploadType {
        HKF, HME, HTF, HAA, HTT,
        AKF, AKE, AAA, ASA, ATF,
        ATE, IKE;
    }

    String id;
    String userId;
    String yourId;
    String text;
    String textPattern;
    String kkma;
    /**
     * Starts at 0 and is independent of kkma; setting one does not update the other.
     */
    int kkmaCount;
    Type type;
    String messageTime;
    String createTime;
    MessageUploadType messageUploadType;
    String emailId;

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

    public String getYourId() {
        return yourId;
    }

    public void setYourId(String yourId) {
        this.yourId = yourId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextPattern() {
        return textPattern;
    }

    public void setTextPattern(String textPattern) {
        this.textPattern = textPattern;
    }

    public String getKkma() {
        return kkma;
    }

    public void setKkma(String kkma) {
        this.kkma = kkma;
    }

    public int getKkmaCount() {
        return kkmaCount;
    }

    public void setKkmaCount(int kkmaCount) {
        this.kkmaCount = kkmaCount;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public MessageUploadType getMessageUploadType() {
        return messageUploadType;
    }

    public void setMessageUploadType(MessageUploadType messageUploadType) {
        this.messageUploadType = messageUploadType;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
