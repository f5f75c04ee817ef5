/*
 * Stand-in for the VisioMove renderer (not served by any registry): a computed route, as the list
 * of points walked through (each with its layer, and the place it is when it is one).
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgIRoute {

    final List<VgPosition> mPositions = new ArrayList<>();
    final List<VgLayer> mLayers = new ArrayList<>();
    final List<String> mPlaceIds = new ArrayList<>();
    final List<Boolean> mStops = new ArrayList<>();

    VgIRoute() {
    }

    /**
     * Appends a point; a point equal to the last one (same layer and spot) only merges into it, so
     * a stop made on a corridor place gives a single point.
     */
    void add(VgPosition pPosition, VgLayer pLayer, String pPlaceId, boolean pIsStop) {
        int lLast = mPositions.size() - 1;
        if (lLast >= 0 && mLayers.get(lLast) == pLayer
                && mPositions.get(lLast).getMXOrLongitude() == pPosition.getMXOrLongitude()
                && mPositions.get(lLast).getMYOrLatitude() == pPosition.getMYOrLatitude()) {
            if (pIsStop) {
                mStops.set(lLast, true);
                if (pPlaceId.length() > 0) {
                    mPlaceIds.set(lLast, pPlaceId);
                }
            }
            return;
        }
        mPositions.add(pPosition);
        mLayers.add(pLayer);
        mPlaceIds.add(pPlaceId);
        mStops.add(pIsStop);
    }

    public long getNumPoints() {
        return mPositions.size();
    }

    public VgPosition getPosition(long pIndex) {
        return new VgPosition(mPositions.get((int) pIndex));
    }

    public String getLayer(long pIndex) {
        return mLayers.get((int) pIndex).mName;
    }

    /** Id of the place the point is, "" for a position. */
    public String getPlaceId(long pIndex) {
        return mPlaceIds.get((int) pIndex);
    }

    /** Whether the point is one of the requested stops. */
    public boolean isStop(long pIndex) {
        return mStops.get((int) pIndex);
    }
}
