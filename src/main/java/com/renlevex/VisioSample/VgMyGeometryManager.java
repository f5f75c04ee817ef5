/*
 * Creates points and lines through the engine's instance factory, attaches them to layers by name
 * and records them in two lists. Removing an object detaches it from its layer and drops it from
 * its list. release() does this for everything recorded, then drops the surface view, after which
 * isReleased() is true. Layers are looked up through the engine's layer manager on each call.
 */
package com.renlevex.VisioSample;

import com.renlevex.libVisioMove.VgIInstanceFactory;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLineDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLineRefPtr;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the blocks' points and lines on the map and keeps them, so that each can be taken off
 * again, and all of them on release.
 */
public class VgMyGeometryManager {

    private VgMySurfaceView mSurfaceView;
    /**
     * Every point made by createPoint, kept until it is removed; release() walks this list and
     * mLines.
     */
    private final List<VgPointRefPtr> mPoints = new ArrayList<>();
    private final List<VgLineRefPtr> mLines = new ArrayList<>();

    public VgMyGeometryManager(VgMySurfaceView pSurfaceView) {
        mSurfaceView = pSurfaceView;
    }

    private VgIInstanceFactory factory() {
        return mSurfaceView.getApplication().editEngine().editInstanceFactory();
    }

    private VgLayerRefPtr layer(String pLayerName) {
        return mSurfaceView.getApplication().editEngine().editLayerManager().editLayer(pLayerName);
    }

    /** A point from the descriptor, at the position on the named layer (off the map if no such layer). */
    public VgPointRefPtr createPoint(VgPointDescriptorRefPtr pDescriptor, String pLayerName, VgPosition pPosition) {
        VgPointRefPtr lPoint = factory().instantiate(pDescriptor);
        // The position is set before the point is placed on a layer.
        lPoint.setPosition(pPosition);
        moveToLayer(lPoint, pLayerName);
        // Recorded even when no layer matched, so release() still reaches it.
        mPoints.add(lPoint);
        return lPoint;
    }

    /** Moves a point to the named layer, or off the map when there is no such layer. */
    public void moveToLayer(VgPointRefPtr pPoint, String pLayerName) {
        // A null name skips the lookup, and an invalid lookup result also leaves the point with no
        // layer.
        VgLayerRefPtr lLayer = pLayerName != null ? layer(pLayerName) : null;
        pPoint.setLayer(lLayer != null && lLayer.isValid() ? lLayer : null);
    }

    /** A line from the descriptor on the named layer. */
    public VgLineRefPtr createLine(VgLineDescriptorRefPtr pDescriptor, String pLayerName) {
        VgLineRefPtr lLine = factory().instantiate(pDescriptor);
        VgLayerRefPtr lLayer = layer(pLayerName);
        // An invalid layer reference becomes null, leaving the line off the map while it is still
        // recorded.
        lLine.setLayer(lLayer.isValid() ? lLayer : null);
        mLines.add(lLine);
        return lLine;
    }

    public void remove(VgPointRefPtr pPoint) {
        // A null layer takes the object off the map; the list removal that follows is what stops
        // release() from touching it again.
        pPoint.setLayer(null);
        mPoints.remove(pPoint);
    }

    public void remove(VgLineRefPtr pLine) {
        pLine.setLayer(null);
        mLines.remove(pLine);
    }

    /** Whether release() has been called: the manager then puts nothing on the map. */
    public boolean isReleased() {
        return mSurfaceView == null;
    }

    /** Takes every point and line made here off the map. */
    public void release() {
        // Loops over copies because remove() deletes from the very lists being walked; walking
        // them directly would throw ConcurrentModificationException.
        for (VgPointRefPtr lPoint : new ArrayList<>(mPoints)) {
            remove(lPoint);
        }
        for (VgLineRefPtr lLine : new ArrayList<>(mLines)) {
            remove(lLine);
        }
        // Dropping the surface view is what isReleased() checks.
        mSurfaceView = null;
    }
}
