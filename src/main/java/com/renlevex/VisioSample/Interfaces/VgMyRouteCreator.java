package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/**
 * Builds routes from up to 13 route points, index 0 being the start and 12 the destination; the
 * points in between are stops taken in index order, unset ones skipped.
 */
public interface VgMyRouteCreator {

    /** Sets route point pIndex to a position; null unsets it. */
    void setRoutePoint(int pIndex, VgPosition pPosition);

    /** Sets route point pIndex to a place; null unsets it. */
    void setRoutePoint(int pIndex, String pPlaceId);

    /** Computes the route through the set points and reports it to the route callback. */
    void computeRoute();

    /** Unsets every route point. */
    void clearRoutePoints();
}
