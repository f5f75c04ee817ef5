/*
 * Stand-in for the VisioMove renderer (not served by any registry): where a point's icon is anchored.
 */
package com.renlevex.libVisioMove;

public enum VgAnchorMode {
    eVgCenter
}
