/*
 * Loads the touched company by the id_company_touched extra and shows its name, the distance text
 * passed in distance_company and its secret offer. An unknown id shows a toast and closes the
 * screen. The button hands the same id string on to CompanyDetailActivity.
 */
package es.obdato.qvolslleida.ui.metaio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.model.Company;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.ui.companies.CompanyDetailActivity;

/**
 * The billboard touched in the AR view: the company's name, distance and secret offer, with a
 * button to the company's screen.
 */
public class DetailDialogMetaioActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declared final so the click listener can pass on exactly the text that was received.
		final String idCompany = getIntent().getStringExtra("id_company_touched");
		Company company = Company.getCompanyByIdCompany(Long.parseLong(idCompany), this);
		if (company == null) {
			Toast.makeText(this, R.string.company_not_found, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_detail_dialog_metaio);
		setTitle(company.getCompany_name());
		((TextView) findViewById(R.id.detail_dialog_name)).setText(company.getCompany_name());
		((TextView) findViewById(R.id.detail_dialog_distance)).setText(getIntent().getStringExtra("distance_company"));
		((TextView) findViewById(R.id.detail_dialog_offer)).setText(company.getCompany_secret_offer());
		findViewById(R.id.detail_dialog_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailDialogMetaioActivity.this, CompanyDetailActivity.class);
				// CompanyDetailActivity reads the id under the ID column's name and loads the
				// company again itself.
				intent.putExtra(QvolsContent.Companies.Columns.ID.getName(), idCompany);
				startActivity(intent);
			}
		});
	}
}
