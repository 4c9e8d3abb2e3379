package es.obdato.qvolslleida.util;

import android.util.Log;

import es.obdato.qvolslleida.QVolsApplicationClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image downloads for the AR billboards.
 */
public final class BitmapHelper {

	private BitmapHelper() {
	}

	/**
	 * Saves the image at url as folder/Utils.md5(url), the name the AR view reads it back under.
	 * A failed download is logged and leaves no file.
	 */
	public static void downloadPhotoFromUrl(String url, File folder) {
		File target = new File(folder, Utils.md5(url));
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(target)) {
			Utils.download(url, out);
		} catch (IOException e) {
			target.delete();
			Log.w(QVolsApplicationClass.TAG, "Could not download " + url, e);
		}
	}
}
