/*
 * Stand-in for the VisioMove renderer (not served by any registry): told when a geometry (a point)
 * it listens to is touched.
 */
package com.renlevex.libVisioMove;

public abstract class VgIGeometryCallback {

    public VgIGeometryCallback() {
    }

    public abstract void handleGeometryEvent(VgIGeometryEvent pEvent);
}
