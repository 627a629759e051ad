/*
 * Passes the loader's load message to startNextTask, so requests start on the handler's thread and
 * not inside loadBitmap.
 */
package com.zm.DragonMarket.imagecache;

import android.os.Handler;
import android.os.Message;

class LoaderHandler extends Handler {
	final ImageLoader owner;
	LoaderHandler(ImageLoader loader) {
		owner = loader;
	}
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == owner.loadMessage) {
			owner.startNextTask();
		}
	}
}
