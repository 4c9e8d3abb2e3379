/*
 * Application subclass that sets up process-wide services at startup. onCreate installs ACRA crash
 * reporting with a mail-based sender, configures the shared image loader, and checks for an APK
 * upgrade against a version code kept in default shared preferences. It then builds the user-agent
 * string, which stays static and empty until onCreate has run. The static helpers expose the
 * stored user agent, the external cache directory for billboard images and the last location saved
 * in preferences.
 */
package es.obdato.qvolslleida;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import es.obdato.qvolslleida.common.MyOwnAcra;
import es.obdato.qvolslleida.data.operation.CompanyListOperation;
import es.obdato.qvolslleida.util.Utils;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		formKey = "", 
		mailTo = "crashes@mail.example",
		mode = ReportingInteractionMode.SILENT,
		resToastText = R.string.qvolsbarcelonacrash,
		socketTimeout = 15000
		)

public class QVolsApplicationClass extends Application {

	private static final String PREFS_PREVIOS_DB_VERSION = "previos_db_version";
	/**
	 * Preference key for the version code recorded at an earlier start; checkNewVersionApk reads a
	 * missing key as -1.
	 */
	private static final String PREFS_PREVIOS_VERSION_CODE = "PREFS_PREVIOS_VERSION_CODE";

	public static final String SYNCSERVER = "http://sync.example";
	public static final String REFRESH_PREOGRESS_BROADCAST = "refresh_progress_broadcast";
	
	public static final String TAG = "QVols";
	private static String userAgent = "";
	private static final String APP_NAME = "QvolsLleida";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// ACRA.init runs before the rest of the setup so that crashes in the image loader or
		// version check are captured. It must also come before getErrorReporter, which installs
		// the MyOwnAcra mail sender.
		MyOwnAcra reportSender = new MyOwnAcra(this);
		
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(reportSender);
		
		initImageLoader(this);
		try {
			checkNewVersionApk();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setUserAgent(Utils.getDefaultUserAgent(this, APP_NAME,""));
	}
	
	public void initImageLoader(Context context) {
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .showImageForEmptyUri(R.drawable.noimage_trans)
        .cacheOnDisc(true)
        .build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.defaultDisplayImageOptions(options)
			.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Compares the stored version code with the installed one. Example: stored 5 and installed 6
	 * resets both latest-date preferences to 0 and stores 6. Stored 6 and installed 6 changes
	 * nothing. No stored value (-1) just records the installed code.
	 */
	private void checkNewVersionApk() throws PackageManager.NameNotFoundException {
		// detectar si estem instalan una versio mes nova de l'apk

		int previosVersionCode=PreferenceManager.getDefaultSharedPreferences(this).getInt(PREFS_PREVIOS_VERSION_CODE, -1);
		int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;

		if(previosVersionCode < 0)	{	//primera instalacio o no hi era
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PREFS_PREVIOS_VERSION_CODE, currentVersionCode).commit();

		} else if(previosVersionCode < currentVersionCode)	{	//versio noca (upgrade!)

			// The date resets are committed before the new version code, so if the process stops
			// in between, the next start still sees an upgrade and resets them again.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(CompanyListOperation.LATEST_DATE_COMPANIES, 0).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(CompanyListOperation.LATEST_DATE_ACTIVITIES, 0).commit();

			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PREFS_PREVIOS_VERSION_CODE, currentVersionCode).commit();
		}
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String userAgent) {
		QVolsApplicationClass.userAgent = userAgent;
	}

	public static File getBillBoardImagesPath(Context context) {		
		return new File(context.getExternalCacheDir() + File.separator);
	}

	/**
	 * Reads the floats saved under "latitude" and "longitude", widens them to double and returns
	 * {latitude, longitude}; before any location is saved both are 0.
	 */
	public static double []  getLastKnownLocation(Context cxt) {
		double [] gPoint = new double[2];
        double latitude = PreferenceManager.getDefaultSharedPreferences(cxt).getFloat("latitude", 0);
        double longitude = PreferenceManager.getDefaultSharedPreferences(cxt).getFloat("longitude", 0);
        gPoint[0] = latitude;
        gPoint[1] = longitude;
		return gPoint;		
	}
}
