/*
 * Passes badge queries straight to the BadgeDao given at construction and lets its exceptions
 * reach the caller.
 */
package com.valralin.textat.business;

import com.valralin.textat.dao.BadgeDao;

public class BadgeService {
	private BadgeDao badgeDao = null;

	public BadgeService(BadgeDao badgeDao) {
		this.badgeDao = badgeDao;
	}

	public String getBadges() throws Exception {
		return badgeDao.getBadges();
	}

	public String getYourBadges(String yourId) throws Exception {
		return badgeDao.getYourBadges(yourId);
	}
}
