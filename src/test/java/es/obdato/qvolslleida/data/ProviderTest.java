/*
 * Exercises QvolsProvider through the application's ContentResolver. The write test shows that a
 * second company insert with the same idcompany replaces the first row, and that bridge rows with
 * the same idcompany and idactivity replace each other. It also shows that a delete applies both
 * its selection and an appended row id. The city test reaches the provider object itself to switch
 * on a one-shot mode that lists distinct normalised towns. column() reads one column sorted by
 * itself and joins the values with commas, so an empty result is "".
 */
package es.obdato.qvolslleida.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.data.provider.QvolsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QvolsProvider's rules that the sync and the lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static ContentValues company(long idcompany, String name, String cityNorma) {
		ContentValues values = new ContentValues();
		values.put("idcompany", idcompany);
		values.put("company_name", name);
		values.put("company_city_norma", cityNorma);
		return values;
	}

	private static ContentValues bridge(long idcompany, long idactivity, String activity) {
		ContentValues values = new ContentValues();
		values.put("idcompany", idcompany);
		values.put("idactivity", idactivity);
		values.put("activity", activity);
		return values;
	}

	private String column(Uri uri, String column, String selection, String... args) {
		StringBuilder values = new StringBuilder();
		// Sorting by the column being read keeps the joined string stable, e.g. "BARES Y CAFES"
		// comes before "RESTAURANTES".
		Cursor cursor = resolver.query(uri, new String[] { column }, selection, args, column);
		while (cursor.moveToNext()) {
			values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
		}
		cursor.close();
		return values.toString();
	}

	@Test
	public void writesUpdateKnownCompaniesReplaceDuplicateBridgeRowsAndDeleteBySelectionOrId() {
		resolver.insert(QvolsContent.Companies.CONTENT_URI, company(1, "Old", "Lleida"));
		resolver.insert(QvolsContent.Companies.CONTENT_URI, company(1, "New", "Lleida"));
		// Had the second insert added a row instead of updating, the sorted result would read
		// "New,Old".
		assertEquals("New", column(QvolsContent.Companies.CONTENT_URI, "company_name", null));

		int inserted = resolver.bulkInsert(QvolsContent.companies_activities.CONTENT_URI,
				new ContentValues[] { bridge(1, 7, "BARES"), bridge(1, 7, "BARES Y CAFES"), bridge(1, 8, "RESTAURANTES") });
		// bulkInsert reports all three value sets even though only two rows remain: the second (1,
		// 7) row took the place of the first, so "BARES" is gone.
		assertEquals(3, inserted);
		assertEquals("BARES Y CAFES,RESTAURANTES", column(QvolsContent.companies_activities.CONTENT_URI, "activity", "idcompany = ?", "1"));

		assertEquals(1, resolver.delete(QvolsContent.companies_activities.CONTENT_URI, "idactivity = ?", new String[] { "8" }));
		Cursor cursor = resolver.query(QvolsContent.companies_activities.CONTENT_URI, new String[] { "_id" }, null, null, null);
		cursor.moveToFirst();
		long id = cursor.getLong(0);
		cursor.close();
		// The row behind this id has idcompany 1, so adding a selection for 2 matches nothing; the
		// id and the selection must both hold for a row to go.
		assertEquals(0, resolver.delete(ContentUris.withAppendedId(QvolsContent.companies_activities.CONTENT_URI, id), "idcompany = ?", new String[] { "2" }));
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(QvolsContent.companies_activities.CONTENT_URI, id), null, null));
		assertEquals("", column(QvolsContent.companies_activities.CONTENT_URI, "activity", null));
	}

	@Test
	public void theCityListAnswersOnceThenQueriesArePlain() {
		resolver.insert(QvolsContent.Companies.CONTENT_URI, company(1, "A", "Lleida "));
		resolver.insert(QvolsContent.Companies.CONTENT_URI, company(2, "B", "lleida"));
		resolver.insert(QvolsContent.Companies.CONTENT_URI, company(3, "C", "Balaguer"));
		resolver.insert(QvolsContent.Companies.CONTENT_URI, company(4, "D", ""));
		ContentProviderClient client = resolver.acquireContentProviderClient(QvolsContent.Companies.CONTENT_URI);
		// setGetCities is a method of the provider class, so it is reached through the client's
		// local provider; the client is released at the end.
		QvolsProvider provider = (QvolsProvider) client.getLocalContentProvider();

		provider.setGetCities(true);
		Cursor cities = provider.query(QvolsContent.Companies.CONTENT_URI, null, null, null, null);
		StringBuilder names = new StringBuilder();
		while (cities.moveToNext()) {
			names.append(cities.getString(cities.getColumnIndexOrThrow("company_city_norma"))).append(';');
		}
		cities.close();
		// "Lleida " and "lleida" fold into one trimmed, upper-cased name, the empty town is left
		// out, and the names come sorted.
		assertEquals("BALAGUER;LLEIDA;", names.toString());

		// The same call without setting the flag again returns all four rows, so the cities mode
		// applied to one query only.
		Cursor plain = provider.query(QvolsContent.Companies.CONTENT_URI, null, null, null, null);
		assertEquals(4, plain.getCount());
		plain.close();
		client.release();
	}

	@Test
	public void anUnknownUriThrows() {
		try {
			resolver.query(Uri.parse("content://" + QvolsProvider.AUTHORITY + "/towns"), null, null, null, null);
			// Reaching this line always fails the test, since no exception was thrown.
			assertFalse("no exception", true);
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().startsWith("Unknown URI"));
		}
	}
}
