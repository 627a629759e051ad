/*
 * Minus button for a transaction row. It lowers the row's count, never below zero, then redraws
 * the row total from the amount and count, and redraws the count label. Finally it tells the
 * adapter's listener, whose argument separates a plain change from a row that reached zero.
 */
package com.zm.DragonMarket.Adapter;

import android.view.View;
import android.widget.TextView;

import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.util.CommonUtils;

class QuantityDecreaseListener implements View.OnClickListener {

	QuantityDecreaseListener(TransactionAdapter adapter, SearchFilter transaction, TextView totalView, TextView countView, int position) {
		this.adapter = adapter;
		this.transaction = transaction;
		this.totalView = totalView;
		this.countView = countView;
		this.position = position;
	}

	public void onClick(View v) {
		// Above 1 the count steps down and -1 is reported. Otherwise the count ends at 0 and the
		// row position is reported, e.g. 3 gives 2 and onAction(-1), 1 gives 0 and
		// onAction(position).
		if (transaction.getCount() > 1) {
			transaction.setCount(transaction.getCount() - 1);
			// The count was above 1 before the step, so this clamp cannot change it here.
			if (transaction.getCount() < 0) {
				transaction.setCount(0);
			}
			// The row total is recomputed through CommonUtils.formatScaled from the transaction
			// amount and the new count.
			totalView.setText(CommonUtils.formatScaled(transaction.getAmount(), transaction.getCount()));
			countView.setText(String.valueOf(transaction.getCount()));
			if (adapter.clickListener != null)
				adapter.clickListener.onAction(-1);
		}
		else {
			transaction.setCount(transaction.getCount() - 1);
			// A count already at 0 would drop to -1. The clamp holds it at 0, and the position is
			// still reported.
			if (transaction.getCount() < 0) {
				transaction.setCount(0);
			}
			totalView.setText(CommonUtils.formatScaled(transaction.getAmount(), transaction.getCount()));
			countView.setText(String.valueOf(transaction.getCount()));
			if (adapter.clickListener != null)
				adapter.clickListener.onAction(position);
		}
	}

	final TransactionAdapter adapter;
	private final SearchFilter transaction;
	private final TextView totalView;
	private final TextView countView;
	private final int position;
}
