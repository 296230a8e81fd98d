/*
 * Describes a report about one contact, either a recent one or one covering a date range, with
 * message counts, details and a carrot cost, and can be passed as a Parcel. For PERIOD reports,
 * the displayed range and the carrot cost are derived from from and to through DateUtil rather
 * than read from stored fields. The write order and the read order of the parcel must match.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.textat.util.DateUtil;

import java.util.List;

public class YourReport implements Parcelable {
	/* 변수 */
	String id;
	Type type;		// 최신 보고 VS 기간 지정 보고
	String createTime;
	String yourId;
	String userId;
	String from;
	String to;
	int sendMessageCount;
	int recvMessageCount;
	/**
	 * This is the cost for reports that are not PERIOD. The parcel constructor overwrites it with
	 * the value that was written.
	 */
	int needCarrot = 1;		// 필요한 당근 개수
	
	List<ReportDetails> reportDetails;
	
	/* 생성자 */
    public static final Parcelable.Creator<YourReport> CREATOR = new Parcelable.Creator<YourReport>() {
        public YourReport createFromParcel(Parcel in) {
            return new YourReport(in); 
        }
        public YourReport[] newArray(int size) {
            return new YourReport[size];
        }
    };

    public YourReport() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(id);
        out.writeString(type == null ? null : type.toString());
        out.writeString(createTime);
        out.writeString(yourId);
        out.writeString(userId);
        out.writeString(from);
        out.writeString(to);
        out.writeInt(sendMessageCount);
        out.writeInt(recvMessageCount);
        // The stored field is written, not the value that getNeedCarrot computes.
        out.writeInt(needCarrot);
        out.writeList(reportDetails);
    }

    private YourReport(Parcel in) {
    	id = in.readString();
    	String typeStr = in.readString();
        type = typeStr == null ? null : Type.valueOf(typeStr);
    	createTime = in.readString();
    	yourId = in.readString();
    	userId = in.readString();
    	from = in.readString();
    	to = in.readString();
    	sendMessageCount = in.readInt();
    	recvMessageCount = in.readInt();
    	needCarrot = in.readInt();
    	reportDetails = in.readArrayList(Emotion.class.getClassLoader());
    }
    
    /* Getter & Setter */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getYourId() {
		return yourId;
	}

	public void setYourId(String yourId) {
		this.yourId = yourId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	private String getTo() {
		return to;
	}
	
	// type이 PERIOD일 때는 from ~ to 출력한다.
	public String getPeriodDate() {
		// Reports that are not PERIOD return null, so callers must handle that case. Both ends are
		// formatted by DateUtil.getDateStrFromTime14 and joined with "~".
		return getType() == Type.PERIOD ? DateUtil.getDateStrFromTime14(getFrom()) + "~" + DateUtil.getDateStrFromTime14(getTo()) : null;
	}

	public void setTo(String to) {
		this.to = to;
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

	public int getNeedCarrot() {
		if(type == Type.PERIOD) {
			// The count is getDateDiff(from, to) plus one, raised to 1 when it is not positive,
			// then divided by 30 and rounded up. A diff of 29 gives 30 and a cost of 1; a diff of
			// 30 gives 31 and a cost of 2; a diff of -5 gives -4, which is raised to 1 for a cost
			// of 1.
			long dateDiff = DateUtil.getDateDiff(from, to) + 1;
			dateDiff = dateDiff > 0 ? dateDiff : 1;
			return (int)((dateDiff / 30) + (dateDiff % 30 > 0 ? 1 : 0));
		}
		return needCarrot;
	}

	public List<ReportDetails> getReportDetails() {
		return reportDetails;
	}

	public void setReportDetails(List<ReportDetails> reportDetails) {
		this.reportDetails = reportDetails;
	}

	// ==== [[ Enum ]] ====
	public enum Type {
		RECENT, PERIOD
	}
}
