/*
 * Grid adapter that shows one image per thumbnail item plus a trailing add cell, so the grid has
 * one more cell than the list. Every cell is a fresh ImageView carrying the shared click listener.
 * Its tag tells that listener which cell was tapped: -1 for the add cell and the list index
 * otherwise.
 */
package com.zm.DragonMarket.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zm.DragonMarket.model.ThumbnailItem;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private List items; //thumbnail items
	private Context context;
	
	//click listener
	private View.OnClickListener clickListener;
	
	public ImageGridAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
	}
	
	//set click listener
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 1;
		}
		else {
			// With three thumbnails the count is 4: indexes 0 to 2 show thumbnails and index 3 is
			// the add cell.
			return items.size() + 1; //+1 for adding item
		}
	}

	@Override
	public Object getItem(int index) {
		if (items == null) {
			return null;
		}
		else {
			// Only indexes below items.size() map to an item, because the last grid index is the
			// add cell and has no entry in the list.
			return items.get(index);
		}
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A null list shows only the add cell.
		if (items == null || index == items.size()) { //add icon
			imageView = new ImageView(context);
			imageView.setTag(-1);
	    	imageView.setImageResource(android.R.drawable.ic_dialog_dialer);
	    	imageView.setOnClickListener(clickListener);
		}
		else {
			imageView = new ImageView(context);
			imageView.setTag(index);
	    	imageView.setImageResource(android.R.drawable.ic_dialog_dialer);
	    	imageView.setOnClickListener(clickListener);
	    	ThumbnailItem item = (ThumbnailItem) items.get(index);
	    	// Without a bitmap, the placeholder drawable set above stays in place.
	    	if (item.getThumbnail() != null) {
	    		imageView.setImageBitmap(item.getThumbnail());
	    	}
		}
		return imageView;
	}

}
