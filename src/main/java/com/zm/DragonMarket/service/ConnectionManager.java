/*
 * Maintains one XMPP connection for push messages on behalf of NotificationService. connect()
 * keeps an authenticated connection; otherwise it tears down any old one, opens a new one, creates
 * and stores random credentials on first use, registers itself as listener for NotificationPacket
 * and logs in. Each incoming notification becomes a broadcast addressed to this app's own package.
 * Errors are only logged, leaving connection set to an unauthenticated instance that the next
 * connect() replaces.
 */
package com.zm.DragonMarket.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.UUID;

/**
 * 推送连接：登录 XMPP 服务器 www.shop.example:5222，用户名和密码保存在 client_preferences，
 * 首次使用时随机生成并在服务器上注册；收到的每条通知以 SHOW_NOTIFICATION 广播。
 */
public class ConnectionManager implements PacketListener {

	private static final String TAG = ConnectionManager.class.toString();

	final NotificationService service;
	private XMPPConnection connection;

	public ConnectionManager(NotificationService service) {
		this.service = service;
		// Registration happens in the constructor, before any connect(), so the provider is in
		// place for the notification namespace when packets arrive; ProviderManager is
		// process-wide, so each new instance registers again.
		ProviderManager.getInstance().addIQProvider("notification",
				NotificationPacket.NAMESPACE, new NotificationParser());
	}

	public void connect() {
		// The early return keeps a logged-in session, so repeated connectivity broadcasts do not
		// drop and rebuild it.
		if (connection != null && connection.isAuthenticated()) {
			return;
		}
		// Clears a stale or half-open connection before a new one is built.
		disconnect();
		try {
			SharedPreferences preferences = service.getPreferences();
			String username = preferences.getString("username", null);
			String password = preferences.getString("password", null);
			connection = new XMPPConnection(new ConnectionConfiguration(
					"www.shop.example", 5222));
			connection.connect();
			// No stored username means first use: two random UUIDs become the credentials and are
			// registered as a new account before being saved. If createAccount throws, nothing is
			// saved and the next attempt generates fresh ones.
			if (username == null) {
				username = UUID.randomUUID().toString();
				password = UUID.randomUUID().toString();
				new AccountManager(connection).createAccount(username, password);
				preferences.edit().putString("username", username)
						.putString("password", password).commit();
			}
			// The listener is added before login, so a packet delivered right after authentication
			// is not missed.
			connection.addPacketListener(this, new PacketTypeFilter(
					NotificationPacket.class));
			connection.login(username, password);
		} catch (Exception ex) {
			Log.e(TAG, "connect failed", ex);
		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	@Override
	public void processPacket(Packet packet) {
		// The cast holds because the listener was registered with a PacketTypeFilter for
		// NotificationPacket.
		NotificationPacket notification = (NotificationPacket) packet;
		Intent intent = new Intent("com.hdnav.mobile.notify.SHOW_NOTIFICATION");
		// setPackage limits delivery to receivers in this app, so NotificationReceiver gets the
		// broadcast and other apps do not.
		intent.setPackage(service.getPackageName());
		intent.putExtra("id", notification.getId());
		intent.putExtra("apiKey", notification.getApiKey());
		intent.putExtra("title", notification.getTitle());
		intent.putExtra("message", notification.getMessage());
		intent.putExtra("uri", notification.getUri());
		service.sendBroadcast(intent);
	}
}
