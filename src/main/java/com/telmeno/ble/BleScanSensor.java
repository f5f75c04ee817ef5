/*
 * Scans for BLE advertisements with the legacy startLeScan callback below API 21 and with
 * BluetoothLeScanner from API 21. Every result goes through pushRawData, and the looper is asked
 * for a push once the push interval has passed. Scanner starts and all timers are posted to the
 * sensor's looper thread. Below API 24, each started scan schedules a stop and restart after
 * timeoutMs when rescheduleScan is set. In VERY_LOW mode, startScan alternates a time-down window
 * without scanning and a time-up window with scanning, whose lengths come in seconds from the
 * timeDown and timeUp options. TimeDownReceiver can also end a time-down window through an alarm.
 */
package com.telmeno.ble;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.telmeno.helpers.Log;
import com.telmeno.models.BlePacketBuilder;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

import java.util.ArrayList;
import java.util.List;

/**
 * Ble sensor scanning with the legacy scan API or the BluetoothLeScanner
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleScanSensor extends BaseBleSensor implements BluetoothAdapter.LeScanCallback {

    /**
     * Used only to log the first result after each start; stopScanning clears it.
     */
    boolean hasReceivedData = false;
    /**
     * The scan mode given to the next startScan; updateScanMode changes it only below API 24.
     */
    private int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    private ScanCallback scanCallback;
    /**
     * Device-address filters passed to each new startScan, so changes apply only when a scan is
     * next started.
     */
    final List< ScanFilter > scanFilters = new ArrayList<ScanFilter>();
    /**
     * Window flags for VERY_LOW mode: startScan does not scan while time-down is active and does
     * scan while time-up is active.
     */
    private boolean timeDownActive = false;
    private boolean timeUpActive = false;
    /**
     * Volatile because startScan may set it on a caller's thread while the runnable clears it on
     * the looper thread. It keeps at most one rescan pending.
     */
    private volatile boolean rescanScheduled = false;


    public BleScanSensor(ContextWrapper context, ISensorObserver observer) {
        super(context,observer);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback getScanCallback() {
        // Created once and reused, so stopScan can stop the same callback instance the scanner was
        // started with.
        if (scanCallback == null)
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // With the report delay set to 0 in startScan, results arrive one by one in
                    // onScanResult, so batches are only logged.
                    Log.alwaysWarn(getClass().getName(), "BLE Scan : onBatchScanResults ..........................");

                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.alwaysWarn(getClass().getName(), "BLE Scan : onScanFailed with code : " + errorCode);
                    // Only a registration failure triggers a relaunch; other error codes are just
                    // logged.
                    if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED)
                        launchScan();
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (!hasReceivedData) {
                        Log.alwaysWarn(getClass().getName(), "BLE Scan : success, first measurement received from the sensor");
                    }
                    hasReceivedData = true;
                    String macAddress = result.getDevice().getAddress();
                    long nowMs = System.currentTimeMillis();
                    // getScanRecord() may return null for some results; null bytes are passed then.
                    pushRawData(macAddress, result.getRssi(), nowMs, result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                    // Posts code 1 whenever the interval has elapsed. Several results may post it
                    // before the push moves lastPushTime, and the handler skips empty batches.
                    if(isTimeToPush(nowMs) && sensorHandler != null) {
                        sensorHandler.sendEmptyMessage(1);
                    }
                }
            };

        return scanCallback;
    }

    /**
     * Reads the timeDown option, which callers multiply by 1000, so it is in seconds. Null
     * options, an empty map or a missing key give 0, while a non-numeric value makes Long.valueOf
     * throw NumberFormatException.
     */
    private long getTimeDownMs() {
        String timeDownString;
        long value = 0;
        if (options != null && !options.getOptions().isEmpty()) {
            timeDownString = options.getOptions().get("timeDown");
            value = timeDownString == null ? 0 : Long.valueOf(timeDownString);
        }
        return value;
    }

    /**
     * Follows the same rules as getTimeDownMs, for the timeUp option.
     */
    private long getTimeUpMs() {
        String timeUpString;
        long value = 0;
        if (options != null && !options.getOptions().isEmpty()) {
            timeUpString = options.getOptions().get("timeUp");
            value = timeUpString == null ? 0 : Long.valueOf(timeUpString);
        }
        return value;
    }


    /**
     * Tries up to three times, sleeping 500 ms after each failure, so it can block the caller for
     * about 1.5 s. From API 21, success only means startScan accepted the request, because the
     * scanner call itself runs later on the looper.
     */
    private boolean launchScan() {
        boolean hasLaunchedScan = false;
        if (bluetoothAdapter != null) {
            int cpt = 0;

            while (!hasLaunchedScan && cpt < 3) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Stops any legacy scan already registered with this callback before starting
                    // again.
                    bluetoothAdapter.stopLeScan(this);
                    hasLaunchedScan = bluetoothAdapter.startLeScan(this);
                } else {
                    hasLaunchedScan = startScan();
                }
                if (!hasLaunchedScan) {
                    Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): didnt suceed in start scan, new try...");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                cpt++;
            }
            if (hasLaunchedScan)
                Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): scan launched !");
            else
                Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): failed to launch scan");

        } else {
            Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): bluetooth is null !!");
        }
        return hasLaunchedScan;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    synchronized private boolean startScan() {
        // In VERY_LOW mode with no window running, this begins the time-down window instead of
        // scanning and reports success. During time-down it also reports success without scanning.
        // Only during time-up does it fall through to a real scan.
        if(powerMode == PowerMode.VERY_LOW) {
            if(!timeDownActive && !timeUpActive) {
                startTimeDown();
                return true;
            } else if(timeDownActive) {
                return true;
            }
        }

        final ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(scanMode);
        settingsBuilder.setReportDelay(0);
        settingsBuilder.build();

        if (Build.VERSION.SDK_INT >= 23) {
            settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }


        final ScanCallback callback = getScanCallback();
        try {
            Log.restricted(getClass().getName(), "BLE Sensor: startScan (" + callback + ")");
            // The scanner call runs later on the looper thread and rechecks that the adapter is
            // present and enabled. A null scanner there skips the scan silently, while this method
            // has already returned true.
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                        if (scanner != null) {
                            scanner.startScan(scanFilters, settingsBuilder.build(), callback);
                        }
                    }
                }
            });
        } catch (IllegalArgumentException er) {
            return false;
        }
        // Below API 24 with rescheduleScan set, each start schedules a stop and restart after
        // timeoutMs (1100 ms by default). This repeats for as long as state stays 2.
        if ((Build.VERSION.SDK_INT < 24) && rescheduleScan)
            scheduleRescan();
        return true;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    synchronized private void stopScan() {
        // Does nothing unless the adapter is enabled, a scanner exists and the callback has been
        // created. Exceptions from stopScan are caught, and a NullPointerException is dropped
        // without a log.
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled() && bluetoothAdapter.getBluetoothLeScanner() != null && scanCallback != null) {
            try {
                Log.restricted(getClass().getName(), "BLE Sensor: stopScan (" + scanCallback + ")");
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            } catch (IllegalArgumentException ie) {
                Log.alwaysWarn(getClass().getName(), "BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
            } catch (NullPointerException npe) {
            } catch (IllegalStateException ise) {
                Log.alwaysWarn(getClass().getName(), "BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
            }
        }
    }

    /**
     * Created once and cached; with no context it stays null. The broadcast goes to
     * TimeDownReceiver with request code 0 and FLAG_UPDATE_CURRENT.
     */
    protected PendingIntent getWakeupIntent() {
        // Prepare the timer
        if(wakeupIntent == null && context != null) {
            Intent alarmIntent = new Intent(context, TimeDownReceiver.class);
            wakeupIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return wakeupIntent;
    }

    @Override
    public void setScanFilters(List<String> uuids) {
        // Each string becomes a device-address filter. An empty list leaves no filters, so the
        // next scan reports all devices.
        scanFilters.clear();
        if (scanFilters == null) {
            Log.alwaysWarn(getClass().getSimpleName(), "Scan filter not initialized: unable to set filer");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String uuid : uuids) {
                scanFilters.add(new ScanFilter.Builder().setDeviceAddress(uuid).build());
            }
        } else {
            Log.alwaysWarn(getClass().getSimpleName(), "cannot set scan filter before API 21");
        }
    }

    public void setTimeDownActive(boolean b){
        timeDownActive =b;
    }

    @Override
    protected boolean isAvailable() {
        boolean result = false;
        // The new builder and a lastPushTime of now mean the first push waits a full interval
        // after the start. Returns false when there is no adapter or the scan could not be
        // launched.
        measurement = new BlePacketBuilder();
        lastPushTime = System.currentTimeMillis();
        if (bluetoothAdapter == null) {
            Log.alwaysWarn(getClass().getName(), "BLE Sensor BluetoothAdapter.getDefaultAdapter() is null");
        } else {
            result = launchScan();
        }
        return result;
    }


    @Override
    synchronized protected void stopScanning() {
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                bluetoothAdapter.stopLeScan(this);
            else
                stopScan();
        }
        // Setting measurement to null makes pushRawData drop late results, and push messages do
        // nothing until isAvailable builds a new builder.
        hasReceivedData = false;
        measurement = null;
    }



    protected void scheduleRescan() {
        // Does nothing when a rescan is already pending, so overlapping starts do not stack
        // timers.
        if (rescanScheduled)
            return;
        rescanScheduled = true;

        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                        // The flag is cleared before restartScan so that the startScan inside it
                        // can schedule the next rescan.
                        rescanScheduled = false;
                        restartScan();
            }
        }, timeoutMs );



    }

    public void restartScan() {
        // Only the API 21 scanner is restarted; below that this does nothing. The scan starts
        // again only if the sensor is still in state 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                stopScan();
            } catch (Exception e) {
                Log.alwaysWarn(getClass().getName(), "Internal Android exception scanning for beacons");
            }
            if (state == 2)
                startScan();
        }
    }



    @Override
    public boolean isRunning() {
        return state == 2;
    }


    public void startTimeDown() {
        // The delay is in seconds: a timeDown of 5 starts the time-up window 5000 ms later.
        long delay = getTimeDownMs();


        timeDownActive = true;
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {


                // A cleared flag, as set by TimeDownReceiver through setTimeDownActive(false),
                // cancels this transition.
                if (timeDownActive) {
                    timeDownActive = false;
                    // Time-up is flagged before restartScan so that startScan falls through to a
                    // real scan.
                    startTimeUp();
                    restartScan();


                }

            }
        }, delay * 1000);
    }



    public void startTimeUp() {
        long delay = getTimeUpMs();
        timeUpActive = true;
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                timeUpActive = false;
                // From API 24, the end of time-up restarts the scan; in VERY_LOW mode, startScan
                // then sees no active window and enters time-down with the scan stopped. Below API
                // 24 the scan keeps running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    restartScan();
                }


            }
        }, delay * 1000);
    }


    /**
     * From API 24, only VERY_LOW triggers a restart, which enters the window cycle. Below API 24
     * the mode picks the scan setting for the next startScan: HIGH gives low latency, and LOW or
     * VERY_LOW give balanced.
     */
    void updateScanMode() {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(powerMode == PowerMode.VERY_LOW) {
                restartScan();
            }
        }
        else {
            if(powerMode == PowerMode.HIGH)
                scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
            else
                scanMode = ScanSettings.SCAN_MODE_BALANCED;
        }
    }

    protected void setWakeupAlarm() {
        if(context != null) {
            // Marks a time-down window and sets a wakeup alarm timeDown seconds ahead; with
            // timeDown 5, the alarm fires about 5000 ms from now. TimeDownReceiver then clears the
            // flag and starts time-up.
            timeDownActive = true;
            long delay = 1000*getTimeDownMs(); //in ms
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delay, getWakeupIntent());
            Log.writeToLog(getClass().getName(), "Set a wakeup alarm to go off " + delay + " : " + context.getApplicationContext());
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The legacy callback follows the same path as onScanResult, passing the raw record as
        // given.
        hasReceivedData = true;
        String macAddress = device.getAddress();
        long nowMs = System.currentTimeMillis();
        pushRawData(macAddress, rssi, nowMs, scanRecord);
        if(isTimeToPush(nowMs) && sensorHandler != null) {
            sensorHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void setPowerMode(TSENSORPOWERMODE powerMode) {
        Log.alwaysWarn(getClass().getName(), "set Power Mode from native : " + powerMode);
        // HIGH arms the wakeup alarm and restarts the scan. LOW becomes VERY_LOW only when both
        // timeDown and timeUp are above 0, and LOW otherwise. Any other value leaves powerMode
        // unchanged before updateScanMode runs.
        if(powerMode == TSENSORPOWERMODE.HIGH) {
            this.powerMode = PowerMode.HIGH;
            setWakeupAlarm();
            restartScan();
        }
        else if(powerMode == TSENSORPOWERMODE.LOW) {
            if(getTimeDownMs() > 0 && getTimeUpMs() > 0)
                this.powerMode = PowerMode.VERY_LOW;
            else
                this.powerMode = PowerMode.LOW;
        }
        updateScanMode();
    }


    @Override
    public void start() {
        Log.alwaysWarn(getClass().getName(), "Starting Ble sensors from native .....");
        sendCommand(0,0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(getClass().getName(), "Stoping ble sensors from native .....");
        sendCommand(1,0);
    }
}
