/*
 * Mutable holder pairing an image url with the ImageView it should fill, the wanted width and
 * height, and the decoded Bitmap with a loaded flag. It keeps strong references to both the view
 * and the bitmap, so while an instance stays reachable both stay in memory.
 */
package com.zm.DragonMarket.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An advert image slot.
 */
public class ImageHolder {

	private String url;
	private ImageView target;
	private int width;
	private int height;
	private boolean cached;
	private Bitmap bitmap;
	/**
	 * loaded is kept apart from the bitmap field, so completion can be marked whether or not a
	 * bitmap was stored.
	 */
	private boolean loaded;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ImageView getTarget() {
		return target;
	}

	public void setTarget(ImageView target) {
		this.target = target;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
