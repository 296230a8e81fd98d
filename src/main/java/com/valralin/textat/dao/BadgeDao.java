/*
 * Fetches badge data from the server's badge endpoint as raw response strings through the shared
 * TextAtDaoManager, which performs the actual request. Failures are logged under the "DAO" tag and
 * then rethrown.
 */
package com.valralin.textat.dao;

import android.util.Log;

public class BadgeDao {
	private TextAtDaoManager textAtDaoManager = null;
	
	public BadgeDao(TextAtDaoManager textAtDaoManager) {
		this.textAtDaoManager = textAtDaoManager;
	}
	
	private String getBadgeUrl() {
		return this.textAtDaoManager.getUrl() + "/badge";
	}
	
	/**
	 * Appends yourId as a path segment, so an id of "7" requests the base URL followed by
	 * "/badge/7".
	 */
	public String getYourBadges(String yourId) throws Exception {
		try {
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getBadgeUrl() + "/" + yourId);
		} catch(Exception e) {
			Log.d("DAO", "get your badges fail: " + e.getMessage());
			throw e;
		}
	}
	
	public String getBadges() throws Exception {
		try {
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getBadgeUrl());
		} catch(Exception e) {
			Log.d("DAO", "get badges fail: " + e.getMessage());
			throw e;
		}
	}
}
