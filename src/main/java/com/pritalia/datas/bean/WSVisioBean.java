/*
 * Adds a list of map place ids to the WSBean identity; the setter stores and the getter returns
 * the same list object, never a copy.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * Content item placed on the indoor map; its locations are map place ids.
 */
public class WSVisioBean extends WSBean {
    protected List<String> locations;

    public WSVisioBean() {
        super();
    }

    public WSVisioBean(String id) {
        super(id);
    }

    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }
}
