/*
 * Reports whether the device currently meets what two features need: location permissions granted,
 * a location provider on, high-accuracy location mode and Bluetooth on, plus, in one case,
 * notifications enabled. Each basic check is a standalone static boolean, and the composite checks
 * combine them with AND. The composites run every sub-check rather than stopping at the first
 * failure. checkSmartParkNeeds reads a stored counter to decide whether notifications also count.
 */
package com.pritalia.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

public class FeatureNeedHelper {

	/**
	 * Holds the preferences last opened by checkSmartParkNeeds; each call replaces it, and nothing
	 * else in this class reads it.
	 */
	private static SharedPreferences permission_settings;

	public static boolean checkSmartMapNeeds(Context context){
		boolean result = true;
		if(!checkLocation(context)) result = false;
		if(!checkBluetooth()) result = false;
		return result;
	}

	public static boolean checkSmartParkNeeds(Context context){
		boolean result = true;
        permission_settings = context.getSharedPreferences("com.pritalia.permission.SMARTPARK", 0);
		// A stored "itineraryStarted" above zero adds the notification requirement; a missing key
		// reads as -1, so only location and Bluetooth are then required.
		if(permission_settings.getInt("itineraryStarted",-1) > 0) {
			if (!checkNotification(context)) result = false;
			if (!checkLocation(context)) result = false;
			if (!checkBluetooth()) result = false;
		}else{
			if(!checkLocation(context)) result = false;
			if(!checkBluetooth()) result = false;
		}
		return result;
	}

	public static boolean checkNotification(Context context){ return NotificationManagerCompat.from(context).areNotificationsEnabled(); }

	public static boolean checkLocation(Context context){
		boolean result = true;
		if(!checkLocationPermission(context)) result = false;
		if(!checkLocationEnabled(context)) result = false;
		if(!checkLocationAccuracy(context)) result = false;
		return result;
	}

	public static boolean checkLocationPermission(Context context){
		boolean result = true;
		boolean coarse =  ContextCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean fine = ContextCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		// Both coarse and fine location must be granted; lacking either one gives false.
		if(!coarse || !fine) result = false;
		return result;
	}
	public static boolean checkLocationEnabled(Context context){
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		// An exception from isProviderEnabled is swallowed so that provider counts as off; either
		// GPS or network being on is enough.
		try{ gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch(Exception ex){}
		try{ network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);} catch(Exception ex){}
		return gps_enabled || network_enabled;
	}
	public static boolean checkLocationAccuracy(Context context){
		boolean result = false;
		try {
			// Only high-accuracy mode passes; any other mode, or a setting that cannot be found,
			// gives false.
			int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			if(mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) result = true;
		} catch (Settings.SettingNotFoundException e) { result = false; }
		return result;
	}

	public static boolean checkBluetooth(){
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter gives null on a device without Bluetooth, which is reported as
		// unavailable.
		return bluetooth != null && bluetooth.isEnabled();
	}
}
