/*
 * Service that tracks device location. onCreate builds the task queue and geocoder and runs
 * RestartLocationTask at once on a Timer. requestLocation takes the last known GPS fix, else the
 * network fix, publishes it in AppConfig.LocationInfo, reports it, and subscribes locationListener
 * to each enabled provider. restartTimer swaps in a fresh timer and task that fire once after two
 * minutes, and onDestroy stops the queue, cancels the timer and removes the listener.
 */
package com.zm.DragonMarket.service;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.imagecache.HttpTaskQueue;
import com.zm.DragonMarket.util.AppConfig;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProtocolService extends Service {

	// Get the location manager
	LocationManager locationManager = null;

	private HttpTaskQueue taskQueue = null;
	/**
	 * Static, so all instances share it and each onCreate replaces it.
	 */
	private static Geocoder geocoder;
	/**
	 * Boxed so they stay null until a first fix; reportLocation is skipped until then.
	 */
	Double latitude;
	Double longitude;

	Location lastLocation = null;

	private Timer timer = new Timer();
	private TimerTask timerTask = new RestartLocationTask(this);

	public void restartTimer() {
		// A cancelled Timer or an already scheduled TimerTask cannot be scheduled again, so both
		// are replaced.
		timer.cancel();
		timerTask.cancel();
		timer = new Timer();
		timerTask = new RestartLocationTask(this);
		timer.schedule(timerTask, 120000);
	}

	// Define a listener that responds to location updates
	final LocationListener locationListener = new LocationUpdateListener(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		taskQueue = new HttpTaskQueue(this);
		geocoder = new Geocoder(this, Locale.CHINA);
		// Delay 0 runs the first task at once on the timer thread.
		timer.schedule(timerTask, 0);
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public void onDestroy() {
		taskQueue.stop();
		timer.cancel();
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	/**
	 * 定位。
	 */
	final void requestLocation() {
		// Any exception, such as SecurityException without location permission, is printed and the
		// rest of the method is skipped.
		try {

			LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// 仅查询网络定位状态，结果未使用
			if (!enabled) {
				service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			// Acquire a reference to the system Location Manager

			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			String provider = locationManager.getBestProvider(criteria, true);
			// GPS is preferred; the network fix is read only when GPS has no last known location.
			lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastLocation != null) {
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				AppConfig.LocationInfo.latitude = latitude;
				AppConfig.LocationInfo.longitude = longitude;
				// Stamps the time of storing, not the fix's own time.
				AppConfig.LocationInfo.timestamp = System.currentTimeMillis();
			} else {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastLocation != null) {
					latitude = lastLocation.getLatitude();
					longitude = lastLocation.getLongitude();
					AppConfig.LocationInfo.latitude = latitude;
					AppConfig.LocationInfo.longitude = longitude;
					AppConfig.LocationInfo.timestamp = System.currentTimeMillis();
				}
			}

			// The fields keep earlier values, so with no fix now the previous position is reported
			// again.
			if (latitude != null && longitude != null) {
				reportLocation("" + latitude, "" + longitude);
			}

			if (service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// 600 ms minimum interval and 0 m minimum distance; callbacks arrive on the main
				// looper.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600, 0, locationListener, Looper.getMainLooper());
			}
			if (service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600, 0, locationListener, Looper.getMainLooper());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 上报位置数据。
	 */
	public String reportLocation(String lat, String lng) {
		PsApplication.instance.getSession().geocode();
		return "";
	}
}
