/*
 * Holds a first-talk time recommendation as five plain fields: the recommended time, its week, an
 * array of reasons, a due date and a list of missions. Each field is reached only through its
 * getter and setter pair. Unlike the report classes beside it, it implements neither Parcelable
 * nor Serializable, so it has no parcel support of its own.
 */
package com.valralin.textat.model;

import java.util.List;

public class RecommendFirstTalkTime {

	public String getRecommendFirstTalkTime() {
		return recommendFirstTalkTime;
	}
	public void setRecommendFirstTalkTime(String recommendFirstTalkTime) {
		this.recommendFirstTalkTime = recommendFirstTalkTime;
	}
	public String getRecommendFirstTalkTimeWeek() {
		return recommendFirstTalkTimeWeek;
	}
	public void setRecommendFirstTalkTimeWeek(String recommendFirstTalkTimeWeek) {
		this.recommendFirstTalkTimeWeek = recommendFirstTalkTimeWeek;
	}
	/**
	 * Returns the stored array itself, not a copy, so a caller that edits its slots changes this
	 * object too; the same holds for the mission list getter.
	 */
	public String[] getRecommendFirstTalkTimeReasons() {
		return recommendFirstTalkTimeReasons;
	}
	public void setRecommendFirstTalkTimeReasons(
			String[] recommendFirstTalkTimeReasons) {
		this.recommendFirstTalkTimeReasons = recommendFirstTalkTimeReasons;
	}
	public String getRecommendFirstTalkTimeDueDate() {
		return recommendFirstTalkTimeDueDate;
	}
	public void setRecommendFirstTalkTimeDueDate(
			String recommendFirstTalkTimeDueDate) {
		this.recommendFirstTalkTimeDueDate = recommendFirstTalkTimeDueDate;
	}
	public List<ReportMission> getRecommendFirstTalkTimeMission() {
		return recommendFirstTalkTimeMission;
	}
	public void setRecommendFirstTalkTimeMission(
			List<ReportMission> recommendFirstTalkTimeMission) {
		this.recommendFirstTalkTimeMission = recommendFirstTalkTimeMission;
	}
	private String recommendFirstTalkTime;
	private String recommendFirstTalkTimeWeek;
	private String[] recommendFirstTalkTimeReasons;
	private String recommendFirstTalkTimeDueDate;
	private List<ReportMission> recommendFirstTalkTimeMission;
}
