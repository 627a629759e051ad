package com.zm.DragonMarket.Adapter;

import android.os.Handler;
import android.os.Message;

class GoodsAdapterHandler extends Handler {
	final GoodsAdapter adapter;

	GoodsAdapterHandler(GoodsAdapter paramAdapter) {
		this.adapter = paramAdapter;
	}

	/**
	 * Every message, whatever its content, triggers a throttled refresh of the adapter.
	 */
	public void handleMessage(Message paramMessage) {
		this.adapter.notifyThrottled();
	}
}
