/*
 * Client calls for the user's "your" records: listing them, checking a nickname, adding, updating
 * and deleting one, and recording an emotion poll or its absence. URLs are
 * textAtDaoManager.getUrl() plus "/your", and record-specific actions take the id as a path
 * segment. Each call hands the manager the request type, URL and alternating key/value strings,
 * then casts the result. On failure it logs under "DAO" and rethrows.
 */
package com.valralin.textat.dao;

import android.util.Log;

import com.valralin.textat.model.Your;

import java.util.List;

public class YourDao {

	private TextAtDaoManager textAtDaoManager = null;

	public YourDao(TextAtDaoManager textAtDaoManager) {
		this.textAtDaoManager = textAtDaoManager;
	}

	/**
	 * Recomputed from the manager's base URL on every call.
	 */
	private String getYourUrl() {
		return textAtDaoManager.getUrl() + "/your";
	}

	public List<Your> getYoursOnlyIfCached() throws Exception {
		try {
			// Differs from getYours only by the trailing true passed to find.
			return (List<Your>) textAtDaoManager.find(null, Your.class, TextAtDaoManager.Type.GET, getYourUrl(), true);
		} catch(Exception e) {
			Log.d("DAO", "get yours fail(only if cached): " + e.getMessage());
			throw e;
		}
	}

	public List<Your> getYours() throws Exception {
		try {
			return (List<Your>) textAtDaoManager.find(null, Your.class, TextAtDaoManager.Type.GET, getYourUrl());
		} catch(Exception e) {
			Log.d("DAO", "get yours fail: " + e.getMessage());
			throw e;
		}
	}

	public String checkNickname(String yourId, String nickname) throws Exception {
		try {
			// Sends both yourId and nickname as parameters and returns the server's text
			// unchanged.
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getYourUrl() + "/check_nickname", "yourId", yourId, "nickname", nickname);
		} catch(Exception e) {
			Log.d("DAO", "check nickname fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Both add overloads POST to the /your base itself. The second sends the same pairs and
	 * appends firstDate as the final one.
	 */
	public String add(String sex, String nickname, String job, String relation, String avatar, String poll, String addChannel, String messageUploadType) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getYourUrl(), "sex", sex, "nickname", nickname, "job", job, "relation", relation, "avatar", avatar, "poll", poll, "addChannel", addChannel, "messageUploadType", messageUploadType);
		} catch(Exception e) {
			Log.d("DAO", "add your fail: " + e.getMessage());
			throw e;
		}
	}

	public String add(String sex, String nickname, String job, String relation, String avatar, String poll, String addChannel, String messageUploadType, String firstDate) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getYourUrl(), "sex", sex, "nickname", nickname, "job", job, "relation", relation, "avatar", avatar, "poll", poll, "addChannel", addChannel, "messageUploadType", messageUploadType, "firstDate", firstDate);
		} catch(Exception e) {
			Log.d("DAO", "add your fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * The record id goes in the path, and only nickname and avatar are sent.
	 */
	public String update(String yourId, String nickname, String avatar) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getYourUrl() + "/" + yourId + "/update", "nickname", nickname, "avatar", avatar);
		} catch(Exception e) {
			Log.d("DAO", "update your fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Discards the response, so success is signalled only by returning without an exception.
	 */
	public void delete(String yourId) throws Exception {
		try {
			textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getYourUrl() + "/" + yourId + "/delete");
		} catch(Exception e) {
			Log.d("DAO", "delete your fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Reads the id from the Your object. A null your throws a NullPointerException inside the try,
	 * so it is logged and rethrown like a request failure.
	 */
	public void addEmotion(Your your, String newPoll) throws Exception {
		try {
			textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getYourUrl() + "/" + your.getId()+ "/emotion", "newPoll", newPoll);
		} catch(Exception e) {
			Log.d("DAO", "add emotion fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Same as addEmotion, but posts to /no_emotion with no parameters and ignores the response.
	 */
	public void addNoEmotion(Your your) throws Exception {
		try {
			textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getYourUrl() + "/" + your.getId()+ "/no_emotion");
		} catch(Exception e) {
			Log.d("DAO", "add no emotion  fail: " + e.getMessage());
			throw e;
		}
	}
}
