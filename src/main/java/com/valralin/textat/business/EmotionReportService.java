package com.valralin.textat.business;

import com.valralin.textat.dao.EmotionReportDao;
import com.valralin.textat.model.EmotionReport;

import java.util.List;

/**
 * Pass-through to EmotionReportDao. DAO exceptions reach the caller.
 */
public class EmotionReportService {
    private EmotionReportDao emotionReportDao = null;

    public EmotionReportService(EmotionReportDao emotionReportDao){
        this.emotionReportDao = emotionReportDao;
    }

    public List<EmotionReport> subList(String user_1_ID, int user_2_ID, boolean needToReport) throws Exception{
        return this.emotionReportDao.subList(user_1_ID, user_2_ID, needToReport);
    }

    public String get(String user_1_ID, String messageId) throws Exception{
        return this.emotionReportDao.get(user_1_ID, messageId);
    }

    public String getAnalysisStatus(String user_1_ID, String analysisId) throws Exception{
        // "-1" means no analysis, so an empty string comes back without a DAO call. analysisId
        // must not be null.
        if(analysisId.equals("-1")){
            return "";
        } else {
            return this.emotionReportDao.getAnalysisStatus(user_1_ID, analysisId);
        }
    }

    public String addCounsel(String user_1_ID, String reportIndex, String mentId) throws Exception{
        return this.emotionReportDao.addCounsel(user_1_ID, reportIndex, mentId);
    }

    public String getReport(String user_1_ID, String reportIndex, String emotionReportType) throws Exception{
        return this.emotionReportDao.getReport(user_1_ID, reportIndex, emotionReportType);
    }

    public String[] getReportWithHTML(String user_1_ID, String reportIndex, String emotionReportType) throws Exception{
        return this.emotionReportDao.getReportWithHTML(user_1_ID, reportIndex, emotionReportType);
    }

    public String getReportList(String user_1_ID, int user_2_ID) throws Exception{
        return this.emotionReportDao.getReportList(user_1_ID, user_2_ID);
    }

    public String getReportCounsel(String user_1_ID, String reportId, String counselId) throws Exception{
        return this.emotionReportDao.getReportCounsel(user_1_ID, reportId, counselId);
    }

    public String getRecommendTime(String user_1_ID, String reportId) throws Exception{
        return this.emotionReportDao.getRecommendTime(user_1_ID, reportId);
    }
}
