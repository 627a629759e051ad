/*
 * Holds one picture in up to four forms at once, a thumbnail Bitmap, a full Bitmap, a local file
 * path and a remote url, plus a name, the ImageView showing it and a write-only position. None of
 * these is derived from another, so the caller decides which ones to fill.
 */
package com.zm.DragonMarket.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image slot: picture, local path or uploaded url.
 */
public class ThumbnailItem {

	private Bitmap thumbnail;
	private Bitmap bitmap;
	private String path;
	private String url;
	private String name;
	/**
	 * Holding the ImageView also keeps that view's Context reachable for as long as this item
	 * lives.
	 */
	private ImageView view;
	private int position;

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ImageView getView() {
		return view;
	}

	public void setView(ImageView view) {
		this.view = view;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
