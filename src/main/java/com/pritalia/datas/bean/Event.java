/*
 * Holds only the id, which has no setter, so parsing alone fills it.
 */
package com.pritalia.datas.bean;

/**
 * A geolocated event followed by the customer; its id is the id of the matching News.
 */
public class Event {
    private String id;

    public String getId() {
        return id;
    }
}
