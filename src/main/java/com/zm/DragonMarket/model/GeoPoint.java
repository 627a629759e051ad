package com.zm.DragonMarket.model;

/**
 * The delivery-fee rules: city values in latitude/longitude/altitude, suburbs values in accuracy/speed/bearing.
 */
public class GeoPoint {

	private int zoomLevel;
	private int tileCount;
	private int tileSize;
	private long timestamp;
	private double latitude;
	private double longitude;
	private double altitude;
	private double accuracy;
	private double speed;
	private double bearing;

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setTileCount(int tileCount) {
		this.tileCount = tileCount;
	}

	public void setTileSize(int tileSize) {
		this.tileSize = tileSize;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}
}
