/*
 * Handler that runs HomepageFragment's slider work on the fragment's thread. Message 0 advances
 * the advert slider and posts itself again after 3000 ms, a loop that stops only when pending 0
 * messages are removed. Message 1 shows a bitmap already loaded into advItems, at a bundle index
 * that must be valid.
 */
package com.zm.DragonMarket.Fragment;

import android.os.Handler;
import android.os.Message;

import com.zm.DragonMarket.model.ImageHolder;

/**
 * 0: shows the next slide and schedules another after 3000 ms; 1: puts the loaded advert image
 * at bundle "index" into its ImageView.
 */
class UiHandler extends Handler {
	final HomepageFragment homepageFragment;

	UiHandler(HomepageFragment fragment) {
		this.homepageFragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			homepageFragment.nextAdvPage();
			homepageFragment.uiHandler.sendEmptyMessageDelayed(0, 3000);
		} else if (msg.what == 1) {
			ImageHolder imageHolder = homepageFragment.advItems.get(msg.getData().getInt("index"));
			imageHolder.getTarget().setImageBitmap(imageHolder.getBitmap());
		}
	}
}
