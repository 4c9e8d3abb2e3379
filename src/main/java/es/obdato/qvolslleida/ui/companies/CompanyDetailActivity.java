/*
 * Looks up one company by the id in the launching intent and fills the detail layout with its
 * name, contact data, secret offer and logo. If the company is not found, it shows a toast and
 * closes. The action bar's home button goes back.
 */
package es.obdato.qvolslleida.ui.companies;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.model.Company;
import es.obdato.qvolslleida.data.provider.QvolsContent;

/**
 * One company, opened with the extra _id holding its idcompany.
 */
public class CompanyDetailActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String idCompany = getIntent().getStringExtra(QvolsContent.Companies.Columns.ID.getName());
		// The empty check comes first because isDigitsOnly is true for an empty string; "42" loads
		// company 42, while "" or "4a" go straight to not found.
		Company company = !TextUtils.isEmpty(idCompany) && TextUtils.isDigitsOnly(idCompany)
				? Company.getCompanyByIdCompany(Long.parseLong(idCompany), this) : null;
		if (company == null) {
			Toast.makeText(this, R.string.company_not_found, Toast.LENGTH_LONG).show();
			finish();
			// Returning here keeps the layout from being inflated for an activity that is already
			// finishing.
			return;
		}
		setContentView(R.layout.activity_company_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.qv_logo);

		((TextView) findViewById(R.id.company_detail_name)).setText(company.getCompany_name());
		((TextView) findViewById(R.id.company_detail_address)).setText(company.getCompany_address());
		((TextView) findViewById(R.id.company_detail_phone)).setText(company.getCompany_phone());
		((TextView) findViewById(R.id.company_detail_email)).setText(company.getCompany_email());
		((TextView) findViewById(R.id.company_detail_offer)).setText(company.getCompany_secret_offer());
		// The dates appear only when a start is set; with start S and no end the text reads "S –
		// ".
		if (!TextUtils.isEmpty(company.getCompany_secret_offer_start())) {
			((TextView) findViewById(R.id.company_detail_offer_dates)).setText(company.getCompany_secret_offer_start() + " – "
					+ (TextUtils.isEmpty(company.getCompany_secret_offer_end()) ? "" : company.getCompany_secret_offer_end()));
		}
		((TextView) findViewById(R.id.company_detail_offer_url)).setText(company.getSecret_offer_url());
		// The logo URL goes to the shared ImageLoader, which fills the view once the image is
		// loaded.
		ImageLoader.getInstance().displayImage(company.getCompany_logo(), (ImageView) findViewById(R.id.company_detail_logo));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true marks the home tap as handled, so the superclass does not also act on
			// it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
