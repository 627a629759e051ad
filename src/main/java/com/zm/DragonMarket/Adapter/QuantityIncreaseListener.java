/*
 * Plus button for a transaction row. It raises the count by one with no upper bound, then redraws
 * the total text through CommonUtils.formatScaled from amount and count, and redraws the count
 * label. It reports -1 to the adapter's listener, the same plain-change signal the minus and check
 * buttons send.
 */
package com.zm.DragonMarket.Adapter;

import android.view.View;
import android.widget.TextView;

import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.util.CommonUtils;

class QuantityIncreaseListener implements View.OnClickListener {

    QuantityIncreaseListener(TransactionAdapter adapter, SearchFilter transaction, TextView totalView, TextView countView) {
        this.adapter = adapter;
        this.transaction = transaction;
        this.totalView = totalView;
        this.countView = countView;
    }

    public void onClick(View v) {
        transaction.setCount(transaction.getCount() + 1);
        totalView.setText(CommonUtils.formatScaled(transaction.getAmount(), transaction.getCount()));
        countView.setText(String.valueOf(transaction.getCount()));
        if (adapter.clickListener != null)
            adapter.clickListener.onAction(-1);
    }

    final TransactionAdapter adapter;
    private final SearchFilter transaction;
    private final TextView totalView;
    private final TextView countView;
}
