/*
 * Plain data holder for an event: the constructor fixes the numeric and tag fields, while the URL
 * and the result stay writable through setters.
 */
package com.valralin.textat.model;

public class AvatarEvent {
	int id;
    int title;
    int bannerImg;
    int startIndex;
    int count;
    String statusTag;
    String eventUrl;
    /**
     * No constructor argument sets this, so it is null until setResult is called.
     */
    String result;
    
	/**
	 * The last argument is stored as eventUrl.
	 */
	public AvatarEvent(int id, int title, int bannerImg, int startIndex, int count, String statusTag, String eventUtl) {
		super();
		this.id = id;
		this.title = title;
		this.bannerImg = bannerImg;
		this.startIndex = startIndex;
		this.count = count;
		this.statusTag = statusTag;
		this.eventUrl = eventUtl;
	}
	
	public int getId() {
		return id;
	}
	public int getTitle() {
		return title;
	}
	public int getBannerImg() {
		return bannerImg;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public int getCount() {
		return count;
	}
	public String getStatusTag() {
		return statusTag;
	}
	
	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}
	
	public String getEventUrl() {
		return eventUrl;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public String getResult() {
		return result;
	}
}
