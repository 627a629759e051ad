/*
 * Rotates the detail screen's images: each message shows the next image and posts another empty
 * message three seconds later through the activity's handler.
 */
package com.zm.DragonMarket.Activity;

import android.os.Handler;
import android.os.Message;

class GoodsDetailHandler extends Handler {
	final GoodsDetailActivity goodsDetailActivity;

	GoodsDetailHandler(GoodsDetailActivity activity) {
		this.goodsDetailActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		goodsDetailActivity.showNextImage();
		goodsDetailActivity.handler.sendEmptyMessageDelayed(0, 3000);
	}
}
