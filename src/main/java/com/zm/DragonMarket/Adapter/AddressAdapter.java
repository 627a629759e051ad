/*
 * Adapts a list of GoodsDetail records to address rows for a list view. getCount and getItem read
 * the list given at construction and treat a null list as empty. getView inflates a fresh
 * item_address row on every call and fills its four text views from the record at that position.
 */
package com.zm.DragonMarket.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.GoodsDetail;

import java.util.List;

/**
 * Shows GoodsDetail items as address rows: acceptUserName as name, area, address as street,
 * contact as phone.
 */
public class AddressAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * The caller's list is kept by reference, so edits to it show once notifyDataSetChanged is
	 * called.
	 */
	private List items = null;
	private LayoutInflater inflater = null;

	public AddressAdapter(Context context, LayoutInflater inflater, List items) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with a record when the list changes.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on each call and the recycled view argument is ignored. Inflating
		// with a null parent means the layout root's own layout params are not applied.
		View v = this.inflater.inflate(R.layout.item_address, null);
		TextView nameView = (TextView) v.findViewById(R.id.textView_name);
		TextView areaView = (TextView) v.findViewById(R.id.textView_area);
		TextView streetView = (TextView) v.findViewById(R.id.textView_street);
		TextView phoneView = (TextView) v.findViewById(R.id.textView_phone);
		// Every element must be a GoodsDetail, or this cast throws ClassCastException.
		GoodsDetail item = (GoodsDetail) this.items
				.get(position);
		nameView.setText(item.getAcceptUserName());
		areaView.setText(item.getArea());
		streetView.setText(item.getAddress());
		phoneView.setText(item.getContact());
		return v;
	}
}
