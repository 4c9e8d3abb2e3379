/*
 * Stand-in for Google Play services' LocationClient (not served as a jar): the fused provider is
 * replaced by the system LocationManager's last known fix.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failureListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/** Connects and calls onConnected on the main thread, as the real client does. */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The last GPS fix, else the last network fix, else null; as the real client, only once connected. */
	public Location getLastLocation() {
		if (!connected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
