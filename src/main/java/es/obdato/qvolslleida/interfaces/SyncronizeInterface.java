package es.obdato.qvolslleida.interfaces;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives each page of records that SyncUtils downloads; paginationInfo holds the ints page,
 * per_page and items.
 */
public interface SyncronizeInterface {

	@SuppressWarnings("rawtypes")
	void parseResult(JSONArray result, Bundle paginationInfo, Class type) throws JSONException;
}
