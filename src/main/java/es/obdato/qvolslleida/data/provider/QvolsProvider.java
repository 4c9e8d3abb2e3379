/*
 * Exposes four SQLite tables, namely companies, activities, the companies_activities bridge and
 * partes, through a ContentProvider. Each call maps its Uri to a UriType constant whose ordinal is
 * the UriMatcher code, and takes the table name from that constant. For /# URIs it narrows the
 * selection to that _id by prepending a condition and its argument. The database opens on first
 * use and reopens if it was closed. Company inserts fall back to an update by idcompany, and bulk
 * inserts run in one transaction that replaces clashing rows. A thread-local flag set by
 * setGetCities turns the next companies query into a list of distinct cities. Delete, insert,
 * bulkInsert and update notify observers of the Uri passed in.
 */
package es.obdato.qvolslleida.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public final class QvolsProvider extends ContentProvider {

	/**
	 * Every UriType path is registered under this authority, so a Uri with any other authority
	 * fails matching.
	 */
	public static final String AUTHORITY = "es.obdato.qvolslleida.provider.QvolsProvider";
	/**
	 * The database that the provider uses as its underlying data store
	 */
	protected static final String DATABASE_NAME = "QvolsProvider.db";

	/**
	 * The database version we expect to exist. Modify this when upgrading the database with 
	 * schema changes.
	 */
	public static final int DATABASE_VERSION = 45;

	private static final String LOG_TAG = QvolsProvider.class.getSimpleName();
	/**
	 * Constant false, so the upgrade log line is never printed.
	 */
	static final boolean ACTIVATE_ALL_LOGS = false;
	/**
	 * One-shot flag: the next COMPANIES query on the thread that set it returns the city list and
	 * then clears it, so other callers' queries stay plain.
	 */
	private final ThreadLocal<Boolean> isSetGetCities = new ThreadLocal<Boolean>();

	/**
	 * Filled by the UriType constructors, so it must be assigned before the enum is initialized.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * List of all possible URI matches for this database. Each possible URI match for the
	 * database is defined here: it contains the URI pattern, as well as the constant value
	 * representing the match. Used when resolving the incoming URI, to detect which URI is 
	 * requested.
	 */
	private enum UriType {

		/**
		 * Each constant holds a match path, where # stands for a numeric id segment, plus its
		 * table name and its MIME type. The dir types describe whole tables and the item types
		 * single rows.
		 */
		COMPANIES ("companies",
				"companies",
				"vnd.android.cursor.dir/qvols-companies"),

		COMPANIES_ID ("companies/#",
				"companies",
				"vnd.android.cursor.item/qvols-companies"),

		ACTIVITIES ("activities",
				"activities",
				"vnd.android.cursor.dir/qvols-activities"),

		ACTIVITIES_ID ("activities/#",
				"activities",
				"vnd.android.cursor.item/qvols-activities"),

		COMPANIES_ACTIVITIES ("companies_activities",
				"companies_activities",
				"vnd.android.cursor.dir/qvols-companies_activities"),

		COMPANIES_ACTIVITIES_ID ("companies_activities/#",
				"companies_activities",
				"vnd.android.cursor.item/qvols-companies_activities"),

		PARTES ("partes",
				"partes",
				"vnd.android.cursor.dir/qvols-partes"),

		PARTES_ID ("partes/#",
				"partes",
				"vnd.android.cursor.item/qvols-partes");

		private String mTableName;
		private String mType;

		/**
		 * Runs during enum initialization and registers the path with the constant's ordinal as
		 * its code. matchUri later uses that code to index back into the constants.
		 */
		UriType(String matchPath, String tableName, String type) {
			mTableName = tableName;
			mType = type;
			sUriMatcher.addURI(AUTHORITY, matchPath, ordinal());
		}

		// Helper for getTableName()
		String getTableName() {
			return mTableName;
		}

		// Helper for getType()
		String getType() {
			return mType;
		}
	};

	static {
		// Assigned before UriType.values() forces the enum to initialize. In the other order, the
		// constructors would call addURI on null.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		//Load the enum so that its constants register their paths in the matcher
		UriType.values();
	}

	// Database Helper to handle database changes
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * With a fixed version, SQLiteOpenHelper calls onCreate for a new database file and
		 * onUpgrade when the stored version is lower.
		 */
		DatabaseHelper(final Context context, final String name) 
		{ super (context, name, null, DATABASE_VERSION); }

		@Override
		public void onCreate(final SQLiteDatabase db) {
			Log.d(LOG_TAG, "Creating QvolsProvider database");

			QvolsContent.Companies.createTable(db);
			QvolsContent.Activities.createTable(db);
			QvolsContent.companies_activities.createTable(db);
			QvolsContent.Partes.createTable(db);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) 
		{
			if (ACTIVATE_ALL_LOGS)
				Log.d(LOG_TAG, "DB version has changed. UPGRADING SCHEMA.");


			// Each table receives both versions and decides its own upgrade steps.
			QvolsContent.Companies.upgradeTable(db, oldVersion, newVersion);
			QvolsContent.Activities.upgradeTable(db, oldVersion, newVersion);
			QvolsContent.companies_activities.upgradeTable(db, oldVersion, newVersion);
			QvolsContent.Partes.upgradeTable(db, oldVersion, newVersion);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {

		}
	}

	/**
	 * Single connection created by getDatabase and reused by every provider call.
	 */
	private SQLiteDatabase mDatabase;


	/**
	 * UriMatcher.NO_MATCH is -1, so any unmatched Uri throws here. A valid code is an ordinal and
	 * indexes the constants array directly; for example, code 1 is COMPANIES_ID.
	 */
	private static UriType matchUri(final Uri uri) {
		final int match = sUriMatcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return UriType.class.getEnumConstants()[match];
	}

	/**
	 * Synchronized so that concurrent first calls open only one connection. A closed connection is
	 * replaced with a new one.
	 */
	public synchronized SQLiteDatabase getDatabase(final Context context) { 
		if (mDatabase == null || !mDatabase.isOpen()) { 
			final DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
			mDatabase = helper.getWritableDatabase();
			if (mDatabase != null) {
				mDatabase.setLockingEnabled(true);
			}
		}
		return mDatabase;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		final UriType uriType = matchUri(uri);
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		final String selectionId;
		int result = -1;

		switch (uriType) {
		case COMPANIES:
		case ACTIVITIES:
		case COMPANIES_ACTIVITIES:
		case PARTES:
			result = db.delete(uriType.getTableName(), selection, selectionArgs);
			break;

		case COMPANIES_ID:
		case ACTIVITIES_ID:
		case COMPANIES_ACTIVITIES_ID:
		case PARTES_ID:
			selectionId = uri.getPathSegments().get(1);
			// The id condition comes first in both the clause and the arguments, so the first ?
			// binds to the id.
			result = db.delete(uriType.getTableName(), whereWithId(selection), addIdToSelectionArgs(selectionId, selectionArgs));
			break;
		}

		// Observers of the Uri are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public String getType(final Uri uri) {
		return matchUri(uri).getType();
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		final UriType uriType = matchUri(uri);
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		long id = -1;

		switch (uriType) {
		case COMPANIES:
			// CONFLICT_IGNORE returns -1 when a constraint rejects the row; the record is then
			// updated by idcompany, and the returned Uri ends in that row's _id.
			id = db.insertWithOnConflict(uriType.getTableName(), "foo", values, SQLiteDatabase.CONFLICT_IGNORE);

			// If the update matches no row either, id stays -1 and null is returned.
			if (id == -1 && db.update(uriType.getTableName(), 
						values, 
						QvolsContent.Companies.Columns.IDCOMPANY.getName() + "= ? ", 
						new String[] { String.valueOf(values.get(QvolsContent.Companies.Columns.IDCOMPANY.getName())) }) > 0){
				// The update leaves _id unchanged unless the values set it, so this reads the
				// existing _id back for the returned Uri.
				id = DatabaseUtils.longForQuery(db, "select " + BaseColumns._ID + " from " + uriType.getTableName() + " where "
						+ QvolsContent.Companies.Columns.IDCOMPANY.getName() + " = ?", new String[] { String.valueOf(values.get(QvolsContent.Companies.Columns.IDCOMPANY.getName())) });
			}

			break;

		case ACTIVITIES:
		case COMPANIES_ACTIVITIES:
		case PARTES:
			// A plain insert: a constraint failure makes it return -1, which gives a null Uri.
			id = db.insert(uriType.getTableName(), "foo", values);
			break;

		// The /# URIs cannot be inserted into.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		final Uri insertUri = (id == -1) ? null : ContentUris.withAppendedId(uri, id);

		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;
	}

	@Override
	public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		final int numOperations;
		final ContentProviderResult[] results;

		// All operations share one transaction. An exception skips setTransactionSuccessful, so
		// endTransaction rolls everything back.
		db.beginTransaction();
		try {
			numOperations = operations.size();
			results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// Passing results and i lets an operation use the results of earlier operations as
				// back-references.
				results[i] = operations.get(i).apply(this, results, i);
				// May release the lock between operations so other threads can use the database,
				// then resumes the transaction.
				db.yieldIfContendedSafely();
			}
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] values) {
		final UriType uriType = matchUri(uri);
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		final int numberInserted;
		long index = -1;

		db.beginTransaction();
		try {
			switch (uriType) {
			case COMPANIES:
				for (ContentValues value : values) {					
					// Insert, then replace on conflict: INSERT OR REPLACE deletes the clashing row
					// and writes this one in its place.
					index = db.insertWithOnConflict(QvolsContent.Companies.TABLE_NAME, null, value, SQLiteDatabase.CONFLICT_IGNORE);
					if (index < 0){
						db.replace(QvolsContent.Companies.TABLE_NAME, null, value);
					}
				}

				db.setTransactionSuccessful();
				// Counts every value, whether it was inserted, replaced or neither.
				numberInserted = values.length;
				break;



			case ACTIVITIES:
				for (ContentValues value : values) {
					index = db.insertWithOnConflict(QvolsContent.Activities.TABLE_NAME, null, value, SQLiteDatabase.CONFLICT_IGNORE);
					if (index < 0){
						db.replace(QvolsContent.Activities.TABLE_NAME, null, value);
					}
				}

				db.setTransactionSuccessful();
				numberInserted = values.length;
				break;

			case COMPANIES_ACTIVITIES:
			case PARTES:
				for (ContentValues value : values) {
					index = db.insertWithOnConflict(uriType.getTableName(), null, value, SQLiteDatabase.CONFLICT_IGNORE);
					if (index < 0){
						db.replace(uriType.getTableName(), null, value);
					}
				}

				db.setTransactionSuccessful();
				numberInserted = values.length;
				break;

			default:
				// Thrown inside the try, so endTransaction runs without success and nothing is
				// committed.
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} finally {
			db.endTransaction();
		}


		// A single notification covers the whole batch.
		context.getContentResolver().notifyChange(uri, null);
		return numberInserted;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, 
			final String[] selectionArgs, final String sortOrder) {
		final UriType uriType = matchUri(uri);
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		final String selectionId;
		Cursor c = null;

		switch (uriType) {
		case COMPANIES:

		     // Boolean.TRUE.equals treats an unset, null flag as false.
		     if (Boolean.TRUE.equals(isSetGetCities.get())){
		    	 // Groups companies by normalized city, upper-cased and trimmed, so "Lleida " and
		    	 // "LLEIDA" give one row, LLEIDA. NULL and empty cities are dropped, since NULL <>
		    	 // '' is not true. _id comes from one row of each group. projection, selection,
		    	 // selectionArgs and sortOrder are all ignored.
		    	 String q ="select _id,upper(trim(" + QvolsContent.Companies.Columns.COMPANY_CITY_NORMA.getName() + ")) as " + QvolsContent.Companies.Columns.COMPANY_CITY_NORMA.getName() + " from companies group by upper(trim(" + QvolsContent.Companies.Columns.COMPANY_CITY_NORMA.getName() + ")) having upper(trim(" + QvolsContent.Companies.Columns.COMPANY_CITY_NORMA.getName() + ")) <> '' ";
		    	 c = db.rawQuery(q, null);
		    	 // Cleared at once so the flag applies to a single query only.
		    	 isSetGetCities.remove();
		    	 break;
		     }
		     // otherwise falls through to the plain table query
		case ACTIVITIES:
		case COMPANIES_ACTIVITIES:
		case PARTES:
			c = db.query(uriType.getTableName(), projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case COMPANIES_ID:
		case ACTIVITIES_ID:
		case COMPANIES_ACTIVITIES_ID:
		case PARTES_ID:
			selectionId = uri.getPathSegments().get(1);
			c = db.query(uriType.getTableName(), projection, whereWithId(selection), 
					addIdToSelectionArgs(selectionId, selectionArgs), null, null, sortOrder);
			break;
		}

		if (c != null) {
			if (!isTemporary()) {
				// Ties the cursor to this Uri, so the notifyChange calls in the write methods
				// reach its observers.
				c.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}

		return c;
	}

	/**
	 * Utility to prepend the table's  ID field to a selection statement
	 */
	private String whereWithId(final String selection) {
		// With selection "name = ?" the result is "_id = ? AND (name = ?)". The parentheses keep
		// an OR inside selection from escaping the id condition.
		final StringBuilder sb = new StringBuilder(256);
		sb.append(BaseColumns._ID);
		sb.append(" = ?");
		if (selection != null) {
			sb.append(" AND (");
			sb.append(selection);
			sb.append(')');
		}

		return sb.toString();
	}

	/**
	 * Utility to prepend an ID argument to a selection arguments statement
	 */
	private String[] addIdToSelectionArgs(final String id, final String[] selectionArgs) {
		final String[] newSelectionArgs;

		// Builds ["7"] when there are no arguments, or ["7", "x"] from ["x"], keeping the id first
		// to match whereWithId.
		if (selectionArgs == null) {
			newSelectionArgs = new String[] { id };
		} else {
			final int length = selectionArgs.length;

			newSelectionArgs = new String[length + 1];
			newSelectionArgs[0] = id;
			System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, length);
		}

		return newSelectionArgs;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, 
			final String[] selectionArgs) {
		final UriType uriType = matchUri(uri);
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		final String selectionId;

		int result = -1;

		switch (uriType) {
		case COMPANIES:
		case ACTIVITIES:
		case COMPANIES_ACTIVITIES:
		case PARTES:
			result = db.update(uriType.getTableName(), values, selection, 
					selectionArgs);
			break;
		case COMPANIES_ID:
		case ACTIVITIES_ID:
		case COMPANIES_ACTIVITIES_ID:
		case PARTES_ID:
			selectionId = uri.getPathSegments().get(1);
			result = db.update(uriType.getTableName(), values, whereWithId(selection), 
					addIdToSelectionArgs(selectionId, selectionArgs));
			break;
		}

		// As with delete, observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public boolean onCreate() {

		// Nothing is opened here; the database is created on the first call to getDatabase.
		return true;
	}

	public void setGetCities(boolean b) {
		// The flag is thread-local, so it must be set on the thread that then runs the query.
		// Setting false leaves the next query plain.
		this.isSetGetCities.set(b);
		
	}

}
