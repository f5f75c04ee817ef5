/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a route.
 */
package com.renlevex.libVisioMove;

public class VgIRouteRefPtr {

    private VgIRoute mRoute;

    public VgIRouteRefPtr() {
    }

    public boolean isValid() {
        return mRoute != null;
    }

    public VgIRoute get() {
        return mRoute;
    }

    public void set(VgIRoute pRoute) {
        mRoute = pRoute;
    }
}
