/*
 * Broadcast receiver that re-registers GPS geofences when it fires. If PermissionChecker allows it
 * and AndroidGeofenceManager reports the geofence service as declared and already registered, it
 * registers geofences from configuration using the stored preference under "[logger]logs_app_key"
 * (null when absent); otherwise it only logs why. When the permission check fails it releases
 * NaoServiceManager's wake lock instead.
 */
package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.telmeno.ble.PermissionChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.controllers.AndroidGeofenceManager;
import com.telmeno.naosdk.managers.NaoServiceManager;

public class RegisterGeofenceGPSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (PermissionChecker.checkPermission(new ContextWrapper(context))) {
            AndroidGeofenceManager geofenceManager = new AndroidGeofenceManager(context);
            boolean isGPSGeofencesEnabled = geofenceManager.isServiceDeclared();
            boolean isGPSGeofencesRegistered = geofenceManager.isRegistered(context);

            // Both conditions are required; if either is false only their values are logged.
            if (isGPSGeofencesEnabled && isGPSGeofencesRegistered) {
                Log.writeToLog(getClass().getName(), "RegisterGeofenceGPSReceiver >> register GPS geo-fences");

                geofenceManager.registerFromConfig(PrefHelper.get(context, "[logger]logs_app_key", null));
            } else {
                Log.writeToLog(getClass().getName(), "RegisterGeofenceGPSReceiver >> no GPS geofence to register. GPS geofences isEnabled " + isGPSGeofencesEnabled + " isRegistered " + isGPSGeofencesRegistered);
            }
        }else{
            NaoServiceManager.releaseWakeLock();
        }
    }
}
