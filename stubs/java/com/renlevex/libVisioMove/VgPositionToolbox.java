/*
 * Stand-in for the VisioMove renderer (not served by any registry): position conversions and
 * distances.
 */
package com.renlevex.libVisioMove;

public class VgPositionToolbox {

    VgPositionToolbox() {
    }

    /**
     * Converts the position in place from the given reference system to longitude/latitude. The
     * stand-in's map file already holds longitude/latitude, and the only system it knows is the
     * map's own (the null reference), so there is nothing to convert.
     */
    public void geoConvert(VgPosition pPosition, VgSRSConstRefPtr pSourceSrs) {
        // Identity: the position is left as it is.
    }

    /** Distance in metres between two positions, altitude included. */
    public double computeDistance(VgPosition pFrom, VgPosition pTo) {
        double lGround = VgGeo.groundDistance(pFrom.getMXOrLongitude(), pFrom.getMYOrLatitude(),
                pTo.getMXOrLongitude(), pTo.getMYOrLatitude());
        double lHeight = pTo.getMZOrAltitude() - pFrom.getMZOrAltitude();
        return Math.sqrt(lGround * lGround + lHeight * lHeight);
    }
}
