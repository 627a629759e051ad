/*
 * Shows short toasts and keeps at most one progress dialog in a static field, so any screen can
 * dismiss a dialog that another call opened.
 */
package com.zm.DragonMarket.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.zm.DragonMarket.R;

/**
 * Toasts and the one progress dialog of the app.
 */
public class DialogHelper {
	private static ProgressDialog progressDialog = null;

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showCustomToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showSuccessToast(Context context) {
		showToast(context, R.string.post_success);
	}

	public static void showProgress(Context context, int resId) {
		// Closing the previous dialog first keeps the rule of one dialog at a time.
		dismissProgress();
		// The dialog is indeterminate and cancelable. If the user closes it with the back key, the
		// field still points to it until dismissProgress runs.
		progressDialog = ProgressDialog.show(context, null, context.getString(resId), true, true);
	}

	public static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
