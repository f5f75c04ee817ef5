package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgIRouteRefPtr;

/**
 * Shows the computed route on the map.
 */
public interface VgMyRouteDisplay {

    /** Shows this route in place of the one shown before. */
    void showRoute(VgIRouteRefPtr pRoute);

    /** Removes the route shown. */
    void clear();
}
