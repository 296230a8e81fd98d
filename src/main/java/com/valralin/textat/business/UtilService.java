/*
 * Passes sign-up checks, email verification, password reset, version, error log, avatar, review
 * and age queries to UtilDao and returns its string responses.
 */
package com.valralin.textat.business;

import com.valralin.textat.dao.UtilDao;

public class UtilService {

    private UtilDao utilDao = null;

    public UtilService(UtilDao utilDao) {
        this.utilDao = utilDao;
    }

    public String checkSignup(String email, String nickname, String inviteId) throws Exception {
        return utilDao.checkSignup(email, nickname, inviteId);
    }

    public String checkEmail(String email) throws Exception {
        return utilDao.checkEmail(email);
    }

    public String requestVerificationEmail(String nonce, String email) throws Exception {
        return utilDao.requestVerificationEmail(nonce, email);
    }

    public String verificationEmail(String key) throws Exception {
        return utilDao.verificationEmail(key);
    }

    public String findPassword(String email) throws Exception {
        return utilDao.findPassword(email);
    }

    public String getVersion() throws Exception {
        return utilDao.getVersion();
    }

    /**
     * Unlike the other methods, this declares no checked exception, so callers do not have to
     * catch one.
     */
    public void errorLog(String userId, String msg) {
        utilDao.errorLog(userId, msg);
    }

    public String checkAvatar() throws Exception {
        return utilDao.checkAvatar();
    }

    public String checkReview(boolean review) throws Exception{
        // The flag is sent as the text "true" or "false".
        return utilDao.checkReview(String.valueOf(review));
    }

    public String getUnderAgeDetail() throws Exception {
        return utilDao.getUnderAgeDetail();
    }

}
