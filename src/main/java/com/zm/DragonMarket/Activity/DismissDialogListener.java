/*
 * Dialog button handler that only dismisses the dialog it belongs to, leaving the main activity
 * open.
 */
package com.zm.DragonMarket.Activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final MainActivity mainActivity;

	DismissDialogListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
