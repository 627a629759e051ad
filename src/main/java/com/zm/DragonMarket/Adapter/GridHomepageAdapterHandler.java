package com.zm.DragonMarket.Adapter;

import android.os.Handler;
import android.os.Message;

class GridHomepageAdapterHandler extends Handler {
	GridHomepageAdapterHandler(GridHomepageAdapter paramGridHomepageAdapter) {
		this.adapter = paramGridHomepageAdapter;
	}

	final GridHomepageAdapter adapter;

	/**
	 * The message contents are ignored. Each message asks the adapter for one throttled refresh.
	 */
	public void handleMessage(Message paramMessage) {
		this.adapter.notifyThrottled();
	}
}
