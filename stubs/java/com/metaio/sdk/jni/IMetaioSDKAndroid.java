/*
 * Stand-in for the Metaio SDK's IMetaioSDKAndroid (the AR engine and renderer are not served
 * anywhere): it keeps the objects it is given and renders nothing.
 */
package com.metaio.sdk.jni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMetaioSDKAndroid {

	private final List<IGeometry> loaded = new ArrayList<IGeometry>();
	private String trackingConfiguration;
	private ESCREEN_ROTATION screenRotation = ESCREEN_ROTATION.ESCREEN_ROTATION_0;

	/** Tracking is always available to the stand-in. */
	public boolean setTrackingConfiguration(String configuration) {
		trackingConfiguration = configuration;
		return true;
	}

	/** Makes a geometry from an image file; null when there is no such file. */
	public IGeometry createGeometryFromImage(String path, boolean billboard) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		IGeometry geometry = new IGeometry(path, billboard);
		loaded.add(geometry);
		return geometry;
	}

	public IGeometryVector getLoadedGeometries() {
		return new IGeometryVector(loaded);
	}

	public boolean unloadGeometry(IGeometry geometry) {
		return loaded.remove(geometry);
	}

	public IBillboardGroup createBillboardGroup() {
		return new IBillboardGroup();
	}

	public IRadar createRadar() {
		return new IRadar();
	}

	public void setLLAObjectRenderingLimits(int nearLimit, int farLimit) {
	}

	public void setScreenRotation(ESCREEN_ROTATION rotation) {
		screenRotation = rotation;
	}
}
