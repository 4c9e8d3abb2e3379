/*
 * Stand-in for Google Maps v2's GoogleMap (Play services are not served as a jar): it keeps its
 * markers and camera and draws nothing. getMarkers is the stand-in's own, for a reader of its
 * state.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}
}
