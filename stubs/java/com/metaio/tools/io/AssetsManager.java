/*
 * Stand-in for the Metaio SDK's AssetsManager (the AR engine is not served anywhere): an asset the
 * app ships is copied once to the files folder, where the engine would read it by path.
 */
package com.metaio.tools.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetsManager {

	private static Context context;

	private AssetsManager() {
	}

	/** Called by the stand-in ARViewActivity, as the real SDK extracts the assets at start. */
	public static void setContext(Context appContext) {
		context = appContext;
	}

	/** The path of a shipped asset, or null when the app does not ship it. */
	public static String getAssetPath(String name) {
		File file = new File(context.getFilesDir(), "metaio-assets/" + name);
		if (!file.isFile()) {
			file.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				file.delete();
				return null;
			}
		}
		return file.getAbsolutePath();
	}
}
