/*
 * Stand-in for the VisioMove renderer (not served by any registry): an RGB colour, components 0..1.
 */
package com.renlevex.libVisioMove;

public class VgColor {

    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    public VgColor(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }
}
