/*
 * Opens GoodsDetailActivity for one posted goods row through the PostedGoodsAdapter's context. The
 * whole Shop object is passed under the extra key "goods", the same key CategoryActivity.onResult
 * uses.
 */
package com.zm.DragonMarket.Adapter;

import android.content.Intent;
import android.view.View;

import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.model.Shop;

class PostedGoodsClickListener implements View.OnClickListener {

    PostedGoodsClickListener(PostedGoodsAdapter adapter, Shop goods) {
        this.adapter = adapter;
        this.goods = goods;
    }

    public void onClick(View view) {
        Intent i = new Intent(adapter.context, GoodsDetailActivity.class);
        i.putExtra("goods", goods);
        adapter.context.startActivity(i);
    }

    final PostedGoodsAdapter adapter;
    private final Shop goods;
}
