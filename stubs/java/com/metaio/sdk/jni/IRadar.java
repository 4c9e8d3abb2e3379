/*
 * Stand-in for the Metaio SDK's IRadar (the AR engine is not served anywhere): it keeps its
 * textures, anchor, translation and objects; nothing is rendered.
 */
package com.metaio.sdk.jni;

import java.util.ArrayList;
import java.util.List;

public class IRadar {

	private final List<IGeometry> objects = new ArrayList<IGeometry>();
	private String backgroundTexture;
	private String objectsDefaultTexture;
	private int anchor;
	private Vector3d translation;

	IRadar() {
	}

	public boolean setBackgroundTexture(String path) {
		backgroundTexture = path;
		return path != null;
	}

	public boolean setObjectsDefaultTexture(String path) {
		objectsDefaultTexture = path;
		return path != null;
	}

	public void setRelativeToScreen(int anchor) {
		this.anchor = anchor;
	}

	public void setTranslation(Vector3d translation) {
		this.translation = translation;
	}

	public void add(IGeometry geometry) {
		objects.add(geometry);
	}

	public void removeAll() {
		objects.clear();
	}
}
