/*
 * Tests the activities list, company list and company detail screens on Robolectric. Each test
 * runs over seeded data: five activities with restaurant and services flags, and five companies
 * each bridged to one activity. start() builds a screen and sets its LocationManager's GPS state
 * and last fix from gpsOn and fix before setup, so a test sets those fields before opening the
 * screen. Lists fill from loaders and filters that run on worker threads, so each check of the
 * rows goes through await. await idles the main looper until the expected value appears or ten
 * seconds pass. rows(), row() and click() read and drive the list adapter, and started intents are
 * read back from the activity's shadow.
 */
package es.obdato.qvolslleida.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;

import es.obdato.qvolslleida.QVolsApplicationClass;
import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.model.Company;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.ui.activities.ActivitiesList;
import es.obdato.qvolslleida.ui.companies.CompanyDetailActivity;
import es.obdato.qvolslleida.ui.companies.Companylist;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/** What the next started screen's own LocationManager reports. */
	private Location fix;
	/**
	 * True unless a test turns GPS off before starting a screen.
	 */
	private boolean gpsOn = true;

	@Before
	public void seed() {
		// Each row is id, name, restaurant flag and services flag. The leisure mode lists the two
		// with restaurant 1, and the 24-hour mode the two with services 1.
		String[][] acts = { { "10", "PANADERIAS", "0", "0" }, { "11", "FARMACIAS", "0", "1" }, { "12", "BARES", "1", "0" },
				{ "13", "CAJEROS", "0", "1" }, { "14", "ASADORES", "1", "0" } };
		for (String[] a : acts) {
			ContentValues cv = new ContentValues();
			cv.put("idactivity", a[0]);
			cv.put("activitie", a[1]);
			cv.put("restaurant", a[2]);
			cv.put("services", a[3]);
			app.getContentResolver().insert(QvolsContent.Activities.CONTENT_URI, cv);
		}
		// Bakeries 501 to 503 are bridged to activity 10, the bar to 12 and the pharmacy to 11.
		// ASADORES (14) gets no company, which the empty-activity check relies on.
		company(501, "Forn Zeta", "41.6176,0.6200", "Lleida", "10");
		company(502, "Alfa Pa", "41.79,0.81", "Balaguer", "10");
		// Two towns in one field, so a town filter for Lleida still finds this company.
		company(503, "Mitja", "41.70,0.70", "Lleida,Alcarras", "10");
		company(504, "Bar Omega", "41.62,0.63", "Lleida", "12");
		company(505, "Farmacia Centre", "41.61,0.62", "Lleida", "11");
	}

	/** Stored as the sync stores it: the company row, then its bridge row. */
	private void company(long id, String name, String coords, String towns, String activity) {
		Company c = new Company();
		c.setIdcompany(id);
		c.setCompany_name(name);
		c.setCompany_address("Carrer " + id);
		c.setCompany_city(towns);
		c.setCompany_phone("973000" + id);
		c.setCompany_email(id + "@shop.example");
		c.setCompany_secret_offer("Oferta " + id);
		c.setSecret_offer_url("http://shop.example/" + id);
		c.setCompany_towns(towns);
		c.setCompany_adress_coords(coords);
		// coords is "lat,lon" in degrees; the sines and cosines of both, in radians, are stored
		// beside it as the sync stores them.
		double lat = Math.toRadians(Double.parseDouble(coords.split(",")[0]));
		double lon = Math.toRadians(Double.parseDouble(coords.split(",")[1]));
		c.setSin_lat_rad(Math.sin(lat));
		c.setCos_lat_rad(Math.cos(lat));
		c.setSin_lon_rad(Math.sin(lon));
		c.setCos_lon_rad(Math.cos(lon));
		app.getContentResolver().insert(QvolsContent.Companies.CONTENT_URI, c.toContentValues());
		ContentValues bridge = new ContentValues();
		bridge.put("idcompany", id);
		bridge.put("idactivity", activity);
		bridge.put("services", 0);
		bridge.put("restaurant", 0);
		bridge.put("activity", name);
		app.getContentResolver().bulkInsert(QvolsContent.companies_activities.CONTENT_URI, new ContentValues[] { bridge });
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The LocationManager is taken from the not yet created activity, so its shadow is set
		// before onCreate reads it.
		LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		if (fix != null) {
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}
		T activity = controller.setup().get();
		// ShadowActivity answers getCurrentFocus from a field of its own; a device answers with the window's focus.
		shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
		return activity;
	}

	private Companylist companies(String activityId, String activity) {
		return start(Companylist.class, new Intent(app, Companylist.class).putExtra(Companylist.WHERE_I_COME_FROM, Companylist.ACTIVITIES)
				.putExtra(Companylist.ACTIVITY_ID, activityId).putExtra(Companylist.ACTIVITIE, activity));
	}

	private ActivitiesList activities(int mode) {
		return start(ActivitiesList.class, new Intent(app, ActivitiesList.class).putExtra(ActivitiesList.WHERE_I_COME_FROM, mode));
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(a instanceof Companylist ? R.id.company_list_listview : R.id.listiview);
	}

	private static View row(Activity a, int position) {
		// A null convertView makes the adapter bind a fresh row on each call, so buttons clicked
		// on it act for that position.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	private static List<String> rows(Activity a) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			int id = a instanceof Companylist ? R.id.company_detail_name : R.id.activity_detail_name;
			names.add(((TextView) row(a, i).findViewById(id)).getText().toString());
		}
		return names;
	}

	private static void click(Activity a, int position) {
		list(a).performItemClick(row(a, position), position, list(a).getAdapter().getItemId(position));
	}

	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.searchView)).setText(text);
	}

	/** Loaders and filters query on worker threads and post back to the main looper. */
	private static void await(Object expected, Supplier<Object> actual) {
		long end = System.currentTimeMillis() + 10000;
		// safely turns an exception, such as a list with no adapter yet, into a value that doesn't
		// match, so waiting goes on. The last assertEquals calls the supplier directly, so a
		// remaining exception or mismatch is what gets reported.
		while (!expected.equals(safely(actual)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals(expected, actual.get());
	}

	private static Object safely(Supplier<Object> actual) {
		try {
			return actual.get();
		} catch (RuntimeException e) {
			return e;
		}
	}

	@Test
	public void eachActivitiesModeListsItsActivitiesByNameFiltersAndOpensTheirCompanies() {
		int[] modes = { ActivitiesList.ACTIVITIES, ActivitiesList.SERVICES_LEISURE, ActivitiesList.SERVICES_24h };
		String[][] all = { { "ASADORES", "BARES", "CAJEROS", "FARMACIAS", "PANADERIAS" }, { "ASADORES", "BARES" }, { "CAJEROS", "FARMACIAS" } };
		String[][] typed = { { "BARES", "FARMACIAS" }, { "BARES" }, { "FARMACIAS" } };
		for (int m = 0; m < modes.length; m++) {
			ActivitiesList a = activities(modes[m]);
			// Each mode lists its activities by name, all five for ACTIVITIES.
			await(asList(all[m]), () -> rows(a));
			// The filter ignores case and matches inside names: "ar" keeps BARES and FARMACIAS but
			// drops PANADERIAS and CAJEROS.
			type(a, "ar");
			await(asList(typed[m]), () -> rows(a));
			int last = typed[m].length - 1;
			// The last filtered row is BARES (12) in the leisure mode and FARMACIAS (11)
			// otherwise; the company list is always opened in ACTIVITIES mode.
			click(a, last);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(Companylist.class.getName(), next.getComponent().getClassName());
			assertEquals(typed[m][last], next.getStringExtra("activitie"));
			assertEquals(m == 1 ? "12" : "11", next.getStringExtra("activity_id"));
			assertEquals(ActivitiesList.ACTIVITIES, next.getIntExtra(ActivitiesList.WHERE_I_COME_FROM, 0));
		}
		Intent noMode = new Intent(app, ActivitiesList.class).putExtra(Companylist.ACTIVITIE, "x");
		// Without a WHERE_I_COME_FROM extra the screen finishes during onCreate.
		assertTrue(Robolectric.buildActivity(ActivitiesList.class, noMode).create().get().isFinishing());
	}

	@Test
	public void anActivitysCompaniesComeNearestFirstWithDistancesAndTypingFiltersThem() {
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.6176);
		fix.setLongitude(0.6200);
		Companylist a = companies("10", "PANADERIAS");
		// The fix is at Forn Zeta's own coordinates, so it comes first. Mitja at 41.70,0.70 is
		// 0.0824° of latitude and 0.08° of longitude away, about 9.2 km and 6.6 km, which gives
		// 11.3 km; Alfa Pa is further still.
		await(asList("Forn Zeta", "Mitja", "Alfa Pa"), () -> rows(a));
		String distance = ((TextView) row(a, 1).findViewById(R.id.company_detail_distance)).getText().toString();
		// Either decimal separator is accepted, as the formatting may follow the locale.
		assertTrue(distance, distance.matches("11[.,]3 km"));
		// The duty-calendar button is hidden outside the pharmacies list.
		assertEquals(View.GONE, a.findViewById(R.id.company_detail_list_chemists).getVisibility());
		type(a, "t");
		// "t" drops Alfa Pa and keeps the nearest-first order.
		await(asList("Forn Zeta", "Mitja"), () -> rows(a));
	}

	@Test
	public void aCompanyRowOpensItsDetailOnlyOnlineAndItsButtonsShowTheMapAndDial() {
		Companylist a = companies("10", "PANADERIAS");
		// Without a fix the order is by name, so row 2 is Mitja.
		await(asList("Alfa Pa", "Forn Zeta", "Mitja"), () -> rows(a));
		ShadowActivity screen = shadowOf(a);
		click(a, 2);
		Intent detail = screen.getNextStartedActivity();
		assertEquals(CompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The _id extra carries idcompany as a string.
		assertEquals("503", detail.getStringExtra("_id"));

		row(a, 2).findViewById(R.id.company_detail_map).performClick();
		Intent map = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The destination is the stored coords string with its comma percent-encoded.
		assertEquals("http://maps.google.com/maps?daddr=41.70%2C0.70", map.getDataString());
		row(a, 2).findViewById(R.id.company_detail_phone).performClick();
		Intent dial = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:973000503", dial.getDataString());

		// A null active network counts as offline: a row click then opens nothing and shows a
		// toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(a, 2);
		assertNull(screen.getNextStartedActivity());
		assertEquals(a.getString(R.string.need_internet_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAFixCompaniesComeByNameAndGpsOffIsAskedForAndAnEmptyActivityCloses() {
		gpsOn = false;
		Companylist a = companies("10", "PANADERIAS");
		await(asList("Alfa Pa", "Forn Zeta", "Mitja"), () -> rows(a));
		// With no fix the distance field stays empty.
		assertEquals("", ((TextView) row(a, 0).findViewById(R.id.company_detail_distance)).getText().toString());
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(question).getMessage().toString().contains("GPS"));
		// Accepting the GPS question opens the location source settings.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is now on but there is still no fix, so ordering by closeness shows a toast about
		// the position instead.
		a.findViewById(R.id.order_by_closeness).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("posición"));

		// ASADORES has no companies, so this list closes itself with a toast.
		Companylist empty = companies("14", "ASADORES");
		await(true, empty::isFinishing);
		assertEquals("Actividad sin empresas", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void byNameAndByTownOrdersWithTypingInsideTheTown() {
		// The stored towns are split on commas and trimmed, and the town dialog puts TODAS before
		// them in stored order.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Companylist.TOWNS, "Lleida , Balaguer").commit();
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.6176);
		fix.setLongitude(0.6200);
		Companylist a = companies("10", "PANADERIAS");
		await(asList("Forn Zeta", "Mitja", "Alfa Pa"), () -> rows(a));
		a.findViewById(R.id.order_by_abc).performClick();
		await(asList("Alfa Pa", "Forn Zeta", "Mitja"), () -> rows(a));

		a.findViewById(R.id.order_by_city).performClick();
		ShadowAlertDialog towns = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		Adapter items = towns.getAdapter();
		assertEquals(asList("TODAS", "Lleida", "Balaguer"), asList(items.getItem(0), items.getItem(1), items.getItem(2)));
		// Item 1 is Lleida, which keeps Forn Zeta and Mitja, whose towns field includes Lleida.
		towns.clickOnItem(1);
		await(asList("Forn Zeta", "Mitja"), () -> rows(a));
		// Typing now filters only within the chosen town: Mitja has no "f".
		type(a, "f");
		await(asList("Forn Zeta"), () -> rows(a));

		a.findViewById(R.id.order_by_city).performClick();
		// Item 0, TODAS, brings back all three bakeries.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(asList("Alfa Pa", "Forn Zeta", "Mitja"), () -> rows(a));
	}

	@Test
	public void anIndustrysCompaniesFilterByTypingAndReorderBeforeTheLocationClientConnects() {
		ContentValues industry = new ContentValues();
		industry.put("company_industry", 7);
		// Gives companies 501 and 504 industry 7; in COMPANIES mode ACTIVITY_ID carries that
		// industry and the companies come by name.
		app.getContentResolver().update(QvolsContent.Companies.CONTENT_URI, industry, "idcompany in (501, 504)", null);
		Companylist a = start(Companylist.class, new Intent(app, Companylist.class).putExtra(Companylist.WHERE_I_COME_FROM, Companylist.COMPANIES)
				.putExtra(Companylist.ACTIVITY_ID, "7"));
		await(asList("Bar Omega", "Forn Zeta"), () -> rows(a));
		type(a, "f");
		await(asList("Forn Zeta"), () -> rows(a));

		((LocationClient) ReflectionHelpers.getField(a, "mLocationClient")).disconnect();
		a.findViewById(R.id.order_by_abc).performClick();
		await(asList("Bar Omega", "Forn Zeta"), () -> rows(a));
	}

	@Test
	public void thePharmaciesListLinksTheDutyCalendar() {
		Companylist a = companies("11", "FARMACIAS");
		await(asList("Farmacia Centre"), () -> rows(a));
		assertEquals("Farmacias de Lleida", ((TextView) a.findViewById(R.id.company_detail_header_title)).getText().toString());
		View calendar = a.findViewById(R.id.company_detail_list_chemists);
		assertEquals(View.VISIBLE, calendar.getVisibility());
		calendar.performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.coflleida.cat/cat/farmacies/farmacies.asp?Detall=Calendari&IdZona=14", web.getDataString());
	}

	@Test
	public void theBottomBarScansSearchesAllCompaniesListsServicesAndHelps() {
		ActivitiesList a = activities(ActivitiesList.ACTIVITIES);
		ShadowActivity screen = shadowOf(a);
		a.findViewById(R.id.bottom_bar_scanner_button).performClick();
		// The scanner is started for a result with the SCAN action. A cancelled result starts
		// nothing, and an OK one opens the scanned text with ACTION_VIEW.
		ShadowActivity.IntentForResult scan = screen.getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		screen.clearNextStartedActivities();
		screen.receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertNull(screen.getNextStartedActivity());
		screen.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://qv.example/501"));
		Intent scanned = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, scanned.getAction());
		assertEquals("http://qv.example/501", scanned.getDataString());
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
		// resolves the intent, so the scanner can't be found and a toast asks for one; it is
		// switched back off afterwards.
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.bottom_bar_scanner_button).performClick();
		assertEquals("Instale un lector de códigos QR", ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);

		a.findViewById(R.id.bottom_bar_building_button).performClick();
		// The building button opens the activities list in the 24-hour services mode.
		Intent services = screen.getNextStartedActivity();
		assertEquals(ActivitiesList.class.getName(), services.getComponent().getClassName());
		assertEquals(ActivitiesList.SERVICES_24h, services.getIntExtra(ActivitiesList.WHERE_I_COME_FROM, 0));

		a.findViewById(R.id.bottom_bar_help_button).performClick();
		assertEquals(a.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		a.findViewById(R.id.bottom_bar_search_button).performClick();
		Intent search = screen.getNextStartedActivity();
		assertEquals(Companylist.COMPANIES, search.getIntExtra(Companylist.WHERE_I_COME_FROM, 0));
		// With no ACTIVITY_ID the search screen lists every company.
		assertFalse(search.hasExtra(Companylist.ACTIVITY_ID));
		Companylist all = start(Companylist.class, search);
		await(asList("Alfa Pa", "Bar Omega", "Farmacia Centre", "Forn Zeta", "Mitja"), () -> rows(all));
		type(all, "f");
		// "f" matches inside names regardless of case, keeping Alfa Pa, Farmacia Centre and Forn
		// Zeta; row 1 is then Farmacia Centre, id 505.
		await(asList("Alfa Pa", "Farmacia Centre", "Forn Zeta"), () -> rows(all));
		click(all, 1);
		assertEquals("505", shadowOf(all).getNextStartedActivity().getStringExtra("_id"));
	}

	@Test
	public void theDetailShowsTheCompanyAndAnUnknownOneCloses() {
		// The detail looks the company up by the idcompany in _id; an unknown 999 finishes during
		// onCreate with a toast.
		CompanyDetailActivity d = start(CompanyDetailActivity.class, new Intent(app, CompanyDetailActivity.class).putExtra("_id", "503"));
		int[] ids = { R.id.company_detail_name, R.id.company_detail_address, R.id.company_detail_phone, R.id.company_detail_email,
				R.id.company_detail_offer, R.id.company_detail_offer_url };
		String[] shown = { "Mitja", "Carrer 503", "973000503", "503@shop.example", "Oferta 503", "http://shop.example/503" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) d.findViewById(ids[i])).getText().toString());
		}
		Intent unknown = new Intent(app, CompanyDetailActivity.class).putExtra("_id", "999");
		assertTrue(Robolectric.buildActivity(CompanyDetailActivity.class, unknown).create().get().isFinishing());
		assertEquals(app.getString(R.string.company_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLocationChangeIsWhatTheApplicationReadsAsLastKnown() {
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(41.6176);
		moved.setLongitude(0.6200);
		// The fix passed to a list screen's onLocationChanged is what getLastKnownLocation then
		// returns, latitude first, within 1e-4.
		activities(ActivitiesList.ACTIVITIES).onLocationChanged(moved);
		double[] last = QVolsApplicationClass.getLastKnownLocation(app);
		assertEquals(41.6176, last[0], 1e-4);
		assertEquals(0.6200, last[1], 1e-4);
	}
}
