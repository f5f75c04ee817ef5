package com.telmeno.models;

/**
 * A batch of sensor readings in the binary form the positioning core reads.
 */
public abstract class BaseMeasurement {

    /**
     * The serialised batch, or null when it cannot be written.
     */
    public abstract byte[] toBytes();
}
