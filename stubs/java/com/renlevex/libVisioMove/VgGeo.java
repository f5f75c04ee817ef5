/*
 * Stand-in for the VisioMove renderer (not served by any registry): the plain geometry the
 * stand-in uses. Map positions are longitude/latitude in degrees, altitudes are metres, and the
 * camera looks at the ground with a 60 degree horizontal field of view.
 */
package com.renlevex.libVisioMove;

final class VgGeo {

    /** Length of one degree of latitude, in metres. */
    static final double METRES_PER_DEGREE = 111320.0;

    /** tan(30 degrees): half of the camera's horizontal field of view. */
    static final double HALF_FOV_TAN = Math.tan(Math.toRadians(30.0));

    private VgGeo() {
    }

    static double metresPerDegreeOfLongitude(double pLatitude) {
        return METRES_PER_DEGREE * Math.cos(Math.toRadians(pLatitude));
    }

    /** East offset in metres from one point to another, measured at the first one's latitude. */
    static double eastMetres(double pLonFrom, double pLatFrom, double pLonTo) {
        return (pLonTo - pLonFrom) * metresPerDegreeOfLongitude(pLatFrom);
    }

    static double northMetres(double pLatFrom, double pLatTo) {
        return (pLatTo - pLatFrom) * METRES_PER_DEGREE;
    }

    /** Ground distance in metres (flat earth: enough inside a building). */
    static double groundDistance(double pLon1, double pLat1, double pLon2, double pLat2) {
        double lEast = eastMetres(pLon1, pLat1, pLon2);
        double lNorth = northMetres(pLat1, pLat2);
        return Math.sqrt(lEast * lEast + lNorth * lNorth);
    }

    /** Bearing in degrees, clockwise from north, of the segment from the first point to the second. */
    static double bearing(double pLon1, double pLat1, double pLon2, double pLat2) {
        double lEast = eastMetres(pLon1, pLat1, pLon2);
        double lNorth = northMetres(pLat1, pLat2);
        return Math.toDegrees(Math.atan2(lEast, lNorth));
    }
}
