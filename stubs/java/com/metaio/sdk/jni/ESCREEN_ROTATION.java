/*
 * Stand-in for the Metaio SDK's ESCREEN_ROTATION (the AR engine is not served anywhere).
 */
package com.metaio.sdk.jni;

public enum ESCREEN_ROTATION {
	ESCREEN_ROTATION_0, ESCREEN_ROTATION_90, ESCREEN_ROTATION_180, ESCREEN_ROTATION_270
}
