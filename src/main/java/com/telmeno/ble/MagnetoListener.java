package com.telmeno.ble;

import android.hardware.Sensor;

/**
 * Receives the magnetometer for MagnetoSensor: register on start, unregister on stop.
 */
public interface MagnetoListener {

    /**
     * @param sensor the magnetic field sensor, null on a device without one
     */
    void register(Sensor sensor);

    /**
     * @param sensor the sensor given to register, possibly null
     */
    void unregister(Sensor sensor);
}
