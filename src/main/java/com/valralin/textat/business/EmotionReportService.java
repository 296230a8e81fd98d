/*
 * Passes report, analysis, counsel and recommendation requests for a user id straight to the
 * EmotionReportDao given at construction, letting its exceptions propagate. Only getAnalysisStatus
 * adds logic: an analysis id of "-1" returns an empty string without a DAO call.
 */
package com.valralin.textat.business;

import com.valralin.textat.dao.EmotionReportDao;
import com.valralin.textat.model.EmotionReport;

import java.util.List;

public class EmotionReportService {
    /**
     * Must be non-null, since every method calls through it.
     */
    private EmotionReportDao emotionReportDao = null;

    public EmotionReportService(EmotionReportDao emotionReportDao){
        this.emotionReportDao = emotionReportDao;
    }

    public List<EmotionReport> subList(String yourId, int index, boolean onlyIfCached) throws Exception{
        return this.emotionReportDao.subList(yourId, index, onlyIfCached);
    }

    public String get(String yourId, String messageId) throws Exception{
        return this.emotionReportDao.get(yourId, messageId);
    }

    public String getAnalysisStatus(String yourId, String analysisId) throws Exception{
        // analysisId must not be null, since equals is called on it.
        if(analysisId.equals("-1")){
            return "";
        } else {
            return this.emotionReportDao.getAnalysisStatus(yourId, analysisId);
        }
    }

    public String addCounsel(String yourId, String reportIndex, String counselId) throws Exception{
        return this.emotionReportDao.addCounsel(yourId, reportIndex, counselId);
    }

    public String getReport(String yourId, String reportIndex, String emotionReportType) throws Exception{
        return this.emotionReportDao.getReport(yourId, reportIndex, emotionReportType);
    }

    public String[] getReportWithHTML(String yourId, String reportIndex, String emotionReportType) throws Exception{
        return this.emotionReportDao.getReportWithHTML(yourId, reportIndex, emotionReportType);
    }

    public String getReportList(String yourId, int index) throws Exception{
        return this.emotionReportDao.getReportList(yourId, index);
    }

    public String getReportCounsel(String yourId, String reportId, String counselId) throws Exception{
        return this.emotionReportDao.getReportCounsel(yourId, reportId, counselId);
    }

    public String getRecommendTime(String yourId, String reportId) throws Exception{
        return this.emotionReportDao.getRecommendTime(yourId, reportId);
    }
}
