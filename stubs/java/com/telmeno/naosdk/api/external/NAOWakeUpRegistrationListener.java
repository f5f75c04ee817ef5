/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the outcome of NAOServicesConfig.enableOnSiteWakeUp.
 */
package com.telmeno.naosdk.api.external;

public interface NAOWakeUpRegistrationListener {

    void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message);
}
