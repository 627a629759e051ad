/*
 * Holds an order id, a shop name and images, all as Strings; images is one String, not a list.
 */
package com.zm.DragonMarket.model;

/**
 * A complaint.
 */
public class Banner {

	private String orderId;
	private String shopName;
	private String images;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
