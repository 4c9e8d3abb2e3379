/*
 * Checks how the application's onCreate treats the two stored sync dates, depending on the version
 * code stored before. Each startWith call clears the preferences, seeds the dates 5000 and 6000,
 * runs onCreate again and returns both dates, so the four calls do not affect each other.
 */
package es.obdato.qvolslleida;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import es.obdato.qvolslleida.data.operation.CompanyListOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application class's version-upgrade rule (manifest versionCode 1). */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	private static final String VERSION = "PREFS_PREVIOS_VERSION_CODE";

	private long[] startWith(int previousVersion) {
		QVolsApplicationClass app = (QVolsApplicationClass) RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = prefs.edit().clear()
				.putLong(CompanyListOperation.LATEST_DATE_COMPANIES, 5000L)
				.putLong(CompanyListOperation.LATEST_DATE_ACTIVITIES, 6000L);
		// A negative argument stores no version at all, which stands for a first run.
		if (previousVersion >= 0) {
			editor.putInt(VERSION, previousVersion);
		}
		editor.commit();
		app.onCreate();
		// Every path must leave the stored version at 1, the manifest's code.
		assertEquals(1, prefs.getInt(VERSION, -1));
		return new long[] { prefs.getLong(CompanyListOperation.LATEST_DATE_COMPANIES, -1), prefs.getLong(CompanyListOperation.LATEST_DATE_ACTIVITIES, -1) };
	}

	@Test
	public void anUpgradeZeroesBothDatesWhileAFirstRunOrTheSameVersionKeepsThem() {
		assertEquals(0L, startWith(0)[0]);
		assertEquals(0L, startWith(0)[1]);
		assertEquals(5000L, startWith(-1)[0]);
		assertEquals(6000L, startWith(1)[1]);
	}
}
