/*
 * Shared skeleton for sensors: subclasses supply the hardware start and stop. sendCommand routes
 * start and stop commands onto the looper held in the looper field, or runs them inline on the
 * caller's thread while that field is still null. shutdown quits that looper, which ends the work
 * of the sensor's thread.
 */
package com.telmeno.models;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

/**
 * Base of the device sensors the positioning core drives. Each sensor runs a looper on its own
 * thread (see run()) and takes its start and stop commands there.
 */
public abstract class SensorBase implements Runnable {

    /** Start command: starts the hardware. */
    protected static final int COMMAND_START = 0;
    /** Stop command: stops the hardware. */
    protected static final int COMMAND_STOP = 1;

    protected ISensorObserver observer;
    protected Thread thread;
    /** -1 unavailable, 0 created, 1 ready or stopped, 2 running. */
    protected int state = 0;
    /** -1 looper ready, 0 running, 1 stopped. */
    protected int runState = 0;
    protected ContextWrapper context;
    protected Looper looper;
    /** Whether a start first retries the radio access (see BaseBleSensor). */
    protected boolean retryStart = false;
    /** 1 when the sensor switched Bluetooth on itself and must hand it back on stop. */
    protected int bluetoothToggle = 0;

    public SensorBase() {
    }

    /** Stops the hardware. */
    public abstract void stopSensor();

    /** Starts the hardware; false when it cannot be started yet. */
    public abstract boolean isBleSupported();

    public abstract boolean isActive();

    public abstract boolean isRunning();

    public abstract void reset();

    public abstract void setPowerMode(TSENSORPOWERMODE powerMode);

    public abstract void start();

    public abstract void stop();

    /**
     * Ends the sensor's looper thread; the sensor cannot be started again.
     */
    public void shutdown() {
        // The looper field stays set after quit, so later sendCommand calls post to the quit
        // looper instead of running inline.
        if (looper != null) {
            looper.quit();
        }
    }

    /**
     * Runs a command on the sensor's looper, after delayMs (0 for now). Before the looper thread
     * is up the command runs at once on the calling thread.
     *
     * @param command COMMAND_START or COMMAND_STOP
     */
    public void sendCommand(final int command, int delayMs) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The start command calls isBleSupported() and does not use the boolean it
                // returns. A command value other than the two constants does nothing.
                if (command == COMMAND_START) {
                    isBleSupported();
                } else if (command == COMMAND_STOP) {
                    stopSensor();
                }
            }
        };
        // Until a looper is set, the command runs synchronously and delayMs is not applied, so a
        // delayed stop sent this early happens at once.
        if (looper == null) {
            task.run();
        } else {
            // A new Handler is made on each call. The task is queued on the sensor's looper thread
            // and runs after delayMs milliseconds, for example half a second for 500.
            new Handler(looper).postDelayed(task, delayMs);
        }
    }
}
