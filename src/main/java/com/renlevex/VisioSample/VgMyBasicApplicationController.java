/*
 * Coordinates a map surface with pluggable blocks. The setters supply the configuration file,
 * license URL and secret before setup() loads them into the engine. Layer and camera calls go to
 * the handler when one is set, and the handler's events fan out to the registered listeners. Route
 * calls go through this class to the route creator, whose result comes back through mRouteCallback
 * to onRouteComputed. That method fills the route displays, builds the navigation and starts the
 * instruction displays at instruction 0. mRouteActive, mNavigation and mCurrentInstruction are the
 * shared route state, reset by clearRouteDisplay.
 */
package com.renlevex.VisioSample;

import android.content.Context;

import com.pritalia.helper.Logger;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyAnchoredDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyInstructionDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyInstructionUpdateListener;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyNavigationCreator;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCallback;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.Interfaces.VgMyRouteDisplay;
import com.renlevex.libVisioMove.VgIEngine;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ties the map application of a surface view to the blocks around it: it loads the configuration,
 * forwards layer and camera requests to the layer and camera handler and hands its events to the
 * listeners, and runs routes: the route creator computes them, the route displays show them, the
 * navigation creator makes their instructions and the instruction displays show those.
 */
public class VgMyBasicApplicationController implements VgMyRouteCreator, VgMyInstructionUpdateListener {

    private static final Logger LOGGER = Logger.getLogger(VgMyBasicApplicationController.class);

    /** Pitch and heading of the start viewpoint: straight down, north up. */
    private static final double START_PITCH = -90;
    private static final double START_HEADING = 0;

    /** Told the outcome of each route computation; hand it to the route creator. */
    public final VgMyRouteCallback mRouteCallback = new VgMyRouteCallback() {
        @Override
        public void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute) {
            // onRouteComputed is private, so this field is the only way a route result reaches the
            // controller and updates its route state.
            onRouteComputed(pStatus, pRoute);
        }
    };

    /** Navigation of the last route computed; null when there is none or it failed. */
    public VgINavigationConstRefPtr mNavigation;

    /**
     * Source of the application, engine and module manager for every engine call in this class.
     */
    private VgMySurfaceView mSurfaceView;
    private String mConfigurationFile;
    private String mLicenseUrl;
    /**
     * Null when no secret was set; setup() then passes 0.
     */
    private Long mSecretCode;
    /**
     * Result of the last setup(); release() sets it back to false.
     */
    private boolean mIsValid;

    private VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    private VgMyAnchoredDisplay mAnchoredDisplay;
    private VgMyRouteCreator mRouteCreator;
    private VgMyNavigationCreator mNavigationCreator;
    // Listeners remove themselves while being told, so the lists are walked over copies.
    private final List<VgMyLayerAndCameraListener> mLayerAndCameraListeners = new CopyOnWriteArrayList<>();
    private final List<VgMyRouteDisplay> mRouteDisplays = new CopyOnWriteArrayList<>();
    private final List<VgMyInstructionDisplay> mInstructionDisplays = new CopyOnWriteArrayList<>();
    /** Whether a route has been asked for and not cleared since: moving a route point then redoes it. */
    private boolean mRouteActive;
    /**
     * Index of the instruction shown, or -1 when no navigation has been started or after the route
     * was cleared or failed.
     */
    private int mCurrentInstruction = -1;

    public VgMyBasicApplicationController(Context pContext, VgMySurfaceView pSurfaceView) {
        mSurfaceView = pSurfaceView;
    }

    public void setConfigurationFile(String pConfigurationFile) {
        mConfigurationFile = pConfigurationFile;
    }

    public void setLicenseUrl(String pLicenseUrl) {
        mLicenseUrl = pLicenseUrl;
    }

    public void setSecretCode(Long pSecretCode) {
        mSecretCode = pSecretCode;
    }

    private VgIEngine engine() {
        // Fetched from the surface view on every call, never cached.
        return mSurfaceView.getApplication().editEngine();
    }

    /** Loads the configuration file; false (logged) when the map cannot be loaded. */
    public boolean setup() {
        VgIEngine lEngine = engine();
        // Reads the configuration file, secret and license URL fields, so their setters must be
        // called before setup().
        mIsValid = lEngine.editDatabase().loadConfiguration(mConfigurationFile,
                mSecretCode != null ? mSecretCode : 0L, mLicenseUrl);
        if (!mIsValid) {
            // getLastError gives the engine's error code, and getErrorString turns it into text
            // for the log.
            LOGGER.e("Map configuration not loaded: " + lEngine.getErrorString(lEngine.getLastError()));
        }
        return mIsValid;
    }

    public boolean isVisioMoveValid() {
        return mIsValid;
    }

    public boolean hasMapModule() {
        // Each module check asks the module manager by name; a null answer means that module is
        // not available.
        return mSurfaceView.getApplication().editModuleManager().queryModule("Map") != null;
    }

    public boolean hasRoutingModule() {
        return mSurfaceView.getApplication().editModuleManager().queryModule("Routing") != null;
    }

    public boolean hasNavigationModule() {
        return mSurfaceView.getApplication().editModuleManager().queryModule("Navigation") != null;
    }

    // --- Layers and camera ---

    public void setLayerAndCameraHandler(VgMyStackedLayerAndCameraHandler pHandler) {
        mLayerAndCameraHandler = pHandler;
    }

    public void addLayerAndCameraListener(VgMyLayerAndCameraListener pListener) {
        // The contains check keeps a listener from being added twice, so it is told each event
        // only once.
        if (!mLayerAndCameraListeners.contains(pListener)) {
            mLayerAndCameraListeners.add(pListener);
        }
    }

    public void removeLayerAndCameraListener(VgMyLayerAndCameraListener pListener) {
        mLayerAndCameraListeners.remove(pListener);
    }

    public void notifyLayerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that removes itself
        // here neither breaks the loop nor makes another listener be skipped; the three notify
        // methods below work the same way.
        for (VgMyLayerAndCameraListener lListener : mLayerAndCameraListeners) {
            lListener.layerWillChangeFrom(pSender, pLayerFrom, pLayerTo);
        }
    }

    public void notifyLayerChangedTo(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
        for (VgMyLayerAndCameraListener lListener : mLayerAndCameraListeners) {
            lListener.layerChangedTo(pSender, pLayerFrom, pLayerTo);
        }
    }

    public void notifyViewWillChange(VgMyLayerAndCameraHandler pSender, boolean pToDetailed) {
        for (VgMyLayerAndCameraListener lListener : mLayerAndCameraListeners) {
            lListener.viewWillChange(pSender, pToDetailed);
        }
    }

    public void notifyViewDidChange(VgMyLayerAndCameraHandler pSender, boolean pToDetailed) {
        for (VgMyLayerAndCameraListener lListener : mLayerAndCameraListeners) {
            lListener.viewDidChange(pSender, pToDetailed);
        }
    }

    /** Focuses the layer at the index (in map order); the listeners are told even when it already has the focus. */
    public void gotoLayer(int pLayerIndex, boolean pAnimated) {
        // While no handler is set, this call and the view switches below are dropped without
        // notice.
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoLayer(pLayerIndex, pAnimated);
        }
    }

    public void switchToGlobalView(boolean pAnimated) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.switchToGlobalView(pAnimated);
        }
    }

    public void switchToDetailedView(boolean pAnimated) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.switchToDetailedView(pAnimated);
        }
    }

    public boolean isGlobalView() {
        // Reports false when no handler is set, so callers cannot tell a missing handler from a
        // detailed view.
        return mLayerAndCameraHandler != null && mLayerAndCameraHandler.isGlobalView();
    }

    /** Whether a layer change or view switch has started and not yet been reported done. */
    public boolean isPendingAnimation() {
        return mLayerAndCameraHandler != null && mLayerAndCameraHandler.isPendingAnimation();
    }

    /** Moves the camera to the viewpoint; nothing is drawn, so the move is done at once. */
    public void animateCameraToViewPoint(VgIViewPoint pViewPoint, float pDuration, boolean pAnimated) {
        engine().editCamera().setViewpoint(pViewPoint);
    }

    /** Viewpoint straight above every place of the focused layer (the whole map when it has none). */
    public VgIViewPoint getCameraStartViewPoint() {
        // castToIMapModule gives null when there is no Map module, and the position list then
        // stays empty.
        VgIMapModule lMapModule = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
        VgPositionVector lPositions = new VgPositionVector();
        if (lMapModule != null) {
            VgLayerRefPtr lFocused = engine().editLayerManager().getFocusedLayer();
            // An invalid focused-layer reference gives a null name, which asks for the places of
            // every layer.
            VgStringVector lPlaceIds = lMapModule.getPlaceIds(lFocused.isValid() ? lFocused.getName() : null);
            // Example: if the focused layer has no places, its empty list is replaced by the ids
            // of all layers.
            if (lPlaceIds.isEmpty()) {
                lPlaceIds = lMapModule.getPlaceIds(null);
            }
            for (int i = 0; i < lPlaceIds.size(); i++) {
                VgPlaceDescriptor lDescriptor = new VgPlaceDescriptor();
                // Places with no descriptor are skipped, so they add no position to the fit.
                if (lMapModule.queryPlaceDescriptor(lPlaceIds.get(i), lDescriptor)) {
                    lPositions.add(lDescriptor.getMViewpoint().getMPosition());
                }
            }
        }
        // The camera computes one viewpoint covering every collected position; the four other
        // numeric arguments are passed as 0.
        return engine().editCamera().getViewpointFromPositions(lPositions, 0, 0, 0, 0, START_PITCH, START_HEADING);
    }

    public void setAnchoredDisplay(VgMyAnchoredDisplay pAnchoredDisplay) {
        mAnchoredDisplay = pAnchoredDisplay;
    }

    // --- Routes ---

    public void setRouteCreator(VgMyRouteCreator pRouteCreator) {
        mRouteCreator = pRouteCreator;
    }

    public VgMyRouteCreator getRouteCreator() {
        return mRouteCreator;
    }

    public void addRouteDisplay(VgMyRouteDisplay pRouteDisplay) {
        // The contains check keeps a display from being added twice, so it does not draw or clear
        // the same route twice.
        if (!mRouteDisplays.contains(pRouteDisplay)) {
            mRouteDisplays.add(pRouteDisplay);
        }
    }

    /** Removes the route shown, and with it the navigation. */
    public void clearRouteDisplay() {
        for (VgMyRouteDisplay lDisplay : mRouteDisplays) {
            lDisplay.clear();
        }
        // Resetting this stops later setRoutePoint calls from recomputing until a new result
        // arrives.
        mRouteActive = false;
        mNavigation = null;
        mCurrentInstruction = -1;
    }

    /** Moves a route point; while a route is on, it is computed again. */
    @Override
    public void setRoutePoint(int pIndex, VgPosition pPosition) {
        if (mRouteCreator != null) {
            mRouteCreator.setRoutePoint(pIndex, pPosition);
            // Example: once a route has been reported, moving point 12 to a new position starts a
            // fresh computation, whose result reaches the displays through the callback.
            if (mRouteActive) {
                mRouteCreator.computeRoute();
            }
        }
    }

    /** Moves a route point; while a route is on, it is computed again. */
    @Override
    public void setRoutePoint(int pIndex, String pPlaceId) {
        if (mRouteCreator != null) {
            mRouteCreator.setRoutePoint(pIndex, pPlaceId);
            if (mRouteActive) {
                mRouteCreator.computeRoute();
            }
        }
    }

    @Override
    public void computeRoute() {
        if (mRouteCreator != null) {
            // mRouteActive is set only when a result arrives in onRouteComputed, so a point moved
            // before the first answer starts no second computation.
            mRouteCreator.computeRoute();
        }
    }

    @Override
    public void clearRoutePoints() {
        if (mRouteCreator != null) {
            // The shown route and mRouteActive are left as they are; clearRouteDisplay drops them.
            mRouteCreator.clearRoutePoints();
        }
    }

    /**
     * A computed route is shown by the route displays, and its navigation by the instruction
     * displays from its first instruction; a failed one leaves no route nor navigation.
     */
    private void onRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute) {
        // Set even on failure, so moving a route point after a failed computation retries it.
        mRouteActive = true;
        // A non-success status, a null route or an invalid route all count as failure and clear
        // every route display.
        if (pStatus != VgRouteRequestStatus.eSuccess || pRoute == null || !pRoute.isValid()) {
            LOGGER.w("Route not computed: " + pStatus);
            for (VgMyRouteDisplay lDisplay : mRouteDisplays) {
                lDisplay.clear();
            }
            mNavigation = null;
            mCurrentInstruction = -1;
            return;
        }
        for (VgMyRouteDisplay lDisplay : mRouteDisplays) {
            lDisplay.showRoute(pRoute);
        }
        // Without a navigation creator, the route is still shown but no navigation follows.
        VgINavigationConstRefPtr lNavigation = mNavigationCreator != null ? mNavigationCreator.createNavigation(pRoute) : null;
        // Example: a valid navigation with 0 instructions is dropped, leaving mNavigation null and
        // mCurrentInstruction -1, so no instruction display is touched.
        mNavigation = lNavigation != null && lNavigation.isValid() && lNavigation.getNumInstructions() > 0 ? lNavigation : null;
        mCurrentInstruction = mNavigation != null ? 0 : -1;
        if (mNavigation != null) {
            for (VgMyInstructionDisplay lDisplay : mInstructionDisplays) {
                // Each display is set to instruction 0 and made visible if it was hidden.
                showCurrentInstruction(lDisplay);
            }
        }
    }

    // --- Navigation ---

    public void setNavigationCreator(VgMyNavigationCreator pNavigationCreator) {
        mNavigationCreator = pNavigationCreator;
    }

    /** Adds an instruction display, once; it shows the current instruction at once when a navigation is on. */
    public void addInstructionDisplay(VgMyInstructionDisplay pDisplay) {
        // A null display is ignored and never stored.
        if (pDisplay == null) {
            return;
        }
        if (!mInstructionDisplays.contains(pDisplay)) {
            mInstructionDisplays.add(pDisplay);
        }
        // A display added after the route was computed catches up to the current instruction right
        // away.
        if (mNavigation != null) {
            showCurrentInstruction(pDisplay);
        }
    }

    /** Detaches every instruction display, leaving what they show as it is. */
    public void removeAllInstructionDisplays() {
        mInstructionDisplays.clear();
    }

    public void clearInstructionDisplays() {
        // Unlike removeAllInstructionDisplays, the displays stay attached and keep receiving later
        // instructions.
        for (VgMyInstructionDisplay lDisplay : mInstructionDisplays) {
            lDisplay.clear();
        }
    }

    private void showCurrentInstruction(VgMyInstructionDisplay pDisplay) {
        // The display is updated before it is shown, so a hidden display appears already holding
        // the current instruction.
        pDisplay.updateWithInstruction(mNavigation, mCurrentInstruction);
        if (!pDisplay.isVisible()) {
            pDisplay.show();
        }
    }

    /**
     * Shows the instruction at the index on the instruction displays, focusing its layer and
     * centring the camera on where it happens.
     */
    @Override
    public void goToInstruction(int pInstructionIndex) {
        // Out-of-range indexes are ignored: with 5 instructions only 0 to 4 are accepted, and
        // without a navigation nothing changes.
        if (mNavigation == null || pInstructionIndex < 0 || pInstructionIndex >= mNavigation.getNumInstructions()) {
            return;
        }
        mCurrentInstruction = pInstructionIndex;
        // Unlike showCurrentInstruction, this leaves hidden displays hidden.
        for (VgMyInstructionDisplay lDisplay : mInstructionDisplays) {
            lDisplay.updateWithInstruction(mNavigation, pInstructionIndex);
        }
        VgINavigationInstructionConstRefPtr lInstruction = mNavigation.getInstruction(pInstructionIndex);
        VgLayerVector lLayers = engine().editLayerManager().editLayers();
        // The loop index is the layer's position in the engine's layer list, which is what
        // gotoLayer takes.
        for (int i = 0; i < lLayers.size(); i++) {
            // The layer is focused only when it differs from the handler's focused layer, so a
            // step on the current layer does not notify the listeners again; without a handler the
            // check passes, but gotoLayer then does nothing.
            if (lLayers.get(i).getName().equals(lInstruction.getLayer())
                    && (mLayerAndCameraHandler == null || !lInstruction.getLayer().equals(mLayerAndCameraHandler.getFocusedLayerName()))) {
                gotoLayer(i, true);
            }
        }
        // Starts from the current viewpoint so that only x and y move to the instruction's
        // position, while every other field stays as it was.
        VgIViewPoint lViewPoint = engine().editCamera().getViewpoint();
        VgPosition lAt = lInstruction.getPosition();
        lViewPoint.getMPosition().setMXOrLongitude(lAt.getMXOrLongitude());
        lViewPoint.getMPosition().setMYOrLatitude(lAt.getMYOrLatitude());
        animateCameraToViewPoint(lViewPoint, 1.0f, true);
    }

    /** Releases the displays handed to the controller; it is not used afterwards. */
    public void release() {
        // The anchored and instruction displays are released, while the route displays are only
        // cleared.
        if (mAnchoredDisplay != null) {
            mAnchoredDisplay.release();
            mAnchoredDisplay = null;
        }
        for (VgMyInstructionDisplay lDisplay : mInstructionDisplays) {
            lDisplay.release();
        }
        mInstructionDisplays.clear();
        for (VgMyRouteDisplay lDisplay : mRouteDisplays) {
            // Route displays are cleared rather than released, since their interface offers only
            // showRoute and clear.
            lDisplay.clear();
        }
        mRouteDisplays.clear();
        // Dropping the listeners means later notify calls reach no one.
        mLayerAndCameraListeners.clear();
        mRouteCreator = null;
        mNavigationCreator = null;
        mLayerAndCameraHandler = null;
        mNavigation = null;
        mIsValid = false;
    }
}
