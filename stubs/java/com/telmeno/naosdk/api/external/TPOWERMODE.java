/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the power mode asked of a service handle.
 */
package com.telmeno.naosdk.api.external;

public enum TPOWERMODE {
    HIGH,
    LOW
}
