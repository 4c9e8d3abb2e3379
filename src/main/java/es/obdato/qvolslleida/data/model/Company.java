/*
 * Data holder for one company record with its address, location and offer data. Setters fill the
 * fields, and toContentValues flattens them into a ContentValues row keyed by the
 * QvolsContent.Companies column names. The static getCompanyByIdCompany goes the other way: it
 * queries the content resolver by company id and copies a subset of columns into a new object. The
 * two directions are not symmetric, because the query fills fewer fields than toContentValues
 * writes. A Company read back and written again therefore carries 0 or null for the rest.
 */
package es.obdato.qvolslleida.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import es.obdato.qvolslleida.data.provider.QvolsContent;

import java.util.ArrayList;

public class Company {
 
	/**
	 * Local id with a getter and setter only. toContentValues does not write it and
	 * getCompanyByIdCompany does not read it, so it stays 0 unless set.
	 */
	long id;
	/**
	 * Company id: the value of the IDCOMPANY column and the key that getCompanyByIdCompany
	 * searches on.
	 */
	long idcompany;
	String company_name;
	long company_industry;
	String company_address;
	String company_city;
	String company_city_norma;
	String company_phone;
	String company_email;
	/**
	 * Kept as a String, not a boolean; isActive and getActive both return it unchanged.
	 */
	String active;
	String company_logo;
	long company_adresses_idadress;
	String company_adress_coords;
	String company_towns;
	/**
	 * Has a getter but no setter and is not filled in this class, so getActivities returns null
	 * unless code in this package assigns the field directly. toContentValues does not write it.
	 */
	ArrayList<Activity> activities;
	String company_secret_offer;
	String company_secret_offer_start;
	String company_secret_offer_end;
	String secret_offer_url;
	/**
	 * Latitude and longitude are kept as Strings and written as String values, separately from the
	 * four trigonometric doubles below.
	 */
	String latitude;
	String longitude;
	/**
	 * These four doubles are set only through their setters. Nothing in this class derives them
	 * from latitude or longitude, so whoever fills one set must fill the other to match.
	 */
	double sin_lat_rad;
	double sin_lon_rad;
	double cos_lat_rad;
	double cos_lon_rad;
	/**
	 * toContentValues does not write it and getCompanyByIdCompany does not read it, so it exists
	 * only in the object.
	 */
	int deleted;
	/**
	 * Written by toContentValues but not read back by getCompanyByIdCompany.
	 */
	long modified_date;
	String thumb;

	public String getCompany_towns() {
		return company_towns;
	}
	public void setCompany_towns(String company_towns) {
		this.company_towns = company_towns;
	}
	public String getCompany_adress_coords() {
		return company_adress_coords;
	}
	public void setCompany_adress_coords(String company_adress_coords) {
		this.company_adress_coords = company_adress_coords;
	}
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

	public long getIdcompany() {
		return idcompany;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public void setIdcompany(long value) {
		this.idcompany = value;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String value) {
		this.company_name = value;
	}

	public String getCompany_address() {
		return company_address;
	}

	public void setCompany_address(String value) {
		this.company_address = value;
	}

	public String getCompany_city() {
		return company_city;
	}

	public void setCompany_city(String value) {
		this.company_city = value;
	}

	public String getCompany_phone() {
		return company_phone;
	}

	public void setCompany_phone(String value) {
		this.company_phone = value;
	}

	public String getCompany_email() {
		return company_email;
	}

	public void setCompany_email(String value) {
		this.company_email = value;
	}

	public String getCompany_logo() {
		return company_logo;
	}

	public void setCompany_logo(String value) {
		this.company_logo = value;
	}

	/**
	 * Returns the String active value, the same as getActive, rather than a boolean test.
	 */
	public String isActive() {
		return active;
	}

	public void setActive(String value) {
		this.active = value;
	}

	public long getCompany_industry() {
		return company_industry;
	}

	public void setCompany_industry(long value) {
		this.company_industry = value;
	}

	public long getCompany_adresses_idadress() {
		return company_adresses_idadress;
	}

	public void setCompany_adresses_idadress(long company_adresses_idadress) {
		this.company_adresses_idadress = company_adresses_idadress;
	}

	public String getCompany_city_norma() {
		return company_city_norma;
	}

	public void setCompany_city_norma(String company_city_norma) {
		this.company_city_norma = company_city_norma;
	}	

	public String getActive() {
		return active;
	}

	public ArrayList<Activity> getActivities() {
		return activities;
	}	

	/**
	 * Writes 25 columns, one for every field except id, deleted and activities. Example: a Company
	 * with only idcompany 7 set yields a row with IDCOMPANY 7, zeros in the numeric columns and
	 * nulls in the String columns.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		cv.put(QvolsContent.Companies.Columns.IDCOMPANY.getName(), idcompany);		
		cv.put(QvolsContent.Companies.Columns.COMPANY_NAME.getName(), company_name);
		cv.put(QvolsContent.Companies.Columns.COMPANY_ADDRESS.getName(), company_address);		
		cv.put(QvolsContent.Companies.Columns.COMPANY_CITY.getName(), company_city);
		cv.put(QvolsContent.Companies.Columns.COMPANY_CITY_NORMA.getName(), company_city_norma);
		cv.put(QvolsContent.Companies.Columns.COMPANY_PHONE.getName(), company_phone);
		cv.put(QvolsContent.Companies.Columns.COMPANY_EMAIL.getName(), company_email);
		cv.put(QvolsContent.Companies.Columns.ACTIVE.getName(), active);
		cv.put(QvolsContent.Companies.Columns.COMPANY_INDUSTRY.getName(), company_industry);
		cv.put(QvolsContent.Companies.Columns.COMPANY_LOGO.getName(), company_logo);
		cv.put(QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getName(), company_adress_coords);
		cv.put(QvolsContent.Companies.Columns.COMPANY_ADRESSES_IDADRESS.getName(), company_adresses_idadress);		
		cv.put(QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER.getName(), company_secret_offer);
		cv.put(QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_START.getName(), company_secret_offer_start);
		cv.put(QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_END.getName(), company_secret_offer_end);
		cv.put(QvolsContent.Companies.Columns.MODIFIED_DATE.getName(), modified_date);
		cv.put(QvolsContent.Companies.Columns.LATITUDE.getName(), latitude);
		cv.put(QvolsContent.Companies.Columns.LONGITUDE.getName(), longitude);
		cv.put(QvolsContent.Companies.Columns.SIN_LAT_RAD.getName(), sin_lat_rad);
		cv.put(QvolsContent.Companies.Columns.SIN_LON_RAD.getName(), sin_lon_rad);
		cv.put(QvolsContent.Companies.Columns.COS_LAT_RAD.getName(), cos_lat_rad);
		cv.put(QvolsContent.Companies.Columns.COS_LON_RAD.getName(), cos_lon_rad);
		cv.put(QvolsContent.Companies.Columns.THUMB.getName(), thumb);
		cv.put(QvolsContent.Companies.Columns.COMPANY_TOWNS.getName(), company_towns);
		cv.put(QvolsContent.Companies.Columns.SECRET_OFFER_URL.getName(), secret_offer_url);		

		return cv;
	} 

	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public double getSin_lat_rad() {
		return sin_lat_rad;
	}
	public void setSin_lat_rad(double sin_lat_rad) {
		this.sin_lat_rad = sin_lat_rad;
	}
	public double getSin_lon_rad() {
		return sin_lon_rad;
	}
	public void setSin_lon_rad(double sin_lon_rad) {
		this.sin_lon_rad = sin_lon_rad;
	}
	public double getCos_lat_rad() {
		return cos_lat_rad;
	}
	public void setCos_lat_rad(double cos_lat_rad) {
		this.cos_lat_rad = cos_lat_rad;
	}
	public double getCos_lon_rad() {
		return cos_lon_rad;
	}
	public void setCos_lon_rad(double cos_lon_rad) {
		this.cos_lon_rad = cos_lon_rad;
	}

	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	public String getCompany_secret_offer() {
		return company_secret_offer;
	}
	public void setCompany_secret_offer(String company_secret_offer) {
		this.company_secret_offer = company_secret_offer;
	}
	public String getCompany_secret_offer_start() {
		return company_secret_offer_start;
	}
	public void setCompany_secret_offer_start(String company_secret_offer_start) {
		this.company_secret_offer_start = company_secret_offer_start;
	}
	public String getCompany_secret_offer_end() {
		return company_secret_offer_end;
	}
	public void setCompany_secret_offer_end(String company_secret_offer_end) {
		this.company_secret_offer_end = company_secret_offer_end;
	}
	public String getSecret_offer_url() {
		return secret_offer_url;
	}
	public void setSecret_offer_url(String secret_offer_url) {
		this.secret_offer_url = secret_offer_url;
	}

	/**
	 * Returns the company whose IDCOMPANY equals idCompany, or null when no row matches. Example:
	 * idCompany 42 is passed as the selection argument "42".
	 */
	public static Company getCompanyByIdCompany(long idCompany, Context context) {
		
		Company company = null;
		Cursor cursor = context.getContentResolver().query(
				QvolsContent.Companies.CONTENT_URI, 
				QvolsContent.Companies.PROJECTION, 
				QvolsContent.Companies.Columns.IDCOMPANY + " = ?", 
				new String[] { String.valueOf(idCompany) }, 
				null);

		// Only the first match is read; any further rows with the same id are ignored.
		if (cursor.moveToNext()) {
			
			// Values are read by each column's getIndex position, which must match that column's
			// place in PROJECTION. Only 12 fields are filled, so industry, city, normalized city,
			// active, address id, towns, latitude, longitude, the trigonometric values and the
			// dates keep 0 or null.
			company = new Company();
			company.setIdcompany(cursor.getLong(QvolsContent.Companies.Columns.IDCOMPANY.getIndex()));
			company.setCompany_name(cursor.getString(QvolsContent.Companies.Columns.COMPANY_NAME.getIndex()));
			company.setCompany_email(cursor.getString(QvolsContent.Companies.Columns.COMPANY_EMAIL.getIndex()));
			company.setCompany_adress_coords(cursor.getString(QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getIndex()));
			company.setCompany_address(cursor.getString(QvolsContent.Companies.Columns.COMPANY_ADDRESS.getIndex()));
			company.setCompany_phone(cursor.getString(QvolsContent.Companies.Columns.COMPANY_PHONE.getIndex()));
			company.setCompany_logo(cursor.getString(QvolsContent.Companies.Columns.COMPANY_LOGO.getIndex()));
			company.setCompany_secret_offer(cursor.getString(QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER.getIndex()));
			company.setCompany_secret_offer_start(cursor.getString(QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_START.getIndex()));
			company.setCompany_secret_offer_end(cursor.getString(QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_END.getIndex()));
			company.setThumb(cursor.getString(QvolsContent.Companies.Columns.THUMB.getIndex()));
			company.setSecret_offer_url(cursor.getString(QvolsContent.Companies.Columns.SECRET_OFFER_URL.getIndex()));
		}
		
		// The cursor is closed before returning, whether or not a row matched.
		cursor.close();
		return company;
	}
	
}
