/*
 * Stand-in for the VisioMove renderer (not served by any registry): a touch on a geometry.
 */
package com.renlevex.libVisioMove;

public final class VgIGeometryEvent {

    VgIGeometryEvent() {
    }
}
