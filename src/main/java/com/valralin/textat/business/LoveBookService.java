/*
 * Thin service that passes love-book, episode and subscription requests to LoveBookDao and returns
 * its results. Every request method declares throws Exception.
 */
package com.valralin.textat.business;

import com.valralin.textat.dao.LoveBookDao;

public class LoveBookService {

    private LoveBookDao loveBookDao = null;

    public LoveBookService(LoveBookDao loveBookDao) {
        this.loveBookDao = loveBookDao;
    }

    public String getLoveBooks() throws Exception {
        return loveBookDao.getLoveBookList();
    }

    public String getEpisodes(String loveBookId) throws Exception {
        return loveBookDao.getEpisodes(loveBookId);
    }

    public String[] getEpisodesUrlDate(String loveBookId, String episodeId) throws Exception {
        return loveBookDao.getEpisodesUrlDate(loveBookId, episodeId);
    }

    public Boolean getEpisodeFree(String loveBookId, String episodeId) throws Exception {
        // Boolean.valueOf gives true only for the text "true" in any letter case; any other text,
        // or null, gives false.
        return Boolean.valueOf(loveBookDao.getEpisodeFree(loveBookId, episodeId));
    }

    public void setSubscriptionAlarm(String loveBookId, boolean isSubscription) throws Exception {
        loveBookDao.setSubscriptionAlarm(loveBookId, isSubscription);
    }
}
