/*
 * Starts the app's main screen under Robolectric inside one JUnit method and prints what it shows
 * instead of asserting anything. When the qvols.syncserver property is unset, it serves
 * stubs/server/data from a SyncServer and puts that server's base address in the property;
 * otherwise the named server is used. A receiver echoes each refresh-progress broadcast, and
 * SyncTest.runMainScreen waits for the sync. The visible texts, latest toast, stored row counts
 * and saved towns are then printed.
 */
package es.obdato.qvolslleida;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.obdato.qvolslleida.data.SyncTest;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.ui.main.MainActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * Not a test: the README's start command. It starts the app on Robolectric (the manifest's
 * Application, then the launcher) against the stand-in sync server, unless qvols.syncserver names
 * another, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Stays null when the property was already set, so the stop at the end only touches a
		// server this method started.
		SyncServer server = null;
		if (System.getProperty("qvols.syncserver") == null) {
			server = new SyncServer(0, Paths.get("stubs/server/data"));
			System.setProperty("qvols.syncserver", server.base());
		}
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("Started " + app.getClass().getName() + ", syncing from " + System.getProperty("qvols.syncserver"));
		// Registered before the screen is built so that progress sent while the sync runs is not
		// missed.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("  progress line: " + intent.getStringExtra(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST));
			}
		}, new IntentFilter(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST));

		// Returns once the towns preference exists and no AsyncTask worker is busy, or after about
		// 20 seconds of polling.
		MainActivity main = SyncTest.runMainScreen(app);

		System.out.println("Main screen \"" + main.getTitle() + "\" after the sync:");
		print(main.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Null projection, selection and order return every row of each table; only the counts are
		// read before the cursors are closed.
		Cursor companies = app.getContentResolver().query(QvolsContent.Companies.CONTENT_URI, null, null, null, null);
		Cursor activities = app.getContentResolver().query(QvolsContent.Activities.CONTENT_URI, null, null, null, null);
		System.out.println("Stored: " + companies.getCount() + " companies, " + activities.getCount() + " activities");
		companies.close();
		activities.close();
		System.out.println("Towns stored: " + android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("towns", ""));
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Walks depth-first and skips a view that isn't VISIBLE together with everything under it. A
	 * TextView with text prints that text, and a ViewGroup recurses into its children. Any other
	 * view, an empty TextView included, prints its content description if it has one.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + view.getContentDescription());
		}
	}
}
