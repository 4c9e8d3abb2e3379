/*
 * Exposes one permission-name string constant nested inside a permission holder class.
 */
package es.obdato.qvolslleida;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "info.androidhive.googlemapsv2.permission.MAPS_RECEIVE";
	}
}
