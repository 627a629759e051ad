/*
 * Public-field holder with no accessors for a titled message with type, description, image url,
 * time, tag and extra text.
 */
package com.zm.DragonMarket.model;

/**
 * The WeChat pay request arguments.
 */
public class PushMessage {

	public String title;
	public int type;
	public String description;
	public String imageUrl;
	public long time;
	public String tag;
	public String extra;
}
