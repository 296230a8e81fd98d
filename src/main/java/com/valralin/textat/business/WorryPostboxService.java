/*
 * Sits between callers and a WorryPostboxDao. Most methods pass their arguments straight to the
 * DAO and return its result unchanged, so DAO exceptions propagate. Three methods use the org.json
 * input without the DAO. One turns the key names of a nested price object into a sorted integer
 * list. Two map JSON objects onto Letter and WorryPostbox models with Gson and report any failure
 * as a TextAtException with code 500. The DAO is given once to the constructor and shared by every
 * delegating call.
 */
package com.valralin.textat.business;

import com.google.gson.Gson;
import com.valralin.textat.TextAtException;
import com.valralin.textat.dao.WorryPostboxDao;
import com.valralin.textat.model.EmotionReport;
import com.valralin.textat.model.Letter;
import com.valralin.textat.model.WorryPostbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorryPostboxService {
    /**
     * Set only by the constructor, and every delegating method dereferences it.
     */
    private WorryPostboxDao worryPostboxDao = null;

    public WorryPostboxService(WorryPostboxDao worryPostboxDao) {
        this.worryPostboxDao = worryPostboxDao;
    }

    /**
     * Uses the keys of the object under priceTag, not their values, and parses each key as an
     * integer before sorting. For example, keys "30", "10" and "20" give [10, 20, 30]. A missing
     * priceTag or a non-numeric key throws, and that exception is passed on unwrapped.
     */
    public List<Integer> getPricePerson(JSONObject price, String priceTag) throws Exception {
        JSONArray jsonArray = price.getJSONObject(priceTag).names();
        List priceList = new ArrayList<Integer>();

        for(int i=0; i<jsonArray.length(); i++){
            priceList.add(Integer.parseInt(jsonArray.getString(i)));
        }

        // Sorting before the return lets callers rely on ascending order.
        Collections.sort(priceList);

        return priceList;
    }

    /**
     * Keeps the array's order. Any failure, such as an element that is not an object, aborts the
     * whole conversion and surfaces only as TextAtException(500), so callers never get a partial
     * list.
     */
    public List<Letter> getLetterList(JSONArray letterJsonArray) throws TextAtException {
        try {
            List<Letter> letterList = new ArrayList<>();

            for(int i = 0; i < letterJsonArray.length(); i++) {
                // Each element goes through its string form because Gson parses JSON text, not
                // org.json objects.
                letterList.add(new Gson().fromJson(letterJsonArray.getJSONObject(i).toString(), Letter.class));
            }

            return letterList;
        } catch (Exception e) {
            throw new TextAtException(500);
        }
    }

    /**
     * Uses the same string round trip for a single object, and the original exception is dropped.
     */
    public WorryPostbox getWorryPostbox(JSONObject worryPostboxJsonObject) throws TextAtException {
        try {
            return new Gson().fromJson(worryPostboxJsonObject.toString(), WorryPostbox.class);
        } catch (Exception e) {
            throw new TextAtException(500);
        }
    }

    public String subList(String type,int index) throws Exception{ 
        return worryPostboxDao.subList(type,index);
    }

    /**
     * The four send overloads differ only in whether they take a group or the green/red light
     * answers, and whether they take attachments. Each one forwards to the matching DAO overload
     * in the same argument order.
     */
    public String send(String nickname, boolean hideMessage, int maxReplyCount, String group, String emotionReportId,
            String subject, String body) throws Exception {
        return worryPostboxDao.send(nickname, hideMessage, maxReplyCount, group, emotionReportId, subject, body);
    }

    public String send(String nickname, boolean hideMessage, int maxReplyCount, String group, String emotionReportId,
            String subject, String body, List<String> attachment) throws Exception {
        return worryPostboxDao.send(nickname, hideMessage, maxReplyCount, group, emotionReportId, subject, body,
                attachment);
    }

    /**
     * This overload and the next take no group. Instead they pass greenLightAnswer and
     * redLightAnswer last.
     */
    public String send(String nickname, boolean hideMessage, int maxReplyCount, String emotionReportId, String subject,
            String body, String greenLightAnswer, String redLightAnswer) throws Exception {
        return worryPostboxDao.send(nickname, hideMessage, maxReplyCount, emotionReportId, subject, body,
                greenLightAnswer, redLightAnswer);
    }

    public String send(String nickname, boolean hideMessage, int maxReplyCount, String emotionReportId, String subject,
            String body, List<String> attachment, String greenLightAnswer, String redLightAnswer) throws Exception {
        return worryPostboxDao.send(nickname, hideMessage, maxReplyCount, emotionReportId, subject, body, attachment,
                greenLightAnswer, redLightAnswer);
    }

    public List<EmotionReport> emotionReportSubList(int index) throws Exception{ 
        return worryPostboxDao.emotionReportSubList(index);
    }

    public String reply(String letterId,String body,boolean hideNickname) throws Exception{ 
        return worryPostboxDao.reply(letterId,body,hideNickname);
    }

    public String reply(String letterId,String body) throws Exception{ 
        return worryPostboxDao.reply(letterId,body);
    }

    public String more(String letterId, String createTime) throws Exception{ 
        return worryPostboxDao.more(letterId,createTime);
    }

    public String greenLight(String letterId, String isGreenLight) throws Exception{ 
        return worryPostboxDao.greenLight(letterId,isGreenLight);
    }

    public String like(String letterId) throws Exception{ 
        return worryPostboxDao.like(letterId);
    }

    /**
     * These void calls signal success only by not throwing.
     */
    public void greenLightLike(String letterId) throws Exception{ 
        worryPostboxDao.greenLightLike(letterId);
    }

    public void greenLightDislike(String letterId) throws Exception{ 
        worryPostboxDao.greenLightDislike(letterId);
    }

    public void delete(String letterId) throws Exception{ 
        worryPostboxDao.delete(letterId);
    }

    public String demolition(String letterId) throws Exception{
        return worryPostboxDao.demolition(letterId);
    }

    public String get(String letterId) throws Exception{ 
        return worryPostboxDao.get(letterId);
    }

    public String getTextAtLetter(String letterId,String createTime) throws Exception{ 
        return worryPostboxDao.getTextAtLetter(letterId,createTime);
    }

    public String getPrice() throws Exception{ 
        return worryPostboxDao.getPrice();
    }

    public String getEmotionReport(String letterId) throws Exception{
        return worryPostboxDao.getEmotionReport(letterId);
    }

    /**
     * This is the only method here without throws Exception, so it can raise only unchecked
     * exceptions.
     */
    public String getScreenshotUrl(String letterId){
        return worryPostboxDao.getScreenshotUrl(letterId);
    }
}
