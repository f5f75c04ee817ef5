/*
 * The abstract bridge the beacon configuration uses to ask the platform for GATT work: connect,
 * discover services, read and write characteristics, disconnect one device, or clear all. Each
 * call only starts the operation and returns whether it could. The outcome arrives later through
 * the matching INAOGattListener callback, keyed by the same address.
 */
package com.telmeno.naosdk.gatt;

/**
 * GATT operations the beacon configuration asks of the platform. Devices are named by their MAC
 * address; results come back asynchronously through INAOGattListener.
 */
public abstract class GattInterface {
  /**
   * Closes every connection held, pending ones included.
   */
  public abstract void clearGatt();

  /**
   * Starts a connection; false when it cannot be started or the device is already held.
   */
  public abstract boolean connect(String address, boolean autoConnect);

  public abstract void disconnect(String address);

  /**
   * Starts service discovery; false when no connection is held for the address.
   */
  public abstract boolean discoverServices(String address);

  /**
   * Starts reading a characteristic; true only means the read was started.
   */
  public abstract boolean read(String deviceId, String serviceUuid, String characteristicUuid);

  /**
   * Starts writing a characteristic; true only means the write was queued.
   */
  public abstract boolean write(String deviceId, String serviceUuid, String characteristicUuid, byte[] value);
}
