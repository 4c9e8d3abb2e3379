/*
 * Stand-in for the Metaio cloud plug-in's log (the AR engine is not served anywhere).
 */
package com.metaio.cloud.plugin;

import android.util.Log;

public final class MetaioCloudPlugin {

	private static final String TAG = "MetaioCloudPlugin";

	private MetaioCloudPlugin() {
	}

	public static void log(int level, String message) {
		Log.println(level, TAG, message);
	}

	public static void log(int level, String message, Throwable e) {
		Log.println(level, TAG, message + "\n" + Log.getStackTraceString(e));
	}
}
