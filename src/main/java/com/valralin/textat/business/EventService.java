/*
 * Records a named event with a status by forwarding both strings to the EventDao given at
 * construction.
 */
package com.valralin.textat.business;

import com.valralin.textat.dao.EventDao;

public class EventService {
    private EventDao eventDao = null;

    public EventService(EventDao eventDao){
        this.eventDao = eventDao;
    }

    public void put(String name, String status) throws Exception{
        this.eventDao.put(name, status);
    }
}
