/*
 * Wraps the server's utility endpoints (signup and email checks, email verification, password
 * search, error reporting, version, avatar and review checks, and an underage-deletion policy
 * page) as one-call methods over a shared TextAtDaoManager. Each method builds a URL from
 * BuildConfig.HOST_URL and passes findOne the request type, String.class and the URL, followed by
 * alternating key/value strings. It returns the result cast to String. Failures are logged under
 * the "DAO" tag and rethrown, except in errorLog, which swallows them.
 */
package com.valralin.textat.dao;

import android.util.Log;

import com.valralin.textat.BuildConfig;

public class UtilDao {

	private TextAtDaoManager textAtDaoManager = null;

	/**
	 * Keeps the manager passed in. If it is null, each request method fails with a
	 * NullPointerException inside its try; that exception is logged and rethrown, or only logged
	 * in errorLog.
	 */
	public UtilDao(TextAtDaoManager textAtDaoManager) {
		this.textAtDaoManager = textAtDaoManager;
	}

	public String checkSignup(String email, String nickname, String inviteId) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getUtilUrl() + "/check_signup", "email", email, "nickname", nickname, "inviteId", inviteId);
		} catch(Exception e) {
			Log.d("DAO", "check signup fail: " + e.getMessage());
			throw e;
		}
	}

	public String checkEmail(String email) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getUtilUrl() + "/check_email", "email", email);
		} catch(Exception e) {
			Log.d("DAO", "check email fail: " + e.getMessage());
			throw e;
		}
	}

	public String requestVerificationEmail(String nonce, String email) throws Exception {
		try {
			// Both verification calls use /api/verification rather than the /api/util prefix. This
			// POST sends nonce and email, while verificationEmail below GETs the same path with
			// only a key.
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, BuildConfig.HOST_URL + "/api/verification", "nonce", nonce, "email", email);
		} catch(Exception e) {
			Log.d("DAO", "request verification email fail: " + e.getMessage());
			throw e;
		}
	}

	public String verificationEmail(String key) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, BuildConfig.HOST_URL + "/api/verification", "key", key);
		} catch(Exception e) {
			Log.d("DAO", "verification email fail: " + e.getMessage());
			throw e;
		}
	}

	public String findPassword(String email) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getUtilUrl() + "/search_pw", "email", email);
		} catch(Exception e) {
			Log.d("DAO", "find password fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Sends the message with addChannel fixed to "android" and drops the return value. Any
	 * exception is only logged, so a failed report never reaches the caller.
	 */
	public void errorLog(String userId, String msg) {
		try {
			textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getUtilUrl() + "/error", "userId", userId, "addChannel", "android", "msg", msg);
		} catch(Exception e) {
			Log.d("DAO", "error log fail: " + e.getMessage());
		}
	}

	public String getVersion() throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getUtilUrl() + "/version");
		} catch(Exception e) {
			Log.d("DAO", "get versionfail: " + e.getMessage());
			throw e;
		}
	}

	public String checkAvatar() throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getUtilUrl() + "/check_avatar");
		} catch(Exception e) {
			Log.d("DAO", "check avatar fail: " + e.getMessage());
			throw e;
		}
	}

	public String checkReview(String review) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getUtilUrl() + "/review", "review", review);
		} catch(Exception e) {
			Log.d("DAO", "check review fail: " + e.getMessage());
			throw e;
		}
	}

	public String getUnderAgeDetail() throws Exception {
		try {
			// Uses the /policy path under the host instead of /api.
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, BuildConfig.HOST_URL + "/policy/underage/delete_info");

		} catch(Exception e) {
            // Prints the stack trace in addition to the log line before rethrowing.
            e.printStackTrace();
			Log.d("DAO", "get under age detail fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Shared prefix for most calls in this class. It reads BuildConfig.HOST_URL directly, whereas
	 * the other two DAOs here build on textAtDaoManager.getUrl().
	 */
	private String getUtilUrl() {
		return BuildConfig.HOST_URL + "/api/util";
	}
}
