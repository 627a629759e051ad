/*
 * Shows Sku names as type buttons. The row at selectedPosition gets the selected background and
 * every other row gets the normal one. The selection starts at 0 and changes only through
 * setSelectedPosition, and the caller must call notifyDataSetChanged afterwards for the rows to
 * redraw.
 */
package com.zm.DragonMarket.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.Sku;

import java.util.List;

public class SimpleTypeAdapter extends BaseAdapter {
	private Context context = null;
	private List items = null;
	private LayoutInflater inflater = null;
	private int selectedPosition = 0;

	public SimpleTypeAdapter(Context context, LayoutInflater inflater,
			List items) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	/**
	 * Any int is accepted. A value outside 0 to count-1 leaves every row with the normal
	 * background.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A row is inflated anew on each call, and elements must be Sku objects for the title cast
		// below.
		View v = this.inflater.inflate(R.layout.item_simple_type, null);
		if (position == this.selectedPosition)
			v.setBackgroundResource(R.drawable.type_button_sel);
		else {
			v.setBackgroundResource(R.drawable.type_button_normal);
		}
		((TextView) v.findViewById(R.id.textView_title))
				.setText(((Sku) this.items.get(position)).getName());
		return v;
	}
}
