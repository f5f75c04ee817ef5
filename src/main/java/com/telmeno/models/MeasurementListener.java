/*
 * The callback contract for sensors that hand each finished batch to a listener.
 */
package com.telmeno.models;

/**
 * Told of each measurement batch a sensor pushes, before the batch is replaced by a new one.
 */
public interface MeasurementListener {

    void onMeasurement(BaseMeasurement measurement);
}
