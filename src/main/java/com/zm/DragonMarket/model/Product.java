/*
 * Bean for one rated comment on a goods item: ids of the goods, its owner, the writer and the
 * addressee, an overall rating plus three separate star values, the text, a reply, a publish time
 * and pictures in two forms. picts is a single String while pictures is a separate list, and
 * nothing here splits one into the other, so a caller must keep them in step.
 */
package com.zm.DragonMarket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A goods evaluation.
 */
public class Product {

	private int id;
	private int goodsId;
	private int goodsUserId;
	private int evaluateUserId;
	private int forUserId;
	/**
	 * rating and the three *StarValue fields are stored independently; none is computed from the
	 * others.
	 */
	private int rating;
	/**
	 * publishTime is a long, unlike SearchFilter.postTime, which is a String.
	 */
	private long publishTime;
	private String goodsName;
	private String goodsUserName;
	private String evaluateUserName;
	private String content;
	private String replyContent;
	private String picts;
	/**
	 * pictures has no setter, so it is never null through this class and is filled in place
	 * through getPictures().
	 */
	private List pictures = new ArrayList();
	private int goodsStarValue;
	private int serviceStarValue;
	private int wholeStarValue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsUserId(int goodsUserId) {
		this.goodsUserId = goodsUserId;
	}

	public void setEvaluateUserId(int evaluateUserId) {
		this.evaluateUserId = evaluateUserId;
	}

	public void setForUserId(int forUserId) {
		this.forUserId = forUserId;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsUserName(String goodsUserName) {
		this.goodsUserName = goodsUserName;
	}

	public String getEvaluateUserName() {
		return evaluateUserName;
	}

	public void setEvaluateUserName(String evaluateUserName) {
		this.evaluateUserName = evaluateUserName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getPicts() {
		return picts;
	}

	public void setPicts(String picts) {
		this.picts = picts;
	}

	public List getPictures() {
		return pictures;
	}

	public int getGoodsStarValue() {
		return goodsStarValue;
	}

	public void setGoodsStarValue(int goodsStarValue) {
		this.goodsStarValue = goodsStarValue;
	}

	public int getServiceStarValue() {
		return serviceStarValue;
	}

	public void setServiceStarValue(int serviceStarValue) {
		this.serviceStarValue = serviceStarValue;
	}

	public int getWholeStarValue() {
		return wholeStarValue;
	}

	public void setWholeStarValue(int wholeStarValue) {
		this.wholeStarValue = wholeStarValue;
	}
}
