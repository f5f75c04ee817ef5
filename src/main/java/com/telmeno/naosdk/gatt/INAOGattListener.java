/*
 * The receiving side of GattInterface, with one callback per operation outcome. Each callback
 * names the device address, so one listener can follow several devices at once. Failures arrive
 * through onGattError, which carries the platform status but no characteristic UUID.
 */
package com.telmeno.naosdk.gatt;

import java.util.HashSet;

/**
 * Listener notified of the results of the GattInterface operations. UUIDs are upper-case strings.
 */
public abstract class INAOGattListener {
  public abstract void onConnected(String address);

  public abstract void onDisconnected(String address);

  /**
   * @param characteristicUuids every characteristic found, once each
   */
  public abstract void onServicesDiscovered(String address, HashSet<String> characteristicUuids);

  public abstract void onReadAttribute(String address, String characteristicUuid, byte[] value);

  public abstract void onWriteAttribute(String address, String characteristicUuid);

  /**
   * @param status the BluetoothGatt status of the failed operation
   */
  public abstract void onGattError(String address, int status);
}
