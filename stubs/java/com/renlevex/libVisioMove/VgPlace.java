/*
 * Stand-in for the VisioMove renderer (not served by any registry): a place of the map file.
 */
package com.renlevex.libVisioMove;

final class VgPlace {

    final String mId;
    final VgLayer mLayer;
    final double mLongitude;
    final double mLatitude;
    /** Name from the map file, replaced by the one the application sets; "" when it has none. */
    String mName;

    VgPlace(String pId, String pName, VgLayer pLayer, double pLongitude, double pLatitude) {
        mId = pId;
        mName = pName;
        mLayer = pLayer;
        mLongitude = pLongitude;
        mLatitude = pLatitude;
    }

    VgPosition getPosition() {
        return new VgPosition(mLongitude, mLatitude, mLayer.mAltitude);
    }
}
