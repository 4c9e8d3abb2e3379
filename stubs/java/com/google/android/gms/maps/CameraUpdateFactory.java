/*
 * Stand-in for Google Maps v2's CameraUpdateFactory (Play services are not served as a jar).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(new CameraPosition(target, zoom));
	}
}
