/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the kinds of sensor data the project's sensors push to it.
 */
package com.telmeno.naosdk.api;

public enum TSENSORTYPE {
    BLE
}
