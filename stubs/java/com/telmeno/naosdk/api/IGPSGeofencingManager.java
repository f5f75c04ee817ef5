/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the platform side it asks to register GPS wake-up geofences.
 */
package com.telmeno.naosdk.api;

import java.util.ArrayList;

public abstract class IGPSGeofencingManager {

    public abstract void registerGPSGeofences(ArrayList<GeofencePDB> geofences);
}
