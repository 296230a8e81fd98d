/*
 * Parcelable report carrying an id, a list of Counsel entries, sent and received message counts, a
 * creation time, from and to strings, and a low-evaluation flag. writeToParcel and the Parcel
 * constructor must visit the fields in the same order, because a Parcel is read back by position.
 * CREATOR connects that constructor to Android's unmarshalling.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CounselReport implements Parcelable {
	private String id;
	private List<Counsel> counsels;
	private int sendMessageCount;
	private int recvMessageCount;
	private String createTime;
	private String from;
	private String to;
	private boolean lowEval;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeList(this.counsels);
		dest.writeInt(this.sendMessageCount);
		dest.writeInt(this.recvMessageCount);
		dest.writeString(this.createTime);
		dest.writeString(this.from);
		dest.writeString(this.to);
		// The boolean goes out as one byte, 1 for true and 0 for false.
		dest.writeByte((byte)(this.lowEval ? 1 : 0));
	}
	
	public CounselReport(Parcel in) {
		this.id = in.readString();
		// Counsel's class loader is passed so that Parcelable entries in the list can be rebuilt.
		this.counsels = in.readArrayList(Counsel.class.getClassLoader());
		this.sendMessageCount = in.readInt();
		this.recvMessageCount = in.readInt();
		this.createTime = in.readString();
		this.from = in.readString();
		this.to = in.readString();
		// Any byte other than 1 reads back as false.
		this.lowEval = in.readByte() == 1;
	}
	
	/**
	 * Every field keeps its default, with counsels null, counts 0 and lowEval false, until setters
	 * fill it.
	 */
	public CounselReport() {
		
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<Counsel> getCounsels() {
		return counsels;
	}
	public void setCounsels(List<Counsel> counsels) {
		this.counsels = counsels;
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
	/**
	 * lowEval has no setter here, so it is set only when the report is read from a parcel.
	 */
	public boolean isLowEval() {
		return lowEval;
	}
	public static final Creator<CounselReport> CREATOR = new Creator<CounselReport>() {
		
		@Override
		public CounselReport createFromParcel(Parcel in) {
			return new CounselReport(in);
		}

		@Override
		public CounselReport[] newArray(int size) {
			return new CounselReport[size];
		}
	};
}
