/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the listener of a NAOLocationHandle.
 */
package com.telmeno.naosdk.api.external;

import android.location.Location;

public interface NAOLocationListener {

    /** Longitude, latitude and altitude (metres, one value per floor) of the device on the site. */
    void onLocationChanged(Location location);

    void onLocationStatusChanged(TNAOFIXSTATUS status);

    void onEnterSite(String siteName);

    void onExitSite(String siteName);

    void onError(NAOERRORCODE errorCode, String message);
}
