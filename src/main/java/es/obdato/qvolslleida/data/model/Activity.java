/*
 * Plain data holder for one activity record. Fields are filled through setters, and
 * toContentValues turns them into a ContentValues row keyed by the Activities column names from
 * QvolsContent.
 */
package es.obdato.qvolslleida.data.model;

import android.content.ContentValues;

import es.obdato.qvolslleida.data.provider.QvolsContent;

public class Activity {

	private long idactivity;
	private String code;
	private String activity;
	private int restaurant;
	private int services;
	private long modified_date;
	/**
	 * Kept only in the object: toContentValues writes every other field but not this one, so a row
	 * built from it carries no deleted value.
	 */
	private int deleted;

	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	public long getModified_date() {
		return modified_date;
	}
	public void setModified_date(long modified_date) {
		this.modified_date = modified_date;
	}
	public int getRestaurant() {
		return restaurant;
	}
	public void setRestaurant(int restaurant) {
		this.restaurant = restaurant;
	}
	public int getServices() {
		return services;
	}
	public void setServices(int services) {
		this.services = services;
	}
	public long getIdactivity() {
		return idactivity;
	}
	public void setIdactivity(long idactivity) {
		this.idactivity = idactivity;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getActivity() {
		return activity;
	}
	public void setActivity(String activity) {
		this.activity = activity;
	}


	/**
	 * Column names come from each QvolsContent.Activities column's getName. restaurant and
	 * services go in as ints, idactivity and modified_date as longs, and a null code or activity
	 * is stored as a null value.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put(QvolsContent.Activities.Columns.IDACTIVITY.getName(), idactivity);
		cv.put(QvolsContent.Activities.Columns.CODE.getName(), code);
		cv.put(QvolsContent.Activities.Columns.ACTIVITIE.getName(), activity);
		cv.put(QvolsContent.Activities.Columns.RESTAURANT.getName(), restaurant);
		cv.put(QvolsContent.Activities.Columns.SERVICES.getName(), services);
		cv.put(QvolsContent.Activities.Columns.MODIFIED_DATE.getName(), modified_date);
		return cv;
	} 
}
