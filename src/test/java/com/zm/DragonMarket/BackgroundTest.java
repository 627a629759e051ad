/*
 * Tests the background work the app does through its services: showing pushed notifications and
 * taking the device location. The push test logs in, runs the services, and waits until the app
 * has stored an XMPP user name in "client_preferences". It then logs a second, newly created Smack
 * account into the same XMPP server and sends that user a NotificationPacket until a notification
 * appears. The location tests give ShadowLocationManager GPS fixes and wait for
 * ShopServer.locations to record them as "lat,lng" strings. A last test checks that destroying
 * ProtocolService removes its GPS update requests.
 */
package com.zm.DragonMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.service.NotificationPacket;
import com.zm.DragonMarket.service.ProtocolService;
import com.zm.DragonMarket.util.AppConfig;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import shopserver.ShopServer;

/** Jobs 33 and 34: push notifications over prosody after login; the location taken and geocoded at start. */
public class BackgroundTest extends AppTestBase {

	@Test
	public void pushedNotificationIsShown() throws Exception {
		MainActivity main = startApp();
		logIn(main, AccountTest.SELLER, "seller123");
		// Run again after the login, because requests to start services made during the login are
		// only served here.
		startServices();
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences prefs = app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		// The stored user name is the account the app's XMPP session uses, and the packet below is
		// addressed to it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getString("username", null) != null;
			}
		});
		// the shop's push sender, another account on the same XMPP server
		final XMPPConnection pusher = new XMPPConnection(new ConnectionConfiguration("www.shop.example", 5222));
		pusher.connect();
		// A random name lets each run create a fresh account without clashing with one from an
		// earlier run.
		String name = UUID.randomUUID().toString();
		new AccountManager(pusher).createAccount(name, "pw");
		pusher.login(name, "pw");
		final NotificationPacket packet = new NotificationPacket();
		packet.setType(IQ.Type.SET);
		// The packet goes to the app's user at the "Smack" resource on the same server the pusher
		// connected to.
		packet.setTo(prefs.getString("username", null) + "@www.shop.example/Smack");
		packet.setTitle("到货通知");
		packet.setMessage("您关注的商品到货了");
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		try {
			waitFor(new Callable<Boolean>() {
				int tries;

				public Boolean call() {
					// The packet is sent on the first poll and on every 50th one after it. With
					// the 20 ms sleep in waitFor that is at least a second apart, and it stops
					// once a notification is shown.
					if (notifications.size() == 0 && tries++ % 50 == 0) {
						pusher.sendPacket(packet); // again each second until the app's session is up
					}
					return notifications.size() > 0;
				}
			});
		} finally {
			// In finally, so the pusher's connection is closed even when the wait times out.
			pusher.disconnect();
		}
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("到货通知", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("您关注的商品到货了", shown.extras.getString(Notification.EXTRA_TEXT));
		// The notification's tap intent must open MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void locationIsKeptAndGeocoded() throws Exception {
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Set before the app starts, so the location read at start finds this fix.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.25, 121.5));
		startApp();
		waitFor(geocoded(1));
		// The server records each fix as latitude and longitude joined by a comma, in the order
		// they arrive.
		assertEquals("31.25,121.5", ShopServer.locations.get(0));
		assertEquals(31.25, AppConfig.LocationInfo.latitude, 0);
		assertEquals(121.5, AppConfig.LocationInfo.longitude, 0);
		// a later fix from the updates the service asked for is kept and geocoded too
		locations.simulateLocation(fix(30.5, 114.25));
		waitFor(geocoded(2));
		assertEquals("30.5,114.25", ShopServer.locations.get(1));
		assertEquals(30.5, AppConfig.LocationInfo.latitude, 0);
	}

	@Test
	public void destroyedServiceStopsItsLocationUpdates() throws Exception {
		final ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Only created, never started: creating the service alone is expected to register for GPS
		// updates.
		ServiceController<ProtocolService> service = Robolectric.buildService(ProtocolService.class).create();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
			}
		});
		service.destroy();
		// Checked right after destroy with no waiting, so the updates must be removed during
		// destruction itself.
		assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix carries the current time as its timestamp.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static Callable<Boolean> geocoded(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// At least, not exactly, so a fix recorded twice does not stall the wait.
				return ShopServer.locations.size() >= count;
			}
		};
	}
}
