/*
 * Fetches ranking data for a sex and age pair from the server's "/ranking" endpoint through
 * TextAtDaoManager and returns the response text.
 */
package com.valralin.textat.dao;

import android.util.Log;

public class RankingDao {
	private TextAtDaoManager textAtDaoManager = null;
	
	public RankingDao(TextAtDaoManager textAtDaoManager) {
		this.textAtDaoManager = textAtDaoManager;
	}
	
	private String getRankingUrl() {
		return this.textAtDaoManager.getUrl() + "/ranking";
	}
	
	public String get(String sex, String age) throws Exception {
		try {
			// Both values become path segments, so sex "f" and age "20" request
			// ".../ranking/f/20".
			return (String) this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, this.getRankingUrl() + "/" + sex + "/" + age);
		} catch(Exception e) {
			Log.d("DAO", "get ranking fail: " + e.getMessage());
			throw e;
		}
	}
}
