/*
 * Handles the wakeup alarm set by BleScanSensor.setWakeupAlarm. From API 18 it fetches the current
 * BLE sensor, clears its time-down flag, opens the time-up window and restarts the scan, the same
 * steps the in-process time-down timer takes.
 */
package com.telmeno.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * Receives the time-down wakeup alarm and resumes the ble scan cycle.
 */
public class TimeDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.alwaysWarn(getClass().getName(), "TimeDownBroadcastReceiver::onReceive ... " + context.getApplicationContext());
        if(Build.VERSION.SDK_INT >= 18) {
            BleScanSensor bleScanSensor = (BleScanSensor)
                    NaoServiceManager.getService().getNaoContext().getSensorsManager().getBleSensor();

            // A null sensor is skipped, so the alarm then has no effect.
            if (bleScanSensor != null) {
                bleScanSensor.setTimeDownActive(false);
                bleScanSensor.startTimeUp();
                bleScanSensor.restartScan();
            }
        }
    }
}
