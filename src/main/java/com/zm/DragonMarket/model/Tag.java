/*
 * Small bean of an id, a name, a count and a color, with a getter and setter for each.
 */
package com.zm.DragonMarket.model;

/**
 * A homepage nav item.
 */
public class Tag {

	private int id;
	private String name;
	private int count;
	/**
	 * color is a String, so any parsing into a color value happens in the caller.
	 */
	private String color;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
