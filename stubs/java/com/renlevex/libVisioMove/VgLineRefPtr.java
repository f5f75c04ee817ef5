/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a line.
 */
package com.renlevex.libVisioMove;

public class VgLineRefPtr {

    private final VgLine mLine;

    VgLineRefPtr(VgLine pLine) {
        mLine = pLine;
    }

    /** Puts the line on the layer; null takes it off the map. */
    public void setLayer(VgLayerRefPtr pLayer) {
        mLine.setLayer(pLayer != null ? pLayer.mLayer : null);
    }
}
