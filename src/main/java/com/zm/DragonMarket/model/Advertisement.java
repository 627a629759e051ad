/*
 * Bean holding a title, ordering and display settings, link and image URLs, and two time values,
 * one a String and one a long. id, type, clickCount and createdTime have getters but no setters,
 * so objects filled only through this class keep 0 or null in them.
 */
package com.zm.DragonMarket.model;

/**
 * A recharge record (tab_recharge).
 */
public class Advertisement {

	private int id;
	private int type;
	private String title;
	private int sortOrder;
	private int clickCount;
	private int duration;
	private int position;
	private int maxShow;
	private String linkUrl;
	private String imageUrl;
	/**
	 * createdTime is text while startTime is a long, so comparing the two needs a conversion
	 * first.
	 */
	private String createdTime;
	private long startTime;
	private int flag;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getClickCount() {
		return clickCount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getMaxShow() {
		return maxShow;
	}

	public void setMaxShow(int maxShow) {
		this.maxShow = maxShow;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
