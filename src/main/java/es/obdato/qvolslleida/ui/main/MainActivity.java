/*
 * Start screen that wires its tiles and the inherited bottom bar, then starts a background sync as
 * soon as it is created. Progress texts arrive as local broadcasts on REFRESH_PREOGRESS_BROADCAST
 * and show in progressView. When SyncTask ends it hides that view and shows a toast if the sync
 * failed. After the sync attempt, the provider's city list is stored as a comma-joined preference
 * that Companylist reads. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package es.obdato.qvolslleida.ui.main;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;

import es.obdato.qvolslleida.QVolsApplicationClass;
import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.operation.CompanyListOperation;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.data.provider.QvolsProvider;
import es.obdato.qvolslleida.ui.BasicClassActivity;
import es.obdato.qvolslleida.ui.activities.ActivitiesList;
import es.obdato.qvolslleida.ui.companies.Companylist;
import es.obdato.qvolslleida.ui.metaio.ArActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: runs the sync, shows its progress and opens the lists and the camera view.
 */
public class MainActivity extends BasicClassActivity {

	private TextView progressView;

	private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message text comes from the extra named the same as the broadcast action itself.
			progressView.setText(intent.getStringExtra(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST));
			progressView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setIcon(R.drawable.qv_logo);
		// progressView is set before the receiver is registered and the sync starts, since both of
		// them end up touching it.
		progressView = (TextView) findViewById(R.id.sync_progress);
		bindViews();

		LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
				new IntentFilter(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST));
		// The task gets the application context, which it uses for the operation, the preferences
		// and the provider.
		new SyncTask(getApplicationContext()).execute();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
		super.onDestroy();
	}

	@Override
	protected void bindViews() {
		// Three tiles share OpenActivitiesList and differ only in the mode extra they pass to
		// ActivitiesList.
		findViewById(R.id.main_activities).setOnClickListener(new OpenActivitiesList(ActivitiesList.ACTIVITIES));
		findViewById(R.id.main_leisure_restaurants).setOnClickListener(new OpenActivitiesList(ActivitiesList.SERVICES_LEISURE));
		findViewById(R.id.main_services).setOnClickListener(new OpenActivitiesList(ActivitiesList.SERVICES_24h));
		findViewById(R.id.main_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ArActivity.class));
			}
		});
		findViewById(R.id.bottom_bar_scanner_button).setOnClickListener(new SetOnClickBottomBarQrScanner());
		findViewById(R.id.bottom_bar_search_button).setOnClickListener(new SetOnClickBottomBarSearch());
		// The building button opens the same SERVICES_24h list as the main_services tile.
		findViewById(R.id.bottom_bar_building_button).setOnClickListener(new SetOnServicesList());
		findViewById(R.id.bottom_bar_help_button).setOnClickListener(new SetOnClickHelpBottmBar());
	}

	private final class OpenActivitiesList implements View.OnClickListener {

		private final int mode;

		OpenActivitiesList(int mode) {
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, ActivitiesList.class);
			intent.putExtra(ActivitiesList.WHERE_I_COME_FROM, mode);
			startActivity(intent);
		}
	}

	/**
	 * Runs the sync off the main thread, then stores the town list that Companylist's town dialog
	 * reads. A failed sync leaves the stored data as it was.
	 */
	private final class SyncTask extends AsyncTask<Void, Void, Exception> {

		private final Context context;

		SyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			Exception failure = null;
			try {
				new CompanyListOperation().execute(context, new Request());
			} catch (Exception e) {
				Log.e(QVolsApplicationClass.TAG, "Sync failed", e);
				failure = e;
			}
			// This runs on both paths, after a failed sync as well as a good one, so the town list
			// reflects what the provider holds after the attempt; towns Lleida and Balaguer are
			// stored as "Lleida,Balaguer".
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(Companylist.TOWNS, TextUtils.join(",", storedTowns())).commit();
			return failure;
		}

		/** The provider's one-shot city list, as Companylist.CitiesCursorLoader asks for it. */
		private List<String> storedTowns() {
			List<String> towns = new ArrayList<String>();
			ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(QvolsContent.Companies.CONTENT_URI);
			try {
				// getLocalContentProvider gives the provider object only when the provider runs in
				// this process; the cast relies on that to reach setGetCities.
				QvolsProvider provider = (QvolsProvider) client.getLocalContentProvider();
				provider.setGetCities(true);
				Cursor cursor = provider.query(QvolsContent.Companies.CONTENT_URI, null, null, null, null);
				while (cursor.moveToNext()) {
					// The COMPANY_CITY_NORMA column is looked up by name, because the null
					// projection leaves the cursor's columns to the provider.
					towns.add(cursor.getString(cursor.getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_CITY_NORMA.getName())));
				}
				cursor.close();
			} finally {
				// Releasing in finally frees the client even if the cast or the query throws.
				client.release();
			}
			return towns;
		}

		@Override
		protected void onPostExecute(Exception failure) {
			// This runs on the main thread after doInBackground, so touching the views is allowed
			// here.
			progressView.setVisibility(View.GONE);
			if (failure != null) {
				Toast.makeText(MainActivity.this, R.string.sync_failed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
