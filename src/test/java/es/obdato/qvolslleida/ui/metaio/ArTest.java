/*
 * Tests the AR view of companies with running secret offers, along with the list, map and detail
 * screens it leads to, all under Robolectric. Each test seeds the companies provider through
 * company() and sets a GPS fix through gps(). It then builds an activity and advances the main
 * looper with idle() or runOneTask, so that posted location and frame callbacks run before
 * anything is asserted. billboards() and loaded() read the activity's metaioSDK field by
 * reflection. menu(), drag() and assertOpens() drive controls and then inspect the next started
 * activity.
 */
package es.obdato.qvolslleida.ui.metaio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.ui.companies.CompanyDetailActivity;
import es.obdato.qvolslleida.ui.main.MainActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArTest {

	/**
	 * Fixed user position. Every company is placed due north of it at LON, so each company's
	 * distance depends only on dLat.
	 */
	private static final double LAT = 41.6176, LON = 0.62;

	/** A company as the sync stores it, dLat degrees north of the user (0.0045 is about 500 m). */
	private static void company(long id, String name, double dLat, Integer startDay, Integer endDay) {
		// dLat is added to the user's latitude. With the haversine radius of 6371000 m, 0.0045
		// degrees is about 500 m, 0.0135 about 1.5 km and 0.0092 about 1023 m.
		double lat = LAT + dLat;
		ContentValues v = new ContentValues();
		v.put("idcompany", id);
		v.put("company_name", name);
		v.put("company_city", "Lleida");
		// Each position is written three ways, as the provider rows carry it: "lat,lon" text,
		// separate latitude and longitude strings, and the sine and cosine of both in radians.
		v.put("company_adress_coords", lat + "," + LON);
		v.put("latitude", String.valueOf(lat));
		v.put("longitude", String.valueOf(LON));
		v.put("sin_lat_rad", Math.sin(Math.toRadians(lat)));
		v.put("cos_lat_rad", Math.cos(Math.toRadians(lat)));
		v.put("sin_lon_rad", Math.sin(Math.toRadians(LON)));
		v.put("cos_lon_rad", Math.cos(Math.toRadians(LON)));
		// A null startDay means the company has no offer text, and its start and end columns are
		// null too.
		v.put("company_secret_offer", startDay == null ? null : "2x1 a " + name);
		// Days are offsets from today in UTC. For example, -10 gives the ISO date ten days ago,
		// and a null end leaves the offer open-ended.
		v.put("company_secret_offer_start", day(startDay));
		v.put("company_secret_offer_end", day(endDay));
		app().getContentResolver().insert(QvolsContent.Companies.CONTENT_URI, v);
	}

	private static String day(Integer fromToday) {
		return fromToday == null ? null : LocalDate.now(ZoneOffset.UTC).plusDays(fromToday).toString();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void gps(boolean on) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The last-known fix is set even when the provider is disabled. With GPS off, the view is
		// therefore expected to close because of the disabled provider, not because it lacks a
		// location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static void idle(long millis) {
		// idleFor runs every main-looper task due within the span, including the delayed frame
		// callbacks that repost themselves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static IGeometryVector loaded(ArActivity ar) {
		// Reads the protected field by its name "metaioSDK", so renaming that field breaks every
		// helper that goes through here.
		return ((IMetaioSDKAndroid) ReflectionHelpers.getField(ar, "metaioSDK")).getLoadedGeometries();
	}

	/** The SDK's loaded billboards as "idcompany+" (shown) or "idcompany-" (hidden). */
	private static String billboards(ArActivity ar) {
		IGeometryVector all = loaded(ar);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < all.size(); i++) {
			// For example, company 1 shown and company 2 hidden gives "1+ 2- ". An empty string
			// means no geometry is loaded yet.
			s.append(all.get(i).getName()).append(all.get(i).isVisible() ? "+ " : "- ");
		}
		return s.toString();
	}

	private static Intent menu(ArActivity ar, int item) {
		// Opens the menu dialog, clicks the given item index in the latest alert dialog, and
		// returns the next started activity, or null if the item started none.
		ar.findViewById(R.id.pseudo_actionbar_menu_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(ar).getNextStartedActivity();
	}

	private static void drag(SeekBar bar, int progress) {
		// Calls start and stop tracking around setProgress, as a finger drag would, so code that
		// acts only when tracking stops still runs.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
	}

	private static Intent pois(Class<?> screen) {
		// Both companies' ids as a comma list, plus the user position under ArActivity's own extra
		// keys.
		return new Intent(app(), screen).putExtra("ID_COMPANIES", "1,2")
				.putExtra(ArActivity.LOCATION_METAIO_LATITUDE, LAT).putExtra(ArActivity.LOCATION_METAIO_LONGITUDE, LON);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertOpens(Activity from, String idCompany) {
		Intent open = shadowOf(from).getNextStartedActivity();
		assertEquals(CompanyDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(idCompany, open.getStringExtra("_id"));
	}

	@Test
	public void theArViewShowsNearbyRunningOffersOneBillboardAFrameAndOpensTheirScreens() {
		// Of companies 1 to 5, only 1 and 2 have an offer running today; 3 has not started, 4 has
		// ended, and 5 has none.
		company(1, "Cafè del Centre", 0.0045, -10, 10); // 500 m, running
		company(2, "Forn Sant Joan", 0.0135, -10, null); // 1.5 km, running with no end
		company(3, "Bar Nou", 0.001, 10, 20); // near, not started
		company(4, "Pizzeria Vella", 0.001, -20, -1); // near, ended
		company(5, "Llibreria Alba", 0.001, null, null); // near, no offer
		// Company 6 has no latitude or longitude columns and unparsable coordinate text. It is
		// expected never to get a billboard.
		ContentValues unplaced = new ContentValues(); // running, but its coordinates are no numbers
		unplaced.put("idcompany", 6);
		unplaced.put("company_adress_coords", LAT + ",x");
		unplaced.put("company_secret_offer", "Cafè gratis");
		unplaced.put("company_secret_offer_start", day(-1));
		app().getContentResolver().insert(QvolsContent.Companies.CONTENT_URI, unplaced);
		gps(true);
		ArActivity ar = Robolectric.buildActivity(ArActivity.class).setup().get();
		// Runs main-looper tasks one at a time until the first billboard appears, bounded at 99 so
		// a failure cannot loop forever. Exactly one billboard is expected at that point.
		for (int task = 0; task < 99 && billboards(ar).isEmpty(); task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("1+ ", billboards(ar));
		idle(1000);
		// Company 2 is loaded but hidden, because 1.5 km lies beyond the starting radius, which
		// the walking test also shows to be under 1023 m.
		assertEquals("1+ 2- ", billboards(ar));

		assertNull(menu(ar, 0));
		for (int item = 1; item <= 2; item++) {
			Intent pois = menu(ar, item);
			assertEquals((item == 1 ? MetaioMapPoisActivity.class : MetaioListActivity.class).getName(), pois.getComponent().getClassName());
			// Only the visible company is handed on, not company 2.
			assertEquals("1", pois.getStringExtra("ID_COMPANIES"));
			assertEquals(LAT, pois.getDoubleExtra(ArActivity.LOCATION_METAIO_LATITUDE, 0), 1e-9);
			assertEquals(LON, pois.getDoubleExtra(ArActivity.LOCATION_METAIO_LONGITUDE, 0), 1e-9);
		}

		// Calls the touch entry directly with the first loaded geometry.
		ar.onGeometryTouched(loaded(ar).get(0)); // the SDK's hit test would pass it
		Intent detail = shadowOf(ar).getNextStartedActivity();
		assertEquals(DetailDialogMetaioActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id_company_touched"));
		// 0.0045 degrees of latitude gives about 500.4 m, shown as "500m".
		assertEquals("500m", detail.getStringExtra("distance_company"));
	}

	@Test
	public void theSeekBarStoresTheRadiusAndTellsWhenItLeavesNothing() {
		company(1, "Cafè del Centre", 0.0045, -10, null);
		gps(true);
		ArActivity ar = Robolectric.buildActivity(ArActivity.class).setup().get();
		idle(1000);
		SeekBar bar = (SeekBar) ar.findViewById(R.id.seekBar);

		drag(bar, 1250);
		// The bar's progress is not stored as is: progress 1250 is expected to be saved as 1300.
		assertEquals(1300, PreferenceManager.getDefaultSharedPreferences(ar).getInt("prefs_radius", 0));
		assertNull(ShadowToast.getTextOfLatestToast());

		drag(bar, 400);
		// At 400 the radius falls below company 1's 500 m, so its billboard is hidden and a
		// no-results toast appears.
		assertEquals("1- ", billboards(ar));
		assertEquals("No se han encontrado resultados", ShadowToast.getTextOfLatestToast());
		// Item 2 opens the list, but with no visible company it starts nothing and toasts instead.
		assertNull(menu(ar, 2));
		assertEquals("No hay ninguna compañia a mostrar", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void walkingMoreThan20MetresReloadsThePointsForTheNewPosition() {
		company(1, "Cafè del Centre", 0.0092, -10, null); // about 1023 m, beyond the 1 km radius
		gps(true);
		ArActivity ar = Robolectric.buildActivity(ArActivity.class).setup().get();
		idle(1000);
		assertEquals("1- ", billboards(ar));
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// First a fix at the start point, then one 0.00036 degrees (about 40 m) north. That move
		// is past the 20 m threshold and brings company 1 to about 983 m, inside the radius.
		for (double north : new double[] { 0, 0.00036 }) { // here, then about 40 m north
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(LAT + north);
			fix.setLongitude(LON);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
			idle(1000);
		}
		assertEquals("1+ ", billboards(ar));
	}

	@Test
	public void withNoCompaniesTheAppRestartsAndWithoutGpsTheViewCloses() {
		gps(true);
		ArActivity ar = Robolectric.buildActivity(ArActivity.class).setup().get();
		// With an empty provider, the view is expected to start the main screen and finish itself.
		assertEquals(MainActivity.class.getName(), shadowOf(ar).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ar.isFinishing());

		company(1, "Cafè del Centre", 0.0045, -10, null);
		// The companies now exist but GPS is disabled, so the view should finish with a toast
		// instead.
		gps(false);
		ar = Robolectric.buildActivity(ArActivity.class).setup().get();
		assertTrue(ar.isFinishing());
		assertEquals("Debe tener el GPS activo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDetailDialogShowsTheOfferAndOpensTheCompany() {
		company(7, "Cafè del Centre", 0.0045, -10, null);
		// The extras are the ones the AR view puts when a billboard is touched, and the id is
		// looked up in the provider.
		Activity d = Robolectric.buildActivity(DetailDialogMetaioActivity.class, new Intent(app(), DetailDialogMetaioActivity.class)
				.putExtra("id_company_touched", "7").putExtra("distance_company", "500m")).setup().get();
		assertEquals("Cafè del Centre", text(d, R.id.detail_dialog_name));
		assertEquals("500m", text(d, R.id.detail_dialog_distance));
		assertEquals("2x1 a Cafè del Centre", text(d, R.id.detail_dialog_offer));
		d.findViewById(R.id.detail_dialog_open).performClick();
		assertOpens(d, "7");
	}

	@Test
	public void theListShowsTheCompaniesWithTheirDistancesAndOpensOne() {
		company(1, "Forn Sant Joan", 0.0135, -10, null);
		company(2, "Cafè del Centre", 0.0045, -10, null);
		company(3, "Bar Nou", 0.001, -10, null);
		Activity a = Robolectric.buildActivity(MetaioListActivity.class, pois(MetaioListActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.metaio_list);
		// Company 3 is excluded because its id is not in "1,2". Rows are expected nearest first,
		// so company 2 (500 m) comes before company 1 (1.5 km).
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("{name=Cafè del Centre, distance=500m}", row((Map<?, ?>) list.getAdapter().getItem(0)));
		assertEquals("{name=Forn Sant Joan, distance=1.5km}", row((Map<?, ?>) list.getAdapter().getItem(1)));
		// Row position 1 holds company 1.
		shadowOf(list).performItemClick(1);
		assertOpens(a, "1");
	}

	/**
	 * Reads only the two keys, so the comparison does not depend on the map's own string form or
	 * on other keys it may hold.
	 */
	private static String row(Map<?, ?> row) {
		return "{name=" + row.get("name") + ", distance=" + row.get("distance") + "}";
	}

	@Test
	public void theMapMarksEachCompanyAndCentresOnThePoint() {
		company(1, "Forn Sant Joan", 0.0135, -10, null);
		company(2, "Cafè del Centre", 0.0045, -10, null);
		MetaioMapPoisActivity a = Robolectric.buildActivity(MetaioMapPoisActivity.class, pois(MetaioMapPoisActivity.class)).setup().get();
		// The map is read back from the fragment to check the markers added to it and the camera
		// position.
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.metaio_map)).getMap();
		assertEquals(2, map.getMarkers().size());
		assertEquals("Cafè del Centre", map.getMarkers().get(0).getTitle());
		// The marker's latitude is LAT plus 0.0045, as written by company().
		assertEquals(LAT + 0.0045, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(LON, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		assertEquals("Forn Sant Joan", map.getMarkers().get(1).getTitle());
		// The camera is expected on the user position passed in the intent, not on any company.
		assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(LON, map.getCameraPosition().target.longitude, 1e-9);
	}
}
