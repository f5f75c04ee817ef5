/*
 * Stand-in for the VisioMove renderer (not served by any registry): the colours given to a place.
 */
package com.renlevex.libVisioMove;

public class VgPlaceColorDescriptor {

    private VgColor mTopColor;
    private VgColor mBottomColor;

    public VgPlaceColorDescriptor() {
    }

    VgPlaceColorDescriptor(VgPlaceColorDescriptor pOther) {
        mTopColor = pOther.mTopColor;
        mBottomColor = pOther.mBottomColor;
    }

    public void setMTopColor(VgColor pColor) {
        mTopColor = pColor;
    }

    public void setMBottomColor(VgColor pColor) {
        mBottomColor = pColor;
    }
}
