/*
 * Stand-in for the VisioMove renderer (not served by any registry): how a point's altitude is read.
 */
package com.renlevex.libVisioMove;

public enum VgAltitudeMode {
    eAbsolute
}
