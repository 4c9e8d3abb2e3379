package es.obdato.qvolslleida.data.syncclasses;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;

import es.obdato.qvolslleida.QVolsApplicationClass;
import es.obdato.qvolslleida.data.exception.JsonParseException;
import es.obdato.qvolslleida.interfaces.SyncronizeInterface;
import es.obdato.qvolslleida.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the records changed since a date from the sync server, page by page, and hands each
 * page to the SyncronizeInterface. The server is the Java system property qvols.syncserver, else
 * QVolsApplicationClass.SYNCSERVER.
 */
public class SyncUtils {

	public static final String SYNCSERVER_PROPERTY = "qvols.syncserver";

	private SyncronizeInterface syncronizeInterface;

	public void setSyncronizeInterface(SyncronizeInterface syncronizeInterface) {
		this.syncronizeInterface = syncronizeInterface;
	}

	/**
	 * GETs {server}{path}?modified_since={seconds}&page={n} for n = 1, 2, ... until page * per_page
	 * reaches items. Each answer is {"page", "per_page", "items", key: [records]}. modified_since
	 * is read from lastSavedDate once, before the first page, since parseResult moves that date
	 * forward. The first argument is false at its only call and changes nothing here.
	 */
	@SuppressWarnings("rawtypes")
	public void getJSON(boolean unused, Context context, Date lastSavedDate, String path, String key, Class type)
			throws ConnectionException, JsonParseException {
		String base = System.getProperty(SYNCSERVER_PROPERTY, QVolsApplicationClass.SYNCSERVER);
		long modifiedSince = lastSavedDate.getTime() / 1000L;
		int page = 1;
		while (true) {
			String body = get(base + path + "?modified_since=" + modifiedSince + "&page=" + page);
			int perPage;
			int items;
			try {
				JSONObject json = new JSONObject(body);
				Bundle paginationInfo = new Bundle();
				paginationInfo.putInt("page", json.getInt("page"));
				perPage = json.getInt("per_page");
				items = json.getInt("items");
				paginationInfo.putInt("per_page", perPage);
				paginationInfo.putInt("items", items);
				syncronizeInterface.parseResult(json.getJSONArray(key), paginationInfo, type);
			} catch (JSONException e) {
				throw (JsonParseException) new JsonParseException().initCause(e);
			}
			if (perPage < 1 || page * perPage >= items) {
				return;
			}
			page++;
		}
	}

	private static String get(String url) throws ConnectionException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Utils.download(url, out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ConnectionException("Cannot read " + url, e);
		}
	}
}
