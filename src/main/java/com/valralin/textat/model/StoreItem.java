package com.valralin.textat.model;

/**
 * One row of the store, built by hand from the store JSON. Event and carrot-piece rows carry a
 * prize and a title, market rows a price and a count; both land in price and count, which is what
 * the list shows.
 */
public class StoreItem {

    private final String name;
    private final String type;
    private final String description;
    private final String price;
    private final String count;
    private int hot;
    private String status;
    private String eventFb;
    private String eventUrl;

    /**
     * Event and carrot-piece rows. hot stays 0.
     */
    public StoreItem(String name, String type, String description, String prize, String title, String status) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.price = prize;
        this.count = title;
        this.status = status;
    }

    /**
     * Market rows. status stays null.
     */
    public StoreItem(String name, String type, String description, String price, String count, int hot) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.price = price;
        this.count = count;
        this.hot = hot;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCount() {
        return count;
    }

    public int getHot() {
        return hot;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEventFb() {
        return eventFb;
    }

    public void setEventFb(String eventFb) {
        this.eventFb = eventFb;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }
}
