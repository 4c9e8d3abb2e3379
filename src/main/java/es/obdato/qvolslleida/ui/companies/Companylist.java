/*
 * Lists companies from the app's local data and lets the user search, sort and filter them. A mode
 * extra picks the source: ACTIVITIES joins companies to companies_activities through raw SQL on
 * the provider's database, while COMPANIES queries the companies content URI, optionally limited
 * to one industry. Loader 0 fills the list. The sort buttons and the town dialog set the shared
 * ORDER_BY, filterByCity and IM_FILTERING fields and restart that loader, and the search box
 * re-queries through the adapter's FilterQueryProvider, which reads the same fields. Both paths
 * compute a per-row distance_m value in SQL from the location client's last fix. The client
 * connects in onResume and disconnects in onStop, and each connection re-sorts the list by
 * closeness.
 */
package es.obdato.qvolslleida.ui.companies;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.data.provider.QvolsProvider;
import es.obdato.qvolslleida.dialogs.QuestionDialogFragment;
import es.obdato.qvolslleida.ui.BasicClassActivity;
import es.obdato.qvolslleida.util.Utils;

import java.util.Arrays;
import java.util.List;

public class Companylist extends BasicClassActivity implements LoaderManager.LoaderCallbacks<Cursor>, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Id taken from the ACTIVITY_ID extra. In ACTIVITIES mode it is the companies_activities id
	 * that rows must match; in COMPANIES mode it is the industry argument. When it is null,
	 * selectionQuery stays unset and activityIdLiteral yields NULL.
	 */
	private String mActivityId;
	public static String WHERE_I_COME_FROM = "WHERE_I_COME_FROM";
	public static final int ACTIVITIES = 1;
	public static final int COMPANIES = 2;
	private Cursor cursor;
	private SQLiteDatabase mSqliteDatabase;
	public static final String ACTIVITY_ID = "activity_id";
	public static final String TOWNS = "towns";
	public static final String ACTIVITIE = "activitie";
	private String mActivity = "";
	private RowsAdapter mRowsAdapter;
	private ListView listView;
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Holds the mode, ACTIVITIES or COMPANIES. When extras are present, a missing mode extra reads
	 * as 0 and onCreate finishes the screen. Any other value makes onCreateLoader and the filter
	 * build no query.
	 */
	private int whereIComeFrom;
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	boolean mUpdatesRequested = false;
	/**
	 * SQL ORDER BY text shared by onCreateLoader and the filter. Each sort handler sets it before
	 * restarting loader 0.
	 */
	private String ORDER_BY;
	private ImageLoader loader;
	private String selectionQuery;
	private String[] selectionArgs;
	/**
	 * SQL fragment for the town filter. It is null or empty for no filter, a bare condition as set
	 * by the city dialog, or that condition prefixed with " and " once onCreateLoader has run in
	 * ACTIVITIES mode.
	 */
	private String filterByCity = "";
	/**
	 * Once true, an empty main-list result no longer closes the screen. It is set after the first
	 * non-empty load and by a town choice, and cleared by choosing TODAS.
	 */
	private boolean IM_FILTERING = false;
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_list);
		if (getIntent().getExtras() != null) {
			mActivityId = getIntent().getExtras().getString(ACTIVITY_ID);
			mActivity = getIntent().getExtras().getString(ACTIVITIE);
			whereIComeFrom = getIntent().getIntExtra(WHERE_I_COME_FROM, 0);
			if (whereIComeFrom == 0) {
				finish();
				return;
			}
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setInterval(4);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setFastestInterval(1);
			mUpdatesRequested = false;
			mLocationClient = new LocationClient(this, this, this);
			findViewById(R.id.wrap_relative_header).requestFocus();
			// Only an activity id adds the industry condition. Without one, selectionQuery stays
			// null and both COMPANIES queries leave it out.
			if (mActivityId != null) {
				selectionQuery = QvolsContent.Companies.Columns.COMPANY_INDUSTRY.getName() + " = ?";
				selectionArgs = new String[] { mActivityId };
			}
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.qv_logo);
		findViewById(R.id.order_by_closeness).setSelected(true);
		((TextView) findViewById(R.id.company_detail_header_title)).setText(mActivity);
		// The pharmacy header and its link row show only when the activity name contains
		// FARMACIAS; for every other name both are hidden.
		if (mActivity != null && mActivity.contains("FARMACIAS")) {
			((TextView) findViewById(R.id.company_detail_header_title)).setText("Farmacias de Lleida");
			findViewById(R.id.company_detail_list_chemists).setVisibility(View.VISIBLE);
			findViewById(R.id.metaio_row_logo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.company_detail_list_chemists).setVisibility(View.GONE);
			findViewById(R.id.metaio_row_logo).setVisibility(View.GONE);
		}
		loader = ImageLoader.getInstance();
		bindViews();
		mRowsAdapter = new RowsAdapter(this, null, false);
		listView = (ListView) findViewById(R.id.company_list_listview);
		// Image loading pauses while the list scrolls or flings, so rows passed quickly do not
		// each start a download.
		PauseOnScrollListener pauseListener = new PauseOnScrollListener(loader, true, true);
		listView.setOnScrollListener(pauseListener);
		listView.setAdapter(mRowsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening a detail needs a data connection. Both modes resolve the tapped list id
				// to its company row the same way.
				if (Utils.isDataConnection(Companylist.this)) {
					switch (whereIComeFrom) {
					case ACTIVITIES:
						Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(QvolsContent.Companies.CONTENT_URI, id),
								new String[] { QvolsContent.Companies.Columns.ID.getName(), QvolsContent.Companies.Columns.IDCOMPANY.getName() }, null, null, null);
						// The projection puts IDCOMPANY at column 1, and the detail screen
						// receives that value under the ID column's name. If no row has that list
						// id, a not-found toast shows instead.
						if (cursor.moveToNext()) {
							Intent intent = new Intent(Companylist.this, CompanyDetailActivity.class);
							intent.putExtra(QvolsContent.Companies.Columns.ID.getName(), cursor.getString(1));
							startActivity(intent);
						} else {
							Toast.makeText(Companylist.this, R.string.company_not_found, Toast.LENGTH_LONG).show();
						}
						cursor.close();
						break;
					case COMPANIES:
						Cursor cursor1 = getContentResolver().query(ContentUris.withAppendedId(QvolsContent.Companies.CONTENT_URI, id),
								new String[] { QvolsContent.Companies.Columns.ID.getName(), QvolsContent.Companies.Columns.IDCOMPANY.getName() }, null, null, null);
						if (cursor1.moveToNext()) {
							Intent intent = new Intent(Companylist.this, CompanyDetailActivity.class);
							intent.putExtra(QvolsContent.Companies.Columns.ID.getName(), cursor1.getString(1));
							startActivity(intent);
						} else {
							Toast.makeText(Companylist.this, R.string.company_not_found, Toast.LENGTH_LONG).show();
						}
						cursor1.close();
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(Companylist.this, R.string.need_internet_connection, Toast.LENGTH_LONG).show();
				}
			}
		});
		mRowsAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Runs for each search text change and returns companies whose name contains the
				// constraint anywhere, under the current ORDER_BY and town filter. For example,
				// typing "bar" binds the LIKE argument "%bar%".
				Cursor cursor = null;
				String distance_m;
				// A client that is not connected yet has no fix to give.
				Location cLocation = mLocationClient.isConnected() ? mLocationClient.getLastLocation() : null;
				// With a fix, the expression multiplies each company's stored sin/cos columns by
				// this fix's values. Because cos(lon2-lon1) expands to cos·cos + sin·sin, the
				// result is the cosine of the central angle: 1 at the same point, falling as
				// distance grows.
				if (cLocation == null) {
					// Without a fix, every row gets the constant '0'. The row view reads that as 0
					// and shows no distance.
					distance_m = "'0' as distance_m";

				} else {
					/*
					 * sin(lat1)*sin(lat2)+cos(lat1)*cos(lat2)*cos(lon2-lon1)
					 */
					distance_m = "(sin_lat_rad * " + Math.sin(angleConversion(cLocation.getLatitude())) + " + cos_lat_rad * " + Math.cos(angleConversion(cLocation.getLatitude()))
							+ " * (sin_lon_rad * " + Math.sin(angleConversion(cLocation.getLongitude())) + " + cos_lon_rad * " + Math.cos(angleConversion(cLocation.getLongitude()))
							+ " )  ) as distance_m";
				}
				switch (whereIComeFrom) {
				case ACTIVITIES:
					// The join keeps only companies linked to this activity, and distinct drops
					// repeated rows the join can produce. filterByCity is appended as is, so this
					// relies on onCreateLoader, which runs on every loader restart, having already
					// turned it into "" or " and …".
					cursor = mSqliteDatabase.rawQuery("SELECT distinct companies." + QvolsContent.Companies.Columns.ID.getName() + ",companies."
							+ QvolsContent.Companies.Columns.COMPANY_NAME.getName() + ",companies." + QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName() + ",companies."
							+ QvolsContent.Companies.Columns.COMPANY_CP.getName() + ",companies." + QvolsContent.Companies.Columns.COMPANY_CITY.getName() + ",companies."
							+ QvolsContent.Companies.Columns.COMPANY_LOGO.getName() + ",companies." + QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getName() + ",companies."
							+ QvolsContent.Companies.Columns.COMPANY_PHONE.getName() + ",companies." + QvolsContent.Companies.Columns.LATITUDE.getName() + ",companies."
							+ QvolsContent.Companies.Columns.LONGITUDE.getName() + "," + distance_m + " FROM companies INNER JOIN companies_activities ON companies."
							+ QvolsContent.Companies.Columns.IDCOMPANY.getName() + " = companies_activities." + QvolsContent.companies_activities.Columns.IDCOMPANY.getName()
							+ " WHERE companies_activities." + QvolsContent.companies_activities.Columns.IDACTIVITY.getName() + " = " + activityIdLiteral() + " AND companies."
							+ QvolsContent.Companies.Columns.COMPANY_NAME.getName() + " LIKE ? " + filterByCity + " ORDER BY " + ORDER_BY,
							new String[] { "%" + constraint + "%" });
					break;
				case COMPANIES:
					// An empty selectionQuery or filterByCity adds nothing to the selection. The
					// industry condition's argument follows the name pattern's.
					String selection = "";
					String[] args = new String[] { "%" + constraint + "%" };
					// Example: with constraint "fa" and activity id "12", the selection becomes
					// "name LIKE ?  and industry = ?" with args ["%fa%", "12"].
					if (!TextUtils.isEmpty(selectionQuery)) {
						selection = " and " + selectionQuery;
						args = new String[] { args[0], selectionArgs[0] };
					}
					if (!TextUtils.isEmpty(filterByCity)) {
						selection = selection + " and " + filterByCity;
					}
					// The selection starts with the name condition, so an empty selection string
					// still leaves a valid WHERE clause.
					cursor = getContentResolver().query(
							QvolsContent.Companies.CONTENT_URI,
							new String[] { QvolsContent.Companies.Columns.ID.getName(), QvolsContent.Companies.Columns.COMPANY_NAME.getName(),
									QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName(), QvolsContent.Companies.Columns.COMPANY_CP.getName(),
									QvolsContent.Companies.Columns.COMPANY_CITY.getName(), QvolsContent.Companies.Columns.COMPANY_CP.getName(),
									QvolsContent.Companies.Columns.COMPANY_LOGO.getName(), QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getName(),
									QvolsContent.Companies.Columns.COMPANY_PHONE.getName(), distance_m, QvolsContent.Companies.Columns.LATITUDE.getName(),
									QvolsContent.Companies.Columns.LONGITUDE.getName() }, QvolsContent.Companies.Columns.COMPANY_NAME.getName() + " LIKE ? " + selection,
							args, ORDER_BY);
					break;
				default:
					break;
				}
				return cursor;
			}
		});
		// The raw-SQL paths (runQuery and RawQueryCursorLoader) read this database. It is set here,
		// before any load or filter can run.
		mSqliteDatabase = new QvolsProvider().getDatabase(this);
	}

	/**
	 * Opens a fixed web page in the browser. Its button is visible only in the FARMACIAS header.
	 */
	private final class OnClickCompanyDetailListChemists implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.coflleida.cat/cat/farmacies/farmacies.asp?Detall=Calendari&IdZona=14"));
			startActivity(browserIntent);
		}
	}

	private final class OnClickOrderByCloseness implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			startByOrdeningByCloseness();
		}
	}

	private final class OnClickOrderByAbc implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			orderByAbc();
		}
	}

	/**
	 * Clears the search box and moves the button highlight to the city button before showing the
	 * town dialog. The choice made in the dialog does the reload.
	 */
	private final class onClickOrderByCity implements View.OnClickListener {

		private SimpleCursorAdapter mSimpleCursorCitiesAdapter;

		@Override
		public void onClick(View v) {
			findViewById(R.id.linear_buttons).setEnabled(false);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			v.setSelected(true);
			findViewById(R.id.order_by_closeness).setSelected(false);
			findViewById(R.id.order_by_abc).setSelected(false);
			((EditText) findViewById(R.id.searchView)).setText("");
			showCitiesDialog();
		}
	}

	/**
	 * Does nothing until the location client is connected. With a last fix, rows sort by
	 * distance_m descending, which puts the nearest first because a larger cosine means a smaller
	 * angle, and then by name. Without a fix, it offers location settings if GPS is off or
	 * otherwise toasts that there is no fix yet, then falls back to the alphabetical state. In
	 * every connected case filters are cleared and loader 0 restarts.
	 */
	private void startByOrdeningByCloseness() {
		if (mLocationClient.isConnected()) {
			findViewById(R.id.order_by_closeness).setSelected(true);
			findViewById(R.id.order_by_abc).setSelected(false);
			findViewById(R.id.order_by_city).setSelected(false);
			((EditText) findViewById(R.id.searchView)).setText("");
			filterByCity = null;
			if (mLocationClient.getLastLocation() == null) {
				final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (!enabled) {
					QuestionDialogFragment.QuestionDialogFragmentBuilder question = new QuestionDialogFragment.QuestionDialogFragmentBuilder(Companylist.this);
					question.setMessage("El dispositivo móvil no tiene habilitado el GPS. Quiere habilitar-lo?");
					question.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
					question.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					question.show();
				} else {
					Toast.makeText(Companylist.this, "El dispositivo móvil aún no ha encontrado una posición válida.", Toast.LENGTH_LONG).show();
				}
				findViewById(R.id.order_by_abc).setSelected(true);
				findViewById(R.id.order_by_city).setSelected(false);
				findViewById(R.id.order_by_closeness).setSelected(false);
				((EditText) findViewById(R.id.searchView)).setText("");
				filterByCity = null;
				ORDER_BY = "companies." + QvolsContent.Companies.Columns.COMPANY_NAME.getName();
			} else {
				ORDER_BY = "distance_m desc,companies." + QvolsContent.Companies.Columns.COMPANY_NAME.getName() + " asc";
			}
			getSupportLoaderManager().restartLoader(0, null, Companylist.this);
		}

	}

	/**
	 * Builds each row in getView straight from the cursor position, so CursorAdapter's own getView
	 * is not used and the empty bindView and newView are not reached through it.
	 */
	public class RowsAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		public RowsAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			getCursor().moveToPosition(position);
			ViewHolder viewHolder;
			// ListView recycles rows, so each row is inflated once. The ViewHolder caches its
			// child views, and the click listeners read per-row data from view tags set further
			// down, so recycled rows need no new listeners.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.company_row, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.company_detail_name);
				viewHolder.address = (TextView) convertView.findViewById(R.id.company_detail_address);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.company_detail_logo);
				viewHolder.map = (TextView) convertView.findViewById(R.id.company_detail_map);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.company_detail_phone);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.company_detail_distance);
				viewHolder.map.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent intent;
						// When the package checked by Utils.appInstalledOrNot is installed, the
						// intent is pinned to its MapsActivity; otherwise the system picks a
						// handler for the maps URL. The destination is the coordinates string from
						// the tag.
						if (Utils.appInstalledOrNot("com.google.android.apps.maps", Companylist.this)) {
							intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(v.getTag().toString())));
							intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						} else {
							intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(v.getTag().toString())));
						}
						startActivity(intent);
					}
				});
				viewHolder.phone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + v.getTag()));
						startActivity(intent);
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// If binding throws, for example because getColumnIndexOrThrow finds a column missing
			// from the projection, the row is returned as far as it was bound.
			try {
				if (!TextUtils.isEmpty(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName())))) {
					viewHolder.map.setVisibility(View.VISIBLE);
				} else {
					viewHolder.map.setVisibility(View.INVISIBLE);
				}
				// The map button's tag is the coordinates column, not the address, and its click
				// uses that tag as the route destination.
				viewHolder.map.setTag(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getName())));
				if (!TextUtils.isEmpty(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_PHONE.getName())))) {
					viewHolder.phone.setVisibility(View.VISIBLE);
					viewHolder.phone.setText(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_PHONE.getName())));
					viewHolder.phone.setTag(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_PHONE.getName())));
				} else {
					viewHolder.phone.setVisibility(View.INVISIBLE);
				}
				// distance_m is the cosine of the angle, so acos gives radians and ×6371 gives km.
				// For example, 0.9999 gives acos ≈ 0.01414 rad, about 90.1 km. A value of 0 means
				// no fix, and rows without an address show no distance either.
				if (getCursor().getDouble(getCursor().getColumnIndexOrThrow("distance_m")) != 0
						&& !TextUtils.isEmpty(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName())))) {
					viewHolder.distance.setText(String.format("%.1f", Math.acos(getCursor().getDouble(getCursor().getColumnIndexOrThrow("distance_m"))) * 6371) + " km");
				} else {
					viewHolder.distance.setText("");
				}
				viewHolder.name.setText(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_NAME.getName())));
				// Example: address "Major 5", postcode "25001" and city "Lleida" give "Major 5 ·
				// 25001, Lleida". Empty parts are skipped, but their separators are not, so a
				// missing address gives " · 25001, Lleida".
				sBuilder.setLength(0);
				if (!TextUtils.isEmpty(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName())))) {
					sBuilder.append(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName())));
				}
				if (!TextUtils.isEmpty(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_CP.getName())))) {
					sBuilder.append(" · " + getCursor().getString(getCursor().getColumnIndexOrThrow((QvolsContent.Companies.Columns.COMPANY_CP.getName()))));
				}
				if (!TextUtils.isEmpty(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_CITY.getName())))) {
					sBuilder.append(", " + getCursor().getString(getCursor().getColumnIndexOrThrow((QvolsContent.Companies.Columns.COMPANY_CITY.getName()))));
				}
				viewHolder.address.setText(sBuilder.toString());
				// Passing null clears a logo left over from the recycled row's previous use.
				if (!TextUtils.isEmpty(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_LOGO.getName())))) {
					loader.displayImage(getCursor().getString(getCursor().getColumnIndexOrThrow(QvolsContent.Companies.Columns.COMPANY_LOGO.getName())), viewHolder.image);
				} else {
					loader.displayImage(null, viewHolder.image);
				}
				// Rows alternate two grey shades by cursor position parity.
				if (getCursor().getPosition() % 2 == 0) {
					convertView.setBackgroundColor(Color.parseColor("#e8e8e8"));
				} else {
					convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
			} catch (Exception e) {
				return convertView;
			}
			return convertView;
		}

		/**
		 * One buffer is reused for every row's address. getView runs only on the UI thread, and
		 * setLength(0) clears it for each row.
		 */
		StringBuilder sBuilder = new StringBuilder();

		@Override
		public void bindView(View rowView, Context mContext, Cursor cursor) {
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}
	}

	private class ViewHolder {
		TextView name;
		TextView address;
		ImageView image;
		TextView phone;
		TextView map;
		TextView distance;
	}

	/**
	 * Wires the bottom bar, the pharmacy link, the search box and the three sort buttons.
	 */
	@Override
	protected void bindViews() {
		findViewById(R.id.bottom_bar_scanner_button).setOnClickListener(new SetOnClickBottomBarQrScanner());
		findViewById(R.id.bottom_bar_search_button).setOnClickListener(new SetOnClickBottomBarSearch());
		findViewById(R.id.bottom_bar_building_button).setOnClickListener(new SetOnServicesList());
		findViewById(R.id.bottom_bar_help_button).setOnClickListener(new SetOnClickHelpBottmBar());
		findViewById(R.id.company_detail_list_chemists).setOnClickListener(new OnClickCompanyDetailListChemists());
		((EditText) findViewById(R.id.searchView)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit runs the adapter's filter, which calls the FilterQueryProvider on a
				// worker thread and swaps in the result. Setting the adapter again re-attaches it
				// to the list.
				mRowsAdapter.getFilter().filter(s);
				listView.setAdapter(mRowsAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.order_by_closeness).setOnClickListener(new OnClickOrderByCloseness());
		findViewById(R.id.order_by_abc).setOnClickListener(new OnClickOrderByAbc());
		findViewById(R.id.order_by_city).setOnClickListener(new onClickOrderByCity());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (cursor != null) {
			cursor.close();
		}
		if (dia != null) {
			dia.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case CONNECTION_FAILURE_RESOLUTION_REQUEST:
			break;
		default:
			break;
		}
	}

	/**
	 * Returns whether Play services are usable. If they are not, it shows the library's error
	 * dialog inside a DialogFragment and returns false, so onResume skips connecting.
	 */
	private boolean servicesConnected() {
		boolean bool = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			Log.d("Location Updates", "Google Play services is available.");
			bool = true;
		} else {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
			if (dialog != null) {
				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.setDialog(dialog);
				errorFragment.show(getSupportFragmentManager(), "QvBarcelona");
			}
		}
		return bool;
	}

	/**
	 * Hosts a dialog handed over through setDialog. onCreateDialog returns whatever was set, so
	 * setDialog must be called before show.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog = null;

		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	/**
	 * When a resolution exists, the library's resolution activity starts with
	 * CONNECTION_FAILURE_RESOLUTION_REQUEST. onActivityResult takes no action for that code, so
	 * the next connect attempt comes with the next onResume.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	/**
	 * Each successful connection re-sorts by closeness and reloads loader 0.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		startByOrdeningByCloseness();
	}

	@Override
	public void onDisconnected() {
	}

	private void showErrorDialog(int errorCode) {
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(getSupportFragmentManager(), "");
		}
	}

	/**
	 * Disconnecting here pairs with the connect in onResume, so the client is connected only while
	 * the screen is in use.
	 */
	@Override
	public void onStop() {
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (servicesConnected()) {
			mLocationClient.connect();
		}
	}

	/**
	 * Runs one SQL string with no bind arguments on the given database in the background. An
	 * SQLException is printed and yields a null cursor.
	 */
	public static final class RawQueryCursorLoader extends CursorLoader {
		private String sql;
		private SQLiteDatabase mDatabase;

		public RawQueryCursorLoader(Context context, SQLiteDatabase database, String sql) {
			super(context);
			this.sql = sql;
			this.mDatabase = database;
		}

		@Override
		public Cursor loadInBackground() {
			Cursor cursor = null;
			try {
				cursor = mDatabase.rawQuery(sql, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return cursor;
		}
	}

	/**
	 * Gets the companies provider in-process, calls setGetCities(true) on it, and queries rows
	 * whose city is not empty. The cast requires the provider to run in this process, since
	 * getLocalContentProvider returns null otherwise.
	 */
	public static final class CitiesCursorLoader extends CursorLoader {
		private Context context;

		public CitiesCursorLoader(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public Cursor loadInBackground() {
			Cursor cursor = null;
			try {
				ContentProviderClient contentProviderCompanies = context.getContentResolver().acquireContentProviderClient(QvolsContent.Companies.CONTENT_URI);
				QvolsProvider qvolsProvider = (QvolsProvider) contentProviderCompanies.getLocalContentProvider();
				qvolsProvider.setGetCities(true);
				cursor = qvolsProvider.query(QvolsContent.Companies.CONTENT_URI, null, "companies." + QvolsContent.Companies.Columns.COMPANY_CITY.getName() + " <> ''", null, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return cursor;
		}
	}

	/**
	 * Under 1000, whole metres are shown; otherwise km with one decimal. For example, 850 gives
	 * "850 m" and 1530 gives "1.5 km", with the decimal separator taken from the default locale.
	 */
	public String metersToUnitsDistance(double d) {
		if (d < 1000) {
			return String.format("%.0f", d) + " m";
		} else {
			return String.format("%.1f", (d / 1000)) + " km";
		}

	}

	/**
	 * Degrees to radians: 180 gives π and 90 gives π/2.
	 */
	private double angleConversion(double angle_degree) {
		return (angle_degree * Math.PI) / (180);
	}

	/**
	 * Escapes and quotes the id for direct use in SQL. A null id gives NULL, and "= NULL" matches
	 * no row.
	 */
	private String activityIdLiteral() {
		return mActivityId == null ? "NULL" : DatabaseUtils.sqlEscapeString(mActivityId);
	}

	/**
	 * Id 0 builds the main list query for the current mode, using the same distance expression as
	 * the filter. Id 1 loads the cities.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader cursorLoader = null;
		String distance_m = "";
		// A client that is not connected yet, or never connects, has no fix to give.
		Location cLocation = mLocationClient.isConnected() ? mLocationClient.getLastLocation() : null;
		if (cLocation == null) {
			distance_m = "'0' as distance_m";
		} else {
			/* sin(lat1)*sin(lat2)+cos(lat1)*cos(lat2)*cos(lon2-lon1) */
			distance_m = "(sin_lat_rad * " + Math.sin(angleConversion(cLocation.getLatitude())) + " + cos_lat_rad * " + Math.cos(angleConversion(cLocation.getLatitude()))
					+ " * (sin_lon_rad * " + Math.sin(angleConversion(cLocation.getLongitude())) + " + cos_lon_rad * " + Math.cos(angleConversion(cLocation.getLongitude()))
					+ " )  ) as distance_m";
		}
		if (id == 0) {
			switch (whereIComeFrom) {
			case ACTIVITIES:
				// Prefixes " and " so the fragment can follow the activity condition directly. The
				// stored field is replaced, and the filter's ACTIVITIES query reads that prefixed
				// form.
				if (!TextUtils.isEmpty(filterByCity)) {
					filterByCity = " and " + filterByCity;
				} else {
					filterByCity = "";
				}
				cursorLoader = new RawQueryCursorLoader(
						this,
						mSqliteDatabase,
						("SELECT distinct companies." + QvolsContent.Companies.Columns.ID.getName() + ",companies." + QvolsContent.Companies.Columns.COMPANY_NAME.getName()
								+ ",companies." + QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName() + ",companies." + QvolsContent.Companies.Columns.COMPANY_CP.getName() + ",companies."
								+ QvolsContent.Companies.Columns.COMPANY_CITY.getName() + ",companies." + QvolsContent.Companies.Columns.COMPANY_LOGO.getName() + ",companies."
								+ QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getName() + ",companies." + QvolsContent.Companies.Columns.COMPANY_PHONE.getName() + ",companies."
								+ QvolsContent.Companies.Columns.LATITUDE.getName() + ",companies." + QvolsContent.Companies.Columns.LONGITUDE.getName() + ",companies."
								+ QvolsContent.Companies.Columns.THUMB.getName() + "," + distance_m + " FROM companies INNER JOIN companies_activities ON companies."
								+ QvolsContent.Companies.Columns.IDCOMPANY.getName() + " = companies_activities." + QvolsContent.companies_activities.Columns.IDCOMPANY.getName()
								+ " WHERE companies_activities." + QvolsContent.companies_activities.Columns.IDACTIVITY.getName() + " = " + activityIdLiteral() + filterByCity + " order by " + ORDER_BY));
				break;
			case COMPANIES:
				// Joins the industry condition and the town condition with "and" when both exist.
				// For example, an industry id with a town choice gives "industry = ? and towns
				// like '%X%'", with selectionArgs holding only the industry id.
				String visibility_selection = null;
				if (!TextUtils.isEmpty(selectionQuery)) {
					visibility_selection = selectionQuery;
				}
				if (!TextUtils.isEmpty(filterByCity)) {
					if (TextUtils.isEmpty(visibility_selection)) {
						visibility_selection = filterByCity;
					} else {
						visibility_selection = visibility_selection + " and " + filterByCity;
					}
				}
				if (visibility_selection != null) {
					Log.i("----QVols", visibility_selection);
				}
				cursorLoader = new CursorLoader(this, QvolsContent.Companies.CONTENT_URI, new String[] { QvolsContent.Companies.Columns.ID.getName(), QvolsContent.Companies.Columns.COMPANY_NAME.getName(),
						QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName(), QvolsContent.Companies.Columns.COMPANY_CP.getName(), QvolsContent.Companies.Columns.COMPANY_CITY.getName(),
						QvolsContent.Companies.Columns.COMPANY_LOGO.getName(), QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getName(), QvolsContent.Companies.Columns.COMPANY_PHONE.getName(),
						distance_m, QvolsContent.Companies.Columns.LATITUDE.getName(), QvolsContent.Companies.Columns.LONGITUDE.getName(), QvolsContent.Companies.Columns.THUMB.getName() },
						visibility_selection, selectionArgs, ORDER_BY);
				break;
			}
		} else if (id == 1) {
			cursorLoader = new CitiesCursorLoader(this);
		}
		return cursorLoader;
	}

	/**
	 * For the main list, the first empty result closes the screen with a toast. Later results
	 * replace the adapter's cursor.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 0) {
			// Example: an activity with no companies returns 0 rows while IM_FILTERING is false,
			// so the screen finishes. After a non-empty load, an empty town result just empties
			// the list.
			if ((cursor.getCount() < 1) && (!IM_FILTERING)) {
				Toast.makeText(this, "Actividad sin empresas", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// swapCursor does not close the old cursor, which may be one the filter made, so it
				// is closed here. A loader that delivered the old one leaves it once it is closed.
				IM_FILTERING = true;
				Cursor old = mRowsAdapter.swapCursor(cursor);
				if (old != null && old != cursor) {
					old.close();
				}
			}
		} else if (loader.getId() == 1) {
			String[] from = { QvolsContent.Companies.Columns.COMPANY_CITY_NORMA.getName() };
			int[] to = { android.R.id.text1 };
			// The SDK built against has no AdapterView.NO_SELECTION; its value, Integer.MIN_VALUE, sets neither auto-requery nor the observer flag.
			SimpleCursorAdapter mSimpleCursorCitiesAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, from, to, Integer.MIN_VALUE);
			mSimpleCursorCitiesAdapter.swapCursor(cursor);
		}
	}

	/**
	 * Detaches the cursor so the adapter stops reading one the loader is about to close.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mRowsAdapter.swapCursor(null);
	}

	/**
	 * Offers TODAS followed by the towns stored under the TOWNS preference. Choosing a town
	 * filters and orders by name, and choosing TODAS clears the filter and keeps the current
	 * order.
	 */
	private void showCitiesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Selecciona la ciudad");
		builder.setCancelable(true);
		String towns = PreferenceManager.getDefaultSharedPreferences(this).getString(TOWNS, null);
		// The pattern trims spaces around commas. For example, a stored "Lleida , Balaguer" gives
		// TODAS, Lleida and Balaguer.
		final List<String> aTowns = Arrays.asList(("TODAS," + towns).split("\\s*,\\s*"));
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, aTowns);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListView lw = ((AlertDialog) dialog).getListView();
				// Position 0 is the TODAS entry that was prepended to the list.
				if (which > 0) {
					ORDER_BY = "companies." + QvolsContent.Companies.Columns.COMPANY_NAME.getName();
					String filter = (String) lw.getItemAtPosition(which);
					// quotes doubled so town names like "L'..." stay inside the SQL literal
					filterByCity = "companies." + QvolsContent.Companies.Columns.COMPANY_TOWNS.getName() + " like '%" + filter.replace("'", "''") + "%'";
					// Marking this as filtering stops an empty town result from closing the
					// screen.
					IM_FILTERING = true;
					getSupportLoaderManager().restartLoader(0, null, Companylist.this);
				} else {
					filterByCity = null;
					IM_FILTERING = false;
					getSupportLoaderManager().restartLoader(0, null, Companylist.this);
				}
			}
		});
		builder.show();
	}

	/**
	 * Hides the keyboard, highlights the name button, clears search and town filters, sorts by
	 * company name and reloads loader 0.
	 */
	private void orderByAbc() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		findViewById(R.id.order_by_abc).setSelected(true);
		findViewById(R.id.order_by_closeness).setSelected(false);
		findViewById(R.id.order_by_city).setSelected(false);
		((EditText) findViewById(R.id.searchView)).setText("");
		filterByCity = null;
		ORDER_BY = "companies." + QvolsContent.Companies.Columns.COMPANY_NAME.getName();
		getSupportLoaderManager().restartLoader(0, null, Companylist.this);
	}

}
