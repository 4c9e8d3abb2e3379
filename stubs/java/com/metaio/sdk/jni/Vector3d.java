/*
 * Stand-in for the Metaio SDK's Vector3d (the AR engine is not served anywhere).
 */
package com.metaio.sdk.jni;

public class Vector3d {

	public final float x;
	public final float y;
	public final float z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
