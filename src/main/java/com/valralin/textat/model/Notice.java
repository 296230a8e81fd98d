package com.valralin.textat.model;

/**
 * One notice: a title group and its HTML content (null allowed).
 */
public class Notice {

    public static class NoticeTitle {

        private String title;

        public String getTitle() {
            return title;
        }
    }

    private NoticeTitle title;
    private String content;

    public NoticeTitle getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
