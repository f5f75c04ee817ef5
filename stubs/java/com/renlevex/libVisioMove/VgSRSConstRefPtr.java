/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a spatial
 * reference system. The stand-in knows only the map's own one, named by the null reference.
 */
package com.renlevex.libVisioMove;

public class VgSRSConstRefPtr {

    private VgSRSConstRefPtr() {
    }

    public static VgSRSConstRefPtr getNull() {
        return new VgSRSConstRefPtr();
    }
}
