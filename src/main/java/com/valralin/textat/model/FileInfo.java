/*
 * Describes one chat source, a KakaoTalk or LINE export or an SMS thread, for display and sorting.
 * The first constructor derives the icon and a display date from the type: LINE entries read them
 * from the second line of fileName, and all others from the path pattern. The second constructor
 * builds SMS entries from a Unix time string. Entries travel as Parcelables whose write and read
 * orders match, and compareTo orders them newest first by unixDate.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.textat.R;
import com.valralin.textat.util.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileInfo implements Parcelable, Comparable<FileInfo> {

	public enum Type {
		KAKAOTALK, LINE, SMS
	}

	private int icon;
	private Type type;
	private String date;
	private String unixDate;
	private String name;
	private final String path;
	private String parentPath;
	/**
	 * Stored as an int, and isLanguage() treats only 1 as true.
	 */
	private int isLanguage = 1;
	private String smsId;
	private String contactNumber;
	private String contactId;

	public FileInfo(Type type, String path, String fileName, String rootDir,
			int isLanguage) {
		// Every type other than LINE, SMS included, gets the Kakao icon here.
		this.icon = (type.equals(Type.LINE) ? R.drawable.upload_line_img
				: R.drawable.upload_kakao_img);
		this.type = type;
		this.path = path;
		this.parentPath = rootDir;
		this.isLanguage = isLanguage;
		if (type.equals(Type.LINE)) {
			// fileName must hold at least two lines: the first becomes the name and the second is
			// parsed as the date line. With no newline, index 1 throws.
			this.name = fileName.split("\n")[0];
			setLineDate(fileName.split("\n")[1]);
		} else {
			this.name = fileName;
			// The Kakao date is read from the path, not from fileName, and unixDate stays null in
			// this constructor.
			setKakaoDate(path);
		}
	}

	public FileInfo(int icon, String path,
			String unixDate, String smsId, String contactNumber,
			String contactId, String name) {
		this.icon = icon;
		this.type = Type.SMS;
		this.path = path;

		this.name = name;
		this.smsId = smsId;
		this.contactNumber = contactNumber;
		this.contactId = contactId;
		this.unixDate = unixDate;
		// DateUtil formats the display date from the Unix time string.
		this.date = DateUtil.getTime12(unixDate);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(icon);
		// The type is written by enum name, so it must not be null here.
		out.writeString(type.name());
		out.writeString(date);
		out.writeString(unixDate);
		out.writeString(name);
		out.writeString(path);
		out.writeString(parentPath);
		out.writeInt(isLanguage);
		out.writeString(smsId);
		out.writeString(contactNumber);
		out.writeString(contactId);
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel in) {
			return new FileInfo(in);
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};

	private FileInfo(Parcel in) {
		this.icon = in.readInt();
		try {
			// An unrecognised name leaves the type null instead of failing the whole read.
			this.type = Type.valueOf(in.readString());
		} catch (IllegalArgumentException e) {
			this.type = null;
		}
		this.date = in.readString();
		this.unixDate = in.readString();
		this.name = in.readString();
		this.path = in.readString();
		this.parentPath = in.readString();
		this.isLanguage = in.readInt();
		this.smsId = in.readString();
		this.contactNumber = in.readString();
		this.contactId = in.readString();
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public String getUnixDate() {
		return unixDate;
	}

	/**
	 * The line must be two tokens without spaces, the second ending in a full-width colon,
	 * followed by a date and a time. For example, "A B：YYYY/MM/DD hh:mm" becomes "YYYY-MM-DD
	 * hh:mm", and any other form stores the fixed fallback text.
	 */
	private void setLineDate(String date) {
		Matcher m = Pattern.compile(
				"^\\S+ \\S+：(\\d{4})/(\\d{2})/(\\d{2}) (\\d{2}):(\\d{2})$")
				.matcher(date);
		if (m.matches()) {
			this.date = m.group(1) + "-" + m.group(2) + "-" + m.group(3) + " "
					+ m.group(4) + ":" + m.group(5);
		} else {
			this.date = "알 수 없는 날짜";
		}
	}

	/**
	 * The whole path must match. For example, ".../Chats/KakaoTalk_Chats_YYYY-MM-DD_hh.mm.txt"
	 * gives "YYYY-MM-DD hh:mm", and any path without this file prefix directly under a Chats
	 * folder stores the fallback text.
	 */
	private void setKakaoDate(String date) {
		Matcher m = Pattern
				.compile(
						"(.*)/Chats/KakaoTalk_Chats_(\\d{4})-(\\d{2})-(\\d{2})_(\\d{2})\\.(\\d{2})\\.(.*)")
				.matcher(date);
		if (m.matches()) {
			this.date = m.group(2) + "-" + m.group(3) + "-" + m.group(4) + " "
					+ m.group(5) + ":" + m.group(6);
		} else {
			this.date = "알 수 없는 날짜";
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setLanguage(int isLanguage) {
		this.isLanguage = isLanguage;
	}

	public boolean isLanguage() {
		return isLanguage == 1;
	}

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * Sorts in descending order. If this entry's unixDate is 200 and the other's is 100, it
	 * returns -1, so this entry comes first. Both values must be numeric strings, because
	 * Long.parseLong throws on null or other text, and only the SMS constructor sets unixDate.
	 */
	@Override
	public int compareTo(FileInfo compareObj) {
		if (Long.parseLong(this.unixDate) > Long
				.parseLong(compareObj.unixDate)) {
			return -1;
		} else if (Long.parseLong(this.unixDate) < Long
				.parseLong(compareObj.unixDate)) {
			return 1;
		} else {
			return 0;
		}
	}
}
