/*
 * Stand-in for the VisioMove renderer (not served by any registry): told by the map module when a
 * place is picked and when a map has been loaded.
 */
package com.renlevex.libVisioMove;

public abstract class VgIPlaceListener {

    public VgIPlaceListener() {
    }

    public abstract void notifyPlaceSelected(VgIApplication pApplication, String pPlaceId, VgPosition pPosition);

    public abstract void notifyMapDatabaseLoaded(VgIApplication pApplication);
}
