/*
 * Carries a postbox record with an owner id, a priority and the counts of new sent and received
 * letters, and can be parceled to cross Android components. The field order in writeToParcel must
 * match the order read by the private Parcel constructor. The count getters never report a
 * negative number.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WorryPostbox implements Parcelable {
	/* 변수 */
	String id;
	String userId;
	int priority;
	int newSendCount;
	int newRecvCount;
	
    /* 생성자 */
    public static final Parcelable.Creator<WorryPostbox> CREATOR = new Parcelable.Creator<WorryPostbox>() {
        public WorryPostbox createFromParcel(Parcel in) {
            return new WorryPostbox(in); 
        }
        public WorryPostbox[] newArray(int size) {
            return new WorryPostbox[size];
        }
    };
    public WorryPostbox() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(userId);
        out.writeInt(priority);
        out.writeInt(newSendCount);
        out.writeInt(newRecvCount);
    }

    private WorryPostbox(Parcel in) {
        id = in.readString();
    	userId = in.readString();
        priority = in.readInt();
        newSendCount = in.readInt();
        newRecvCount = in.readInt();
    }
    
    /* Getter & Setter */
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

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getNewLetterCount() {
		// Sums the raw fields, not the clamped getters, and returns 0 only when that total is
		// negative. Send -2 and receive 5 give 3, while the two getters report 0 and 5.
		if(newSendCount + newRecvCount < 0) {
			return 0;
		}
		return newSendCount + newRecvCount;
	}

	public int getNewSendCount() {
		// A negative stored count is reported as 0; the field itself is left unchanged.
		return newSendCount < 0 ? 0 : newSendCount;
	}

	public void setNewSendCount(int newSendCount) {
		this.newSendCount = newSendCount;
	}

	public int getNewRecvCount() {
		return newRecvCount < 0 ? 0 : newRecvCount;
	}

	public void setNewRecvCount(int newRecvCount) {
		this.newRecvCount = newRecvCount;
	}

}
