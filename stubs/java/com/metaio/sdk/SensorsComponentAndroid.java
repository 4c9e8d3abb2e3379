/*
 * Stand-in for the Metaio SDK's sensors component (the AR engine is not served anywhere): the
 * location comes from the system LocationManager's GPS provider.
 */
package com.metaio.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.metaio.sdk.jni.LLACoordinate;

public class SensorsComponentAndroid {

	public interface Callback {
		void onLocationSensorChanged(LLACoordinate location);

		void onGravitySensorChanged(float[] gravity);

		void onHeadingSensorChanged(float[] orientation);
	}

	private final LocationManager locationManager;
	private LocationListener listener;

	public SensorsComponentAndroid(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The last GPS fix, or 0, 0 when there is none. */
	public LLACoordinate getLocation() {
		Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return fix == null ? new LLACoordinate(0, 0, 0, 0) : toLLA(fix);
	}

	/** Forwards GPS updates to the callback; null stops them. */
	public void registerCallback(final Callback callback) {
		if (listener != null) {
			locationManager.removeUpdates(listener);
			listener = null;
		}
		if (callback == null) {
			return;
		}
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				callback.onLocationSensorChanged(toLLA(location));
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
		};
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
	}

	private static LLACoordinate toLLA(Location location) {
		return new LLACoordinate(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
	}
}
