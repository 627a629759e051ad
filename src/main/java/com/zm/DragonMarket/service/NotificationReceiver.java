/*
 * Turns a SHOW_NOTIFICATION broadcast into a status-bar notification built from the title and
 * message extras. Tapping opens the uri in whatever activity handles ACTION_VIEW for it, or
 * MainActivity when uri is null or empty.
 */
package com.zm.DragonMarket.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.R;

/**
 * 把收到的推送通知显示在通知栏；点击时打开通知的 uri，没有 uri 时打开应用。
 */
public class NotificationReceiver extends BroadcastReceiver {

	public NotificationReceiver(NotificationService service) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, so the receiver can be registered with a broader filter
		// without posting stray notifications.
		if (!"com.hdnav.mobile.notify.SHOW_NOTIFICATION".equals(intent.getAction())) {
			return;
		}
		String uri = intent.getStringExtra("uri");
		Intent openIntent = new Intent(context, MainActivity.class);
		if (uri != null && uri.length() > 0) {
			openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a channel is required; creating the same channel id again on every
		// notification updates the existing channel rather than adding another.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("push",
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, openIntent,
						PendingIntent.FLAG_IMMUTABLE));
		// The id is the low 32 bits of the current milliseconds, so each call posts a separate
		// notification instead of replacing the last one; two posted in the same millisecond share
		// an id and the second replaces the first.
		manager.notify((int) System.currentTimeMillis(), builder.build());
	}
}
