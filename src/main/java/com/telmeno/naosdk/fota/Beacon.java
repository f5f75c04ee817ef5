/*
 * Immutable record of one beacon: numeric ids, MAC address, label and number, with getters and a
 * toString. Values are stored exactly as given, and no argument is checked for null.
 */
package com.telmeno.naosdk.fota;

public final class Beacon {
  final int id;
  final String macAddress;
  final int babid;
  final String label;
  final int number;

  public Beacon(int id,
                String macAddress,
                int babid,
                String label,
                int number
  ) {
    this.id = id;
    this.macAddress = macAddress;
    this.babid = babid;
    this.label = label;
    this.number = number;
  }

  public int getBabid() {
    return babid;
  }

  public int getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public int getNumber() {
    return number;
  }

  /**
   * Prints every field, including a null MAC address or label, as "null".
   */
  @Override
  public String toString() {
    return "Beacon{" +
        "id=" + id +
        ",macAddress=" + macAddress +
        ",babid=" + babid +
        ",label=" + label +
        ",number=" + number + "}";
  }
}
