/*
 * Draws a computed route as map geometry through the geometry manager, and keeps the handles it
 * creates so that the next drawing or clear() can take them off again. show() first removes the
 * old geometry. It then cuts the route into runs of consecutive points on one layer and draws each
 * run twice: a wider base line first, then the track line. Last it places start, end and stop
 * marks. Lines and marks are built as descriptors filled from the texture loader's images and
 * markers, and each is handed to the geometry manager with the layer it belongs on.
 */
package com.renlevex.VisioSample.Blocks;

import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgIRoute;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgLineDescriptor;
import com.renlevex.libVisioMove.VgLineDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLineRefPtr;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a route on the map in a given style, with the texture loader's images "track",
 * "trackBase", and the markers "start", "end" and "waypoint" (a marker that is not set is left
 * out).
 */
public class VgMyRouteStyler {

    public enum RouteStyle {
        /**
         * One line per stretch of the route on a layer, "track" over a wider "trackBase", and the
         * marks the walker (the agent) goes by: start, waypoints, end.
         */
        eMultiLinePlusAgent
    }

    /** Width of the base line against the track line. */
    private static final float BASE_WIDTH_FACTOR = 1.5f;
    /** Distance at which marks keep a constant size on screen, as for the other map pins. */
    private static final float MARK_CONSTANT_SIZE_DISTANCE = 100f;

    private final VgMyGeometryManager mGeometryManager;
    private final VgMyTextureLoader mTextureLoader;
    /**
     * Handles of every line created by the last show(), in creation order; clear() removes each
     * one from the geometry manager and then empties the list.
     */
    private final List<VgLineRefPtr> mLines = new ArrayList<>();
    /**
     * Handles of the marks created by the last show(); they are removed the same way as the lines.
     */
    private final List<VgPointRefPtr> mMarks = new ArrayList<>();

    public VgMyRouteStyler(VgMyGeometryManager pGeometryManager, VgMyTextureLoader pTextureLoader) {
        mGeometryManager = pGeometryManager;
        mTextureLoader = pTextureLoader;
    }

    /** Shows the route in place of the one shown before; pWidth is the width of the track line. */
    public void show(VgIRouteRefPtr pRoute, RouteStyle pStyle, float pWidth) {
        // Clearing first means that calling show() again never leaves the previous route's
        // geometry on the map.
        clear();
        VgIRoute lRoute = pRoute.get();
        // The native point count is narrowed to int; with zero points both loops are skipped and
        // nothing is drawn.
        int lCount = (int) lRoute.getNumPoints();
        if (pStyle == RouteStyle.eMultiLinePlusAgent) {
            int lStart = 0;
            // The loop runs up to i == lCount so that the last run is closed as if the layer
            // changed after it. Example: layers A,A,B,B,B give the runs [0,2) on A and [2,5) on B.
            for (int i = 1; i <= lCount; i++) {
                if (i == lCount || !lRoute.getLayer(i).equals(lRoute.getLayer(lStart))) {
                    // A run of a single point cannot make a line and is skipped, but lStart still
                    // moves past it.
                    if (i - lStart >= 2) {
                        // The base covers the same points and is wider by BASE_WIDTH_FACTOR, for
                        // example 4.5 for a track width of 3.
                        addLine(lRoute, lStart, i, "trackBase", pWidth * BASE_WIDTH_FACTOR);
                        addLine(lRoute, lStart, i, "track", pWidth);
                    }
                    lStart = i;
                }
            }
            // Index 0 is tested first, so a one-point route gets only a start mark. The first and
            // last points get start and end even when they are stops.
            for (int i = 0; i < lCount; i++) {
                if (i == 0) {
                    addMark(lRoute, i, "start");
                } else if (i == lCount - 1) {
                    addMark(lRoute, i, "end");
                } else if (lRoute.isStop(i)) {
                    addMark(lRoute, i, "waypoint");
                }
            }
        }
    }

    /** Line through the route points from pFrom (included) to pTo (excluded), all on one layer. */
    private void addLine(VgIRoute pRoute, int pFrom, int pTo, String pImage, float pWidth) {
        // A fresh position vector is filled for each line, with pTo excluded, so the runs on two
        // layers never share a point.
        VgPositionVector lPositions = new VgPositionVector();
        for (int i = pFrom; i < pTo; i++) {
            lPositions.add(pRoute.getPosition(i));
        }
        VgLineDescriptorRefPtr lDescriptor = VgLineDescriptor.create();
        lDescriptor.setMPositions(lPositions);
        lDescriptor.setMWidth(pWidth);
        // A missing image leaves the texture unset, and the line is still created with its width.
        VgITextureRefPtr lTexture = mTextureLoader.getImage(pImage);
        if (lTexture != null) {
            lDescriptor.setMTexture(lTexture);
        }
        // The whole run goes on the layer of its first point, and show() only passes runs whose
        // points share that layer.
        mLines.add(mGeometryManager.createLine(lDescriptor, pRoute.getLayer(pFrom)));
    }

    private void addMark(VgIRoute pRoute, int pIndex, String pMarker) {
        // With no marker set under that name, the point is not created at all.
        VgMarkerDescriptorRefPtr lMarker = mTextureLoader.getMarker(pMarker);
        if (lMarker == null) {
            return;
        }
        VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
        // Absolute altitude and a centred anchor put the mark on the route position itself, and it
        // is drawn on top at a constant screen size.
        lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
        lDescriptor.setMAnchorPosition(VgAnchorMode.eVgCenter);
        lDescriptor.setMGeometryConstantSizeDistance(MARK_CONSTANT_SIZE_DISTANCE);
        lDescriptor.setMDrawOnTop(true);
        // Only a valid icon marker is attached; when the cast fails or the icon is invalid, the
        // point is still created but carries no marker descriptor.
        VgIconMarkerDescriptor lIcon = libVisioMove.castToIconMarkerDescriptor(lMarker.get());
        if (lIcon != null && lIcon.getMIcon().isValid()) {
            lDescriptor.getMMarkerDescriptors().add(lMarker);
        }
        mMarks.add(mGeometryManager.createPoint(lDescriptor, pRoute.getLayer(pIndex), pRoute.getPosition(pIndex)));
    }

    /** Takes the route shown off the map. */
    public void clear() {
        // Each handle is removed before its list is emptied, so a second clear() in a row finds
        // nothing to remove.
        for (VgLineRefPtr lLine : mLines) {
            mGeometryManager.remove(lLine);
        }
        mLines.clear();
        for (VgPointRefPtr lMark : mMarks) {
            mGeometryManager.remove(lMark);
        }
        mMarks.clear();
    }
}
