/*
 * Opens GoodsDetailActivity for the goods in one order row, using the OrderAdapter's context. Only
 * the row's goods number is passed, under the extra key "goodsNo", rather than a whole goods
 * object.
 */
package com.zm.DragonMarket.Adapter;

import android.content.Intent;
import android.view.View;

import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.model.SearchFilter;

class OrderGoodsClickListener implements View.OnClickListener {

    OrderGoodsClickListener(OrderAdapter adapter, SearchFilter transaction) {
        this.adapter = adapter;
        this.transaction = transaction;
    }

    public void onClick(View view) {
        Intent i = new Intent(adapter.context, GoodsDetailActivity.class);
        i.putExtra("goodsNo", transaction.getGoodsNo());
        adapter.context.startActivity(i);
    }

    final OrderAdapter adapter;
    private final SearchFilter transaction;
}
