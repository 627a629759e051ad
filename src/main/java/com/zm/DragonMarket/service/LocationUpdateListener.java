/*
 * One-shot location callback for ProtocolService: it copies the fix into the service's fields and
 * the shared AppConfig.LocationInfo statics, stops further updates, then reports the coordinates.
 */
package com.zm.DragonMarket.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.zm.DragonMarket.util.AppConfig;

/**
 * 收到新位置时保存并上报，然后停止更新，直到下次定位。
 */
class LocationUpdateListener implements LocationListener {

	final ProtocolService service;

	LocationUpdateListener(ProtocolService service) {
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location location) {
		service.lastLocation = location;
		service.latitude = location.getLatitude();
		service.longitude = location.getLongitude();
		AppConfig.LocationInfo.latitude = service.latitude;
		AppConfig.LocationInfo.longitude = service.longitude;
		// The timestamp is the wall-clock time the fix was received, not location.getTime().
		AppConfig.LocationInfo.timestamp = System.currentTimeMillis();
		// Updates are removed before reporting, so more fixes arrive only if updates are requested
		// again.
		service.locationManager.removeUpdates(this);
		// Coordinates are sent as Strings in Double.toString form, so 31.2 becomes "31.2".
		service.reportLocation("" + service.latitude, "" + service.longitude);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
