/*
 * Runs BLE sensing commands on a dedicated looper thread that each sensor starts in its
 * constructor. Public calls such as stopSensor, isBleSupported, reset and shutdown only post
 * message codes to sensorHandler. BleHandler then calls startSensing, stopSensing, restartIfNeeded
 * or quitLooper on that thread. Subclasses supply isAvailable and stopScanning to launch and end
 * the actual scan, and they feed results through pushRawData into the shared measurement builder.
 * Once the push interval has passed, a push message makes pushBleData hand that builder to the
 * listener and observer and swap in an empty one. The state field gates this: 2 while sensing, 1
 * when ready or stopped, -1 when unusable.
 */
package com.telmeno.ble;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.RadioHelper;
import com.telmeno.models.BleScanData;
import com.telmeno.models.BlePacketBuilder;
import com.telmeno.models.MeasurementListener;
import com.telmeno.models.SensorBase;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base class for the ble sensors (scanning ble devices)
 */
public abstract class BaseBleSensor extends SensorBase {
    /**
     * Handler of this sensor's own looper thread, set in run(); commands go to that looper.
     */
    protected BleHandler sensorHandler = null;

    /**
     * Read by the subclass: below API 24 it decides whether each started scan is stopped and
     * restarted again after timeoutMs.
     */
    protected boolean rescheduleScan = true;
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Taken from isEnabled() once in initAdapter.
     */
    protected boolean adapterEnabled = false;
    /**
     * Holds the timestamp of the newest entry in the last pushed batch, and isTimeToPush measures
     * from it. Example: with lastPushTime 10000, now 11100 gives 1100, which is not above 1100, so
     * there is no push; 11101 pushes.
     */
    protected long lastPushTime;
    protected double pushIntervalMs = 1100;
    /**
     * Holds the entries collected since the last push. pushBleData replaces it and stopScanning
     * sets it to null. It is also the lock shared by scan callbacks and the looper thread.
     */
    protected BlePacketBuilder measurement;
    protected MeasurementListener measurementListener;
    protected PendingIntent wakeupIntent;
    protected UuidMap options;
    /**
     * Sets the delay between scan restarts that the subclass schedules below API 24.
     */
    protected long timeoutMs = 1100;
    /**
     * HIGH by default. VERY_LOW makes the subclass cycle the scan through time-down and time-up
     * windows, and it also changes what restartIfNeeded does.
     */
    protected PowerMode powerMode = PowerMode.HIGH;

    public enum PowerMode {
        VERY_LOW,
        LOW,
        HIGH,
    }

    /**
     * Starts the looper thread before the context is stored, so run() may create sensorHandler at
     * any point relative to the rest of the constructor. Until it does, the message-posting
     * methods have no handler to post to.
     */
    public BaseBleSensor(ContextWrapper context, ISensorObserver observer) {
        super();

        this.observer = observer;
        this.thread = new Thread(this);
        this.thread.setName("BL_Thread");
        this.thread.start();
        this.state = 0;

        // A null context marks the sensor unusable with state -1.
        if (context == null) {
            this.state = -1;
        } else {
            this.context = context;
            this.state = 1;
        }
        initAdapter();
    }

    /**
     * Requires both the BLE system feature and an enabled default adapter, so a device with
     * Bluetooth switched off reports false even when its hardware supports BLE.
     */
    public static boolean isSupported(ContextWrapper context) {
        boolean bleFeatureFlag, bleSystemServiceAcessible;
        bleFeatureFlag = context.getSystemService(Context.BLUETOOTH_SERVICE) != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        bleSystemServiceAcessible = defaultAdapter != null && defaultAdapter.isEnabled();
        return bleFeatureFlag && bleSystemServiceAcessible;
    }

    private boolean hasBluetoothAccess() {
        return RadioHelper.hasBluetoothAccess(context);
    }

    private boolean hasLocationAccess() {
        return RadioHelper.hasLocationAccess(context);
    }

    /**
     * Takes bluetoothAdapter from the BluetoothManager on API 18 and up, and from the default
     * adapter otherwise. Any exception is logged and leaves the adapter as it was, which is why
     * later code checks it for null.
     */
    private void initAdapter() {
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                bluetoothAdapter = bluetoothManager.getAdapter();
            else
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null)
                adapterEnabled = bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            Log.alwaysWarn(getClass().getName(), "Cannot get bluetoothManager !");
        }
    }

    /**
     * Polls hasLocationAccess up to three times, sleeping 100 ms after each failure, so it blocks
     * for at most about 300 ms. The result is not returned, and startup goes on either way.
     */
    private void startSensorWithRetry() {
        boolean sensorStarted = false;
        int cpt = 0;
        while (!sensorStarted && cpt < 3) {
            sensorStarted = hasLocationAccess();
            if (!sensorStarted) {
                Log.alwaysWarn(getClass().getName(),
                        "startSensor(): didnt suceed in start hardware, new try...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            cpt++;
        }
    }

    /**
     * Stops the beacon scanning sensor (may be restarted calling startSensing())
     */
    @Override
    public synchronized void stopSensor() {
        // Skips posting when a stop is already queued, so repeated calls do not stack stop
        // commands.
        if(sensorHandler != null && !sensorHandler.hasMessages(3)) {
            sensorHandler.sendEmptyMessage(3);
        }
        // Waits for the looper thread to leave state 2, polling every 20 ms for at most 10 rounds
        // (about 200 ms). After that, or on interrupt, it returns even if the sensor is still
        // sensing.
        int cpt = 0;
        try {
            while (cpt < 10 && state == 2) {
                Thread.sleep(20);
                cpt++;
            }
        } catch (InterruptedException e) { }
    }


    /**
     * Sets the measurement listener to inform on latest calculations
     */
    public void setMeasurementListener(MeasurementListener measurementListener) {
        this.measurementListener = measurementListener;
    }

    /**
     * Sets options for this sensor
     *
     * @param options options to be set
     */
    public void setOptions(UuidMap options) {
        this.options = options;
    }


    /**
     * Copies the field to a local so the lock and the add use the same builder even if pushBleData
     * replaces the field meanwhile. Entries are dropped when there is no builder or the sensor is
     * not in state 2.
     */
    protected synchronized void pushRawData(String macAddress, int rssi, long timeMs, byte[] scanRecord) {
        BlePacketBuilder current = measurement;
        if (current != null) {
            synchronized (current) {
                if (state == 2) {
                    BleScanData bleScanData = new BleScanData(timeMs, macAddress, scanRecord, rssi);
                    current.addEntry(bleScanData);
                }
            }
        }
    }

    /**
     * Sets the device addresses to filter scans on
     *
     * @param uuids filtering addresses
     */
    public abstract void setScanFilters(List<String> uuids);

    public void setRescheduleScan(boolean rescheduleScan) {
        this.rescheduleScan = rescheduleScan;
    }

    /**
     * Requests the start of the ble sensing on the looper thread
     *
     * @return false if the looper is not ready yet
     */
    @Override
    public synchronized boolean isBleSupported() {
        // Queues the start command (code 2), skipping it when one is already pending. Returns
        // false only while run() has not yet created the handler, and true even when a start was
        // already queued.
        if(sensorHandler != null) {
            if(!sensorHandler.hasMessages(2)) {
                sensorHandler.sendEmptyMessage(2);
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * If measurementListener can receive updates from scanned devices
     *
     * @param now current time in ms
     * @return push availability
     */
    protected boolean isTimeToPush(long now) {
        return (now - lastPushTime) > pushIntervalMs;
    }

    @Override
    public void shutdown() {
        // Code 7 quits the looper, after which commands sent to sensorHandler are no longer
        // handled.
        if(sensorHandler != null && !sensorHandler.hasMessages(7)) {
            sensorHandler.sendEmptyMessage(7);
        }
    }

    protected abstract boolean isAvailable();

    /**
     * Stops scanning and releases the current measurement
     */
    protected abstract void stopScanning();

    /**
     * Starts the ble sensing
     */
    public boolean startSensing() {
        // When retryStart is set, startup first polls for location access and then proceeds
        // whatever the outcome.
        if (retryStart) {
            startSensorWithRetry();
        }
        // If the sensor is already sensing, this returns true without relaunching the scan.
        if (state != 2) {
            state = 1;
            // A disabled adapter is only logged here; isAvailable decides whether sensing can
            // start.
            if (bluetoothAdapter != null && bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                Log.alwaysWarn(getClass().getName(), "BLE hardware: " + bluetoothAdapter.getState());
            }

            if (state == 1) {
                // isAvailable is where the subclass builds a new measurement and launches the
                // scan. Success moves to state 2 with runState 0; failure sets state -1 and
                // returns false.
                if (isAvailable()) {
                    state = 2;
                    runState = 0;
                } else {
                    state = -1;
                    Log.alwaysWarn(getClass().getName(), "Cannot start BLE sensor: not available = " + state);
                    return false;

                }
            } else {
                Log.alwaysWarn(getClass().getName(), "Cannot start BLE sensor: previous state = " + state);
                return false;
            }
        }

return true;
    }

    /**
     * Prepares the ble measurement and pushes it to the listener
     */
    protected void pushBleData() {
        // In these files it is reached only through code 1, which already skips a missing or empty
        // builder.
        if (measurement == null) {
            Log.restricted(getClass().getName(), "BLE : pushBleData bleMeasurement null::");
        } else {
            // Holding the builder's lock keeps scan callbacks from adding entries while the batch
            // is handed out and replaced.
            synchronized (measurement) {
                if (state == 2) {
                    if (measurementListener != null) {
                        measurementListener.onMeasurement(measurement);
                    }

                    if (observer != null) {
                        Log.restricted(getClass().getName(), "*************** bleMeas : " + measurement.entryCount());
                            observer.notifyOfNewData(TSENSORTYPE.BLE, measurement.toBytes());
                    }

                    // The next interval counts from the newest entry's own timestamp, not from the
                    // time of this push. A fresh builder then takes new entries, so the pushed one
                    // gets nothing more from this class.
                    lastPushTime = measurement.getLatestTimestamp();
                    measurement = new BlePacketBuilder();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean hasBleFeature() {
        // Unlike isSupported, this ignores whether the adapter is enabled, and it returns false
        // without a context.
        return context != null && context.getSystemService(Context.BLUETOOTH_SERVICE) != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void quitLooper() {
        if(looper != null) {
            Log.alwaysWarn(getClass().getName(), "BLE Sensor Looper quit");
            looper.quit();
        }
    }

    /**
     * Stops the ble sensing
     */
    public void stopSensing() {
        // Drops queued push, stop and reset commands first so none of them runs after this stop. A
        // queued start (code 2) is kept.
        if(sensorHandler != null) {
            sensorHandler.removeMessages(1);
            sensorHandler.removeMessages(4);
            sensorHandler.removeMessages(3);
        }
        if (state == 2) {
            // Stopping under the builder's lock waits for any add or push in progress.
            // stopScanning then sets measurement to null.
            synchronized (measurement) {
                stopScanning();
            }
            // With bluetoothToggle equal to 1, a Bluetooth access check runs in both branches, and
            // its result is not used.
            if (bluetoothToggle == 1) {
                hasBluetoothAccess();
            }
            // runState 1 marks a stop, so restartIfNeeded does nothing until the next successful
            // start sets it back to 0.
            runState = 1;
            state = 1;
        } else {
            Log.alwaysWarn(getClass().getName(), "Cannot stop BLE sensor: previous state = " + state);
            if (bluetoothToggle == 1) {
                hasBluetoothAccess();
            }
        }
    }

    /**
     * Runs the sensor commands on the looper thread.
     * Message codes: 1 push data, 2 start, 3 stop, 4 reset, 5 and 6 bluetooth hardware, 7 quit looper.
     */
    protected static class BleHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the sensor reachable; once the sensor
         * is collected, messages are ignored.
         */
        protected WeakReference<BaseBleSensor> sensorRef;
        public BleHandler(BaseBleSensor bleSensor) {
            this.sensorRef = new WeakReference<BaseBleSensor>(bleSensor);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseBleSensor bleSensor = sensorRef.get();
            if(msg == null || bleSensor == null) {
                return;
            }
            switch (msg.what) {
                case 2: {
                    bleSensor.startSensing();
                    break;
                }
                case 3: {
                    bleSensor.stopSensing();
                    break;
                }
                case 4: {
                    bleSensor.restartIfNeeded();
                    break;
                }
                case 7: {
                    bleSensor.quitLooper();
                    break;
                }
                case 1: {
                    // Skips the push while there is no builder (after stopScanning) or while it
                    // holds no entries.
                    if(bleSensor.measurement != null && bleSensor.measurement.entryCount() > 0) {
                        bleSensor.pushBleData();
                    }
                    break;
                }
                case 5: {
                    bleSensor.hasBluetoothAccess();
                    break;
                }
                case 6: {
                    bleSensor.hasLocationAccess();
                    break;
                }
                default:
                    Log.alwaysError(getClass().getName(), "Unexpected message!");
            }
        }
    }


    @Override
    protected void finalize() {
        // Resets state to 0 and drops the context reference when the object is collected.
        this.state = 0;
        this.context = null;
    }

    /**
     * Restarts the ble sensing if needed
     */
    public void restartIfNeeded() {
        // Acts only while sensing (state 2) after a successful start (runState 0).
        if (state == 2 && runState == 0) {
            // Below API 24 or in VERY_LOW mode the scan is not restarted; location access is
            // polled again only when retryStart is set and the adapter is off. Otherwise sensing
            // is stopped and started again, which launches a fresh scan with a new measurement.
            if (Build.VERSION.SDK_INT < 24 || powerMode == PowerMode.VERY_LOW) {
                if (retryStart) {
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                        startSensorWithRetry();
                    }
                }
            } else {
                stopSensing();
                startSensing();
            }
        }
    }

    @Override
    public boolean isActive() {
        // The permission check is skipped without a context or below API 23, but a null context
        // still makes hasBleFeature false. An enabled adapter is always required.
        return (context == null
                || Build.VERSION.SDK_INT < 23
                || PermissionChecker.hasPermission(context))
                && hasBleFeature()
                && bluetoothAdapter != null
                && bluetoothAdapter.isEnabled();
    }

    @Override
    public void reset() {
        Log.alwaysWarn(getClass().getName(), "Reset Ble sensors from native .....");
        // Queues code 4 without the duplicate check used for start and stop, so several resets can
        // be pending at once.
        if(sensorHandler != null) {
            sensorHandler.sendEmptyMessage(4);
        }
    }


    @Override
    public void run() {
        // Runs on the thread started in the constructor. The looper and handler are created here,
        // so every command posted to sensorHandler executes on this thread.
        Looper.prepare();
        looper = Looper.myLooper();
        Log.restricted(getClass().getName(), "BLE Looper.prepare() ");
        sensorHandler = new BleHandler(this);
        // runState -1 marks a looper that is ready but has never started sensing.
        runState = -1;
        // Blocks until quitLooper runs through code 7.
        Looper.loop();
    }
}
