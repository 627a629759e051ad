/*
 * Serializable bean for one goods listing: owner id, type and sub-type ids, item type, name,
 * description, contact details, price, style, isSelf and state as ints, store name, presales, two
 * picture lists, an icon url and an images string. Pictures appear both as the photos and
 * descPictures lists and as the images String; this class does not derive one from the other.
 * Every element placed into either list must also be Serializable, or writing the object fails.
 */
package com.zm.DragonMarket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A goods item.
 */
public class Shop implements Serializable {

	private int id;
	private int userId;
	private int goodsTypeId;
	private int subTypeId;
	private int itemType;
	private String goodsName;
	private String goodsDesc;
	private String contacts;
	private String address;
	private String phone;
	/**
	 * A double cannot hold values such as 0.1 exactly, so money arithmetic on price can drift by
	 * tiny fractions.
	 */
	private double price;
	private String style;
	/**
	 * isSelf is an int flag, not a boolean, so any numeric encoding is kept as given.
	 */
	private int isSelf;
	private int state;
	private String storeName;
	private int presales;
	/**
	 * Both lists start empty and have no setters, so through this class they are never null and
	 * are filled in place.
	 */
	private List photos = new ArrayList();
	private List descPictures = new ArrayList();
	private String iconUrl;
	private String images;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getGoodsTypeId() {
		return goodsTypeId;
	}

	public void setGoodsTypeId(int goodsTypeId) {
		this.goodsTypeId = goodsTypeId;
	}

	public int getSubTypeId() {
		return subTypeId;
	}

	public void setSubTypeId(int subTypeId) {
		this.subTypeId = subTypeId;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getPresales() {
		return presales;
	}

	public void setPresales(int presales) {
		this.presales = presales;
	}

	public List getPhotos() {
		return photos;
	}

	public List getDescPictures() {
		return descPictures;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
