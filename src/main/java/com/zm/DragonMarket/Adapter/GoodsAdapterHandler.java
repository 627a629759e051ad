/*
 * Handler that, for every message and whatever its contents, calls notifyThrottled on the
 * GoodsAdapter it was built with.
 */
package com.zm.DragonMarket.Adapter;

import android.os.Handler;
import android.os.Message;

class GoodsAdapterHandler extends Handler {
	final GoodsAdapter adapter;

	GoodsAdapterHandler(GoodsAdapter adapter) {
		this.adapter = adapter;
	}

	public void handleMessage(Message msg) {
		this.adapter.notifyThrottled();
	}
}
