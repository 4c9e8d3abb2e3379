/*
 * Stand-in for the Metaio SDK's Screen tool (the AR engine is not served anywhere).
 */
package com.metaio.tools;

import android.app.Activity;
import android.view.Surface;

import com.metaio.sdk.jni.ESCREEN_ROTATION;

public final class Screen {

	private Screen() {
	}

	/** The display's rotation as the SDK names it. */
	public static ESCREEN_ROTATION getRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return ESCREEN_ROTATION.ESCREEN_ROTATION_90;
		case Surface.ROTATION_180:
			return ESCREEN_ROTATION.ESCREEN_ROTATION_180;
		case Surface.ROTATION_270:
			return ESCREEN_ROTATION.ESCREEN_ROTATION_270;
		default:
			return ESCREEN_ROTATION.ESCREEN_ROTATION_0;
		}
	}
}
