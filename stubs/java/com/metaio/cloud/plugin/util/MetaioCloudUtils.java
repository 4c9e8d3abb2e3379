/*
 * Stand-in for the Metaio cloud plug-in's utilities (the AR engine is not served anywhere).
 */
package com.metaio.cloud.plugin.util;

import com.metaio.sdk.jni.LLACoordinate;

import java.util.ArrayList;
import java.util.List;

public final class MetaioCloudUtils {

	private static final double EARTH_RADIUS_M = 6371000;

	private MetaioCloudUtils() {
	}

	/** Great-circle (haversine) distance in metres. */
	public static double getDistanceBetweenTwoCoordinates(LLACoordinate a, LLACoordinate b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The text broken at spaces into lines of at most width characters (a longer word stands alone). */
	public static String[] wrapText(String text, int width) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" +")) {
			if (line.length() > 0 && line.length() + 1 + word.length() > width) {
				lines.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		lines.add(line.toString());
		return lines.toArray(new String[lines.size()]);
	}
}
