package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgRouteRequestStatus;

/**
 * Told the outcome of each route computation.
 */
public interface VgMyRouteCallback {

    /** pRoute is valid only when pStatus is eSuccess. */
    void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute);
}
