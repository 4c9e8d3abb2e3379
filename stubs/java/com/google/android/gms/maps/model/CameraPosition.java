/*
 * Stand-in for Google Maps v2's CameraPosition (Play services are not served as a jar).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
