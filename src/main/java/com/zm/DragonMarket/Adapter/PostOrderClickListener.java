/*
 * Starts PostOrderActivity for every order row that shares the tapped row's payment id. These rows
 * are gathered from the OrderAdapter's items and passed as "transactionList", with "shouldRefresh"
 * set to 1.
 */
package com.zm.DragonMarket.Adapter;

import android.content.Intent;
import android.view.View;

import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.PostOrderActivity;
import com.zm.DragonMarket.model.SearchFilter;

import java.util.Vector;

class PostOrderClickListener implements View.OnClickListener {

	PostOrderClickListener(OrderAdapter adapter, SearchFilter transaction) {
		this.adapter = adapter;
		this.transaction = transaction;
	}

	/**
	 * Collects every adapter item with this transaction's payment id, including itself, so the next
	 * screen gets the whole order.
	 */
	public void onClick(View v) {
		Vector<SearchFilter> list = new Vector<SearchFilter>();
		for (int i = 0; i < adapter.items.size(); i++) {
			if (transaction.getPaymentId() == ((SearchFilter) adapter.items.get(i)).getPaymentId()) {
				list.add((SearchFilter) adapter.items.get(i));
			}
		}
		// The intent is built against MainActivity.instance but launched from the adapter's
		// context, so both must be set when a row is clicked.
		Intent i = new Intent(MainActivity.instance, PostOrderActivity.class);
		// Vector is Serializable, so this call resolves to the Serializable overload of putExtra.
		i.putExtra("transactionList", list);
		i.putExtra("shouldRefresh", 1);
		adapter.context.startActivity(i);
	}

	final OrderAdapter adapter;
	private final SearchFilter transaction;
}
