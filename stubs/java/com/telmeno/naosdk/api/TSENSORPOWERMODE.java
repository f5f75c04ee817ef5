/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the power modes it sets on the project's sensors.
 */
package com.telmeno.naosdk.api;

public enum TSENSORPOWERMODE {
    HIGH,
    LOW
}
