/*
 * Bean for one positioned entry: its ids and sort order, type, content text, a picture url, a link
 * url, an action type with a goods reference, state, update time, and a rectangle given by four
 * *Percent ints for left, top, width and height. No range is enforced on the percent values, so
 * numbers outside 0 to 100 are stored as given. advItemId, sortId, color, state, goodsId and
 * updateTime are write-only here.
 */
package com.zm.DragonMarket.model;

/**
 * An advert item.
 */
public class PageStats {

	private int advItemId;
	private int advId;
	private int sortId;
	private int type;
	/**
	 * color is an int here, whereas Tag keeps its color as a String, so the two cannot be
	 * exchanged without conversion.
	 */
	private int color;
	private String content;
	private String picUrl;
	private String url;
	private int state;
	/**
	 * actionType and goodsNo have getters while goodsId does not, so readers of this class can
	 * only identify the goods by goodsNo.
	 */
	private int actionType;
	private int goodsId;
	private String goodsNo;
	private long updateTime;
	/**
	 * The four position values are independent ints; nothing checks that left plus width or top
	 * plus height stays within 100.
	 */
	private int leftPercent;
	private int topPercent;
	private int widthPercent;
	private int heightPercent;

	public void setAdvItemId(int advItemId) {
		this.advItemId = advItemId;
	}

	public int getAdvId() {
		return advId;
	}

	public void setAdvId(int advId) {
		this.advId = advId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getLeftPercent() {
		return leftPercent;
	}

	public void setLeftPercent(int leftPercent) {
		this.leftPercent = leftPercent;
	}

	public int getTopPercent() {
		return topPercent;
	}

	public void setTopPercent(int topPercent) {
		this.topPercent = topPercent;
	}

	public int getWidthPercent() {
		return widthPercent;
	}

	public void setWidthPercent(int widthPercent) {
		this.widthPercent = widthPercent;
	}

	public int getHeightPercent() {
		return heightPercent;
	}

	public void setHeightPercent(int heightPercent) {
		this.heightPercent = heightPercent;
	}
}
