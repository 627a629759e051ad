/*
 * Handler for the main activity that clears its exitPending flag when message 0 arrives; messages
 * with any other code are ignored.
 */
package com.zm.DragonMarket.Activity;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
	final MainActivity mainActivity;

	MainHandler(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0:
			mainActivity.exitPending = false;
			break;
		default:
			break;
		}
	}
}
