/*
 * Gson mapping of a center's details: coordinates, contact information, several web links,
 * terms-of-use flags and URLs for two screens, and two schedule lists. Each field is filled from
 * the JSON key named in its annotation, and the class extends WSBean. toJson writes the object
 * back with a default Gson, so the output uses the same key names.
 */
package com.pritalia.datas.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CenterInfo extends WSBean {

	/**
	 * Boxed, so a missing key leaves null here. getLatitude and getLongitude unbox the value, so
	 * it must be present before either is called.
	 */
	@SerializedName("latitude")
	private Double mLatitude;

	@SerializedName("longitude")
	private Double mLongitude;

	@SerializedName("address")
	private String mAddress;

	@SerializedName("phone")
	private String mPhone;

	@SerializedName("email")
	private String mEmail;

	@SerializedName("urlWebsite")
	private String mUrlWebsite;

	@SerializedName("urlTransport")
	private String mUrlTransport;

	@SerializedName("urlParking")
	private String mUrlParking;

	@SerializedName("urlTermsOfUse")
	private String mUrlTermsOfUse;


	/**
	 * Primitive flags, so an absent key reads as false.
	 */
	@SerializedName("hasSpecificTermsOfUseScreen1")
	private boolean mHasSpecificTermsOfUseScreen1;

	@SerializedName("hasSpecificTermsOfUseScreen2")
	private boolean mHasSpecificTermsOfUseScreen2;

	@SerializedName("urlTermsOfUseSpecificScreen1")
	private String mUrlTermsOfUseSpecificScreen1;

	@SerializedName("urlTermsOfUseSpecificScreen2")
	private String mUrlTermsOfUseSpecificScreen2;


	@SerializedName("urlPrivacyPolicy")
	private String mUrlPrivacyPolicy;

	/**
	 * Null rather than empty when the key is missing, so callers must check before iterating.
	 */
	@SerializedName("unusualSchedules")
	private List<UnusualSchedule> mUnusualSchedules;

	@SerializedName("titledSchedules")
	private List<Schedule> mTitledSchedules;


	public String getAddress() {
		return mAddress;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getPhone() {
		return mPhone;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public String getUrlParking() {
		return mUrlParking;
	}

	public String getUrlPrivacyPolicy() {
		return mUrlPrivacyPolicy;
	}

	public String getUrlTermsOfUse() {
		return mUrlTermsOfUse;
	}

	public String getUrlTransport() {
		return mUrlTransport;
	}

	public String getUrlWebsite() {
		return mUrlWebsite;
	}

	public boolean hasSpecificTermsOfUseScreen1() {
		return mHasSpecificTermsOfUseScreen1;
	}

	public boolean hasSpecificTermsOfUseScreen2() {
		return mHasSpecificTermsOfUseScreen2;
	}

	public String getUrlTermsOfUseSpecificScreen1() {
		return mUrlTermsOfUseSpecificScreen1;
	}

	public String getUrlTermsOfUseSpecificScreen2() {
		return mUrlTermsOfUseSpecificScreen2;
	}

	public List<Schedule> getTitledSchedules() {
		return mTitledSchedules;
	}

	public List<UnusualSchedule> getUnusualSchedules() {
		return mUnusualSchedules;
	}

	/**
	 * A default Gson also writes inherited fields and leaves out fields that are null.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}
}
