/*
 * Stand-in for the VisioMove renderer (not served by any registry): a line put on a layer.
 */
package com.renlevex.libVisioMove;

public class VgLine {

    final VgPositionVector mPositions;
    final float mWidth;
    final VgITextureRefPtr mTexture;
    VgLayer mLayer;

    VgLine(VgLineDescriptor pDescriptor) {
        mPositions = pDescriptor.mPositions;
        mWidth = pDescriptor.mWidth;
        mTexture = pDescriptor.mTexture;
    }

    /** Moves the line to a layer; null takes it off the map. */
    void setLayer(VgLayer pLayer) {
        if (mLayer != null) {
            mLayer.mLines.remove(this);
        }
        mLayer = pLayer;
        if (pLayer != null) {
            pLayer.mLines.add(this);
        }
    }
}
