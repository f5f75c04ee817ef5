package com.pritalia.listener;

import android.location.Location;

import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

/**
 * Receives the indoor location updates forwarded by GeolocationService.
 */
public interface GeolocationListener {

    void onStatusChanged(TNAOFIXSTATUS status);

    void onAlertChanged(String alert);

    void onLocationChanged(Location location);
}
