/*
 * Holds a mission id with its beacon list and prints both in toString. The list is stored and
 * returned as the same reference, so changes made to it after construction show through
 * getBeacons.
 */
package com.telmeno.naosdk.fota;

import java.util.ArrayList;

/**
 * Immutable record of a beacon configuration mission: its id, as given to
 * IBeaconConfListener.onMissionStateChanged, and the beacons it covers.
 */
public final class BeaconConfMission {
  final int id;
  final ArrayList<Beacon> beacons;

  public BeaconConfMission(int id,
                           ArrayList<Beacon> beacons
  ) {
    this.id = id;
    this.beacons = beacons;
  }

  public int getId() {
    return id;
  }

  public ArrayList<Beacon> getBeacons() {
    return beacons;
  }

  @Override
  public String toString() {
    return "BeaconConfMission{" +
        "id=" + id +
        ",beacons=" + beacons + "}";
  }
}
