/*
 * Holds another person's profile as seen by the current user, along with message counts, an
 * emotion history list and poll data, and travels between Android components as a Parcel.
 * writeToParcel writes each field in a fixed order, and the private Parcel constructor reads them
 * back in that same order. Enums travel as name strings, and the emotion list goes through
 * writeList and readArrayList. Several getters shape values for display: nicknames are shortened
 * for lists, the avatar index is checked against the image arrays, and an unset upload type falls
 * back to a default.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.textat.controller.core.TextAtConst;

import java.util.ArrayList;
import java.util.List;

public class Your implements Parcelable {
	/*
	 * 변수
	 */
	String id;
	String userId;
	String nickname;
	Sex sex;
	Job job;
	int avatar;
	String createTime;
	AddChannel addChannel;

	/**
	 * Starts as an empty list so that addEmotionHistory works on a new object. setEmotionHistory
	 * or unparceling replaces the whole list.
	 */
	List<Emotion> emotionHistory = new ArrayList<Emotion>();
	int userMessageCount;
	int yourMessageCount;
	int emotionReportCount;
	String lastPollDate;
	String lastPoll;
	int newPollTerm;
	String newPollPosition;

	MessageUploadType messageUploadType;
	
	public String firstDate;
	
    public static final Parcelable.Creator<Your> CREATOR = new Parcelable.Creator<Your>() {
        public Your createFromParcel(Parcel in) {
            return new Your(in); 
        }
        public Your[] newArray(int size) {
            return new Your[size];
        }
    };

    
    public Your() {

    }

    
    /**
     * Must read in exactly the order writeToParcel writes. A string that is not a constant name
     * makes valueOf throw IllegalArgumentException.
     */
    private Your(Parcel in) {
    	id = in.readString();
        userId = in.readString();
        nickname = in.readString();
        String sexStr = in.readString();
        sex = sexStr == null ? null : Sex.valueOf(sexStr);
        String jobStr = in.readString();
        job = jobStr == null ? null : Job.valueOf(jobStr);
        avatar = in.readInt();
        createTime = in.readString();
        String addChannelStr = in.readString();
        addChannel = addChannelStr == null ? null : AddChannel.valueOf(addChannelStr);
        // Replaces the empty list set at declaration. The class loader lets Parcel recreate the
        // Emotion elements that writeList stored.
        emotionHistory = in.readArrayList(Emotion.class.getClassLoader());
        userMessageCount = in.readInt();
        yourMessageCount = in.readInt();
        emotionReportCount = in.readInt();
        lastPollDate = in.readString();
        lastPoll = in.readString();
        newPollTerm = in.readInt();
        newPollPosition = in.readString();
        String messageUploadTypeStr = in.readString();
        messageUploadType = messageUploadTypeStr == null ? null : MessageUploadType.valueOf(messageUploadTypeStr);
        firstDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(id);
    	out.writeString(userId);
        out.writeString(nickname);
        out.writeString(sex == null ? null : sex.toString());
        out.writeString(job == null ? null : job.toString());
        out.writeInt(avatar);
        out.writeString(createTime);
        out.writeString(addChannel == null ? null : addChannel.toString());
        out.writeList(emotionHistory);
        out.writeInt(userMessageCount);
        out.writeInt(yourMessageCount);
        out.writeInt(emotionReportCount);
        out.writeString(lastPollDate);
        out.writeString(lastPoll);
        out.writeInt(newPollTerm);
        out.writeString(newPollPosition);
        out.writeString(messageUploadType == null ? null : messageUploadType.toString());
        out.writeString(firstDate);
    }
    
    public void addEmotionHistory(Emotion emotion) {
    	// Appends to the same list that getEmotionHistory returns. It throws if setEmotionHistory
    	// was given null.
    	emotionHistory.add(emotion);
    }
    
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

	public String getNickname() {
		return nickname;
	}	

	public String getNicknameForList() {
		// Nicknames longer than six characters are cut to five plus "..", so "abcdefg" becomes
		// "abcde.." while the six-character "abcdef" is kept. A null nickname throws.
		return nickname.length() > 6 ? nickname.substring(0,5) + ".." : nickname;
	}

	public String getNicknameForReportList() {
		// Allows seven characters before cutting and keeps all seven: "abcdefgh" becomes
		// "abcdefg..".
		return nickname.length() > 7 ? nickname.substring(0,7) + ".." : nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public List<Emotion> getEmotionHistory() {
		// Returns the list itself, so any change the caller makes alters this object.
		return emotionHistory;
	}

	public void setEmotionHistory(List<Emotion> emotionHistory) {
		this.emotionHistory = emotionHistory;
	}

	public int getAvatar() {
		// Follows the same rule as User: 0 without a sex, 1 when the index exceeds the length of
		// that sex's image array, and the stored index otherwise.
		if(sex == null) {
			return 0;
		}
		
		if((sex.equals(Sex.MALE) && avatar > TextAtConst.avatarMaleImg.length) 
				|| (sex.equals(Sex.FEMALE) && avatar > TextAtConst.avatarFemaleImg.length)) {
			return 1;
		}else{
			return avatar;
		}
	}

	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public AddChannel getAddChannel() {
		return addChannel;
	}

	public void setAddChannel(AddChannel addChannel) {
		this.addChannel = addChannel;
	}

	public int getUserMessageCount() {
		return userMessageCount;
	}

	public void setUserMessageCount(int userMessageCount) {
		this.userMessageCount = userMessageCount;
	}

	public int getYourMessageCount() {
		return yourMessageCount;
	}

	public void setYourMessageCount(int yourMessageCount) {
		this.yourMessageCount = yourMessageCount;
	}

	public int getEmotionReportCount() {
		return emotionReportCount;
	}

	public void setEmotionReportCount(int emotionReportCount) {
		this.emotionReportCount = emotionReportCount;
	}

	public String getLastPollDate() {
		return lastPollDate;
	}

	public void setLastPollDate(String lastPollDate) {
		this.lastPollDate = lastPollDate;
	}

	public String getLastPoll() {
		return lastPoll;
	}

	public int getNewPollTerm() {
		return newPollTerm;
	}

	public void setNewPollTerm(int newPollTerm) {
		this.newPollTerm = newPollTerm;
	}

	public String getNewPollPosition() {
		return newPollPosition;
	}

	
	
	public void setMessageUploadType(MessageUploadType messageUploadType) {
		this.messageUploadType = messageUploadType;
	}
	
	public MessageUploadType getMessageUploadType() {
		// An unset upload type reads as the first MessageUploadType constant, so this getter never
		// returns null.
		return messageUploadType == null ? MessageUploadType.KAKAOTALK : messageUploadType;
	}

	public void setFirstDate(String firstDate) {
		this.firstDate = firstDate;
	}
	
	public String getFirstDate() {
		return firstDate;
	}

	// ==== [[ Enum ]] ====
	public enum Sex{
		MALE, FEMALE
	}

	public enum Job{
		STUDENT, COLLEGIAN, CIVILIAN
	}

	public enum AddChannel{
		ANDROID, IPHONE
	}
	
	public enum MessageUploadType {
		KAKAOTALK, LINE, ANDROID_SMS
	}
}
