/*
 * Wraps the server's account endpoints as one-call methods. Each one passes a URL and key/value
 * pairs to TextAtDaoManager.findOne, which sends the request with the session cookie and decodes
 * the JSON "result" field. Most paths come from textAtDaoManager.getUrl(), which appends the
 * stored user id to "/api/", so setUserId must be called before those methods; sign-up, re-agree,
 * activate and age gate use fixed host paths instead. Every method logs the failure message under
 * the DAO tag and rethrows it unchanged, so callers still see the TextAtException status, such as
 * 406 after a failed re-login or 500 for other I/O errors.
 */
package com.valralin.textat.dao;

import android.util.Log;

import com.valralin.textat.BuildConfig;
import com.valralin.textat.model.User;

public class UserDao {
    private TextAtDaoManager textAtDaoManager = null;

    public UserDao(TextAtDaoManager textAtDaoManager) {
        this.textAtDaoManager = textAtDaoManager;
    }

    /**
     * Passing User.class makes findOne take the object under the response's "result" key and map
     * it to a User with Gson.
     */
    public User getUser() throws Exception {
        try {
            return (User) textAtDaoManager.findOne(null, User.class,
                    TextAtDaoManager.Type.GET, textAtDaoManager.getUrl());
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "get user fail: " + e.getMessage());
            throw e;
        }
    }

    public String signUp(String email, String password, String nickname,
                         String sex, String job, String avatar, String optin, String addChannel,
                         String verificationKey, String birthDate, String optionalPrivacyPolicy, String inviteId)
            throws Exception {
        try {
            // The pairs go out as a URL-encoded form body. A null argument is encoded as an empty
            // value rather than rejected, so a null inviteId is sent as "inviteId=". The "result"
            // string of the reply is returned, or "ok" when a 200 response carries no result.
            return (String) textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.POST, BuildConfig.HOST_URL + "/api/account",
                    "email", email, "password", password, "nickname", nickname,
                    "sex", sex, "job", job, "avatar", avatar, "optIn", optin,
                    "addChannel", addChannel, "key", verificationKey, "birthdate", birthDate,
                    "optionalPrivacyPolicy", optionalPrivacyPolicy, "inviteId", inviteId);
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "sign up fail: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Shares the "/update" endpoint with setMarketingPush, but this call sends only the nickname,
     * job and avatar fields.
     */
    public String update(String nickname, String job, String avatar)
            throws Exception {
        try {
            return (String) textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.POST, textAtDaoManager.getUrl() + "/update",
                    "nickname", nickname, "job", job, "avatar", avatar);
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "update fail: " + e.getMessage());
            throw e;
        }
    }

    public String reAgree(String birthDate) throws Exception {
        try {
            return (String) textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.POST, BuildConfig.HOST_URL + "/api/me/reagree",
                    "birthdate", birthDate);
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "re-agree fail: " + e.getMessage());
            throw e;
        }
    }

    public String activate(String email, String password) throws Exception {
        try {
            // Activation is posted to the host root rather than under "/api", with the email and
            // password in the body.
            return (String) textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.POST, BuildConfig.HOST_URL + "/activate",
                    "email", email, "password", password);
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "dormant activate fail: " + e.getMessage());
            throw e;
        }
    }

    public String getHome() throws Exception {
        try {
            return (String) textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.GET, textAtDaoManager.getUrl() + "/home");
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "get home fail: " + e.getMessage());
            throw e;
        }
    }

    public void secede(String userId, String reason) throws Exception {
        try {
            // The returned value is discarded, so only a thrown exception signals failure to the
            // caller.
            textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.POST, textAtDaoManager.getUrl() + "/delete",
                    "reason", reason);
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "secede fail: " + e.getMessage());
            throw e;
        }
    }

    public String setMarketingPush(String isEnabled) throws Exception {
        try {
            // isEnabled is sent under the "optIn" key, the same key signUp uses for its optin
            // argument.
            return (String) textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.POST, textAtDaoManager.getUrl() + "/update",
                    "optIn", isEnabled);
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "set marketing push fail: " + e.getMessage());
            throw e;
        }
    }

    public String passAgeGate(String isPass) throws Exception {
        try {
            return (String) textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.POST, BuildConfig.HOST_URL + "/api/me/age_gate",
                    "pass", isPass);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TextAtDaoManager.LOG, textAtDaoManager.getUrl() + "/age_gate");
            Log.d(TextAtDaoManager.LOG, "set pass agegate fail: " + e.getMessage());
            throw e;
        }
    }

    public void setPush(String push) throws Exception {
        try {
            // As in secede, the reply is ignored and success is signalled only by the absence of
            // an exception.
            textAtDaoManager.findOne(null, String.class,
                    TextAtDaoManager.Type.POST, textAtDaoManager.getUrl() + "/push",
                    "push", push);
        } catch (Exception e) {
            Log.d(TextAtDaoManager.LOG, "set push fail: " + e.getMessage());
            throw e;
        }
    }
}
