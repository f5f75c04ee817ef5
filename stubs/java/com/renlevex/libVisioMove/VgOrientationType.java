/*
 * Stand-in for the VisioMove renderer (not served by any registry): how a point is turned.
 */
package com.renlevex.libVisioMove;

public enum VgOrientationType {
    eVgOrientationFixed
}
