/*
 * Stand-in for the VisioMove renderer (not served by any registry): the engine of an application.
 * It holds the loaded map and the viewport, and answers taps by picking what lies under them.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgIEngine {

    /** How far from a tap, in pixels, a point or a place still counts as touched. */
    private static final float PICK_RADIUS_PIXELS = 48f;
    /** A place is an area around its position: a tap this close, in metres, touches it at any zoom. */
    private static final double PLACE_RADIUS_METRES = 5.0;

    private final VgIApplication mApplication;
    private final VgILayerManager mLayerManager = new VgILayerManager(this);
    private final VgICamera mCamera = new VgICamera(this);
    private final VgIDatabase mDatabase = new VgIDatabase(this);
    private final VgILicenseManager mLicenseManager = new VgILicenseManager();
    private final VgIInstanceFactory mInstanceFactory = new VgIInstanceFactory();
    private final VgITextureManager mTextureManager = new VgITextureManager();
    private final VgPositionToolbox mPositionToolbox = new VgPositionToolbox();

    /** The loaded map; null when none is loaded. */
    VgMapData mData;
    VgLayer mFocusedLayer;
    int mViewportWidth;
    int mViewportHeight;
    private VgErrorCode mLastError = VgErrorCode.eNoError;
    private String mLastErrorDetail;

    VgIEngine(VgIApplication pApplication) {
        mApplication = pApplication;
    }

    VgIApplication getApplication() {
        return mApplication;
    }

    public VgILayerManager editLayerManager() {
        return mLayerManager;
    }

    public VgICamera editCamera() {
        return mCamera;
    }

    public VgIDatabase editDatabase() {
        return mDatabase;
    }

    public VgILicenseManager editLicenseManager() {
        return mLicenseManager;
    }

    public VgIInstanceFactory editInstanceFactory() {
        return mInstanceFactory;
    }

    public VgITextureManager editTextureManager() {
        return mTextureManager;
    }

    public VgPositionToolbox getPositionToolbox() {
        return mPositionToolbox;
    }

    public VgErrorCode getLastError() {
        return mLastError;
    }

    public String getErrorString(VgErrorCode pErrorCode) {
        String lText;
        switch (pErrorCode) {
            case eFileNotFound:
                lText = "Configuration file not found";
                break;
            case eInvalidConfiguration:
                lText = "Invalid configuration file";
                break;
            default:
                lText = "No error";
                break;
        }
        if (pErrorCode == mLastError && mLastErrorDetail != null) {
            lText += ": " + mLastErrorDetail;
        }
        return lText;
    }

    void setLastError(VgErrorCode pErrorCode, String pDetail) {
        mLastError = pErrorCode;
        mLastErrorDetail = pDetail;
    }

    /** Size in pixels of the view the map is shown in; taps and camera fits are measured in it. */
    public void setViewport(int pWidth, int pHeight) {
        mViewportWidth = pWidth;
        mViewportHeight = pHeight;
    }

    /**
     * Picks what lies under a tap at (x, y) pixels of the viewport, on the focused layer: the
     * nearest visible point with geometry listeners first (their callbacks are called), else the
     * nearest place (the map module's place listeners are told). Returns whether something was hit.
     */
    public boolean pick(float pX, float pY) {
        if (mData == null || mFocusedLayer == null || mViewportWidth <= 0 || mViewportHeight <= 0) {
            return false;
        }
        VgIViewPoint lView = mCamera.getViewpoint();
        VgPosition lCamera = lView.getMPosition();
        double lMetresPerPixel = mCamera.groundWidth(lCamera.getMZOrAltitude() - mFocusedLayer.mAltitude) / mViewportWidth;

        // Screen offsets from the centre, turned by the heading (screen up is the heading).
        double lRight = (pX - mViewportWidth / 2.0) * lMetresPerPixel;
        double lUp = (mViewportHeight / 2.0 - pY) * lMetresPerPixel;
        double lHeading = Math.toRadians(lView.getMHeading());
        double lEast = lRight * Math.cos(lHeading) + lUp * Math.sin(lHeading);
        double lNorth = -lRight * Math.sin(lHeading) + lUp * Math.cos(lHeading);
        double lLatitude = lCamera.getMYOrLatitude() + lNorth / VgGeo.METRES_PER_DEGREE;
        double lLongitude = lCamera.getMXOrLongitude() + lEast / VgGeo.metresPerDegreeOfLongitude(lCamera.getMYOrLatitude());
        double lRadius = PICK_RADIUS_PIXELS * lMetresPerPixel;

        VgPoint lHitPoint = null;
        double lBest = lRadius;
        for (VgPoint lPoint : new ArrayList<>(mFocusedLayer.mPoints)) {
            if (lPoint.mVisible && !lPoint.mListeners.isEmpty()) {
                double lDistance = VgGeo.groundDistance(lLongitude, lLatitude,
                        lPoint.mPosition.getMXOrLongitude(), lPoint.mPosition.getMYOrLatitude());
                if (lDistance <= lBest) {
                    lBest = lDistance;
                    lHitPoint = lPoint;
                }
            }
        }
        if (lHitPoint != null) {
            VgIGeometryEvent lEvent = new VgIGeometryEvent();
            for (VgIGeometryCallback lCallback : lHitPoint.mListeners) {
                lCallback.handleGeometryEvent(lEvent);
            }
            return true;
        }

        VgPlace lHitPlace = null;
        lBest = Math.max(lRadius, PLACE_RADIUS_METRES);
        for (VgPlace lPlace : mData.mPlaces.values()) {
            if (lPlace.mLayer == mFocusedLayer) {
                double lDistance = VgGeo.groundDistance(lLongitude, lLatitude, lPlace.mLongitude, lPlace.mLatitude);
                if (lDistance <= lBest) {
                    lBest = lDistance;
                    lHitPlace = lPlace;
                }
            }
        }
        if (lHitPlace != null) {
            mApplication.editModuleManager().mMapModule.notifyPlaceSelected(lHitPlace);
            return true;
        }
        return false;
    }
}
