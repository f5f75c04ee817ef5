/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the options it hands to a BLE sensor (e.g. "timeDown" and "timeUp", in seconds).
 */
package com.telmeno.naosdk.api;

import java.util.HashMap;
import java.util.Map;

public class UuidMap {

    private final Map<String, String> mOptions;

    public UuidMap(Map<String, String> options) {
        mOptions = options != null ? options : new HashMap<String, String>();
    }

    public Map<String, String> getOptions() {
        return mOptions;
    }
}
