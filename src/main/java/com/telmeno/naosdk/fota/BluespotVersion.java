package com.telmeno.naosdk.fota;

/**
 * Enum to indicate the different supported version of Bluespot
 */
public enum BluespotVersion {
  /**
   * Constant order defines ordinal values; append new versions before UNKNOWN to keep existing
   * ordinals stable.
   */
  F20_BETA,
  F20,
  F21,
  F22,
  F23,
  F30,
  F32,
  F33,
  F34,
  UNKNOWN
}
