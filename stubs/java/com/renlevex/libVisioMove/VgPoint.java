/*
 * Stand-in for the VisioMove renderer (not served by any registry): a point put on a layer, with
 * its markers, animations, orientation and touch listeners.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VgPoint {

    final VgPointDescriptor mDescriptor;
    final List<VgMarker> mMarkers = new ArrayList<>();
    final Map<String, VgAnimationRefPtr> mAnimations = new HashMap<>();
    final List<VgIGeometryCallback> mListeners = new CopyOnWriteArrayList<>();
    VgLayer mLayer;
    VgPosition mPosition = new VgPosition();
    VgOrientation mOrientation = new VgOrientation();
    float[] mLocalScale = {1f, 1f, 1f};
    boolean mVisible = true;

    VgPoint(VgPointDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
        for (VgMarkerDescriptorRefPtr lMarker : pDescriptor.mMarkerDescriptors.mDescriptors) {
            mMarkers.add(lMarker.get().instantiate());
        }
    }

    public void setVisible(boolean pVisible) {
        mVisible = pVisible;
    }

    /** Removes the marker at the index; a negative index removes every marker. */
    public void removeMarker(int pIndex) {
        if (pIndex < 0) {
            mMarkers.clear();
        } else if (pIndex < mMarkers.size()) {
            mMarkers.remove(pIndex);
        }
    }

    /** Moves the point to a layer; null takes it off the map. */
    void setLayer(VgLayer pLayer) {
        if (mLayer != null) {
            mLayer.mPoints.remove(this);
        }
        mLayer = pLayer;
        if (pLayer != null) {
            pLayer.mPoints.add(this);
        }
    }
}
