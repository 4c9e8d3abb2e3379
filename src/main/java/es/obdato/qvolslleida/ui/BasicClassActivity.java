package es.obdato.qvolslleida.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.ui.activities.ActivitiesList;
import es.obdato.qvolslleida.ui.companies.Companylist;

/**
 * Base of the list screens: the bottom bar's four listeners and the stored location.
 */
public abstract class BasicClassActivity extends SherlockFragmentActivity {

	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	private static final String SCAN_RESULT = "SCAN_RESULT";
	private static final int REQUEST_SCAN = 0x5C;

	/** Binds the screen's views, the bottom bar among them. */
	protected abstract void bindViews();

	/** Stores the fix where QVolsApplicationClass.getLastKnownLocation reads it. */
	public void onLocationChanged(Location location) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putFloat("latitude", (float) location.getLatitude())
				.putFloat("longitude", (float) location.getLongitude())
				.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			String scanned = data.getStringExtra(SCAN_RESULT);
			if (scanned != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scanned)));
			}
		}
	}

	/** Scans a QR code with the barcode scanner app and opens what it reads. */
	public class SetOnClickBottomBarQrScanner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				startActivityForResult(new Intent(SCAN_ACTION), REQUEST_SCAN);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(BasicClassActivity.this, "Instale un lector de códigos QR", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** Lists every company; its search box filters them. */
	public class SetOnClickBottomBarSearch implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BasicClassActivity.this, Companylist.class);
			intent.putExtra(Companylist.WHERE_I_COME_FROM, Companylist.COMPANIES);
			startActivity(intent);
		}
	}

	/** Lists the 24h services. */
	public class SetOnServicesList implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BasicClassActivity.this, ActivitiesList.class);
			intent.putExtra(ActivitiesList.WHERE_I_COME_FROM, ActivitiesList.SERVICES_24h);
			startActivity(intent);
		}
	}

	/** Shows the help text. */
	public class SetOnClickHelpBottmBar implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(BasicClassActivity.this)
					.setMessage(R.string.help_text)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}
}
