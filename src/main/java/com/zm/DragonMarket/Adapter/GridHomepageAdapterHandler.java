/*
 * Handler that calls notifyThrottled on its GridHomepageAdapter for every message it receives,
 * ignoring what the message carries.
 */
package com.zm.DragonMarket.Adapter;

import android.os.Handler;
import android.os.Message;

class GridHomepageAdapterHandler extends Handler {
	GridHomepageAdapterHandler(GridHomepageAdapter adapter) {
		this.adapter = adapter;
	}

	final GridHomepageAdapter adapter;

	public void handleMessage(Message msg) {
		this.adapter.notifyThrottled();
	}
}
