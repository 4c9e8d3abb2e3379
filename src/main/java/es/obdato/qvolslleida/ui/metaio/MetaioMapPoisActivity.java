/*
 * Puts one titled marker on the map fragment for each company from the ID_COMPANIES extra, using
 * MetaioListActivity's query. It then moves the camera to the latitude and longitude extras at
 * zoom level 15.
 */
package es.obdato.qvolslleida.ui.metaio;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.obdato.qvolslleida.R;

/**
 * The companies that the AR view shows (extra ID_COMPANIES) as markers on a map centred on the
 * point it was opened at.
 */
public class MetaioMapPoisActivity extends FragmentActivity {

	private static final float ZOOM = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metaio_map);
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.metaio_map)).getMap();

		Cursor cursor = MetaioListActivity.queryCompanies(this, getIntent().getStringExtra(MetaioListActivity.ID_COMPANIES));
		while (cursor.moveToNext()) {
			map.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(cursor.getString(2)), Double.parseDouble(cursor.getString(3))))
					.title(cursor.getString(1)));
		}
		cursor.close();
		// The camera moves without animation; missing extras centre it on 0,0.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				getIntent().getDoubleExtra(ArActivity.LOCATION_METAIO_LATITUDE, 0),
				getIntent().getDoubleExtra(ArActivity.LOCATION_METAIO_LONGITUDE, 0)), ZOOM));
	}
}
