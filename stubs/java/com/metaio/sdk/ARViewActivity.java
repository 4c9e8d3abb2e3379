/*
 * Stand-in for the Metaio SDK's ARViewActivity (the AR engine and renderer are not served
 * anywhere). It shows a plain surface with the GUI layout over it and drives the subclass
 * through the renderer's callbacks on the main looper: once resumed, onSurfaceCreated,
 * onSurfaceChanged, loadContents (once), then onDrawFrame every frame until paused. The engine's
 * hit test is not rebuilt: onGeometryTouched is the entry it would call.
 */
package com.metaio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.tools.io.AssetsManager;

public abstract class ARViewActivity extends Activity {

	private static final long FRAME_MILLIS = 16;

	protected IMetaioSDKAndroid metaioSDK;
	protected SensorsComponentAndroid mSensors;
	protected MetaioSurfaceView mSurfaceView;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean contentsLoaded;
	private boolean rendering;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (rendering) {
				onDrawFrame();
				handler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	private final Runnable surfaceReady = new Runnable() {
		@Override
		public void run() {
			if (!rendering || isFinishing()) {
				return;
			}
			onSurfaceCreated();
			onSurfaceChanged(mSurfaceView.getWidth(), mSurfaceView.getHeight());
			if (!contentsLoaded) {
				contentsLoaded = true;
				loadContents();
			}
			handler.postDelayed(frame, FRAME_MILLIS);
		}
	};

	protected abstract int getGUILayout();

	protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AssetsManager.setContext(getApplicationContext());
		metaioSDK = new IMetaioSDKAndroid();
		mSensors = new SensorsComponentAndroid(getApplicationContext());
		mSurfaceView = new MetaioSurfaceView(this);
		FrameLayout root = new FrameLayout(this);
		root.addView(mSurfaceView);
		getLayoutInflater().inflate(getGUILayout(), root, true);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		rendering = true;
		handler.post(surfaceReady);
	}

	@Override
	protected void onPause() {
		super.onPause();
		rendering = false;
		handler.removeCallbacks(surfaceReady);
		handler.removeCallbacks(frame);
	}

	public void onSurfaceCreated() {
	}

	public void onSurfaceChanged(int width, int height) {
	}

	public void onDrawFrame() {
	}
}
