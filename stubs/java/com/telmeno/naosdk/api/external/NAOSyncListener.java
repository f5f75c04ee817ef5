/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the outcome of NAOLocationHandle.synchronizeData.
 */
package com.telmeno.naosdk.api.external;

public interface NAOSyncListener {

    void onSynchronizationSuccess();

    void onSynchronizationFailure(NAOERRORCODE errorCode, String message);
}
