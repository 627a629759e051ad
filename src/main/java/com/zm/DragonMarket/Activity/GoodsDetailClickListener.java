/*
 * Click handler on the goods detail screen that opens another GoodsDetailActivity for the shop
 * item bound at construction, passing it as the "goods" extra.
 */
package com.zm.DragonMarket.Activity;

import android.content.Intent;
import android.view.View;

import com.zm.DragonMarket.model.Shop;

class GoodsDetailClickListener implements View.OnClickListener {
	final GoodsDetailActivity goodsDetailActivity;
	/**
	 * Fixed per listener, so each clicked view opens the item it was created with.
	 */
	private final Shop goods;

	GoodsDetailClickListener(GoodsDetailActivity activity,
			Shop shop) {
		this.goodsDetailActivity = activity;
		this.goods = shop;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(goodsDetailActivity,
				GoodsDetailActivity.class);
		intent.putExtra("goods", goods);
		goodsDetailActivity.startActivity(intent);
	}
}
