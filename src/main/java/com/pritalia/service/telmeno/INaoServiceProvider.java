package com.pritalia.service.telmeno;

import android.location.Location;

import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

/**
 * Listener of NaoServiceProvider: receives what the NAO location and alert services report.
 */
public interface INaoServiceProvider {

    void onStatusChanged(TNAOFIXSTATUS status);

    void onAlertChanged(String alert);

    void onLocationChanged(Location location);

    void onDisplayHeadingCalibration();

    void onFireNaoAlert(NaoAlert alert);
}
