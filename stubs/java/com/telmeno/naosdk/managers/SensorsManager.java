/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the sensors the core drives. Only the BLE scan sensor is made (on first use, not started: this
 * stand-in replays positions from a file instead of computing them from scans).
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.telmeno.ble.BleScanSensor;
import com.telmeno.models.SensorBase;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

public class SensorsManager {

    private static final String TAG = "SensorsManager";

    private final Context mContext;
    private SensorBase mBleSensor;

    private final ISensorObserver mObserver = new ISensorObserver() {
        @Override
        public void notifyOfNewData(TSENSORTYPE type, byte[] data) {
            Log.d(TAG, type + " data: " + (data == null ? 0 : data.length) + " bytes");
        }
    };

    SensorsManager(Context context) {
        mContext = context;
    }

    public synchronized SensorBase getBleSensor() {
        if (mBleSensor == null) {
            mBleSensor = new BleScanSensor(new ContextWrapper(mContext), mObserver);
        }
        return mBleSensor;
    }
}
