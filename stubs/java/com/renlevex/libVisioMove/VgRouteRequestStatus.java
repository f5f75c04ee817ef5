/*
 * Stand-in for the VisioMove renderer (not served by any registry): outcome of a route request.
 */
package com.renlevex.libVisioMove;

public enum VgRouteRequestStatus {
    eSuccess,
    /** Fewer than two stops, an unknown place or a position on no layer. */
    eInvalidRequest,
    /** The links of the map join no path between two stops. */
    eNoPath
}
