/*
 * Stand-in for the VisioMove renderer (not served by any registry): describes a marker (something
 * shown on a point); each point made from a descriptor gets its own marker.
 */
package com.renlevex.libVisioMove;

public abstract class VgMarkerDescriptor {

    VgMarkerDescriptor() {
    }

    abstract VgMarker instantiate();
}
