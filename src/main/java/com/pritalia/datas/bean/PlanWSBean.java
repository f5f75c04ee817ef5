/*
 * Collects the results the map waits for, taking them from one positional array in setArgs and
 * handing each list back through its getter.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * Holds the lists the map loads together before it draws them. A part that was not requested
 * stays null.
 */
public class PlanWSBean {
    private ListWithCategoryResult<Store> mStores;
    private ListWithCategoryResult<Restaurant> mRestaurants;
    private ListWithCategoryResult<Service> mServices;
    private ListWithCategoryResult<News> mNews;
    private List<Offer> mOffers;
    private List<PieceOfArt> mPiecesOfArt;

    /**
     * Takes the results in the order the map requests them: stores, restaurants, then services,
     * news and offers (not on SmartPark), then the art walk when the centre has one.
     */
    @SuppressWarnings("unchecked")
    public void setArgs(Object... args) {
        int index = 0;
        // Fewer than two arguments throws ArrayIndexOutOfBoundsException; a wrong list class
        // throws ClassCastException here, but wrong element types only surface when the items are
        // used.
        mStores = (ListWithCategoryResult<Store>) args[index++];
        mRestaurants = (ListWithCategoryResult<Restaurant>) args[index++];
        // The art walk is the only optional part after the restaurants; the other three come
        // together or not at all.
        if (args.length - index >= 3) {
            mServices = (ListWithCategoryResult<Service>) args[index++];
            mNews = (ListWithCategoryResult<News>) args[index++];
            mOffers = (List<Offer>) args[index++];
        }
        // Any argument after the art walk is ignored; parts absent from args keep their earlier
        // values when setArgs is called again.
        if (index < args.length) {
            mPiecesOfArt = (List<PieceOfArt>) args[index];
        }
    }

    public ListWithCategoryResult<Store> getStores() {
        return mStores;
    }

    public void setStores(ListWithCategoryResult<Store> stores) {
        mStores = stores;
    }

    public ListWithCategoryResult<Restaurant> getRestaurants() {
        return mRestaurants;
    }

    public void setRestaurants(ListWithCategoryResult<Restaurant> restaurants) {
        mRestaurants = restaurants;
    }

    public ListWithCategoryResult<Service> getServices() {
        return mServices;
    }

    public void setServices(ListWithCategoryResult<Service> services) {
        mServices = services;
    }

    public ListWithCategoryResult<News> getNews() {
        return mNews;
    }

    public List<Offer> getOffers() {
        return mOffers;
    }

    public List<PieceOfArt> getPiecesOfArt() {
        return mPiecesOfArt;
    }
}
