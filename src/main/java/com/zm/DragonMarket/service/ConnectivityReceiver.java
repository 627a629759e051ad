/*
 * Reacts to each broadcast by checking the active network: connected calls service.connect(), and
 * anything else, including no active network, calls service.disconnect().
 */
package com.zm.DragonMarket.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连通时连接推送服务器，断开时断开连接。
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	final NotificationService service;

	public ConnectivityReceiver(NotificationService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo networkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo() returns null when there is no network, and the null check routes
		// that case to disconnect.
		if (networkInfo != null && networkInfo.isConnected()) {
			service.connect();
		} else {
			service.disconnect();
		}
	}
}
