/*
 * Runs the main screen's sync against a SyncServer that serves a per-test copy of companies.json
 * and activities.json from a temporary folder. It checks what lands in the provider, the
 * preferences and the progress broadcasts. startServer copies the files, starts the server, points
 * qvols.syncserver at it and collects every progress string; stopServer clears the property and
 * stops the server. runMainScreen, also used to launch the app by hand, builds the screen and
 * polls until the sync has finished. change() edits a served file between two runs, and
 * server.requests() lists each path asked for. Together they let the second run be checked to ask
 * only for records newer than the stored dates.
 */
package es.obdato.qvolslleida.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.foxykeep.datadroid.exception.ConnectionException;

import es.obdato.qvolslleida.QVolsApplicationClass;
import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.exception.JsonParseException;
import es.obdato.qvolslleida.data.model.Company;
import es.obdato.qvolslleida.data.operation.CompanyListOperation;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.data.syncclasses.SyncUtils;
import es.obdato.qvolslleida.ui.main.MainActivity;
import es.obdato.qvolslleida.util.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/** The start screen runs the sync against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Path data;
	private SyncServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Progress strings in arrival order, filled by the receiver registered in startServer.
	 */
	private final List<String> progress = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		data = folder.getRoot().toPath();
		// Copied because change() rewrites them; the shared stub files stay as they are.
		Files.copy(Paths.get("stubs/server/data/companies.json"), data.resolve("companies.json"));
		Files.copy(Paths.get("stubs/server/data/activities.json"), data.resolve("activities.json"));
		// The images are linked rather than copied, which needs a file system that allows symbolic
		// links.
		Files.createSymbolicLink(data.resolve("images"), Paths.get("stubs/server/data/images").toAbsolutePath());
		server = new SyncServer(0, data);
		System.setProperty("qvols.syncserver", server.base());
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				progress.add(intent.getStringExtra(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST));
			}
		}, new IntentFilter(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST));
	}

	@After
	public void stopServer() {
		System.clearProperty("qvols.syncserver");
		server.stop();
	}

	/** Opens the start screen and waits until its sync task has ended and posted its result. */
	public static MainActivity runMainScreen(Context context) throws InterruptedException {
		// setup() takes the activity through create, start and resume, which starts its sync task.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThreadPoolExecutor worker = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Stops when the towns preference exists and the AsyncTask pool has no active thread. It
		// also stops after 4000 rounds of at least 5 ms, about 20 seconds, without failing;
		// callers' assertions catch a sync that never ended. Each round idles the main looper so
		// that results posted from the worker get run.
		for (int i = 0; i < 4000 && !(PreferenceManager.getDefaultSharedPreferences(context).contains("towns") && worker.getActiveCount() == 0); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs whatever the last task posted after the loop saw the pool go idle.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Edits a data file of the running server, as a change made on the server side. */
	private void change(String file, String from, String to) throws Exception {
		String text = new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
		// Fails when the text is absent, so an edit that matches nothing can't leave the served
		// data silently unchanged.
		assertTrue(text.contains(from));
		Files.write(data.resolve(file), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void theStartScreenSyncsEverythingThenOnlyWhatIsNewer() throws Exception {
		ContentResolver resolver = context.getContentResolver();
		// Company 108 and its bridge row exist only locally before the sync; the assertions after
		// the first run expect the sync to remove both.
		ContentValues gone = new ContentValues();
		gone.put("idcompany", 108);
		gone.put("company_name", "Bar Tancat");
		gone.put("company_logo", "http://old.example/logo.png");
		gone.put("thumb", "http://old.example/thumb.png");
		resolver.insert(QvolsContent.Companies.CONTENT_URI, gone);
		ContentValues bridge = new ContentValues();
		bridge.put("idcompany", 108);
		bridge.put("idactivity", 3);
		resolver.insert(QvolsContent.companies_activities.CONTENT_URI, bridge);

		MainActivity main = runMainScreen(context);

		assertEquals(View.GONE, main.findViewById(R.id.sync_progress).getVisibility());
		assertEquals(7, count(QvolsContent.Companies.CONTENT_URI, null));
		assertEquals(0, count(QvolsContent.Companies.CONTENT_URI, "idcompany = ?", "108"));
		assertEquals(0, count(QvolsContent.companies_activities.CONTENT_URI, "idcompany = ?", "108"));
		assertEquals(2, count(QvolsContent.companies_activities.CONTENT_URI, "idcompany = ?", "102"));
		assertEquals(5, count(QvolsContent.Activities.CONTENT_URI, null));
		Company stored = Company.getCompanyByIdCompany(104, context);
		assertEquals("Farmàcia Balaguer", stored.getCompany_name());
		// Latitude is stored as the text "41.7900" and compared as text.
		assertEquals(1, count(QvolsContent.Companies.CONTENT_URI, "company_city_norma = ? and latitude = ?", "Balaguer", "41.7900"));
		// The thumbnail is saved under the billboard images path in a file named by the MD5 of its
		// URL.
		assertTrue(new File(QVolsApplicationClass.getBillBoardImagesPath(context), Utils.md5(stored.getThumb())).isFile());

		// Stored dates are the server's seconds times 1000: 1700001080000 here is sent back as
		// modified_since=1700001080 in the second run.
		assertEquals(1700001080000L, PreferenceManager.getDefaultSharedPreferences(context).getLong(CompanyListOperation.LATEST_DATE_COMPANIES, 0));
		assertEquals(1700000500000L, PreferenceManager.getDefaultSharedPreferences(context).getLong(CompanyListOperation.LATEST_DATE_ACTIVITIES, 0));
		assertEquals("BALAGUER,LLEIDA,MOLLERUSSA", PreferenceManager.getDefaultSharedPreferences(context).getString("towns", null));
		// One intent carries every step, so a late delivery shows the latest step.
		assertTrue(String.join("|", progress).matches("((Compañias|Actividades) \\d+%\\|)*Actividades 80%"));
		// The stored logo address is built on the server's base, so it depends on
		// qvols.syncserver.
		assertEquals(server.base() + "/images/logo_green.png", stored.getCompany_logo());
		assertEquals(5, server.requests().size());

		// Without removing towns, runMainScreen's wait would end at once, before the second sync
		// had run.
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("towns").commit();
		// Activity 3 gets new fields and a modified_date raised from 1700000300 to 1700000600,
		// above the stored 1700000500, so the delta includes it.
		change("activities.json", "\"BARES Y CAFETERÍAS\", \"restaurant\": 1, \"services\": 0, \"modified_date\": 1700000300",
				"\"BARES\", \"restaurant\": 0, \"services\": 1, \"modified_date\": 1700000600");
		change("companies.json", "\"Cerrajería Segre\"", "\"Cerrajería Nova\"");
		// Raising this date to 1700001090 puts its record above the stored 1700001080, so it is
		// fetched again; the change to 1700001085 below does the same for another record.
		change("companies.json", "1700001050", "1700001090");
		change("companies.json", "\"company_city\": \"Balaguer\", \"company_towns\": \"Balaguer, Lleida\"", "\"company_city\": null, \"company_towns\": \"Balaguer, Lleida\"");
		change("companies.json", "\"Llibreria Mollerussa\"", "\"Llibreria Nova\"");
		change("companies.json", "\"41.6310, 0.8940\"", "\"41.6310, x\"");
		change("companies.json", "1700001060", "1700001085");
		runMainScreen(context);
		// The first five requests belong to the first run; the second run asks for one page each
		// of companies and activities, starting from the stored dates.
		List<String> second = server.requests().subList(5, server.requests().size());
		assertEquals(2, second.size());
		assertEquals("/REST/2/companies?modified_since=1700001080&page=1", second.get(0));
		assertEquals("/REST/activities?modified_since=1700000500&page=1", second.get(1));
		assertEquals(7, count(QvolsContent.Companies.CONTENT_URI, null));
		assertEquals("Cerrajería Nova", Company.getCompanyByIdCompany(105, context).getCompany_name());
		// A null company_city is stored as SQL null while the sine of the latitude is still
		// computed and nonzero.
		assertEquals(1, count(QvolsContent.Companies.CONTENT_URI, "idcompany = 105 and company_city is null and sin_lat_rad <> 0"));
		assertEquals("Llibreria Nova", Company.getCompanyByIdCompany(106, context).getCompany_name());
		assertEquals(1700001090000L, PreferenceManager.getDefaultSharedPreferences(context).getLong(CompanyListOperation.LATEST_DATE_COMPANIES, 0));
		assertEquals(5, count(QvolsContent.Activities.CONTENT_URI, null));
		assertEquals(1, count(QvolsContent.Activities.CONTENT_URI, "idactivity = 3 and activitie = ? and restaurant = 0 and services = 1 and modified_date = ?", "BARES", "1700000600"));
		// The activities date follows the newest record received: 1700000600 seconds becomes
		// 1700000600000.
		assertEquals(1700000600000L, PreferenceManager.getDefaultSharedPreferences(context).getLong(CompanyListOperation.LATEST_DATE_ACTIVITIES, 0));
	}

	@Test
	public void aFailedSyncShowsAToastAndTheStoredDataStaysUsable() throws Exception {
		ContentValues stored = new ContentValues();
		stored.put("idcompany", 1);
		stored.put("company_city_norma", "Lleida");
		context.getContentResolver().insert(QvolsContent.Companies.CONTENT_URI, stored);
		// Points the sync at port 1 on the loopback address; the test expects the sync_failed
		// toast from it.
		System.setProperty("qvols.syncserver", "http://127.0.0.1:1");

		MainActivity main = runMainScreen(context);

		assertEquals(context.getString(R.string.sync_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.sync_progress).getVisibility());
		// The towns list is still built from the one stored row, "Lleida" upper-cased, even though
		// the sync failed.
		assertEquals("LLEIDA", PreferenceManager.getDefaultSharedPreferences(context).getString("towns", null));
		assertEquals(1, count(QvolsContent.Companies.CONTENT_URI, null));
	}

	@Test
	public void syncUtilsThrowsConnectionExceptionOnAnHttpErrorAndJsonParseExceptionOnABodyThatIsNoPage() throws Exception {
		SyncUtils sync = new SyncUtils();
		// Each delivered page would add "page" to progress, so the final emptiness check proves
		// neither call delivered one.
		sync.setSyncronizeInterface((records, page, type) -> progress.add("page"));
		try {
			// An unknown path gets an HTTP error from the server, which must surface as
			// ConnectionException.
			sync.getJSON(false, context, new Date(0), "/REST/unknown", "companies", Company.class);
			fail("no ConnectionException");
		} catch (ConnectionException expected) {
		}
		try {
			// A PNG body is no JSON page, so parsing it must fail with JsonParseException.
			sync.getJSON(false, context, new Date(0), "/images/logo_red.png", "companies", Company.class);
			fail("no JsonParseException");
		} catch (JsonParseException expected) {
		}
		assertTrue(progress.isEmpty());
	}
}
