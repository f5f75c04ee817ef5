/*
 * Stand-in for the VisioMove renderer (not served by any registry): the layers of the loaded map
 * and the one that has the focus (the floor shown, where taps are picked).
 */
package com.renlevex.libVisioMove;

import java.util.Collections;

public class VgILayerManager {

    private final VgIEngine mEngine;

    VgILayerManager(VgIEngine pEngine) {
        mEngine = pEngine;
    }

    /** Every layer of the loaded map, in map file order; empty when no map is loaded. */
    public VgLayerVector editLayers() {
        return new VgLayerVector(mEngine.mData != null ? mEngine.mData.mLayers : Collections.<VgLayer>emptyList());
    }

    /** The named layer; an invalid reference when there is no such layer. */
    public VgLayerRefPtr editLayer(String pName) {
        return new VgLayerRefPtr(mEngine.mData != null ? mEngine.mData.findLayer(pName) : null);
    }

    public VgLayerRefPtr getFocusedLayer() {
        return new VgLayerRefPtr(mEngine.mFocusedLayer);
    }

    public void setFocusedLayer(VgLayerRefPtr pLayer) {
        if (pLayer != null && pLayer.isValid()) {
            mEngine.mFocusedLayer = pLayer.mLayer;
        }
    }
}
