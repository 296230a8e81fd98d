package com.valralin.textat.business;

import com.valralin.textat.dao.EventDao;

/**
 * Delegates to EventDao. DAO exceptions reach the caller.
 */
public class EventService {
    private EventDao eventDao = null;

    public EventService(EventDao eventDao){
        this.eventDao = eventDao;
    }

    public void put(String user_1_ID, String type) throws Exception{
        this.eventDao.put(user_1_ID, type);
    }
}
