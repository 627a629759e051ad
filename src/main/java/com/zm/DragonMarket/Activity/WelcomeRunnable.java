/*
 * Background task that posts one empty message to the welcome handler at once, with no delay,
 * printing any exception.
 */
package com.zm.DragonMarket.Activity;

class WelcomeRunnable implements Runnable {
	final WelcomeActivity welcomeActivity;

	WelcomeRunnable(WelcomeActivity activity) {
		this.welcomeActivity = activity;
	}

	public void run() {
		try {
			welcomeActivity.splashHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
