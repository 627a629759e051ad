/*
 * Bean for one grid cell with a sort index, name, description, count and an icon kept as a String;
 * every field has a getter and a setter with no checks.
 */
package com.zm.DragonMarket.model;

/**
 * A category grid item.
 */
public class CategoryItem {

	/**
	 * Nothing in this class orders items by sortIndex; the value is only stored.
	 */
	private int sortIndex;
	private String name;
	private String description;
	private int count;
	private String icon;

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
