package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;

/**
 * Turns a computed route into a navigation (the instructions that walk it).
 */
public interface VgMyNavigationCreator {

    /** The navigation of the route; null when none can be made. */
    VgINavigationConstRefPtr createNavigation(VgIRouteRefPtr pRoute);
}
