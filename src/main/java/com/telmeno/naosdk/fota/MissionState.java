/*
 * Whole-mission progress values: not started, in progress, then completed or failed.
 */
package com.telmeno.naosdk.fota;

/**
 * State of a beacon configuration mission, as reported by IBeaconConfListener.onMissionStateChanged.
 */
public enum MissionState {
  /**
   * Constant order defines ordinal values shared with the native side; append new states at the
   * end.
   */
  NOT_STARTED,
  IN_PROGRESS,
  COMPLETED,
  FAILED
}
