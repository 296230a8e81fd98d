/*
 * Reports a named event and its status to the server's "/event" endpoint as a POST through
 * TextAtDaoManager. The response is ignored.
 */
package com.valralin.textat.dao;

import android.util.Log;

public class EventDao {
	private TextAtDaoManager textAtDaoManager = null;
	
	public EventDao(TextAtDaoManager textAtDaoManager) {
		this.textAtDaoManager = textAtDaoManager;
	}
	
	private String getEventUrl() {
		return this.textAtDaoManager.getUrl() + "/event";
	}
	
	public void put(String name, String status) throws Exception {
		try {
			// The parameters go as a flat name/value array, so name "open" and status "done"
			// become {"name","open","status","done"}.
			this.textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, this.getEventUrl(), new String[] { "name", name, "status", status });
		} catch(Exception e) {
			Log.d("DAO", "put event fail: " + e.getMessage());
			throw e;
		}
	}
}
