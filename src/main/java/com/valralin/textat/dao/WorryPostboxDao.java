/*
 * Client calls for the worry postbox: listing letters, sending letters with or without
 * attachments, replies, likes, green-light voting, deletion, and fetching letters, prices and
 * emotion reports. Every URL hangs off textAtDaoManager.getUrl() plus "/worrypostbox", and
 * letter-specific actions take the letter id as a path segment. Plain requests go through findOne
 * or find with alternating key/value strings and a cast result. Attachment sends instead go
 * through uploadFile, whose response text is parsed as JSON and its "result" field returned. Each
 * request method logs failures under the "DAO" tag and rethrows them.
 */
package com.valralin.textat.dao;

import android.util.Log;

import com.valralin.textat.model.EmotionReport;

import java.util.List;

import org.json.JSONObject;

public class WorryPostboxDao {

	private TextAtDaoManager textAtDaoManager = null;

	public WorryPostboxDao(TextAtDaoManager textAtDaoManager) {
		this.textAtDaoManager = textAtDaoManager;
	}

	/**
	 * Recomputed on every call rather than stored in a field.
	 */
	private String getWorryPostboxUrl() {
		return textAtDaoManager.getUrl() + "/worrypostbox";
	}

	public String subList(String type, int index) throws Exception {
		try {
			// The type is sent unchanged and the index as a decimal string, so index 2 goes as
			// "2".
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getWorryPostboxUrl(), "type", type, "index", Integer.toString(index));
		} catch(Exception e) {
			Log.d("DAO", "get worry postbox fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Four send overloads share the /letter path. The two without answer arguments always send
	 * greenLight "false" and include a group. The two with greenLightAnswer and redLightAnswer
	 * always send greenLight "true" and omit group. Booleans and counts are turned into strings,
	 * so hideMessage true and maxReplyCount 5 become "true" and "5".
	 */
	public String send(String nickname, boolean hideMessage, int maxReplyCount, String group, String emotionReportId, String subject, String body) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter"
					, "nickname", nickname, "hideMessage"	, Boolean.toString(hideMessage)
					, "maxReplyCount", Integer.toString(maxReplyCount), "group" , group, "emotionReportId", emotionReportId
					, "subject", subject, "body", body, "greenLight", Boolean.toString(false));
		} catch(Exception e) {
			Log.d("DAO", "send fail: " + e.getMessage());
			throw e;
		}
	}

    /**
     * Posts the same fields plus the attachment list to /letter/attachment through uploadFile
     * instead of findOne.
     */
    public String send(String nickname, boolean hideMessage, int maxReplyCount, String group, String emotionReportId, String subject, String body, List<String> attachment) throws Exception {
        try {
            JSONObject json = new JSONObject(
                    textAtDaoManager.uploadFile(0, getWorryPostboxUrl() + "/letter/attachment",
                            attachment, "nickname", nickname, "hideMessage"	, Boolean.toString(hideMessage)
                            , "maxReplyCount", Integer.toString(maxReplyCount), "group" , group, "emotionReportId", emotionReportId
                            , "subject", subject, "body", body, "greenLight", Boolean.toString(false)));
            // The upload response must be a JSON object with a "result" value. A malformed body or
            // a missing key throws a JSONException, which the catch below logs and rethrows.
            return json.getString("result");

        } catch(Exception e) {
            Log.d("DAO", "send fail: " + e.getMessage());
            throw e;
        }
    }

	/**
	 * Sends greenLight "true" together with both answers and has no group parameter.
	 */
	public String send(String nickname, boolean hideMessage, int maxReplyCount, String emotionReportId, String subject, String body, String greenLightAnswer, String redLightAnswer) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter"
					, "nickname", nickname, "hideMessage", Boolean.toString(hideMessage)
					, "maxReplyCount", Integer.toString(maxReplyCount), "emotionReportId", emotionReportId
					, "subject", subject, "body", body, "greenLight", Boolean.toString(true)
					, "greenLightAnswer", greenLightAnswer, "redLightAnswer", redLightAnswer);
		} catch(Exception e) {
			Log.d("DAO", "send fail: " + e.getMessage());
			throw e;
		}
	}

    /**
     * Attachment counterpart of the green-light send. In this signature the attachment list comes
     * before the answers, while in the request the answers are still the last pairs.
     */
    public String send(String nickname, boolean hideMessage, int maxReplyCount, String emotionReportId, String subject, String body, List<String> attachment, String greenLightAnswer, String redLightAnswer) throws Exception {
        try {
            JSONObject json = new JSONObject(
                    textAtDaoManager.uploadFile(0, getWorryPostboxUrl() + "/letter/attachment",
                            attachment
                            , "nickname", nickname, "hideMessage", Boolean.toString(hideMessage)
                            , "maxReplyCount", Integer.toString(maxReplyCount), "emotionReportId", emotionReportId
                            , "subject", subject, "body", body, "greenLight", Boolean.toString(true)
                            , "greenLightAnswer", greenLightAnswer, "redLightAnswer", redLightAnswer));
            return json.getString("result");

        } catch(Exception e) {
            Log.d("DAO", "send fail: " + e.getMessage());
            throw e;
        }
    }

	public List<EmotionReport> emotionReportSubList(int index) throws Exception {
		try {
			// Uses find rather than findOne, with EmotionReport.class, and casts the result to a
			// list of EmotionReport. Index goes as a decimal string.
			return (List<EmotionReport>) textAtDaoManager.find(null, EmotionReport.class, TextAtDaoManager.Type.GET, getWorryPostboxUrl() + "/letter/emotion_report", "index", Integer.toString(index));
		} catch(Exception e) {
			Log.d("DAO", "get emotion report fail: " + e.getMessage());
			throw e;
		}
	}

	public String reply(String letterId, String body, boolean hideNickName) throws Exception {
		try {
			// letterId is joined into the path unescaped, so "42" targets
			// .../worrypostbox/letter/42/reply and null gives .../letter/null/reply. The request
			// key is spelled "hideNickname".
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter/" + letterId + "/reply", "body", body, "hideNickname", Boolean.toString(hideNickName));
		} catch(Exception e) {
			Log.d("DAO", "reply fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Same endpoint as the overload above, but sends only body and leaves hideNickname out of the
	 * request.
	 */
	public String reply(String letterId, String body) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter/" + letterId + "/reply", "body", body);
		} catch(Exception e) {
			Log.d("DAO", "reply fail: " + e.getMessage());
			throw e;
		}
	}

	public String more(String letterId, String createTime) throws Exception {
		try {
			// createTime is passed as a request parameter here, whereas getTextAtLetter below puts
			// its createTime in the path.
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getWorryPostboxUrl() + "/letter/" + letterId + "/replies", "createTime", createTime);
		} catch(Exception e) {
			Log.d("DAO", "more fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * isGreenLight is sent as given rather than converted from a boolean, so the caller supplies
	 * the exact string.
	 */
	public String greenLight(String letterId, String isGreenLight) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter/" + letterId + "/green_light", "greenLight", isGreenLight);
		} catch(Exception e) {
			Log.d("DAO", "greenlight fail: " + e.getMessage());
			throw e;
		}
	}

	public String like(String letterId) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter/" + letterId + "/like");
		} catch(Exception e) {
			Log.d("DAO", "like fail: " + e.getMessage());
			throw e;
		}
	}

    /**
     * greenLightLike and greenLightDislike POST to /like_count and /dislike_count and discard the
     * response, so only failures reach the caller.
     */
    public void greenLightLike(String letterId) throws Exception {
		try {
			textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter/" + letterId + "/like_count");

		} catch(Exception e) {
			// Logs the same text as like(), so log lines alone do not tell the two calls apart.
			Log.d("DAO", "like fail: " + e.getMessage());
			throw e;
		}
	}

    public void greenLightDislike(String letterId) throws Exception {
		try {
			textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter/" + letterId + "/dislike_count");

		} catch(Exception e) {
			Log.d("DAO", "dislike fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Discards the response, unlike demolition below, which POSTs to /demolition and returns the
	 * server's text.
	 */
	public void delete(String letterId) throws Exception {
		try {
			textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter/" + letterId + "/delete");
		} catch(Exception e) {
			Log.d("DAO", "delete fail: " + e.getMessage());
			throw e;
		}
	}

	public String demolition(String letterId) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.POST, getWorryPostboxUrl() + "/letter/" + letterId + "/demolition");
		} catch(Exception e) {
			Log.d("DAO", "demolition fail: " + e.getMessage());
			throw e;
		}
	}

	public String get(String letterId) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getWorryPostboxUrl() + "/letter/" + letterId);
		} catch(Exception e) {
			Log.d("DAO", "get fail: " + e.getMessage());
			throw e;
		}
	}

    /**
     * createTime becomes a second path segment after the letter id. For example, letter "42" with
     * createTime "t" gives .../letter/textat/42/t.
     */
    public String getTextAtLetter(String letterId, String createTime) throws Exception {
        try {
            return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getWorryPostboxUrl() + "/letter/textat/" + letterId + "/" + createTime);
        } catch(Exception e) {
            Log.d("DAO", "get fail: " + e.getMessage());
            throw e;
        }

    }

	// 비밀편지 가격 가져오기
	public String getPrice() throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getWorryPostboxUrl() + "/letter/price");
		} catch(Exception e) {
			Log.d("DAO", "get price fail: " + e.getMessage());
			throw e;
		}
	}

	// 감진진단 가져오기
	public String getEmotionReport(String letterId) throws Exception {
		try {
			return (String) textAtDaoManager.findOne(null, String.class, TextAtDaoManager.Type.GET, getWorryPostboxUrl() + "/letter/" + letterId + "/emotion_report");
		} catch(Exception e) {
			Log.d("DAO", "get emotion report fail: " + e.getMessage());
			throw e;
		}
	}

    /**
     * Only builds a string, with no request and no try/catch. The result ends in "/attachment/"
     * with a trailing slash.
     */
    public String getScreenshotUrl(String letterId) {
        return getWorryPostboxUrl() + "/letter/" + letterId + "/attachment/";
    }
}
