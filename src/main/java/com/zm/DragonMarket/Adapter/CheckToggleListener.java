/*
 * Click handler for a row's check image: it flips the checked flag on the row's SearchFilter and
 * swaps the image between the green checked and unchecked drawables to match.
 */
package com.zm.DragonMarket.Adapter;

import android.view.View;
import android.widget.ImageView;

import com.zm.DragonMarket.model.SearchFilter;

class CheckToggleListener implements View.OnClickListener {

	CheckToggleListener(TransactionAdapter adapter, SearchFilter transaction, ImageView checkImage) {
		this.adapter = adapter;
		this.transaction = transaction;
		this.checkImage = checkImage;
	}

	public void onClick(View v) {
		transaction.setChecked(!transaction.isChecked());
		if (transaction.isChecked())
			checkImage.setImageResource(com.zm.DragonMarket.R.drawable.check_green);
		else
			checkImage.setImageResource(com.zm.DragonMarket.R.drawable.uncheck_green);
		// -1 tells the adapter's listener that only a value changed; the quantity buttons send the
		// same signal.
		if (adapter.clickListener != null)
			adapter.clickListener.onAction(-1);
	}

	final TransactionAdapter adapter;
	private final SearchFilter transaction;
	private final ImageView checkImage;
}
