/*
 * Lists SearchFilter entries, each row showing a check mark, first picture, name, description,
 * amount and count, plus buttons to decrease, increase and toggle the check. getView inflates a
 * new row on each call and attaches QuantityDecreaseListener, QuantityIncreaseListener and
 * CheckToggleListener, each bound to that row's entry and views. Pictures come from the
 * DataStore's loadBitmap, which is also given a broadcast action. When
 * lcdj_transaction_list_picture_complete arrives, the receiver registered in the constructor
 * redraws the whole list. release must be called to unregister it.
 */
package com.zm.DragonMarket.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.SearchFilter;

import java.util.List;

public class TransactionAdapter extends BaseAdapter {
	private Context context = null;
	private List items = null;
	private LayoutInflater inflater = null;
	private GoodsListAdapterReceiver receiver = null;
	/**
	 * Package-private, and null until setClickListener is called.
	 */
	ResultListener clickListener = null;

	public TransactionAdapter(Context context, List items,
			LayoutInflater inflater) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
		this.receiver = new GoodsListAdapterReceiver();
		// The receiver reaches the adapter only through this field, so the field is set before
		// registering, ahead of any broadcast.
		this.receiver.adapter = this;
		IntentFilter filter = new IntentFilter(
				"lcdj_transaction_list_picture_complete");
		this.context.registerReceiver(this.receiver, filter);
	}

	public void release() {
		// Call once: a second unregister throws IllegalArgumentException.
		this.context.unregisterReceiver(this.receiver);
	}

	public void setClickListener(ResultListener listener) {
		this.clickListener = listener;
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}

	public long getItemId(int position) {
		// The id is the goods id, so elements must be SearchFilter objects; a null list gives -1.
		return this.items == null ? -1 : ((SearchFilter) this.items
				.get(position)).getGoodsId();
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Checked before inflating, so a null list or past-end position produces no row.
		if ((this.items == null) || (position >= this.items.size())) {
			return null;
		}

		SearchFilter searchFilter = (SearchFilter) this.items.get(position);
		View v = this.inflater.inflate(R.layout.item_transaction, null);
		ImageView checkView = (ImageView) v
				.findViewById(R.id.imageView_check);
		ImageView pictureView = (ImageView) v
				.findViewById(R.id.imageView_goods_picture);
		TextView nameView = (TextView) v
				.findViewById(R.id.textView_goods_name);
		TextView descView = (TextView) v
				.findViewById(R.id.textView_goods_desc);
		TextView storeView = (TextView) v
				.findViewById(R.id.textView_store_name);
		TextView priceView = (TextView) v.findViewById(R.id.textView_price);

		TextView countView = (TextView) v.findViewById(R.id.textView_count);
		ImageView subView = (ImageView) v.findViewById(R.id.imageView_sub);
		ImageView addView = (ImageView) v.findViewById(R.id.imageView_add);
		if (searchFilter.isChecked())
			checkView.setImageResource(R.drawable.check_green);
		else {
			checkView.setImageResource(R.drawable.uncheck_green);
		}

		if ((searchFilter.getItems() != null)
				&& (searchFilter.getItems().size() > 0)) {
			// Called on every bind. A null result leaves the layout's default picture, and the
			// DataStore is given the broadcast action to send later.
			Bitmap bitmap = PsApplication.instance.getDataStore()
					.loadBitmap(
							(String) searchFilter.getItems().get(0),
							"lcdj_transaction_list_picture_complete");
			if (bitmap != null) {
				pictureView.setImageBitmap(bitmap);
			}
		}
		// A presales value of 1 prefixes the presales label to the goods name.
		if (searchFilter.getPresales() == 1) {
			nameView.setText(this.context.getString(R.string.presales)
					+ searchFilter.getGoodsName());
		} else {
			nameView.setText(searchFilter.getGoodsName());
		}
		descView.setText(searchFilter.getGoodsDesc());
		priceView
				.setText(String.valueOf(searchFilter.getAmount()));
		countView.setText(String.valueOf(searchFilter.getCount()));
		// Each bind creates new listeners that hold this row's entry and views. Only the decrease
		// listener also receives the position.
		subView.setOnClickListener(new QuantityDecreaseListener(this, searchFilter, priceView, countView, position));

		addView.setOnClickListener(new QuantityIncreaseListener(this, searchFilter, priceView, countView));

		checkView.setOnClickListener(new CheckToggleListener(this, searchFilter, checkView));

		return v;
	}

	protected class GoodsListAdapterReceiver extends BroadcastReceiver {
		TransactionAdapter adapter;

		protected GoodsListAdapterReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			// Redraws every row on any matching broadcast, whatever its extras, so getView asks
			// loadBitmap again.
			this.adapter.notifyDataSetChanged();
		}
	}
}
