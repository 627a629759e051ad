/*
 * Serializable bean for one address entry: recipient name, area, street address, a contact value
 * with its contact type, and an isDefault marker. Because it is Serializable, it can be placed
 * whole into an Intent extra or Bundle, so any field added later must itself be serializable.
 * userId and updateTime can be set but have no getter here.
 */
package com.zm.DragonMarket.model;

import java.io.Serializable;

/**
 * A delivery address.
 */
public class GoodsDetail implements Serializable {

	private int addressId;
	private int userId;
	/**
	 * Held as an int rather than a boolean, so whatever numeric encoding the data uses for the
	 * default entry passes through unchanged.
	 */
	private int isDefault;
	private String area;
	private String contactType;
	private String acceptUserName;
	private String address;
	private String contact;
	private long updateTime;

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public String getAcceptUserName() {
		return acceptUserName;
	}

	public void setAcceptUserName(String acceptUserName) {
		this.acceptUserName = acceptUserName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
