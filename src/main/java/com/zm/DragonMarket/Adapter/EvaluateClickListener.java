/*
 * Opens EvaluateActivity for one order row, using the OrderAdapter's context. The row's
 * SearchFilter travels in the intent under the key "transaction", so it must be Serializable or
 * Parcelable, as putExtra requires.
 */
package com.zm.DragonMarket.Adapter;

import android.content.Intent;
import android.view.View;

import com.zm.DragonMarket.Activity.EvaluateActivity;
import com.zm.DragonMarket.model.SearchFilter;

class EvaluateClickListener implements View.OnClickListener {

    EvaluateClickListener(OrderAdapter adapter, SearchFilter transaction) {
        this.adapter = adapter;
        this.transaction = transaction;
    }

    public void onClick(View view) {
        Intent i = new Intent(adapter.context, EvaluateActivity.class);
        i.putExtra("transaction", transaction);
        adapter.context.startActivity(i);
    }

    final OrderAdapter adapter;
    private final SearchFilter transaction;
}
