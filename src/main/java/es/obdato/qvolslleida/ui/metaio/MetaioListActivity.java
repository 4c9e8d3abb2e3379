/*
 * Lists the companies whose ids come in the ID_COMPANIES extra, sorted by name, each with its
 * distance from the latitude and longitude extras. queryCompanies builds the cursor, which the map
 * screen uses too. rows and ids are filled in step, so a tapped position maps back to its
 * idcompany for CompanyDetailActivity.
 */
package es.obdato.qvolslleida.ui.metaio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.ui.companies.CompanyDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The companies that the AR view shows (extra ID_COMPANIES), each with its distance from the
 * point it was opened at; a row opens the company.
 */
public class MetaioListActivity extends Activity {

	static final String ID_COMPANIES = "ID_COMPANIES";
	private static final String NAME = "name";
	private static final String DISTANCE = "distance";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metaio_list);
		// Missing extras default to 0, so the distances are then measured from 0,0.
		double latitude = getIntent().getDoubleExtra(ArActivity.LOCATION_METAIO_LATITUDE, 0);
		double longitude = getIntent().getDoubleExtra(ArActivity.LOCATION_METAIO_LONGITUDE, 0);

		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		final List<String> ids = new ArrayList<String>();
		// distanceBetween writes the metres into the first slot of this array, which is reused for
		// every row.
		float[] metres = new float[1];
		Cursor cursor = queryCompanies(this, getIntent().getStringExtra(ID_COMPANIES));
		while (cursor.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			// Indexes 0 to 3 follow queryCompanies' projection (idcompany, name, latitude,
			// longitude); the coordinates are stored as text and parsed here.
			row.put(NAME, cursor.getString(1));
			Location.distanceBetween(latitude, longitude, Double.parseDouble(cursor.getString(2)), Double.parseDouble(cursor.getString(3)), metres);
			// Under 1000 m the distance shows whole metres, otherwise kilometres with one decimal:
			// 850.4 gives "850m" and 2345 gives "2.3km". String.format uses the default locale for
			// the decimal sign.
			row.put(DISTANCE, metres[0] < 1000 ? String.format("%.0fm", metres[0]) : String.format("%.1fkm", metres[0] / 1000));
			rows.add(row);
			ids.add(cursor.getString(0));
		}
		cursor.close();

		ListView list = (ListView) findViewById(R.id.metaio_list);
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { NAME, DISTANCE }, new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MetaioListActivity.this, CompanyDetailActivity.class);
				// position indexes ids because both lists got one entry per cursor row, in the
				// same order.
				intent.putExtra(QvolsContent.Companies.Columns.ID.getName(), ids.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * idcompany, company_name, latitude and longitude of the companies whose idcompany values
	 * are joined by commas in ids, by name.
	 */
	static Cursor queryCompanies(Context context, String ids) {
		// Each id becomes its own ? argument: "3,7" gives args {"3","7"} and the clause "IN
		// (?,?)".
		String[] args = TextUtils.isEmpty(ids) ? new String[0] : ids.split(",");
		return context.getContentResolver().query(QvolsContent.Companies.CONTENT_URI,
				new String[] { QvolsContent.Companies.Columns.IDCOMPANY.getName(), QvolsContent.Companies.Columns.COMPANY_NAME.getName(),
						QvolsContent.Companies.Columns.LATITUDE.getName(), QvolsContent.Companies.Columns.LONGITUDE.getName() },
				QvolsContent.Companies.Columns.IDCOMPANY.getName() + " IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")",
				args, QvolsContent.Companies.Columns.COMPANY_NAME.getName());
	}
}
