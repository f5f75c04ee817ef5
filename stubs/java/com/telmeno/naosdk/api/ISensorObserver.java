/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the core's receiver of raw sensor data.
 */
package com.telmeno.naosdk.api;

public interface ISensorObserver {

    void notifyOfNewData(TSENSORTYPE type, byte[] data);
}
