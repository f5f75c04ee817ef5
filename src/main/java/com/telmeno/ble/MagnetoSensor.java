/*
 * Wraps the device's magnetic field sensor, handing registration and unregistration to a
 * MagnetoListener while keeping the shared state fields. isBleSupported registers the sensor and
 * marks it as measuring (state 2). stopSensor unregisters it and marks it stopped (state 1). The
 * constructor starts a looper thread, and reset restarts a running sensor by sending command 1 and
 * then command 0.
 */
package com.telmeno.ble;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.telmeno.helpers.Log;
import com.telmeno.models.SensorBase;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

public class MagnetoSensor extends SensorBase {
    private Sensor magnetoSensor;
    private MagnetoListener listener;

    public MagnetoSensor(ContextWrapper context, MagnetoListener magnetoListener){
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        this.listener = magnetoListener;

        // getDefaultSensor returns null on devices without a magnetometer, and that null is passed
        // to the listener unchanged.
        magnetoSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


        // run the thread and start the looper
        this.thread = new Thread(this);
        this.thread.setName("MS_Magneto_Thread");
        this.thread.start();
        if(context == null)
            this.state = -1;
        else {
            this.context = context;
            this.state = 1;
        }
    }

    @Override
    public void stopSensor() {
        if(listener!=null)
            listener.unregister(magnetoSensor);
        this.runState = 1;
        this.state = 1;
    }

    /**
     * Registering here starts measurement; without a listener nothing changes, yet true is still
     * returned.
     */
    @Override
    public boolean isBleSupported() {
        // start measurement
        if(listener!=null) {
            listener.register(magnetoSensor);
            this.state = 2;
            this.runState = 0;
        }
        return true;
    }

    public boolean isSensorAvailable() {
        // check if the sensor service is available
        return !(context.getSystemService(Context.SENSOR_SERVICE) == null);
    }

    @Override
    public boolean isActive() {

        // Checks only that the sensor service exists, not that a magnetic field sensor is present.
        return isSensorAvailable();
    }

    @Override
    public boolean isRunning() {
        return this.state == 2;
    }

    @Override
    public void reset() {
        // restart the sensor
      if( this.state == 2 && this.runState == 0) {
          // Acts only while measuring after a start; the stop command is sent before the start
          // command.
          sendCommand(1,0);
          sendCommand(0,0);
       }
    }

    @Override
    public void setPowerMode(TSENSORPOWERMODE tsensorpowermode) {
    }


    /**
     * Unregisters the listener when the object is collected.
     */
    @Override
    protected void finalize() {
        stopSensor();
    }

    @Override
    public void start() {
        Log.alwaysWarn(getClass().getName(), "Starting Mems Magneto sensors from native .....");
        sendCommand(0,0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(getClass().getName(), "Stoping Mems Magneto sensors from native .....");
        sendCommand(1,0);
    }

    @Override
    public void run() {
        Looper.prepare();
        this.looper = Looper.myLooper();
        // runState 1 marks the looper as ready with the sensor not measuring.
        this.runState = 1;
        Looper.loop();

    }
}
