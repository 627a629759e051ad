/*
 * Opens the goods detail screen for the goods number taken from a web page alert, passing it as
 * the "goodsNo" extra; runs on the thread of the handler that WebviewActivity created.
 */
package com.zm.DragonMarket.Activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class WebviewMessageHandler extends Handler {
	final WebviewActivity webviewActivity;

	WebviewMessageHandler(WebviewActivity activity) {
		this.webviewActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Intent intent = new Intent(this.webviewActivity,
				GoodsDetailActivity.class);
		intent.putExtra("goodsNo", msg.getData().getString("goodsNo"));
		webviewActivity.startActivity(intent);
	}
}
