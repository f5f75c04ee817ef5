/*
 * Keeps one map point in step with a location provider. Position and heading set where the point
 * is and which way it faces, the floor moves it between layers, and status and enable/disable
 * switch its visibility. The point is made by avatar() on the first notification that needs it,
 * from the floor and position stored last. Every handler first checks the geometry manager's
 * released flag.
 */
package com.renlevex.VisioSample.Blocks;

import com.renlevex.VisioSample.Interfaces.VgMyLocationListener;
import com.renlevex.VisioSample.Interfaces.VgMyLocationProvider;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgOrientation;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.libVisioMove;

/**
 * An avatar on the map following the location a provider publishes: shown while the provider is
 * enabled and available, at its position, on its floor, turned to its heading. Once its geometry
 * manager is released (its map is gone) it ignores what it is told.
 */
public class VgMyAvatarDisplay implements VgMyLocationListener {

    /** Distance at which the avatar keeps a constant size on screen, as the user's own avatar. */
    private static final float CONSTANT_SIZE_DISTANCE = 150f;

    private final VgMyGeometryManager mGeometryManager;
    private final VgMyTextureLoader mTextureLoader;
    private final String mName;
    private final int mDrawableRes;
    private VgPointRefPtr mAvatar;
    private String mFloor;
    /**
     * Starts as a default VgPosition, so a point created before any position update is placed
     * there.
     */
    private VgPosition mPosition = new VgPosition();

    /** pName names the avatar's image and marker in the texture loader; pDrawableRes is its image. */
    public VgMyAvatarDisplay(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader,
                             VgMyGeometryManager pGeometryManager, String pName, int pDrawableRes) {
        mGeometryManager = pGeometryManager;
        mTextureLoader = pTextureLoader;
        mName = pName;
        mDrawableRes = pDrawableRes;
    }

    /** The avatar point, made on first need. */
    private VgPointRefPtr avatar() {
        if (mAvatar == null) {
            // An image or marker already registered under this name is reused, not replaced.
            if (!mTextureLoader.isImageSet(mName)) {
                mTextureLoader.setImage(mName, mDrawableRes);
            }
            if (!mTextureLoader.isMarkerSet(mName)) {
                mTextureLoader.setMarker(mName, mName);
            }
            VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
            lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
            lDescriptor.setMAnchorPosition(VgAnchorMode.eVgCenter);
            lDescriptor.setMGeometryConstantSizeDistance(CONSTANT_SIZE_DISTANCE);
            // Drawing on top keeps other map geometry from hiding the avatar.
            lDescriptor.setMDrawOnTop(true);
            VgMarkerDescriptorRefPtr lMarker = mTextureLoader.getMarker(mName);
            VgIconMarkerDescriptor lIcon = libVisioMove.castToIconMarkerDescriptor(lMarker.get());
            // The marker is attached only when it is an icon marker with a valid icon; otherwise
            // the point is created with no marker.
            if (lIcon != null && lIcon.getMIcon().isValid()) {
                lDescriptor.getMMarkerDescriptors().add(lMarker);
            }
            // mFloor is still null here if no floor update has come yet.
            mAvatar = mGeometryManager.createPoint(lDescriptor, mFloor, mPosition);
        }
        return mAvatar;
    }

    @Override
    public void notifyPositionDidChange(String pProvider, VgPosition pPosition) {
        if (mGeometryManager.isReleased()) {
            return;
        }
        // Stored before avatar() is called, so a point created now already starts at this
        // position.
        mPosition = new VgPosition(pPosition);
        avatar().setPosition(mPosition);
    }

    @Override
    public void notifyFloorDidChange(String pProvider, String pFloor) {
        if (mGeometryManager.isReleased()) {
            return;
        }
        // Stored before avatar() is called, so a point created now starts on this floor;
        // moveToLayer then applies the floor in either case.
        mFloor = pFloor;
        mGeometryManager.moveToLayer(avatar(), pFloor);
    }

    @Override
    public void notifyAccuracyDidChange(String pProvider, double pAccuracy) {
        // The avatar shows no accuracy circle.
    }

    @Override
    public void notifyContextDidChange(String pProvider, int pContext) {
        // The avatar looks the same in every context.
    }

    @Override
    public void notifyHeadingDidChange(String pProvider, double pHeading) {
        if (mGeometryManager.isReleased()) {
            return;
        }
        VgOrientation lOrientation = new VgOrientation();
        // Only the azimuth is set, narrowed from double to float; the other orientation fields
        // keep the defaults of a new VgOrientation.
        lOrientation.setMAzimuth((float) pHeading);
        avatar().setOrientation(lOrientation);
    }

    @Override
    public void notifyStatusDidChange(String pProvider, int pStatus) {
        if (mGeometryManager.isReleased()) {
            return;
        }
        // Compared with the ordinal of AVAILABLE, so any other status value hides the avatar.
        avatar().get().setVisible(pStatus == VgMyLocationProvider.Status.AVAILABLE.ordinal());
    }

    @Override
    public void notifyLocationProviderEnabled(String pProvider) {
        if (mGeometryManager.isReleased()) {
            return;
        }
        // Shows the avatar at once, even before any status update; a later status other than
        // AVAILABLE hides it again.
        avatar().get().setVisible(true);
    }

    @Override
    public void notifyLocationProviderDisabled(String pProvider) {
        // Unlike the other handlers, this one does not create the point: when no avatar exists
        // yet, there is nothing to hide.
        if (mAvatar != null && !mGeometryManager.isReleased()) {
            mAvatar.get().setVisible(false);
        }
    }
}
