package es.obdato.qvolslleida.util;

import android.util.Log;

import es.obdato.qvolslleida.QVolsApplicationClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		try {
			folder.mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", QVolsApplicationClass.getUserAgent());
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			target.delete();
			Log.w(QVolsApplicationClass.TAG, "Could not download " + url, e);
		}
	}
}
