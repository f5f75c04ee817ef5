/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * a GPS geofence of a site (circle centre and radius in metres).
 */
package com.telmeno.naosdk.api;

public class GeofencePDB {

    private final String mName;
    private final double mLat;
    private final double mLon;
    private final float mRadius;

    public GeofencePDB(String name, double lat, double lon, float radius) {
        mName = name;
        mLat = lat;
        mLon = lon;
        mRadius = radius;
    }

    public String getName() {
        return mName;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public float getRadius() {
        return mRadius;
    }
}
