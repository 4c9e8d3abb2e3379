/*
 * Stand-in for the Metaio SDK's debug log (the AR engine is not served anywhere).
 */
package com.metaio.sdk;

import android.util.Log;

public final class MetaioDebug {

	private static final String TAG = "MetaioSDK";

	private MetaioDebug() {
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(int level, String message) {
		Log.println(level, TAG, message);
	}

	public static void printStackTrace(int level, Throwable e) {
		Log.println(level, TAG, Log.getStackTraceString(e));
	}
}
