/*
 * Parcelable calendar cell that pairs a day number with a DayType, and the one-argument
 * constructor defaults the type to NONE. writeToParcel and the Parcel constructor keep the same
 * order, the day first and then the type name. A null type is written as null and read back as
 * null.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FirstTalkCalenderData implements Parcelable {
	public enum DayType {
		DISABLE, NONE, SEND, RECV
	}

	private int day;
	private DayType dayType;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(day);
		out.writeString(dayType == null ? null : dayType.toString());
	}

	public static final Parcelable.Creator<FirstTalkCalenderData> CREATOR = new Parcelable.Creator<FirstTalkCalenderData>() {
		@Override
		public FirstTalkCalenderData createFromParcel(Parcel in) {
			return new FirstTalkCalenderData(in);
		}

		@Override
		public FirstTalkCalenderData[] newArray(int size) {
			return new FirstTalkCalenderData[size];
		}
	};

	private FirstTalkCalenderData(Parcel in) {
		this.day = in.readInt();
		String temp = in.readString();
		// valueOf accepts only the exact names DISABLE, NONE, SEND or RECV.
		this.dayType = (temp == null ? null : DayType.valueOf(temp));
	}

	public FirstTalkCalenderData(int day) {
		super();
		this.day = day;
		this.dayType = DayType.NONE;
	}

	public FirstTalkCalenderData(int day, DayType dayType) {
		super();
		this.day = day;
		this.dayType = dayType;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public DayType getDayType() {
		return dayType;
	}

	public void setDayType(DayType dayType) {
		this.dayType = dayType;
	}
}
