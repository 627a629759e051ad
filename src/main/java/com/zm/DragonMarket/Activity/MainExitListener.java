/*
 * Dialog button handler that finishes the main activity on click, just as the close listener does.
 */
package com.zm.DragonMarket.Activity;

import android.content.DialogInterface;

class MainExitListener implements DialogInterface.OnClickListener {
	final MainActivity mainActivity;

	MainExitListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		mainActivity.finish();
	}
}
