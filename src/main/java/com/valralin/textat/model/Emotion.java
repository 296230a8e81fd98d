/*
 * Parcelable record of a relation kind with three scores (love, like and intimacy) and poll,
 * creation-time and model strings. writeToParcel and the private Parcel constructor must keep the
 * same field order, because the parcel is read back by position. CREATOR sends unmarshalling to
 * that constructor.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Emotion implements Parcelable {
	public enum Relation {
		LOVER, FRIEND
	}

	Relation relation;

	double love;
	double like;
	double intimacy;

	String poll;
	String createTime;
	String model;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The enum is written by name, and a null relation is written as a null string so that it
		// comes back as null.
		out.writeString(relation == null ? null : relation.toString());
		out.writeDouble(love);
		out.writeDouble(like);
		out.writeDouble(intimacy);
		out.writeString(poll);
		out.writeString(createTime);
		out.writeString(model);
	}

	public static final Parcelable.Creator<Emotion> CREATOR = new Parcelable.Creator<Emotion>() {
		@Override
		public Emotion createFromParcel(Parcel in) {
			return new Emotion(in);
		}

		@Override
		public Emotion[] newArray(int size) {
			return new Emotion[size];
		}
	};

	private Emotion(Parcel in) {
		String temp = in.readString();
		// valueOf needs an exact constant name, LOVER or FRIEND.
		relation = (temp == null) ? null : Relation.valueOf(temp);
		love = in.readDouble();
		like = in.readDouble();
		intimacy = in.readDouble();
		poll = in.readString();
		createTime = in.readString();
		model = in.readString();
	}

	/**
	 * All scores start at 0.0 and every reference starts at null.
	 */
	public Emotion() {

	}

	/**
	 * createTime is not taken here and stays null until setCreateTime is called.
	 */
	public Emotion(Relation relation, double love, double like,
			double intimacy, String poll, String model) {
		super();
		this.relation = relation;
		this.love = love;
		this.like = like;
		this.intimacy = intimacy;
		this.poll = poll;
		this.model = model;
	}

	public Relation getRelation() {
		return relation;
	}

	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	public double getLove() {
		return love;
	}

	public void setLove(double love) {
		this.love = love;
	}

	public double getLike() {
		return like;
	}

	public void setLike(double like) {
		this.like = like;
	}

	public double getIntimacy() {
		return intimacy;
	}

	public void setIntimacy(double intimacy) {
		this.intimacy = intimacy;
	}

	public String getPoll() {
		return poll;
	}

	public void setPoll(String poll) {
		this.poll = poll;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

}
