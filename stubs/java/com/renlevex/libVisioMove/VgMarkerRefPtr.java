/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a marker of a
 * point; invalid when the point has no marker at the index asked for.
 */
package com.renlevex.libVisioMove;

public class VgMarkerRefPtr {

    private final VgMarker mMarker;

    VgMarkerRefPtr(VgMarker pMarker) {
        mMarker = pMarker;
    }

    /** The marker as an icon marker; null when it is another kind or the reference is invalid. */
    public VgIconMarker asIconMarker() {
        return mMarker != null ? mMarker.asIconMarker() : null;
    }
}
