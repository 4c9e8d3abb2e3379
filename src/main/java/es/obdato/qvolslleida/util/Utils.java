package es.obdato.qvolslleida.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import es.obdato.qvolslleida.QVolsApplicationClass;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared by the screens and the sync.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * "appName/versionName (Android release; model) extra", e.g.
	 * "QvolsLleida/1.0 (Android 15; Pixel)".
	 */
	public static String getDefaultUserAgent(Context context, String appName, String extra) {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "?";
		}
		return (appName + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") " + extra).trim();
	}

	/** True when the active network is connected. */
	public static boolean isDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when the package manager knows the package. */
	public static boolean appInstalledOrNot(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Removes the files under path, down through its folders; the folders stay usable. */
	public static void deleteFile(String path) {
		File[] children = new File(path).listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteFile(child.getPath());
			} else {
				child.delete();
			}
		}
	}

	/** GETs url with the app's user agent into out; an answer other than 200 throws. */
	public static void download(String url, OutputStream out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("User-Agent", QVolsApplicationClass.getUserAgent());
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
		} finally {
			connection.disconnect();
		}
	}
}
