/*
 * Read-only holder of one zone and its free-place count, which stays 0 when the answer omits it.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A car park zone of the centre with its number of free places.
 */
public class Parking implements Serializable {
    private String zone;
    private int places;

    public String getZone() {
        return zone;
    }

    public int getPlaces() {
        return places;
    }
}
