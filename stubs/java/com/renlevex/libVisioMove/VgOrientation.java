/*
 * Stand-in for the VisioMove renderer (not served by any registry): orientation of a point.
 */
package com.renlevex.libVisioMove;

public class VgOrientation {

    private float mAzimuth;

    public VgOrientation() {
    }

    VgOrientation(VgOrientation pOther) {
        mAzimuth = pOther.mAzimuth;
    }

    public float getMAzimuth() {
        return mAzimuth;
    }

    public void setMAzimuth(float pAzimuth) {
        mAzimuth = pAzimuth;
    }
}
