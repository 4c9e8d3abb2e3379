/*
 * Lists rows of the Activities content provider in one of three modes, chosen by an int intent
 * extra, and shows them with alternating row colours and a search box that narrows the list.
 * onCreate reads the mode into whereIComeFrom, which then picks the header title, the CursorLoader
 * query, the filter query and the click handling. The loader fills the adapter first, and each
 * keystroke then runs a LIKE query through the FilterQueryProvider. Tapping a row queries that
 * single row by id and opens Companylist with the activity's id and name.
 */
package es.obdato.qvolslleida.ui.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.data.provider.QvolsContent.Activities;
import es.obdato.qvolslleida.ui.BasicClassActivity;
import es.obdato.qvolslleida.ui.companies.Companylist;

/**
 * Show activities list
 */
public class ActivitiesList extends BasicClassActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Mode values carried in the WHERE_I_COME_FROM extra; 0 is not a mode, and onCreate treats it
	 * as a missing extra.
	 */
	public static final int ACTIVITIES = 1;
	public static final int SERVICES_LEISURE = 2;
	public static final int SERVICES_24h = 3;
	
	/**
	 * Set once in onCreate and read by setData, onCreateLoader, the filter provider and the click
	 * listener; it stays 0 when the intent has no extras.
	 */
	private int whereIComeFrom;
	public static String WHERE_I_COME_FROM = "WHERE_I_COME_FROM";
	private String SORT_BY;

	/**
	 * Created without a cursor; the loader callbacks and the filter supply every cursor it shows.
	 */
	private RowsAdapter mRowsAdapter;
	
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_list);
		

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.qv_logo);

		findViewById(R.id.linear_buttons).setVisibility(View.GONE);
		
		
		// With extras but no mode key, getIntExtra yields 0 and the activity finishes. With no
		// extras at all, the mode stays 0 and every switch below falls to its default branch.
		if(getIntent().getExtras()!=null){
			whereIComeFrom = getIntent().getIntExtra(WHERE_I_COME_FROM, 0);
			if(whereIComeFrom==0) {
				// The return keeps onCreate from building the list and starting the loader for an
				// activity that is already finishing.
				finish();
				return;}
		}
		
		// setData reads whereIComeFrom, so it must run after the extra has been read.
		setData();
		mRowsAdapter = new RowsAdapter(this, null, false);
		listView = (ListView)  findViewById(R.id.listiview);
		listView.setAdapter(mRowsAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent;
				Cursor cursorActivitie;
				Uri uri;
				// id is the adapter's row id, taken from the ID column that every list query
				// projects first.
				switch (whereIComeFrom) {
				case ACTIVITIES:
					
					uri = ContentUris.withAppendedId(
							QvolsContent.Activities.CONTENT_URI, id);

					// Appending id to CONTENT_URI selects one row. Column 0 (IDACTIVITY) and
					// column 1 (ACTIVITIE) become the Companylist extras.
					cursorActivitie = getContentResolver().query(
							uri,
							new String[] { 
									Activities.Columns.IDACTIVITY.getName(),
									Activities.Columns.ACTIVITIE.getName()
							 }, null, null, null);
					
					
					// If the row no longer exists, the cursor is closed and this list activity
					// finishes instead of opening Companylist.
					if(cursorActivitie.moveToNext()){
						 intent = new Intent(ActivitiesList.this, Companylist.class);
						intent.putExtra(Companylist.ACTIVITY_ID, cursorActivitie.getString(0));
						intent.putExtra(Companylist.ACTIVITIE, cursorActivitie.getString(1));
						intent.putExtra(WHERE_I_COME_FROM, ACTIVITIES);
						cursorActivitie.close();
						
						ActivitiesList.this.startActivity(intent);
					}else{
						cursorActivitie.close();
						finish();
					}
					break;
				// Same lookup and intent as ACTIVITIES, including passing ACTIVITIES as the mode
				// to Companylist.
				case SERVICES_LEISURE:
					
					uri = ContentUris.withAppendedId(
							QvolsContent.Activities.CONTENT_URI, id);

						cursorActivitie = getContentResolver().query(
							uri,
							new String[] { 
									Activities.Columns.IDACTIVITY.getName(),
									Activities.Columns.ACTIVITIE.getName()
							 }, null, null, null);
					
					
					if(cursorActivitie.moveToNext()){
					 intent = new Intent(ActivitiesList.this, Companylist.class);
					intent.putExtra(Companylist.ACTIVITY_ID, cursorActivitie.getString(0));
					intent.putExtra(Companylist.ACTIVITIE, cursorActivitie.getString(1));
					intent.putExtra(WHERE_I_COME_FROM, ACTIVITIES);
					cursorActivitie.close();
					
					ActivitiesList.this.startActivity(intent);
				}else{
					cursorActivitie.close();
					finish();
				}
					
					
					break;

				// Unlike the other two modes, a missing row leaves this activity open. The cursor
				// is closed after the if in both outcomes.
				case SERVICES_24h:
					
					uri = ContentUris.withAppendedId(
							QvolsContent.Activities.CONTENT_URI, id);

						cursorActivitie = getContentResolver().query(
							uri,
							new String[] { 
									Activities.Columns.IDACTIVITY.getName(),
									Activities.Columns.ACTIVITIE.getName()
							 }, null, null, null);
					
					if(cursorActivitie.moveToNext()){
						 intent = new Intent(ActivitiesList.this, Companylist.class);
						intent.putExtra(Companylist.ACTIVITY_ID, cursorActivitie.getString(0));
						intent.putExtra(Companylist.ACTIVITIE, cursorActivitie.getString(1));
						intent.putExtra(WHERE_I_COME_FROM, ACTIVITIES);
						
						ActivitiesList.this.startActivity(intent);
					}
					cursorActivitie.close();
					break;
					
				default:
					break;
				}
			}
		});

		// CursorAdapter's filter calls runQuery with the typed text and swaps the returned cursor
		// in. The text is wrapped in %, so typing "pis" matches any ACTIVITIE containing "pis". It
		// is passed as a selection argument, not spliced into the SQL.
		mRowsAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = null;
				switch (whereIComeFrom) {
				
				case ACTIVITIES:
					cursor = getContentResolver().query(
							Activities.CONTENT_URI,
							new String[] { Activities.Columns.ID.getName(), Activities.Columns.ACTIVITIE.getName() },
							Activities.Columns.ACTIVITIE.getName() + " LIKE ?", new String[]{"%" + constraint + "%"},
							Activities.Columns.ACTIVITIE.getName());
					break;
				// Adds RESTAURANT = 1 before the LIKE, so rows must match both. The arguments bind
				// in order: "1", then the pattern.
				case SERVICES_LEISURE:
					cursor = getContentResolver().query(
							Activities.CONTENT_URI,
							new String[] { Activities.Columns.ID.getName(), Activities.Columns.ACTIVITIE.getName() },
							Activities.Columns.RESTAURANT.getName() + " = ? and "+Activities.Columns.ACTIVITIE.getName() + " LIKE ?", new String[]{"1", "%" + constraint + "%"},
							Activities.Columns.ACTIVITIE.getName());
				
					break;
				// Same as SERVICES_LEISURE but filters on the SERVICES flag.
				case SERVICES_24h:
					cursor = getContentResolver().query(
							Activities.CONTENT_URI,
							new String[] { Activities.Columns.ID.getName(), Activities.Columns.ACTIVITIE.getName() },
							Activities.Columns.SERVICES.getName() + " = ? and "+Activities.Columns.ACTIVITIE.getName() + " LIKE ?", new String[]{"1", "%" + constraint + "%"},
							Activities.Columns.ACTIVITIE.getName());
					
					break;

				default:
					break;
				}
				

				// Stays null for mode 0, since the default branch runs no query.
				return cursor;
			}
		});

		// bindViews runs after the adapter and listView exist, because the text watcher uses both.
		bindViews();
		// Loader id 0 is the only loader; onCreateLoader builds its query from the current mode.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Set data to top thin title
	 */
	private void setData() {
		// For any other mode the header keeps the text from the layout.
		switch (whereIComeFrom) {
		case ACTIVITIES:
			((TextView) findViewById(R.id.header_title))
					.setText(R.string.main_activities);
			break;

		case SERVICES_LEISURE:
			((TextView) findViewById(R.id.header_title))
			.setText(R.string.main_leisure_restaurants);
			break;
		case SERVICES_24h:
			((TextView) findViewById(R.id.header_title))
			.setText(R.string.main_services);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar's up arrow (enabled in onCreate) behaves like the back key.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Function to start onClick buttons (bottom bar)
	 */
	@Override
	protected void bindViews() {
		// bottom bar
		findViewById(R.id.bottom_bar_scanner_button)
				.setOnClickListener(new SetOnClickBottomBarQrScanner());
		findViewById(R.id.bottom_bar_search_button)
				.setOnClickListener(new SetOnClickBottomBarSearch());
		findViewById(R.id.bottom_bar_building_button)
				.setOnClickListener(new SetOnServicesList());
		findViewById(R.id.bottom_bar_help_button)
				.setOnClickListener(new SetOnClickHelpBottmBar());

		((EditText) findViewById(R.id.searchView)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Starts the filter with the current text, then sets the adapter on the list
				// again.
				mRowsAdapter.getFilter().filter(s);
				listView.setAdapter(mRowsAdapter);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader=null;
		// Every mode sorts by ACTIVITIE and projects ID then ACTIVITIE. The two service modes keep
		// only rows whose flag column equals "1". Mode 0 returns a null loader.
		switch (whereIComeFrom) {
		case ACTIVITIES:
			cursorLoader = new CursorLoader(this,
					Activities.CONTENT_URI, new String[] {
							Activities.Columns.ID.getName(),
							Activities.Columns.ACTIVITIE.getName() },
					null, null, Activities.Columns.ACTIVITIE.getName());
			break;

		case SERVICES_LEISURE:
			cursorLoader = new CursorLoader(this,
					Activities.CONTENT_URI, new String[] {
							Activities.Columns.ID.getName(),
							Activities.Columns.ACTIVITIE.getName() },
					Activities.Columns.RESTAURANT.getName() + " = ? ", new String[]{"1"},
					Activities.Columns.ACTIVITIE.getName());
			break;
		case SERVICES_24h:
			cursorLoader = new CursorLoader(this,
					Activities.CONTENT_URI, new String[] {
							Activities.Columns.ID.getName(), 
							Activities.Columns.ACTIVITIE.getName() },
					Activities.Columns.SERVICES.getName() + " = ?", new String[]{"1"},
					Activities.Columns.ACTIVITIE.getName());
			break;

		default:
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the previous cursor; the loader owns the cursors it delivers.
		mRowsAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes its cursor.
		mRowsAdapter.swapCursor(null);
	}

	/**
	 * Rows show column 1 of whichever cursor is current. That column is ACTIVITIE in both the
	 * loader and the filter projections.
	 */
	public class RowsAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		public RowsAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The colour depends on cursor position: rows 0, 2, 4 get #e8e8e8 and rows 1, 3, 5 get
		 * #f5f5f5. After filtering, the stripes follow the new positions.
		 */
		@Override
		public void bindView(View rowView, Context context, Cursor cursor) {
			((TextView)rowView.findViewById(R.id.activity_detail_name)).setText(cursor.getString(1));
			// alternate row background colours
			if(cursor.getPosition() % 2 == 0){
				rowView.setBackgroundColor(Color
						.parseColor("#e8e8e8"));
			}else{
				rowView.setBackgroundColor(Color
						.parseColor("#f5f5f5"));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated with a null parent, so layout parameters from the row layout's root are not
			// applied against the list.
			return mInflater.inflate(R.layout.activitie_row, null);
		}

	}
}
