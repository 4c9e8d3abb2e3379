/*
 * Stand-in for the Metaio SDK's render surface (the AR engine and renderer are not served
 * anywhere): a plain surface view whose frame thread is the main looper.
 */
package com.metaio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class MetaioSurfaceView extends SurfaceView {

	private final Handler frameThread = new Handler(Looper.getMainLooper());

	public MetaioSurfaceView(Context context) {
		super(context);
	}

	/** Runs the event on the frame thread. */
	public void queueEvent(Runnable event) {
		frameThread.post(event);
	}
}
