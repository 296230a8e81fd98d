/*
 * Holds one account's profile, carrot balance, purchase and invite data as a mutable bean that
 * Android can pass between components through a Parcel. writeToParcel and the private Parcel
 * constructor work as a pair: each field is written and read back in the same fixed order, and
 * enums travel as their constant names and are rebuilt with valueOf. Most getters return the
 * stored value. A few substitute defaults or clamp values for display, such as the avatar index,
 * the free-carrot limit and the push flag.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.textat.controller.core.TextAtConst;

public class User implements Parcelable {
	
	// ==== [[ 멤버 변수 ]] ====
	String id;
	String email;
	String password;
	String nickname;
	Sex sex;
	Job job;
	String optIn;
	int avatar;
	AddChannel addChannel;
	String createTime;
	String lastLoginTime;

	String notificationId;	
	int carrotCount;	// 현재 사용자 소유의 당근 개수
	int maxFreeCarrotCount;	// 무료 당근 최대 개수
	long carrotModifyTime;	// 마지막으로 당근 개수가 업데이트된 날짜.
	int carrotPieceCount;	// 당근 조각 개수
	String carrotPieceDate;	// 당근 조각을 가진 마지막 날짜

	PurchaseType purchaseType;
	String purchaseExpiresDate;
	
	String inviteId;
	int inviteCount;
	
	/**
	 * Kept as a nullable Boolean so that an unset value can be told apart from false; isPush reads
	 * null as true.
	 */
	Boolean push;
	String birthdate;
	String privacyPolicyAgreeTime;

	Boolean serviceAvailableAge;
	
    /**
     * Android looks up this public static CREATOR by name when it rebuilds a User from a parcel,
     * so the name must not change. createFromParcel delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in); 
        }
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    
    /**
     * 생성자
     */
	public User() {
	}

	/**
	 * Sign-up constructor: it fills only the credentials, nickname and invite id, and marks the
	 * account as added through the ANDROID channel. Every other field keeps its Java default, null
	 * or 0.
	 */
	public User(String email, String password, String nickname, String inviteId) {
		this.email = email;
		this.password = password;
		this.nickname = nickname;
		this.addChannel = AddChannel.ANDROID;
		this.inviteId = inviteId;
	}
    
    // mapping variable to parcelable
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // write the variables to parcelable
    	out.writeString(id);
    	out.writeString(email);
		out.writeString(password);
		out.writeString(nickname);
		// Enums are written as their name string, or null when unset, so the reader can restore
		// them with valueOf. Renaming a constant changes what is written.
		out.writeString(sex == null ? null : sex.toString());
		out.writeString(job == null ? null : job.toString());
		out.writeString(optIn);
        out.writeInt(avatar);
        out.writeString(addChannel == null ? null : addChannel.toString());
        out.writeString(createTime);
        out.writeString(lastLoginTime);
        out.writeString(notificationId);
        out.writeInt(carrotCount);
        out.writeInt(maxFreeCarrotCount);
        out.writeLong(carrotModifyTime);
        out.writeInt(carrotPieceCount);
        out.writeString(carrotPieceDate);
        out.writeString(purchaseType == null ? null : purchaseType.toString());
        out.writeString(purchaseExpiresDate);
        out.writeString(inviteId);
        out.writeInt(inviteCount);
        out.writeString(birthdate);
        out.writeString(privacyPolicyAgreeTime);
    }
    
    // mapping parcelable to variable (constructor)
    private User(Parcel in) {
        // read the variables to parcelable
    	id = in.readString();
    	email = in.readString();
    	password = in.readString();
		nickname = in.readString();
		String sexStr = in.readString();
		// A string that is not a Sex constant name makes valueOf throw IllegalArgumentException;
		// null stays null.
		sex = sexStr == null ? null : Sex.valueOf(sexStr);
		String jobStr = in.readString();
		job = jobStr == null ? null : Job.valueOf(jobStr);
		optIn = in.readString();
        avatar = in.readInt();
        String addChannelStr = in.readString();
        addChannel = addChannelStr == null ? null : AddChannel.valueOf(addChannelStr);
        createTime = in.readString();
        lastLoginTime = in.readString();
        notificationId = in.readString();
        carrotCount = in.readInt();
        maxFreeCarrotCount = in.readInt();
        carrotModifyTime = in.readLong();
        carrotPieceCount = in.readInt();
        carrotPieceDate = in.readString();
        String purchaseTypeStr = in.readString();
        purchaseType = purchaseTypeStr == null ? null : PurchaseType.valueOf(purchaseTypeStr);
        purchaseExpiresDate = in.readString();
        inviteId = in.readString();
        inviteCount = in.readInt();
        birthdate = in.readString();
        privacyPolicyAgreeTime = in.readString();
    }
    
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getNickname() {
		return nickname;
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
	public String getOptIn() {
		return optIn;
	}
	public void setOptIn(String optIn) {
		this.optIn = optIn;
	}
	public int getAvatar() {
		// Without a sex there is no image array to check against, so 0 is returned whatever is
		// stored.
		if(sex == null) {
			return 0;
		}
		
		// The stored index is compared with the length of the image array for the user's sex. A
		// value above that length falls back to 1, and a value equal to the length passes through:
		// with a 6-entry male array, avatar 7 gives 1 and avatar 6 gives 6.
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
	public AddChannel getAddChannel() {
		return addChannel;
	}
	public void setAddChannel(AddChannel addChannel) {
		this.addChannel = addChannel;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getShortNickname() {
		// The nickname must not be null here, or length() throws. Names shorter than three
		// characters come back unchanged; any other name is cut to three characters plus "...", so
		// "ab" stays "ab" and "abcdef" becomes "abc...".
		if(nickname.length() < 3) {
			return nickname;
		}else{
			return nickname.substring(0, 3) + "...";
		}
	}

	public int getCarrotCount() {
		return carrotCount;
	}

	public void setCarrotCount(int carrotCount) {
		this.carrotCount = carrotCount;
	}

	public int getMaxFreeCarrotCount() {
		// A stored 0, which is also the default on a new object, is read as a limit of 5. Any
		// other value, including a negative one, is returned unchanged.
		return maxFreeCarrotCount == 0 ? 5 : maxFreeCarrotCount;
	}

	public void setMaxFreeCarrotCount(int maxFreeCarrotCount) {
		this.maxFreeCarrotCount = maxFreeCarrotCount;
	}

	public int getCarrotPieceCount() {
		return carrotPieceCount;
	}

	public void setCarrotPieceCount(int carrotPieceCount) {
		this.carrotPieceCount = carrotPieceCount;
	}


	public long getCarrotModifyTime() {
		return carrotModifyTime;
	}

	public void setCarrotModifyTime(long carrotModifyTime) {
		this.carrotModifyTime = carrotModifyTime;
	}

	public PurchaseType getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(PurchaseType purchaseType) {
		this.purchaseType = purchaseType;
	}

	public String getPurchaseExpiresDate() {
		return purchaseExpiresDate;
	}

	public void setPurchaseExpiresDate(String purchaseExpiresDate) {
		this.purchaseExpiresDate = purchaseExpiresDate;
	}

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	public int getInviteCount() {
		return inviteCount;
	}

	public void setInviteCount(int inviteCount) {
		this.inviteCount = inviteCount;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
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
	
	public enum PurchaseType{
		NONE, PERIOD, SUBSCRIPTION
	}

	public String getCarrotPieceDate() {
		return carrotPieceDate;
	}

	public void setCarrotPieceDate(String pieceDate) {
		this.carrotPieceDate = pieceDate;
	}

	public Boolean isPush() {
		// An unset flag counts as push enabled, so callers get true until setPush(false) is
		// called. The return type is the boxed Boolean, but this method never returns null.
		return push == null ? true : push;
	}
	public void setPush(Boolean push) {
		this.push = push;
	}

	public Boolean getServiceAvailableAge() {
		return serviceAvailableAge;
	}

	public void setServiceAvailableAge(Boolean appServiceAvailable) {
		this.serviceAvailableAge = appServiceAvailable;
	}

    
    public String getBirthdate() {
		return birthdate;
	}

	public String getPrivacyPolicyAgreeTime() {
		return privacyPolicyAgreeTime;
	}

	public void setBirthdate(String birthday) {
		this.birthdate = birthday;
	}

	public void setPrivacyPolicyAgreeTime(String agreeTime) {
		this.privacyPolicyAgreeTime = agreeTime;
	}

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
