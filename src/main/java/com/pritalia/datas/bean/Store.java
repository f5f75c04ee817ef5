/*
 * Describes a store or establishment: texts, contact details, schedules, area, visuals, retailer,
 * categories and related stores, mostly mapped by Gson from the quoted JSON keys. Offers and the
 * establishment flag have no annotated key and are set through setters. Stores sort by name.
 */
package com.pritalia.datas.bean;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Store extends WSVisioBean implements Comparable<Store> {
    @SerializedName("content")
    private String mContent;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("schedules")
    private List<String> mSchedules;
    @SerializedName("area")
    private String mArea;
    @SerializedName("areaLevel")
    private String mAreaLevel;
    @SerializedName("visuals")
    private List<String> mVisuals;
    @SerializedName("logo")
    private String mLogo;
    @SerializedName("idRetailer")
    private String mIdRetailer;
    @SerializedName("retailerName")
    private String mRetailerName;
    /**
     * Each related store is a full Store, so related stores can nest further related stores.
     */
    @SerializedName("relatedStores")
    private List<Store> mRelatedStores;
    @SerializedName("categories")
    private List<Category> mCategories;
    @SerializedName("templateId")
    private String mTemplateId;

    private List<Offer> mOffers;

    /**
     * Stays false until setEstablishment changes it.
     */
    private boolean isEstablishment = false;

    public Store() {
        super();
    }

    public Store(String id) {
        super(id);
    }

    public void setAreaLevel(String mAreaLevel) {
        this.mAreaLevel = mAreaLevel;
    }

    public void setLogo(String mLogo) {
        this.mLogo = mLogo;
    }

    public void setOffers(List<Offer> mOffers) {
        this.mOffers = mOffers;
    }

    public void setEstablishment(boolean establishment) {
        isEstablishment = establishment;
    }

    public String getContent() {
        return mContent;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<String> getSchedules() {
        return mSchedules;
    }

    public String getAreaLevel() {
        return mAreaLevel;
    }

    public String getArea() {
        return mArea;
    }

    public List<String> getVisuals() {
        return mVisuals;
    }

    public String getLogo() {
        return mLogo;
    }

    public String getIdRetailer() {
        return mIdRetailer;
    }

    public String getRetailerName() {
        return mRetailerName;
    }

    public List<Store> getRelatedStores() {
        return mRelatedStores;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public List<Offer> getOffers() {
        return mOffers;
    }

    public boolean isEstablishment() {
        return isEstablishment;
    }

    @Override
    public int compareTo(@NonNull Store other) {
        return name.compareTo(other.getName());
    }
}
