/*
 * Drives the engine's camera and focused layer between two modes. The global view frames every
 * place of the map at a set pitch. The detailed view goes back to the last detailed viewpoint, or
 * to the controller's start viewpoint. Each change sends a "will" event to the controller at once,
 * applies the change, then posts the "did" event to the main looper; mPendingChanges counts posted
 * events that have not run yet. Values from setParam only take effect on refreshStackView or the
 * next switch to global view. After release(), the change methods return early and queued "did"
 * events are dropped.
 */
package com.renlevex.VisioSample.Blocks;

import android.os.Handler;
import android.os.Looper;

import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIEngine;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

/**
 * Shows the layers either stacked (global view, the start) or one at a time (detailed view), and
 * moves the focus between layers. A change is told to the controller's listeners in two steps:
 * "will" at once, "did" on the next pass of the main loop, as when a camera move ends; the change
 * counts as pending in between.
 */
public class VgMyStackedLayerAndCameraHandler implements VgMyLayerAndCameraHandler {

    /** Parameters of the global (stacked) view. */
    public enum VgMyConfigurableParam {
        /** Camera pitch, in degrees, over the stack. */
        eStackViewPitch,
        /** Share (0..1] of the screen width the widest layer takes in the stack. */
        eLayerMaxSize
    }

    private static final float DEFAULT_STACK_VIEW_PITCH = -30f;
    /**
     * A share of 1 means the widest layer spans the full width, that is, no side margins.
     */
    private static final float DEFAULT_LAYER_MAX_SIZE = 1f;

    /**
     * Bound to the main looper, so "did" events always run on the main thread, whatever thread
     * made the change.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private VgMySurfaceView mSurfaceView;
    private VgMyBasicApplicationController mController;
    /**
     * Width in pixels used for the stack margins; it is stored even when zero, which gives zero
     * margins.
     */
    private int mWidth;
    private float mStackViewPitch = DEFAULT_STACK_VIEW_PITCH;
    private float mLayerMaxSize = DEFAULT_LAYER_MAX_SIZE;
    /**
     * Starts true, so switchToGlobalView does nothing until a switch to detailed view has
     * happened.
     */
    private boolean mGlobalView = true;
    /** Detailed viewpoint to come back to when leaving the global view; null before the first one. */
    private VgIViewPoint mDetailedViewPoint;
    /**
     * Incremented for each posted event and decremented when that event runs, also after release.
     */
    private int mPendingChanges;
    private boolean mReleased;

    public VgMyStackedLayerAndCameraHandler(VgMySurfaceView pSurfaceView, VgMyBasicApplicationController pController,
                                            int pWidth, int pHeight) {
        mSurfaceView = pSurfaceView;
        mController = pController;
        refreshParameters(pWidth, pHeight);
    }

    private VgIEngine engine() {
        return mSurfaceView.getApplication().editEngine();
    }

    /** Takes the new size of the view. */
    public void refreshParameters(int pWidth, int pHeight) {
        mWidth = pWidth;
        // A zero or negative size, as before layout, is stored but leaves the engine viewport
        // untouched.
        if (pWidth > 0 && pHeight > 0) {
            engine().setViewport(pWidth, pHeight);
        }
    }

    public void setParam(VgMyConfigurableParam pParam, float pValue) {
        // Values are stored unchecked; an eLayerMaxSize outside (0,1] is replaced by the default
        // only when the viewpoint is computed.
        switch (pParam) {
            case eStackViewPitch:
                mStackViewPitch = pValue;
                break;
            case eLayerMaxSize:
                mLayerMaxSize = pValue;
                break;
            default:
                break;
        }
    }

    /** Applies the parameters: in global view the camera moves to the new stack viewpoint. */
    public void refreshStackView() {
        // In detailed view the new values wait for the next switchToGlobalView.
        if (!mReleased && mGlobalView) {
            engine().editCamera().setViewpoint(stackViewPoint());
        }
    }

    @Override
    public boolean isGlobalView() {
        return mGlobalView;
    }

    @Override
    public String getFocusedLayerName() {
        VgLayerRefPtr lFocused = engine().editLayerManager().getFocusedLayer();
        return lFocused.isValid() ? lFocused.getName() : null;
    }

    public boolean isPendingAnimation() {
        // True from the moment a change is made until its posted "did" event has run.
        return mPendingChanges > 0;
    }

    /** Focuses the layer at the index; told to the listeners even when it already has the focus. */
    public void gotoLayer(int pLayerIndex, boolean pAnimated) {
        if (mReleased) {
            return;
        }
        VgLayerVector lLayers = engine().editLayerManager().editLayers();
        // An index out of range sends no event at all.
        if (pLayerIndex < 0 || pLayerIndex >= lLayers.size()) {
            return;
        }
        final String lFrom = getFocusedLayerName();
        final String lTo = lLayers.get(pLayerIndex).getName();
        // "will" goes out before the focus moves, so a listener can still read the old layer
        // through getFocusedLayerName().
        mController.notifyLayerWillChangeFrom(this, lFrom, lTo);
        engine().editLayerManager().setFocusedLayer(lLayers.get(pLayerIndex));
        afterChange(new Runnable() {
            @Override
            public void run() {
                mController.notifyLayerChangedTo(VgMyStackedLayerAndCameraHandler.this, lFrom, lTo);
            }
        });
    }

    public void switchToGlobalView(boolean pAnimated) {
        if (mReleased || mGlobalView) {
            return;
        }
        mController.notifyViewWillChange(this, false);
        // The detailed viewpoint is saved before the camera moves, so switchToDetailedView can
        // return to it.
        mDetailedViewPoint = engine().editCamera().getViewpoint();
        // The flag flips before the camera moves, so isGlobalView already reads true during
        // setViewpoint and when "did" arrives.
        mGlobalView = true;
        engine().editCamera().setViewpoint(stackViewPoint());
        afterChange(new Runnable() {
            @Override
            public void run() {
                mController.notifyViewDidChange(VgMyStackedLayerAndCameraHandler.this, false);
            }
        });
    }

    public void switchToDetailedView(boolean pAnimated) {
        if (mReleased || !mGlobalView) {
            return;
        }
        mController.notifyViewWillChange(this, true);
        mGlobalView = false;
        // Until a switch to global view has saved a viewpoint, the controller's start viewpoint is
        // used.
        engine().editCamera().setViewpoint(mDetailedViewPoint != null ? mDetailedViewPoint : mController.getCameraStartViewPoint());
        afterChange(new Runnable() {
            @Override
            public void run() {
                mController.notifyViewDidChange(VgMyStackedLayerAndCameraHandler.this, true);
            }
        });
    }

    /** Tells the "did" step on the next pass of the main loop, the change pending until then. */
    private void afterChange(final Runnable pDone) {
        // Counted before posting, so isPendingAnimation is already true when the change method
        // returns.
        mPendingChanges++;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decremented even after release so the count still falls back to zero; only the
                // callback is skipped.
                mPendingChanges--;
                if (!mReleased) {
                    pDone.run();
                }
            }
        });
    }

    /**
     * Viewpoint over the whole stack: above the centre of all places, at the pitch set, far enough
     * for the widest layer to take the set share of the screen.
     */
    private VgIViewPoint stackViewPoint() {
        VgICamera lCamera = engine().editCamera();
        VgPositionVector lPositions = new VgPositionVector();
        VgIMapModule lMapModule = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
        if (lMapModule != null) {
            // Gathers all places of the map; a place whose descriptor cannot be read is left out
            // of the framing.
            VgStringVector lPlaceIds = lMapModule.getPlaceIds(null);
            for (int i = 0; i < lPlaceIds.size(); i++) {
                VgPlaceDescriptor lDescriptor = new VgPlaceDescriptor();
                if (lMapModule.queryPlaceDescriptor(lPlaceIds.get(i), lDescriptor)) {
                    lPositions.add(lDescriptor.getMViewpoint().getMPosition());
                }
            }
        }
        // The margins shrink the usable width to the layer's share of it.
        float lShare = mLayerMaxSize > 0 && mLayerMaxSize <= 1 ? mLayerMaxSize : DEFAULT_LAYER_MAX_SIZE;
        // Example: a width of 1080 with a share of 0.8 gives a margin of 1080 * 0.2 / 2 = 108
        // pixels on each side; a share of 1 gives 0.
        double lMargin = mWidth * (1 - lShare) / 2;
        // The current heading is passed through, so moving to the stack keeps the compass
        // direction and changes only framing and pitch.
        return lCamera.getViewpointFromPositions(lPositions, 0, 0, lMargin, lMargin, mStackViewPitch, lCamera.getHeading());
    }

    public void release() {
        // The flag is set before the references are dropped; the change methods and queued events
        // check it before using them.
        mReleased = true;
        mSurfaceView = null;
        mController = null;
    }
}
