/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a layer; invalid
 * when the layer asked for does not exist.
 */
package com.renlevex.libVisioMove;

public class VgLayerRefPtr {

    final VgLayer mLayer;

    VgLayerRefPtr(VgLayer pLayer) {
        mLayer = pLayer;
    }

    public boolean isValid() {
        return mLayer != null;
    }

    public String getName() {
        return mLayer.mName;
    }
}
