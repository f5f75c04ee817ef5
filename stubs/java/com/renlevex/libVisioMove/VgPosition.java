/*
 * Stand-in for the VisioMove renderer (not served by any registry): a position, x/y being the
 * longitude/latitude of the map file and z the altitude in metres.
 */
package com.renlevex.libVisioMove;

public class VgPosition {

    private double mXOrLongitude;
    private double mYOrLatitude;
    private double mZOrAltitude;

    public VgPosition() {
    }

    public VgPosition(double pX, double pY, double pZ) {
        mXOrLongitude = pX;
        mYOrLatitude = pY;
        mZOrAltitude = pZ;
    }

    public VgPosition(VgPosition pOther) {
        this(pOther.mXOrLongitude, pOther.mYOrLatitude, pOther.mZOrAltitude);
    }

    public double getMXOrLongitude() {
        return mXOrLongitude;
    }

    public double getMYOrLatitude() {
        return mYOrLatitude;
    }

    public double getMZOrAltitude() {
        return mZOrAltitude;
    }

    public void setMXOrLongitude(double pValue) {
        mXOrLongitude = pValue;
    }

    public void setMYOrLatitude(double pValue) {
        mYOrLatitude = pValue;
    }

    public void setMZOrAltitude(double pValue) {
        mZOrAltitude = pValue;
    }
}
