/*
 * Plain bean holding two parallel sets of three amounts, one for the city and one for the suburbs,
 * plus an id, type, state and update timestamp. Only the three city values have getters; the
 * suburbs values and the bookkeeping fields can be set but have no getter in this class.
 */
package com.zm.DragonMarket.model;

/**
 * The delivery-fee rules for the city and the suburbs.
 */
public class GeoPoint {

	private int id;
	private int type;
	private int state;
	private long updateTime;
	private double cityAmount;
	private double cityFee;
	private double cityReduceFee;
	/**
	 * The suburbs trio mirrors the city trio above field for field, and all three are write-only
	 * from outside.
	 */
	private double suburbsAmount;
	private double suburbsFee;
	private double suburbsReduceFee;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public double getCityAmount() {
		return cityAmount;
	}

	public void setCityAmount(double cityAmount) {
		this.cityAmount = cityAmount;
	}

	public double getCityFee() {
		return cityFee;
	}

	public void setCityFee(double cityFee) {
		this.cityFee = cityFee;
	}

	public double getCityReduceFee() {
		return cityReduceFee;
	}

	public void setCityReduceFee(double cityReduceFee) {
		this.cityReduceFee = cityReduceFee;
	}

	public void setSuburbsAmount(double suburbsAmount) {
		this.suburbsAmount = suburbsAmount;
	}

	public void setSuburbsFee(double suburbsFee) {
		this.suburbsFee = suburbsFee;
	}

	public void setSuburbsReduceFee(double suburbsReduceFee) {
		this.suburbsReduceFee = suburbsReduceFee;
	}
}
