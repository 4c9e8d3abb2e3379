/*
 * Synchronizes companies and activities from two REST paths into the local content provider.
 * execute reads a per-kind timestamp from the default SharedPreferences and passes it, with a
 * path, to SyncUtils.getJSON. Afterwards it stores that same Date object's time back, so whatever
 * parseResult moved it forward to becomes the next starting point. parseResult turns each JSON
 * element into a Company or an Activity with Gson and broadcasts a progress percentage. For
 * companies it also evicts and re-downloads images and derives coordinate values. It then deletes
 * or stores rows in the companies, activities and bridge tables. Both methods share lastSavedDate,
 * the broadcaster, the intent and the context, so execute must set them before parseResult runs.
 */
package es.obdato.qvolslleida.data.operation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import es.obdato.qvolslleida.QVolsApplicationClass;
import es.obdato.qvolslleida.data.exception.JsonParseException;
import es.obdato.qvolslleida.data.model.Activity;
import es.obdato.qvolslleida.data.model.Company;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.data.syncclasses.SyncUtils;
import es.obdato.qvolslleida.interfaces.SyncronizeInterface;
import es.obdato.qvolslleida.util.BitmapHelper;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CompanyListOperation implements RequestService.Operation, SyncronizeInterface {

	private static final String ACTION_PATH_COMPANIES = "/REST/2/companies";
	private static final String ACTION_PATH_ACTIVITIES = "/REST/activities";

	/**
	 * parseResult moves this Date forward in place with setTime, and execute persists it
	 * afterwards. For that reason execute creates a fresh Date for each kind instead of reusing
	 * one.
	 */
	private Date lastSavedDate;
	private LocalBroadcastManager broadcaster;
	private Intent intentBroad;
	private Context context;

	/**
	 * Preference keys that hold the newest modified time already synced, in milliseconds. A
	 * missing key reads as 0, so the first run passes the epoch.
	 */
	public static final String LATEST_DATE_COMPANIES = "latest_dates_companies";
	public static final String LATEST_DATE_ACTIVITIES = "latest_dates_activities";

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, JsonParseException {

		// These fields are set before any sync starts because parseResult needs them and its
		// signature carries no context.
		intentBroad = new Intent(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST);
		broadcaster = LocalBroadcastManager.getInstance(context);
		this.context = context;

		SyncUtils sUtils = new SyncUtils();
		sUtils.setSyncronizeInterface(this);

		SharedPreferences setings = PreferenceManager.getDefaultSharedPreferences(context);
		long dateUnixTime = setings.getLong(LATEST_DATE_COMPANIES, 0);
		lastSavedDate = new Date(dateUnixTime);

		String url = ACTION_PATH_COMPANIES;
		sUtils.getJSON(false, context, lastSavedDate, url, "companies", Company.class);
		// Saved only after getJSON returns. If getJSON throws, the preference keeps its old value
		// and the next run starts from it again. commit writes synchronously.
		setings.edit().putLong(LATEST_DATE_COMPANIES, lastSavedDate.getTime()).commit();


		// A new Date replaces the companies one, so activity timestamps advance their own counter
		// and are stored under their own key.
		dateUnixTime = setings.getLong(LATEST_DATE_ACTIVITIES, 0);
		lastSavedDate = new Date(dateUnixTime);
		url = ACTION_PATH_ACTIVITIES;
		sUtils.getJSON(false, context, lastSavedDate, url, "activities", Activity.class);
		setings.edit().putLong(LATEST_DATE_ACTIVITIES, lastSavedDate.getTime()).commit();

		// Returns no bundle, so the request carries no result data back.
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void parseResult(JSONArray result, Bundle paginationInfo, Class type) throws JSONException {
		// The last percentage broadcast for this page. It restarts at 0 on every call, so each
		// page sends its first rise again.
		int pactual = 0;
		int total = result.length();

		Gson gson = new Gson();

		List<ContentValues> cValuesComaniesActivities = new ArrayList<ContentValues>();
		for (int j = 0; j < total; j++) {
			// Position across all pages as a percentage. With page 2, per_page 50, items 200 and j
			// 10 it is ((2-1)*50+10)/200*100 = 30. The double cast makes the division fractional.
			// An items value of 0 gives NaN or infinity, whose int cast is 0 or Integer.MAX_VALUE,
			// so no progress is sent.
			int percent = (int) ( ((double) (paginationInfo.getInt("page") - 1) * paginationInfo.getInt("per_page") + j ) / paginationInfo.getInt("items") * 100 );

			// Broadcasts only when the percentage rises, which is at most once per percent point,
			// and never for values above 100.
			if (percent > pactual && percent <= 100){
				pactual = percent;
				if (type == Company.class){
					// The intent is reused, so this extra overwrites the previous message under
					// the same key.
					intentBroad.putExtra(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST, "Compañias " + pactual + "%");
				}else{
					intentBroad.putExtra(QVolsApplicationClass.REFRESH_PREOGRESS_BROADCAST, "Actividades " + pactual + "%");
				}
				broadcaster.sendBroadcast(intentBroad);
			}
			// Types are compared by identity, so a class other than Company or Activity is parsed
			// by neither branch.
			if (type == Company.class){
				Company c = (Company) gson.fromJson(result.getString(j), type);
				
				// Looked up before the new record is stored, so it still describes the previously
				// synced row and its old image URLs.
				Company existcompany = Company.getCompanyByIdCompany(c.getIdcompany(),context);
				if (existcompany != null){
					//The company already exists: its cached thumb and logo are removed
					
					File f = ImageLoader.getInstance().getDiscCache().get(existcompany
							.getCompany_logo());
					
					if (f!=null && f.exists())
						f.delete();
					
					f = ImageLoader.getInstance().getDiscCache().get(existcompany
							.getThumb());
					if (f!=null && f.exists())
						f.delete();

					// The memory cache entries are dropped as well, so neither cache layer keeps
					// the old images for these URLs.
					MemoryCacheUtil.removeFromCache(existcompany
							.getThumb(), ImageLoader.getInstance().getMemoryCache());
					MemoryCacheUtil.removeFromCache(existcompany
							.getCompany_logo(), ImageLoader.getInstance().getMemoryCache());
				}
				
				
						
				// Control dels timestamp. Tenim en compte el del darrer registre processat per després guardar-lo per a la propera sincro
				if (c.getModified_date() * 1000L > lastSavedDate.getTime()){
					// modified_date is in seconds; 1,400,000,000 becomes 1,400,000,000,000 ms. The
					// Date only ever moves forward, so records arriving out of order cannot lower
					// it.
					lastSavedDate.setTime(c.getModified_date() * 1000L);
				}

				// si deleted = 1 esborra el registre
				// si deleted = 1, esborra també les activitats corresponents a la empresa

				if (!TextUtils.isEmpty(c.getThumb())){
					// Downloaded into the billboard images folder whenever the incoming record has
					// a thumb, after the old cached copies were evicted above.
					BitmapHelper.downloadPhotoFromUrl(c.getThumb(),QVolsApplicationClass.getBillBoardImagesPath(context));
				}
				
				if (!TextUtils.isEmpty(c.getCompany_adress_coords())){
					// Expects "lat,lon"; for example, "41.6, 0.62" splits and trims to "41.6" and
					// "0.62". Any other number of parts skips the coordinates, the normalized city
					// and the trigonometric values.
					String[] geo = c.getCompany_adress_coords().split(",");
					if (geo.length == 2) {
						try {
							geo[0] = geo[0].trim();
							geo[1] = geo[1].trim();
							
							// The string forms are set before any parsing, so they are kept even
							// if Double.valueOf throws further down.
							c.setLatitude(geo[0]);
							c.setLongitude(geo[1]);
							
							// NFD splits accented letters into a base letter and a combining mark.
							// Removing non-ASCII then drops the marks, so "à" becomes "a".
							// A company without a city keeps no normalized city.
							if (c.getCompany_city() != null) {
								c.setCompany_city_norma( Normalizer
															.normalize(c.getCompany_city(), Normalizer.Form.NFD)
															.replaceAll("[^\\p{ASCII}]", ""));
							}
							
							// Degrees are converted to radians first; a latitude of 90 gives π/2,
							// whose sine is 1.
							c.setSin_lat_rad(Math.sin(angleConversion(Double.valueOf(geo[0]))));
							c.setSin_lon_rad(Math.sin(angleConversion(Double.valueOf(geo[1]))));
							c.setCos_lat_rad(Math.cos(angleConversion(Double.valueOf(geo[0]))));
							c.setCos_lon_rad(Math.cos(angleConversion(Double.valueOf(geo[1]))));
						} catch (Exception e) {
							// A coordinate that is not a number leaves the sines and cosines unset;
							// the record is still deleted or stored below, since lastSavedDate has
							// already taken its modified_date.
						}
					}
				}

				if (c.getDeleted() == 1){
					context.getContentResolver().delete(
							QvolsContent.Companies.CONTENT_URI,
							QvolsContent.Companies.Columns.IDCOMPANY.getName() + " = ?",
							new String[]{String.valueOf(c.getIdcompany())});
					// esborra les activitats (taula puent)
					context.getContentResolver().delete(
							QvolsContent.companies_activities.CONTENT_URI,
							QvolsContent.companies_activities.Columns.IDCOMPANY.getName() + " = ?",
							new String[]{String.valueOf(c.getIdcompany())});
				}else{
					// guarda les activitats en la taula puente si en hi ha
					if (c.getActivities() != null){
						// A null list leaves the existing bridge rows untouched. An empty list
						// deletes them and inserts none.
						ArrayList<Activity> listactivities = c.getActivities();

						// s'esborren les activitats antigues de la taula puente
						context.getContentResolver().delete(
								QvolsContent.companies_activities.CONTENT_URI,
								QvolsContent.companies_activities.Columns.IDCOMPANY.getName() + " = ? ",
								new String[]{String.valueOf(c.getIdcompany())});



						// s'insereixen les noves en la taula puente
						if (listactivities.size() > 0){

							for (Activity a : listactivities){

								ContentValues cv = new ContentValues();
								cv.put(QvolsContent.companies_activities.Columns.IDCOMPANY.getName(), c.getIdcompany());

								cv.put(QvolsContent.Activities.Columns.IDACTIVITY.getName(), a.getIdactivity());

								cv.put(QvolsContent.companies_activities.Columns.SERVICES.getName(), a.getServices());

								cv.put(QvolsContent.companies_activities.Columns.RESTAURANT.getName(), a.getRestaurant());

								cv.put(QvolsContent.companies_activities.Columns.ACTIVITY.getName(), a.getActivity());

								cValuesComaniesActivities.add(cv);
							}
							// The provider runs these rows in one transaction and replaces any row
							// that clashes on a constraint.
							context.getContentResolver().bulkInsert(QvolsContent.companies_activities.CONTENT_URI, 
									cValuesComaniesActivities.toArray(new ContentValues[cValuesComaniesActivities.size()]));
							// Cleared so that the next company in the same page does not insert
							// these rows again.
							cValuesComaniesActivities.clear();
							Log.d(QVolsApplicationClass.TAG,"Inserted activities to company: " + c.getIdcompany());
						}
					}

					//Insereix el registre en la taula de companyes
					context.getContentResolver().insert(QvolsContent.Companies.CONTENT_URI, c.toContentValues());
				}
			}
			if (type == Activity.class){
				// Stored through bulkInsert with a single value rather than insert. The provider's
				// bulkInsert replaces a clashing row, while its plain insert for activities does
				// not.
				Activity a = (Activity) gson.fromJson(result.getString(j), type);

				// Control dels timestamp. Tenim en compte el del darrer registre processat per després guardar-lo per a la propera sincro
				if (a.getModified_date() * 1000L > lastSavedDate.getTime()){
					lastSavedDate.setTime(a.getModified_date() * 1000L);
				}

				// si deleted = 1 esborra el registre
				if (a.getDeleted() == 1){
					context.getContentResolver().delete(
							QvolsContent.Activities.CONTENT_URI,
							QvolsContent.Activities.Columns.IDACTIVITY.getName() + " = ?",
							new String[]{String.valueOf(a.getIdactivity())});
				}else{
					//Insereix el registre en la taula d'activitats
					context.getContentResolver().bulkInsert(QvolsContent.Activities.CONTENT_URI, new ContentValues[] { a.toContentValues() });
				}

			}
		}

	}

	/**
	 * Converts degrees to radians; 180 gives π.
	 */
	private double angleConversion(double angle_degree) {
        return (Math.PI * (angle_degree)/ 180);
    }
}
