/*
 * Stand-in for the VisioMove renderer (not served by any registry): one floor of the map, with the
 * points and lines put on it.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

final class VgLayer {

    final String mName;
    final double mAltitude;
    final double mHeightMin;
    final double mHeightMax;
    final List<VgPoint> mPoints = new ArrayList<>();
    final List<VgLine> mLines = new ArrayList<>();

    VgLayer(String pName, double pAltitude, double pHeightMin, double pHeightMax) {
        mName = pName;
        mAltitude = pAltitude;
        mHeightMin = pHeightMin;
        mHeightMax = pHeightMax;
    }
}
