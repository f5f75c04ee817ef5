/*
 * Stand-in for the VisioMove renderer (not served by any registry): a marker shown on a point.
 */
package com.renlevex.libVisioMove;

public abstract class VgMarker {

    VgMarker() {
    }

    /** This marker as an icon marker, or null when it is another kind. */
    public VgIconMarker asIconMarker() {
        return null;
    }
}
