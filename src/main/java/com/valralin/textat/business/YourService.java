/*
 * Thin layer over a YourDao: each method forwards to the DAO, and add first unpacks a Your model
 * into string arguments.
 */
package com.valralin.textat.business;

import com.valralin.textat.dao.YourDao;
import com.valralin.textat.model.Your;

import java.util.List;

public class YourService {
    private YourDao yourDao = null;

    public YourService(YourDao yourDao) {
        this.yourDao = yourDao;
    }

    public List<Your> getYours() throws Exception {
        return yourDao.getYours();
    }

    public String checkNickname(String id,String nickname) throws Exception{ 
        return yourDao.checkNickname(id,nickname);
    }

    /**
     * Enums become their toString names and the avatar becomes a decimal string. Relation and poll
     * come from the first emotion-history entry, so an empty history throws
     * IndexOutOfBoundsException. The add channel is always ANDROID. A null first date selects the
     * DAO overload without a date.
     */
    public String add(Your your) throws Exception{
        String yourId;

        if(your.getFirstDate()==null){
            yourId = yourDao.add(your.getSex().toString() ,  your.getNickname(), your.getJob().toString(), your.getEmotionHistory().get(0).getRelation().toString(),
                    Integer.toString(your.getAvatar()), your.getEmotionHistory().get(0).getPoll(), Your.AddChannel.ANDROID.toString(),
                    your.getMessageUploadType().toString());
        }else {
            yourId = yourDao.add(your.getSex().toString() ,  your.getNickname(), your.getJob().toString(), your.getEmotionHistory().get(0).getRelation().toString(),
                    Integer.toString(your.getAvatar()), your.getEmotionHistory().get(0).getPoll(), Your.AddChannel.ANDROID.toString(),
                    your.getMessageUploadType().toString(), your.getFirstDate());
        }

        return yourId;

    }

    /**
     * Only id, nickname and avatar reach the DAO, and other fields of your are ignored here.
     */
    public String update(Your your) throws Exception{ 
        return yourDao.update(your.getId(), your.getNickname(), Integer.toString(your.getAvatar()));
    }

    public void delete(Your your) throws Exception{ 
        yourDao.delete(your.getId());
    }

    public void addEmotion(Your your, String pollToString) throws Exception{ 
        yourDao.addEmotion(your, pollToString);
    }

    public void addNoEmotion(Your your) throws Exception{
        yourDao.addNoEmotion(your);
    }
}
