/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * told when a sensor the service needs must be switched on or calibrated.
 */
package com.telmeno.naosdk.api.external;

public interface NAOSensorsListener {

    void requiresCompassCalibration();

    void requiresWifiOn();

    void requiresBLEOn();

    void requiresLocationOn();
}
