package com.valralin.textat.model;

/**
 * One holder of a badge: the partner's name and the date (time14) the badge was won.
 */
public class YourBadge {

    private final String name;
    private final String date;

    public YourBadge(String name, String date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
