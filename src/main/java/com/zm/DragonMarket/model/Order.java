/*
 * Mutable bean mixing line-level values (product id, quantity, count, price, name, color, remark)
 * with order-level values (status, refund and delivery status, address, pay time, discount,
 * freight, tax, invoice title) and a raw list of nested items. Money values are doubles, so sums
 * built from them can carry binary rounding error, while times are longs. Unlike the other list
 * holders, items has a setter that swaps the whole list, so a caller still holding the list from
 * an earlier getItems() will not see entries added to the new one.
 */
package com.zm.DragonMarket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment (merged order) with its transactions.
 */
public class Order {

	private int orderId;
	private int productId;
	/**
	 * quantity (write-only) and count are two separate counters; neither is derived from the other
	 * or from items.size().
	 */
	private int quantity;
	private int count;
	private int sequence;
	private double price;
	/**
	 * totalPrice is stored as given; nothing here keeps it equal to price times count, nor folds
	 * discountPrice, freight or tax into it.
	 */
	private double totalPrice;
	private String name;
	private String color;
	private String remark;
	private int refundStatus;
	private long createdTime;
	private int status;
	private String address;
	private long payTime;
	private int deliveryStatus;
	private double discountPrice;
	private double freight;
	private double tax;
	private String invoiceTitle;
	/**
	 * Starts as an empty list, but setItems can replace it with any list, including null.
	 */
	private List items = new ArrayList();

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(int refundStatus) {
		this.refundStatus = refundStatus;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getPayTime() {
		return payTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	public int getDeliveryStatus() {
		return deliveryStatus;
	}

	public void setDeliveryStatus(int deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}
}
