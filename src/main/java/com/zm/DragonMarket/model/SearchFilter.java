/*
 * Serializable bean for one purchasable row: goods identity and classification, seller and buyer
 * ids, payment id and pay type, count and amount, two times, picture text, style, description,
 * goods number, presales, a nested raw list and a checked flag. postTime is a String while
 * updateTime is a long, so the two cannot be compared without parsing. checked is an ordinary
 * field, so a serialized copy passed elsewhere carries its selection state too.
 */
package com.zm.DragonMarket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A cart or transaction row.
 */
public class SearchFilter implements Serializable {

	private int id;
	private int goodsId;
	private String goodsName;
	private int goodsTypeId;
	private int subTypeId;
	private int state;
	private int goodsUserId;
	private int buyUserId;
	private int paymentId;
	private int payType;
	/**
	 * count and amount are stored independently; amount is not recomputed when count changes.
	 */
	private int count;
	private double amount;
	private String postTime;
	private long updateTime;
	private String picts;
	private String goodsUserName;
	private String style;
	private String goodsDesc;
	private String goodsNo;
	private int presales;
	/**
	 * ArrayList is serializable, but every element added here must be Serializable too, or writing
	 * the whole object fails with NotSerializableException.
	 */
	private List items = new ArrayList();
	/**
	 * The only boolean in the class; it defaults to false for a new or deserialized-without-value
	 * instance.
	 */
	private boolean checked;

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

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getGoodsTypeId() {
		return goodsTypeId;
	}

	public void setGoodsTypeId(int goodsTypeId) {
		this.goodsTypeId = goodsTypeId;
	}

	public void setSubTypeId(int subTypeId) {
		this.subTypeId = subTypeId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getGoodsUserId() {
		return goodsUserId;
	}

	public void setGoodsUserId(int goodsUserId) {
		this.goodsUserId = goodsUserId;
	}

	public int getBuyUserId() {
		return buyUserId;
	}

	public void setBuyUserId(int buyUserId) {
		this.buyUserId = buyUserId;
	}

	public int getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(int paymentId) {
		this.paymentId = paymentId;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getPicts() {
		return picts;
	}

	public void setPicts(String picts) {
		this.picts = picts;
	}

	public void setGoodsUserName(String goodsUserName) {
		this.goodsUserName = goodsUserName;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public int getPresales() {
		return presales;
	}

	public void setPresales(int presales) {
		this.presales = presales;
	}

	public List getItems() {
		return items;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
