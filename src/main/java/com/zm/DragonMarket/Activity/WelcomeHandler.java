/*
 * Handler that moves the welcome screen on to the main screen for any message it receives.
 */
package com.zm.DragonMarket.Activity;

import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler {
	final WelcomeActivity welcomeActivity;

	WelcomeHandler(WelcomeActivity activity) {
		this.welcomeActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		welcomeActivity.jumpToMain();
	}
}
