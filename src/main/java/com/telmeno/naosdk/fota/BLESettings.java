/*
 * Immutable set of BLE connection tuning values, plus a default constant and a preference key for
 * each setting. Callers pass all eleven values to the constructor, and any code in the package can
 * read the package-private final fields directly or through the getters. No value is validated:
 * zero or negative numbers are stored as given.
 */
package com.telmeno.naosdk.fota;

public final class BLESettings {

  /**
   * Default for the connectionTimeOut field; no code in this class applies it.
   */
  public static final int CONNECTION_DEFAULT = 35000;
  public static final int SERVICES_TIMEOUT_DEFAULT = 8000;
  public static final int READ_WRITE_TIMEOUT_DEFAULT = 2000;
  /**
   * Default for the maxConnectionsTries field.
   */
  public static final int MAX_CONNECTIONS_TRIES_DEFAULT = 5;
  public static final boolean AUTO_CONNECT_DEFAULT = true;
  public static final boolean OPS_MAINTHREAD_DEFAULT = false;
  /**
   * Default for the maxSimultaneousConnections field.
   */
  public static final int NB_SIMULTANEOUS_CONNECTIONS_DEFAULT = 4;
  public static final boolean STOP_SCAN_ON_CONNECTION_DEFAULT = false;
  /**
   * Default for the timeToWaitAfterAuth field.
   */
  public static final int TTW_AFTER_AUTH_DEFAULT = 500;
  public static final int TTW_BETWEEN_ACTIONS_DEFAULT = 50;

  /**
   * Expressed in milliseconds, 30 * 1000 = 30000. Unlike the defaults above, its name has no
   * _DEFAULT suffix.
   */
  public static final int TTW_AFTER_GATT_CONNECTION_ERROR = 30 * 1000;  //30s

  /**
   * Every preference key shares the "[beaconconf]" prefix, which groups these settings under one
   * namespace in stored preferences.
   */
  public static final String CONNECTION_PREF_KEY = "[beaconconf]connection_timeout";
  public static final String SERVICES_TIMEOUT_PREF_KEY = "[beaconconf]services_timeout";
  public static final String READ_WRITE_TIMEOUT_PREF_KEY = "[beaconconf]rw_timeout";
  public static final String MAX_CONNECTIONS_TRIES_PREF_KEY = "[beaconconf]max_conn_tries";
  public static final String AUTO_CONNECT_PREF_KEY = "[beaconconf]auto_connect";
  public static final String OPS_MAINTHREAD_PREF_KEY = "[beaconconf]ops_mainthread";
  public static final String NB_SIMULTANEOUS_CONNECTIONS_PREF_KEY = "[beaconconf]nb_simultaneous_connections";
  public static final String STOP_SCAN_ON_CONNECTION_PREF_KEY = "[beaconconf]stop_scan_on_connection";
  public static final String TTW_AFTER_AUTH_PREF_KEY = "[beaconconf]ttw_after_auth";
  public static final String TTW_BETWEEN_ACTIONS_PREF_KEY = "[beaconconf]ttw_between_actions";
  /**
   * Key for the post-GATT-error wait; its default is the TTW_AFTER_GATT_CONNECTION_ERROR constant.
   */
  public static final String TTW_AFTER_GATT_CONNECTION_ERROR_PREF_KEY = "[beaconconf]ttw_after_gatt_connection_error";

  final int readWriteTimeOut;
  final int connectionTimeOut;
  /**
   * Filled from the constructor parameter servicesTimeOut; the getter keeps this longer name.
   */
  final int servicesDiscoveringTimeOut;
  final int maxConnectionsTries;
  final boolean isAutoConnect;
  final boolean isExecutedOnMainThread;
  final int maxSimultaneousConnections;
  final boolean stopScanOnConnection;
  final int timeToWaitAfterAuth;
  final int timeToWaitBetweenActions;
  /**
   * The last of the eleven settings held by each instance.
   */
  final int timeToWaitAfterGattConnectionError;

  /**
   * The parameter order differs from the constants: the read/write timeout comes first, then the
   * connection timeout. Both are ints, so swapping them still compiles.
   */
  public BLESettings(int readWriteTimeOut,
                     int connectionTimeOut,
                     int servicesTimeOut,
                     int maxConnectionsTries,
                     boolean isAutoConnect,
                     boolean isExecutedOnMainThread,
                     int maxSimultaneousConnections,
                     boolean stopScanOnConnection,
                     int timeToWaitAfterAuth,
                     int timeToWaitBetweenActions,
                     int timeToWaitAfterGattConnectionError
  ) {
    this.readWriteTimeOut = readWriteTimeOut;
    this.connectionTimeOut = connectionTimeOut;
    // The only field whose name differs from its parameter's name.
    this.servicesDiscoveringTimeOut = servicesTimeOut;
    this.maxConnectionsTries = maxConnectionsTries;
    this.isAutoConnect = isAutoConnect;
    this.isExecutedOnMainThread = isExecutedOnMainThread;
    this.maxSimultaneousConnections = maxSimultaneousConnections;
    this.stopScanOnConnection = stopScanOnConnection;
    this.timeToWaitAfterAuth = timeToWaitAfterAuth;
    this.timeToWaitBetweenActions = timeToWaitBetweenActions;
    this.timeToWaitAfterGattConnectionError = timeToWaitAfterGattConnectionError;
  }

  public int getConnectionTimeOut() {
    return connectionTimeOut;
  }

  /**
   * Getters for the boolean settings use a get prefix instead of is.
   */
  public boolean getIsAutoConnect() {
    return isAutoConnect;
  }

  public boolean getIsExecutedOnMainThread() {
    return isExecutedOnMainThread;
  }

  public int getMaxConnectionsTries() {
    return maxConnectionsTries;
  }

  public int getMaxSimultaneousConnections() {
    return maxSimultaneousConnections;
  }

  public int getReadWriteTimeOut() {
    return readWriteTimeOut;
  }

  public int getServicesDiscoveringTimeOut() {
    return servicesDiscoveringTimeOut;
  }

  public boolean getStopScanOnConnection() {
    return stopScanOnConnection;
  }

  public int getTimeToWaitAfterAuth() {
    return timeToWaitAfterAuth;
  }

  public int getTimeToWaitAfterGattConnectionError() {
    return timeToWaitAfterGattConnectionError;
  }

  public int getTimeToWaitBetweenActions() {
    return timeToWaitBetweenActions;
  }

  /**
   * Lists all eleven fields in declaration order, giving a one-line dump that is useful when
   * logging the active configuration.
   */
  @Override
  public String toString() {
    return "BLESettings{" +
        "readWriteTimeOut=" + readWriteTimeOut +
        ",connectionTimeOut=" + connectionTimeOut +
        ",servicesDiscoveringTimeOut=" + servicesDiscoveringTimeOut +
        ",maxConnectionsTries=" + maxConnectionsTries +
        ",isAutoConnect=" + isAutoConnect +
        ",isExecutedOnMainThread=" + isExecutedOnMainThread +
        ",maxSimultaneousConnections=" + maxSimultaneousConnections +
        ",stopScanOnConnection=" + stopScanOnConnection +
        ",timeToWaitAfterAuth=" + timeToWaitAfterAuth +
        ",timeToWaitBetweenActions=" + timeToWaitBetweenActions +
        ",timeToWaitAfterGattConnectionError=" + timeToWaitAfterGattConnectionError +
        "}";
  }
}
