/*
 * Stand-in for the VisioMove renderer (not served by any registry): the layers of the loaded map,
 * in map file order (index 0 first).
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgLayerVector {

    private final List<VgLayerRefPtr> mLayers = new ArrayList<>();

    VgLayerVector(List<VgLayer> pLayers) {
        for (VgLayer lLayer : pLayers) {
            mLayers.add(new VgLayerRefPtr(lLayer));
        }
    }

    public long size() {
        return mLayers.size();
    }

    public VgLayerRefPtr get(int pIndex) {
        return mLayers.get(pIndex);
    }
}
