/*
 * Fetches love book data from the server's "/lovebook" endpoint through TextAtDaoManager, under
 * paths of the form "/lovebook/{bookId}/{episodeId}". The methods return the response text, and
 * getEpisodesUrlDate also returns the URL it requested. setSubscriptionAlarm sends a POST and
 * ignores the response. Each failure is logged under the "DAO" tag and rethrown.
 */
package com.valralin.textat.dao;

import android.text.Html;
import android.util.Log;

public class LoveBookDao {
	private TextAtDaoManager textAtDaoManager = null;
	
	public LoveBookDao(TextAtDaoManager textAtDaoManager) {
		this.textAtDaoManager = textAtDaoManager;
	}
	
	private String getLoveBookUrl() {
		return this.textAtDaoManager.getUrl() + "/lovebook";
	}
	
	public String getLoveBookList() throws Exception {
		String result;
		
		try {
			result = (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getLoveBookUrl());
		} catch(Exception e) {
			Log.d("DAO", "get love book list fail: " + e.getMessage());
			throw e;
		}
		
		return result;
	}
	
	/**
	 * bookId is appended directly as a path segment, so book "3" requests ".../lovebook/3".
	 */
	public String getEpisodes(String bookId) throws Exception {
		String result;
		
		try {
			result = (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getLoveBookUrl() + "/" + bookId);
		} catch(Exception e) {
			Log.d("DAO", "get love book episode fail: " + e.getMessage());
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Index 0 is the episode URL and index 1 is the body fetched from it with Html.class. The URL
	 * is filled in before the request, but on failure the array is not returned because the
	 * exception is rethrown.
	 */
	public String[] getEpisodesUrlDate(String bookId, String episodeId) throws Exception {
		String [] result = new String[2];
		
		try {
			result[0] = this.getLoveBookUrl() + "/" + bookId + "/" + episodeId; 
			result[1] = (String) this.textAtDaoManager.findOne(null, Html.class, TextAtDaoManager.Type.GET, this.getLoveBookUrl() + "/" + bookId + "/" + episodeId);
		} catch(Exception e) {
			Log.d("DAO", "get episode url fail: " + e.getMessage());
			throw e;
		}
		
		return result;
	}
	
	public String getEpisodeFree(String bookId, String episodeId) throws Exception {
		String result;
		
		try {
			// Adds "/free" after the episode path and returns the response as text.
			result = (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getLoveBookUrl() + "/" + bookId + "/" + episodeId + "/free");
		} catch(Exception e) {
			Log.d("DAO", "get episode url fail: " + e.getMessage());
			throw e;
		}
		
		return result;
	}
	
	public void setSubscriptionAlarm(String bookId, boolean checked) throws Exception {
		try {
			// The boolean is sent as text, so checked true posts {"subscription", "true"} to
			// ".../{bookId}/subscription".
			this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, this.getLoveBookUrl() + "/" + bookId + "/subscription", new String[] { "subscription", String.valueOf(checked) });
		} catch (Exception e) {
			Log.d("DAO", "get subscription fail: " + e.getMessage());
			throw e;
		}
	}
}
