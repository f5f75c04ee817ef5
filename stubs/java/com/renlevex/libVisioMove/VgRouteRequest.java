/*
 * Stand-in for the VisioMove renderer (not served by any registry): the stops of a route to
 * compute, in order: places by id, or positions on a layer.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgRouteRequest {

    static final class Stop {
        final String mPlaceId;
        final VgPosition mPosition;
        final String mLayerName;

        Stop(String pPlaceId, VgPosition pPosition, String pLayerName) {
            mPlaceId = pPlaceId;
            mPosition = pPosition;
            mLayerName = pLayerName;
        }
    }

    final List<Stop> mStops = new ArrayList<>();

    public VgRouteRequest() {
    }

    public void addPlace(String pPlaceId) {
        mStops.add(new Stop(pPlaceId, null, null));
    }

    /** A position on the named layer; with a null layer name, the layer is found from the altitude. */
    public void addPosition(VgPosition pPosition, String pLayerName) {
        mStops.add(new Stop(null, new VgPosition(pPosition), pLayerName));
    }
}
