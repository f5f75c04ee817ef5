/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * an alert fired when a geofence of the site is entered or left.
 */
package com.telmeno.naosdk.api.external;

public class NaoAlert {

    private final String mName;

    public NaoAlert(String name) {
        mName = name;
    }

    /** The alert's name as set up for the site, e.g. "ENTER_SITE" or "enter_park_b2". */
    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "NaoAlert{" + mName + "}";
    }
}
