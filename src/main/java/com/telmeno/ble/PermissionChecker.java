/*
 * Answers, without prompting the user, whether BLE scanning and the SDK's background work hold the
 * run-time permissions they need on the running API level. Both checks only read grant state
 * through PermissionHelper.
 */
package com.telmeno.ble;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.telmeno.helpers.PermissionHelper;

/**
 * Run-time permissions of the BLE sensors and of the GPS wake-up geofences.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * Whether BLE scans may run: a location permission from API 23 (fine location from API 29),
     * plus BLUETOOTH_SCAN from API 31. Install-time permissions before API 23 always hold.
     */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Coarse location counts only below API 29. Example: on API 30 with only coarse location
        // granted, location is false.
        boolean location = PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || (Build.VERSION.SDK_INT < 29
                && PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        // From API 31 the location result and BLUETOOTH_SCAN must both hold; the permission is
        // named by its string.
        if (Build.VERSION.SDK_INT >= 31) {
            return location && PermissionHelper.hasPermission(context, "android.permission.BLUETOOTH_SCAN");
        }
        return location;
    }

    /**
     * Whether the SDK's background work may run: BLE scans and GPS geofences, the latter needing
     * fine location.
     */
    public static boolean checkPermission(ContextWrapper context) {
        // Fine location is tested again because below API 29 coarse location alone passes
        // hasPermission but not this check.
        return hasPermission(context)
                && PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
