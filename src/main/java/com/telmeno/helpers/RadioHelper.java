/*
 * Checks, before BLE scanning, whether Bluetooth is on and may be scanned by this app, and whether
 * location is both permitted and switched on. Both checks read current state and give false for a
 * null context.
 */
package com.telmeno.helpers;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Whether the radios the BLE sensors rely on can be used now.
 */
public final class RadioHelper {

    private RadioHelper() {
    }

    /**
     * Bluetooth is switched on and the app may scan with it (BLUETOOTH_SCAN from API 31, BLUETOOTH
     * before).
     */
    public static boolean hasBluetoothAccess(Context context) {
        if (context == null) {
            return false;
        }
        // BLUETOOTH_SCAN is named by its string; below API 31 the legacy BLUETOOTH permission,
        // granted at install time, is tested instead.
        String permission = Build.VERSION.SDK_INT >= 31
                ? "android.permission.BLUETOOTH_SCAN" : Manifest.permission.BLUETOOTH;
        // A device without Bluetooth has no default adapter, which gives false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return PermissionHelper.hasPermission(context, permission) && adapter != null && adapter.isEnabled();
    }

    /**
     * BLE scans return results only with a location permission and, on most devices, location
     * switched on.
     */
    public static boolean hasLocationAccess(Context context) {
        if (context == null) {
            return false;
        }
        // Unlike PermissionChecker, coarse location is accepted here at every API level.
        boolean permitted = PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!permitted || locationManager == null) {
            return false;
        }
        // From API 28 the single location switch is read. Before that, location counts as on when
        // either the GPS or the network provider is enabled: on API 26 with only network location
        // on, the result is true.
        if (Build.VERSION.SDK_INT >= 28) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
