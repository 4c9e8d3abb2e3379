package es.obdato.qvolslleida;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
