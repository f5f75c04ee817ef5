/*
 * Per-beacon progress values, from not yet seen, through connecting and configuring, to configured
 * or failed.
 */
package com.telmeno.naosdk.fota;

/**
 * State of one beacon during a configuration mission, as reported by
 * IBeaconConfListener.onBeaconStateChanged.
 */
public enum BeaconState {
  /**
   * Constant order defines ordinal values shared with the native side; append new states at the
   * end.
   */
  NOT_SEEN,
  SEEN,
  CONNECTING,
  CONFIGURING,
  CONFIGURED,
  FAILED
}
