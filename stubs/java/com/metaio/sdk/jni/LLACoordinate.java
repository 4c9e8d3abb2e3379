/*
 * Stand-in for the Metaio SDK's LLACoordinate (the AR engine is not served anywhere).
 */
package com.metaio.sdk.jni;

public class LLACoordinate {

	private final double latitude;
	private final double longitude;
	private final double altitude;
	private final double accuracy;

	public LLACoordinate(double latitude, double longitude, double altitude, double accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
