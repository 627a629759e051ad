/*
 * Serializable bean for one coupon: its id and owner, state and type, title and content, money
 * figures, validity window and a selection flag. Being Serializable, it can be passed between
 * screens as an Intent extra. Fields are plain private values with public accessors and no checks,
 * so any range rules belong to the code that fills them.
 */
package com.zm.DragonMarket.model;

import java.io.Serializable;

/**
 * A coupon card.
 */
public class Account implements Serializable {

	private int couponId;
	private int userId;
	private int state;
	private int type;
	private int multipleUse;
	private int giftScore;
	private String couponTitle;
	private String couponContent;
	/**
	 * The money figures are doubles, so a sum over several coupons can carry binary rounding error
	 * until it is formatted for display.
	 */
	private double amount;
	private double reduceMoney;
	private double giftCoupon;
	private double giftMoney;
	private long startTime;
	private long expiredTime;
	private long updateTime;
	/**
	 * False on a new object; it is the one boolean, toggled only through setSelected.
	 */
	private boolean selected;

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMultipleUse(int multipleUse) {
		this.multipleUse = multipleUse;
	}

	public void setGiftScore(int giftScore) {
		this.giftScore = giftScore;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getCouponContent() {
		return couponContent;
	}

	public void setCouponContent(String couponContent) {
		this.couponContent = couponContent;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getReduceMoney() {
		return reduceMoney;
	}

	public void setReduceMoney(double reduceMoney) {
		this.reduceMoney = reduceMoney;
	}

	public double getGiftCoupon() {
		return giftCoupon;
	}

	public void setGiftCoupon(double giftCoupon) {
		this.giftCoupon = giftCoupon;
	}

	public void setGiftMoney(double giftMoney) {
		this.giftMoney = giftMoney;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
