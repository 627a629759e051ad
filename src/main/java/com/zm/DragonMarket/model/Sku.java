/*
 * Node in a hierarchy with two links: upward through parentId and downward through the subTypes
 * list. The two are set separately, so adding a node to another's subTypes does not update its
 * parentId, and the caller must keep both in step. The node also carries a name, an icon url,
 * counters and an update time.
 */
package com.zm.DragonMarket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A goods type (category node); getSubTypes() holds its child types.
 */
public class Sku {

	private int id;
	private int parentId;
	private int status;
	/**
	 * quantity (write-only), stock and sold are three independent counts; none is computed from
	 * the others.
	 */
	private int quantity;
	private int stock;
	private String name;
	private String iconUrl;
	private long updateTime;
	private int sold;
	/**
	 * subTypes starts empty and has no setter; children are added in place through getSubTypes().
	 */
	private List subTypes = new ArrayList();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getSold() {
		return sold;
	}

	public void setSold(int sold) {
		this.sold = sold;
	}

	public List getSubTypes() {
		return subTypes;
	}
}
