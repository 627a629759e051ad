/*
 * Mutable entry pairing a text and an optional Bitmap with an index, a raw options list, a
 * selected flag and a count. The options list starts empty and has no setter, so callers add to it
 * through getOptions(). Holding the Bitmap keeps its pixels in memory for as long as the entry
 * lives.
 */
package com.zm.DragonMarket.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * An image loader queue entry: file name, picture and the broadcasts waiting for it.
 */
public class SelectableItem {

	private String text;
	private Bitmap image;
	/**
	 * index is whatever the caller sets; nothing here ties it to a position in any list.
	 */
	private int index;
	private List options = new ArrayList();
	private boolean selected;
	private int count;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List getOptions() {
		return options;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
