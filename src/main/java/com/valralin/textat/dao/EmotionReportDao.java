/*
 * Builds emotion-report URLs under "/your/{yourId}/emotion_report" and sends GET requests for them
 * through the shared TextAtDaoManager. subList is the only method that asks for typed
 * EmotionReport objects. The rest return the response as a string, and getReportWithHTML also
 * returns the URL it requested. Every method logs a failure under the "DAO" tag and rethrows it,
 * so callers still receive the original exception.
 */
package com.valralin.textat.dao;

import android.text.Html;
import android.util.Log;

import com.valralin.textat.model.EmotionReport;

import java.util.List;

public class EmotionReportDao {
	private TextAtDaoManager textAtDaoManager = null;
	
	public EmotionReportDao(TextAtDaoManager textAtDaoManager) {
		this.textAtDaoManager = textAtDaoManager;
	}
	
	/**
	 * Each method's URL starts from this prefix; for example, yourId "5" gives the manager's base
	 * URL followed by "/your/5/emotion_report".
	 */
	private String getEmotionReportUrl(String yourId) {
		return this.textAtDaoManager.getUrl() + "/your/" + yourId + "/emotion_report";
	}
	
	/**
	 * onlyIfCached is passed through to find unchanged. index is sent as a name/value pair; for
	 * example, index 20 becomes {"index", "20"}.
	 */
	public List<EmotionReport> subList(String yourId, int index, boolean onlyIfCached) throws Exception {
		try {
			// find, not findOne, is used because a list of EmotionReport is expected back; the
			// cast is unchecked, so it relies on the manager returning a List for that element
			// class.
			return (List<EmotionReport>) textAtDaoManager.find(null, 
					EmotionReport.class, 
					TextAtDaoManager.Type.GET, 
					getEmotionReportUrl(yourId), 
					onlyIfCached, 
					new String[] { "index", Integer.toString(index) });
		} catch(Exception e) {
			Log.d("DAO", "get emotion report fail: " + e.getMessage());
			throw e;
		}
	}
	
	public String get(String yourId, String id) throws Exception {
		try {
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getEmotionReportUrl(yourId) + "/" + id);
		} catch(Exception e) {
			Log.d("DAO", "get emotion report fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Although it is named as an add, this sends a GET to ".../{id}/counsel/{counselId}" and
	 * returns the response text.
	 */
	public String addCounsel(String yourId, String id, String counselId) throws Exception {
		try {
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getEmotionReportUrl(yourId) + "/" + id + "/counsel/" + counselId);
		} catch(Exception e) {
			Log.d("DAO", "add emotion report counsel fail: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Polls a status by id under ".../analysis_status/", the path segment that matches the
	 * analysisStatusId MessageDao.uploadMessage returns after an upload.
	 */
	public String getAnalysisStatus(String yourId, String analysisStatusId) throws Exception {
		try {
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getEmotionReportUrl(yourId) + "/analysis_status/" + analysisStatusId);
		} catch(Exception e) {
			Log.d("DAO", "get analysis status fail" + e.getMessage());
			throw e;
		}
	}
	
	public String getReport(String yourId, String emotionReportId, String reportType) throws Exception {
		try {		
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getEmotionReportUrl(yourId) + "/report/" + emotionReportId + "/" + reportType);
		} catch(Exception e) {
			Log.d("DAO", "get your report fail: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Returns a two-element array: index 0 holds the report URL and index 1 holds the body fetched
	 * from that same URL with Html.class as the requested type. That body is cast to String, so
	 * the manager must return a String for Html.class.
	 */
	public String[] getReportWithHTML(String yourId, String emotionReportId, String reportType) throws Exception {
		try {		
			String reportUrl = getEmotionReportUrl(yourId) + "/report/" + emotionReportId + "/" + reportType;
			
			return new String[] {
					reportUrl, 
					(String) this.textAtDaoManager.findOne(null, Html.class, TextAtDaoManager.Type.GET, getEmotionReportUrl(yourId) + "/report/" + emotionReportId + "/" + reportType)
			};
		} catch(Exception e) {
			Log.d("DAO", "get your report fail: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * The page is sent under the "index" key.
	 */
	public String getReportList(String yourId, int page) throws Exception {
		try {
			// The page number goes as a request parameter, not a path segment, so page 2 requests
			// ".../report" with {"index", "2"}.
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getEmotionReportUrl(yourId) + "/report", new String[] { "index", String.valueOf(page) });
		} catch(Exception e) {
			Log.d("DAO", "get your report List fail: " + e.getMessage());
			throw e;
		}
	}
	
	public String getReportCounsel(String yourId, String emotionReportId, String counselId) throws Exception {
		try {
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getEmotionReportUrl(yourId) + "/report/" + emotionReportId + "/counsel/" + counselId);
		} catch(Exception e) {
			Log.d("DAO", "get your report List fail: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Requests the first-talk recommended time for one report under
	 * ".../report/{emotionReportId}/firsttalk/recommendtime".
	 */
	public String getRecommendTime(String yourId, String emotionReportId) throws Exception {
		try {
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getEmotionReportUrl(yourId) + "/report/" + emotionReportId + "/firsttalk/recommendtime");
		} catch(Exception e) {
			Log.d("DAO", "get your report List fail: " + e.getMessage());
			throw e;
		}
	}
}
