/*
 * Collects up to thirteen route points, builds a routing request from them, runs it on the
 * engine's "Routing" module and hands the status and route to a callback. It also draws routes
 * through a VgMyRouteStyler. Points sit in a fixed array and are sent in slot order with empty
 * slots skipped. A free position gets a layer guessed from its altitude against each layer's
 * height range, falling back to the focused layer. loadTextures() supplies default images and
 * markers so the styler has something to draw. The last route shown is kept so that a style change
 * can redraw it.
 */
package com.renlevex.VisioSample.Blocks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renlevex.VisioSample.Interfaces.VgMyRouteCallback;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.Interfaces.VgMyRouteDisplay;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgRouteRequest;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.libVisioMove;

/**
 * Computes routes with the routing module and shows them. Route points go from 0 (start) to 12
 * (destination); the set ones are walked in index order. The outcome of each computation goes to
 * the route callback, whose owner then has the route shown through this helper as a route display.
 */
public class VgMyRoutingHelper implements VgMyRouteCreator, VgMyRouteDisplay {

    /**
     * The slots are indexes 0 to 12; setRoutePoint with any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int ROUTE_POINT_COUNT = 13;
    private static final float DEFAULT_ROUTE_WIDTH = 3f;
    /**
     * Pixel sizes of the generated default bitmaps: 32x32 for marks, 8x8 for the track fills.
     */
    private static final int MARK_IMAGE_SIZE = 32;
    private static final int TRACK_IMAGE_SIZE = 8;

    private VgMySurfaceView mSurfaceView;
    private VgMyTextureLoader mTextureLoader;
    private VgMyRouteCallback mRouteCallback;
    private final VgMyRouteStyler mStyler;
    /** Each point is a place id (String) or a VgPosition; null when unset. */
    private final Object[] mRoutePoints = new Object[ROUTE_POINT_COUNT];
    private VgMyRouteStyler.RouteStyle mRouteStyle = VgMyRouteStyler.RouteStyle.eMultiLinePlusAgent;
    private float mRouteWidth = DEFAULT_ROUTE_WIDTH;
    /**
     * Last route handed to showRoute, so that setRouteStyle can redraw it; it is null after
     * clear().
     */
    private VgIRouteRefPtr mShownRoute;

    /**
     * The controller is the one whose callback is given: it takes the outcome and has the route
     * shown, so the helper needs nothing more from it.
     */
    public VgMyRoutingHelper(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader,
                             VgMyGeometryManager pGeometryManager, VgMyRouteCallback pRouteCallback,
                             VgMyBasicApplicationController pController) {
        mSurfaceView = pSurfaceView;
        mTextureLoader = pTextureLoader;
        mRouteCallback = pRouteCallback;
        mStyler = new VgMyRouteStyler(pGeometryManager, pTextureLoader);
    }

    /**
     * Gives the route images and marks a plain look where none is set yet: green start, red end,
     * blue waypoints, a blue track on a white base.
     */
    public void loadTextures() {
        // Each name is filled only when no image is set yet, so images the app sets before this
        // call are kept.
        setDefaultImage("start", markImage(Color.rgb(0, 160, 80)));
        setDefaultImage("end", markImage(Color.rgb(200, 30, 30)));
        setDefaultImage("waypoint", markImage(Color.rgb(30, 90, 200)));
        setDefaultImage("track", plainImage(Color.rgb(30, 90, 200)));
        setDefaultImage("trackBase", plainImage(Color.WHITE));
        // Only missing markers are set, so markers configured earlier stay as they are; the styler
        // leaves out marks whose marker is unset.
        for (String lMarker : new String[]{"start", "end", "waypoint"}) {
            if (!mTextureLoader.isMarkerSet(lMarker)) {
                mTextureLoader.setMarker(lMarker, lMarker);
            }
        }
    }

    private void setDefaultImage(String pName, Bitmap pImage) {
        if (!mTextureLoader.isImageSet(pName)) {
            mTextureLoader.setImage(pName, pImage);
        }
    }

    private static Bitmap markImage(int pColor) {
        Bitmap lBitmap = Bitmap.createBitmap(MARK_IMAGE_SIZE, MARK_IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        Paint lPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lPaint.setColor(pColor);
        // The circle has radius 16 and is centred at (16,16), so it touches all four edges of the
        // 32-pixel square; the corners are never painted.
        new Canvas(lBitmap).drawCircle(MARK_IMAGE_SIZE / 2f, MARK_IMAGE_SIZE / 2f, MARK_IMAGE_SIZE / 2f, lPaint);
        return lBitmap;
    }

    private static Bitmap plainImage(int pColor) {
        Bitmap lBitmap = Bitmap.createBitmap(TRACK_IMAGE_SIZE, TRACK_IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        // Every pixel gets the colour, which gives a plain fill with no shape.
        lBitmap.eraseColor(pColor);
        return lBitmap;
    }

    public VgMyTextureLoader getTextureLoader() {
        return mTextureLoader;
    }

    /** Style of the routes shown from now on; with pRedraw, the route shown takes it at once. */
    public void setRouteStyle(VgMyRouteStyler.RouteStyle pStyle, boolean pRedraw) {
        mRouteStyle = pStyle;
        // Without a shown route there is nothing to redraw; the new style still applies to the
        // next showRoute.
        if (pRedraw && mShownRoute != null) {
            showRoute(mShownRoute);
        }
    }

    /** Width of the routes shown from now on. */
    public void setRouteWidth(float pWidth) {
        // Unlike setRouteStyle, this never redraws; the shown route keeps its old width until it
        // is shown again.
        mRouteWidth = pWidth;
    }

    @Override
    public void setRoutePoint(int pIndex, VgPosition pPosition) {
        // A new VgPosition is built from the argument instead of keeping the caller's object; null
        // empties the slot.
        mRoutePoints[pIndex] = pPosition != null ? new VgPosition(pPosition) : null;
    }

    @Override
    public void setRoutePoint(int pIndex, String pPlaceId) {
        // A null id also empties the slot in effect, since computeRoute skips anything that is not
        // a String or a VgPosition.
        mRoutePoints[pIndex] = pPlaceId;
    }

    @Override
    public void clearRoutePoints() {
        for (int i = 0; i < ROUTE_POINT_COUNT; i++) {
            mRoutePoints[i] = null;
        }
    }

    /** Computes the route through the set points and tells the route callback. */
    @Override
    public void computeRoute() {
        VgRouteRequest lRequest = new VgRouteRequest();
        // Walks all 13 slots in order and skips empty ones. For example, with only slots 0, 3 and
        // 12 set, the request gets three points in that order.
        for (Object lPoint : mRoutePoints) {
            if (lPoint instanceof String) {
                lRequest.addPlace((String) lPoint);
            } else if (lPoint instanceof VgPosition) {
                // A free position has to come with a layer name, which layerOf guesses from its
                // altitude.
                lRequest.addPosition((VgPosition) lPoint, layerOf((VgPosition) lPoint));
            }
        }
        // The module is looked up by name on every call. If it is absent or not a routing module,
        // nothing is computed: the status is eInvalidRequest and the route handle stays empty.
        VgIModule lModule = mSurfaceView.getApplication().editModuleManager().queryModule("Routing");
        VgIRouteRefPtr lRoute = new VgIRouteRefPtr();
        VgRouteRequestStatus lStatus = lModule instanceof VgIRoutingModule
                ? ((VgIRoutingModule) lModule).computeRoute(lRequest, lRoute)
                : VgRouteRequestStatus.eInvalidRequest;
        // The callback is called on the caller's thread whatever the status; showing the route is
        // left to it.
        mRouteCallback.notifyRouteComputed(lStatus, lRoute);
    }

    /**
     * The layer whose altitude range holds the position's altitude; else the focused layer, since
     * a position of unknown altitude is most likely on the floor being looked at.
     */
    private String layerOf(VgPosition pPosition) {
        // When the cast yields null, the loop condition fails at once and only the focused-layer
        // fallback runs.
        VgIMapModule lMapModule = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
        VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
        // One-element arrays take the range as out-parameters and are reused for each layer.
        float[] lMax = new float[1];
        float[] lMin = new float[1];
        for (int i = 0; lMapModule != null && i < lLayers.size(); i++) {
            String lName = lLayers.get(i).getName();
            // Layers are tried in the layer manager's order and the bounds are inclusive, so the
            // first matching layer wins. With ranges 0..3 and 3..6, an altitude of 3 goes to the
            // first.
            if (lMapModule.getHeightRangeForLayer(lName, lMax, lMin)
                    && pPosition.getMZOrAltitude() >= lMin[0] && pPosition.getMZOrAltitude() <= lMax[0]) {
                return lName;
            }
        }
        VgLayerRefPtr lFocused = mSurfaceView.getApplication().editEngine().editLayerManager().getFocusedLayer();
        // Returns null when no layer has the focus, and that null is then passed to addPosition as
        // the layer.
        return lFocused.isValid() ? lFocused.getName() : null;
    }

    @Override
    public void showRoute(VgIRouteRefPtr pRoute) {
        // The route is stored before drawing, so a later setRouteStyle redraw uses this route.
        mShownRoute = pRoute;
        mStyler.show(pRoute, mRouteStyle, mRouteWidth);
    }

    @Override
    public void clear() {
        // Forgetting the route keeps setRouteStyle from bringing it back.
        mShownRoute = null;
        mStyler.clear();
    }
}
