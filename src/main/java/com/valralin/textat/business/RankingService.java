/*
 * Maps a ranking tab identifier to a time period and asks RankingDao for the ranking of that type
 * and period.
 */
package com.valralin.textat.business;

import com.valralin.textat.dao.RankingDao;

public class RankingService {

    private RankingDao rankingDao = null;

    public RankingService(RankingDao rankingDao) {
        this.rankingDao = rankingDao;
    }

    public String get(String type, String year) throws Exception {

        // tabMonth gives 1month, tabThreeMonth gives 3month, and any other value gives 1year; a
        // null year throws.
        if(year.equals("tabMonth")) {
            year = "1month";
        } else if(year.equals("tabThreeMonth")) {
            year = "3month";
        } else {
            year = "1year";
        }
        return rankingDao.get(type, year);
    }
}
