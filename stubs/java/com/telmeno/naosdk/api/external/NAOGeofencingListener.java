/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the listener of a NAOGeofencingHandle.
 */
package com.telmeno.naosdk.api.external;

public interface NAOGeofencingListener {

    void onFireNaoAlert(NaoAlert alert);

    void onError(NAOERRORCODE errorCode, String message);
}
