/*
 * Converts user fields and enums into strings and passes each account request to UserDao,
 * returning its string result where there is one. Each request method declares throws Exception.
 */
package com.valralin.textat.business;

import com.valralin.textat.dao.UserDao;
import com.valralin.textat.model.User;

public class UserService {

    private UserDao userDao = null;

    public UserService(UserDao userDao) {
        this.userDao = userDao;
    }

    public User getUser() throws Exception {
        return userDao.getUser();
    }

    /**
     * Sex, job and add channel are sent as their toString() values, and the avatar as a decimal
     * string (3 becomes "3"). The first three must be non-null.
     */
    public String signUp(User user, String verificationKey, String birthDate, String optionalPrivacyPolicy) throws Exception {

        String email = user.getEmail();
        String password = user.getPassword();
        String nickname = user.getNickname();
        String sex = user.getSex().toString();
        String job = user.getJob().toString();
        String avatar = Integer.toString(user.getAvatar());
        String optin = user.getOptIn();
        String addChannel = user.getAddChannel().toString();
        String inviteId = user.getInviteId();

        return userDao.signUp(email, password, nickname, sex, job, avatar, optin, addChannel, verificationKey, birthDate, optionalPrivacyPolicy, inviteId);
    }

    /**
     * Only nickname, job and avatar are sent; job must be non-null because toString() is called on
     * it.
     */
    public String update(String nickname, User.Job job, int avatar) throws Exception {
        return userDao.update(nickname, job.toString(), Integer.toString(avatar));
    }

    public String reAgree(String birthDate) throws Exception {
        return userDao.reAgree(birthDate);
    }

    public String activate(String email, String password) throws Exception {
        return userDao.activate(email, password);
    }

    public void secede(String userId, String reason) throws Exception {
        userDao.secede(userId, reason);
    }

    public String getHome() throws Exception {
        return userDao.getHome();
    }

    public String setMarketingPush(String isEnabled) throws Exception {
        return userDao.setMarketingPush(isEnabled);
    }

    public String passAgeGate(String isPass) throws Exception {
        return userDao.passAgeGate(isPass);
    }

    public void setPush(String push) throws Exception{
        userDao.setPush(push);
    }
}
