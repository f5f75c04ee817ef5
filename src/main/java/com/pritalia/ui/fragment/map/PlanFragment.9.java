package com.pritalia.ui.fragment.map;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.location.Location;

import butterknife.BindView;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyPoiListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIGeometryCallbackRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarker;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLoopModes;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgOrientationType;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.libVisioMove;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener,
        GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;

    protected VgMyTextureLoader mTextureLoader;

    protected boolean isMapLoaded;

    protected SharedPreferences settings;

    private HashMap<String, Bitmap> mAvatarBitmaps;

    private HashMap<String, VgPointRefPtr> mAvatarPoints;

    private ArrayList<String> mAvatarsToUpdate;

    private VgPointRefPtr mOrientedMarker;

    private List<VgPointRefPtr> mPinPoints = null;

    protected void addMarker(final String layerName, final Location pLocation, final User user, final boolean isFantome) {
        if (isMapLoaded) {
            // Everything touching the 3D engine runs on the surface view's render thread through
            // queueEvent, so the caller returns before the marker exists; calls made before the
            // map has loaded are dropped rather than queued.
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    String POIName = null;
                    if (user != null) {
                        POIName = user.getCustomerId();
                    }
                    String orientedName = "img_oriented";

                    Bitmap bitmapOriented = null;

                    // Ghost users are drawn only while the "otherUsers" preference is on, and it
                    // counts as on when the key is missing; the user's own avatar and other
                    // non-ghost avatars ignore the preference.
                    if (!isFantome || settings.getBoolean("otherUsers", true)) {
                        if (pLocation != null) {
                            if (mTextureLoader == null) {
                                mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
                            }
                            // A null user or an empty customer id falls back to the single
                            // "notConnected" key, so all such calls share one texture, one marker
                            // and one map entry.
                            if (StringUtils.isEmpty(POIName)) {
                                POIName = "notConnected";
                            }

                            // Get application and registery of layers
                            VgIApplication mVgApplication = mSurfaceView.getApplication();
                            VgLayerRefPtr lLayer = null;
                            if (StringUtils.isNotEmpty(layerName)) {
                                lLayer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);
                            }
                            VgAnimationDescriptorRefPtr lAnimDescr = VgAnimationDescriptor.create();
                            VgFunctorDescriptorRefPtr sinusoidalFuncDesc = getSinusoidalFuncDesc();

                            VgPosition lPointAvatarPosition = new VgPosition(pLocation.getLongitude(), pLocation.getLatitude(),
                                    pLocation.getAltitude());
                            VgPositionToolbox lPositionToolbox = mSurfaceView.getApplication().editEngine()
                                    .getPositionToolbox();
                            lPositionToolbox.geoConvert(lPointAvatarPosition, VgSRSConstRefPtr.getNull());
                            // Avatars float one unit above the geo-converted point, and the
                            // current user's sits at 1.5, so it is drawn above other avatars
                            // placed at the same spot.
                            lPointAvatarPosition.setMZOrAltitude(1.0);

                            if (isCurrentUser(POIName)) {
                                lPointAvatarPosition.setMZOrAltitude(1.5);
                            }

                            // Get Marker
                            VgPointRefPtr foundMarker = mAvatarPoints.get(POIName);
                            VgPointRefPtr avatarMarker = null;
                            if (foundMarker != null) {
                                avatarMarker = foundMarker;
                            }
                            VgPointRefPtr foundMarkerOriented = mAvatarPoints.get(orientedName);
                            VgPointRefPtr fixedAvatar = null;
                            // The arrow point is reused only when nobody is logged in or the POI
                            // is the current user's, so other people's avatars never pick up the
                            // orientation arrow.
                            if (foundMarkerOriented != null && (!ContainerActivity.isUserConnected() || POIName.equals(getUtilisateur().getCustomerId()))) {
                                fixedAvatar = foundMarkerOriented;
                            }

                            // Textures are registered once per name in the loader; later calls
                            // with a new bitmap for a cached id go through the mAvatarsToUpdate
                            // path below instead.
                            if (avatarMarker == null) {
                                if (!mTextureLoader.isImageSet(POIName)) {
                                    if (isFantome) {
                                        mTextureLoader.setImage(POIName, R.drawable.avatar_fantome);
                                    } else {
                                        Bitmap bitmap = mAvatarBitmaps.get(POIName);
                                        if (bitmap == null) {
                                            // Compared by reference, so only the same User
                                            // instance returned by getUtilisateur() gets the
                                            // own-position images; an equal but distinct object is
                                            // treated as another user.
                                            if (user == getUtilisateur()) {
                                                if (PlanFragment.this instanceof SmartParkFragment) {
                                                    mTextureLoader.setImage(POIName, R.drawable.my_position);
                                                } else {
                                                    mTextureLoader.setImage(POIName, R.drawable.empty);
                                                    mTextureLoader.setImage(orientedName, R.drawable.avatar_arrow_transp_nonconnected);
                                                    // The arrow bitmap is decoded separately so it can
                                                    // be pushed onto an arrow point that already exists,
                                                    // because setImage alone does not change a texture
                                                    // already attached to an instantiated point.
                                                    bitmapOriented = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.avatar_arrow_transp_nonconnected);
                                                }
                                            } else {
                                                mTextureLoader.setImage(POIName, R.drawable.avatar_fantome);
                                                mTextureLoader.setImage(orientedName, R.drawable.avatar_arrow_transp_connected);
                                                bitmapOriented = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.avatar_arrow_transp_connected);
                                            }
                                        } else {
                                            if (PlanFragment.this instanceof SmartParkFragment) {
                                                mTextureLoader.setImage(POIName, R.drawable.my_position);
                                            } else {
                                                mTextureLoader.setImage(POIName, bitmap);
                                                mTextureLoader.setImage(orientedName, R.drawable.avatar_arrow_transp_connected);
                                                bitmapOriented = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.avatar_arrow_transp_connected);
                                            }
                                        }
                                    }
                                }
                                if (!mTextureLoader.isMarkerSet(POIName)) {
                                    mTextureLoader.setMarker(POIName, POIName);
                                }

                                // One-second period for the pulse animation set up further down.
                                float lDuration = 1.0f;
                                VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
                                lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
                                // Both visibility ramp distances at zero and a constant-size
                                // distance of 150 keep the avatar at a fixed screen size instead
                                // of fading or shrinking with the camera.
                                lDescriptor.setMVisibilityRampStartVisible(0);
                                lDescriptor.setMVisibilityRampFullyVisible(0);
                                lDescriptor.setMGeometryConstantSizeDistance(150);
                                lDescriptor.setMAnchorPosition(VgAnchorMode.eVgCenter);

                                // Adds a marker to this descriptor
                                VgMarkerDescriptorRefPtr markerDesc = mTextureLoader.getMarker(POIName);
                                VgIconMarkerDescriptor marker = libVisioMove.castToIconMarkerDescriptor(markerDesc.get());
                                // The marker is attached only when its icon texture is valid;
                                // otherwise the point is created with no visible icon rather than
                                // failing.
                                if (marker.getMIcon().isValid()) {
                                    lDescriptor.getMMarkerDescriptors().add(markerDesc);
                                }
                                lDescriptor.setMDrawOnTop(true);
                                lDescriptor.setMZIndex(-1);

                                avatarMarker = mVgApplication.editEngine().editInstanceFactory()
                                        .instantiate(new VgPointDescriptorRefPtr(lDescriptor));

                                if (!(PlanFragment.this instanceof SmartParkFragment) && (!ContainerActivity.isUserConnected() || POIName.equals(getUtilisateur().getCustomerId()))) {

                                    // The arrow descriptor is copied from the avatar one, then
                                    // scaled to 1.2 and given fixed heading, pitch and roll, so it
                                    // is drawn larger than the avatar and keeps the orientation
                                    // set from outside instead of facing the camera.
                                    VgPointDescriptorRefPtr lDescriptorOriented = VgPointDescriptor.create(lDescriptor);
                                    lDescriptorOriented.setMAltitudeMode(VgAltitudeMode.eAbsolute);
                                    lDescriptorOriented.setMVisibilityRampStartVisible(0);
                                    lDescriptorOriented.setMVisibilityRampFullyVisible(0);
                                    lDescriptorOriented.setMGeometryConstantSizeDistance(150);
                                    lDescriptorOriented.setMZIndex(-1);
                                    lDescriptorOriented.setMScale(1.2f);
                                    lDescriptorOriented.setMAnchorPosition(VgAnchorMode.eVgCenter);
                                    lDescriptorOriented.setMHeadingOrientationType(VgOrientationType.eVgOrientationFixed);
                                    lDescriptorOriented.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
                                    lDescriptorOriented.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);

                                    fixedAvatar = mVgApplication.editEngine().editInstanceFactory()
                                            .instantiate(new VgPointDescriptorRefPtr(lDescriptorOriented));
                                }

                                // Only the user's own avatar, or the shared not-connected one,
                                // pulses; the looping animation drives the local scale channel
                                // with the sinusoidal functor.
                                if (POIName.equals("notConnected") || POIName.equals(getUtilisateur().getCustomerId())) {
                                    // Creates the animation that will pulse the scale of the marker
                                    lAnimDescr.setMDuration(lDuration);
                                    lAnimDescr.setMLoopMode(VgLoopModes.getMscLoop());
                                    lAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), sinusoidalFuncDesc);

                                    VgAnimationRefPtr lAnim = mVgApplication.editEngine().editInstanceFactory().instantiate(lAnimDescr);
                                    avatarMarker.setAnimation("pulseAnim", lAnim);
                                }
                                // The new point is cached before positioning, so the next call for
                                // this id takes the cached branch even if the layer below is
                                // invalid.
                                mAvatarPoints.put(POIName, avatarMarker);
                            }

                            if (!(PlanFragment.this instanceof SmartParkFragment)) {
                                if (fixedAvatar != null) {
                                    // An id queued in mAvatarsToUpdate is removed before its
                                    // bitmap is looked up, so it is refreshed at most once per
                                    // queueing, even when no bitmap is found.
                                    if (mAvatarsToUpdate.contains(POIName)) {
                                        LOGGER.d("updating avatar bitmap for customerId " + POIName);
                                        mAvatarsToUpdate.remove(POIName);
                                        Bitmap bitmapAvatar = mAvatarBitmaps.get(POIName);
                                        if (bitmapAvatar != null) {
                                            VgITextureRefPtr lNewTexture = createTextureFromBitmap(bitmapAvatar);
                                            // Marker index 0 is the only marker ever added to
                                            // avatar and arrow descriptors in this class.
                                            VgMarkerRefPtr lMarker = avatarMarker.editMarker(0);
                                            VgIconMarker lIconMarker = lMarker.asIconMarker();
                                            if (lIconMarker != null) {
                                                lIconMarker.setIcon(lNewTexture);
                                            }
                                        }
                                    }
                                    if (bitmapOriented != null) {
                                        VgITextureRefPtr lNewTextureOriented = createTextureFromBitmap(bitmapOriented);
                                        VgMarkerRefPtr lMarkerOriented = fixedAvatar.editMarker(0);
                                        VgIconMarker lIconMarkerOriented = lMarkerOriented.asIconMarker();
                                        if (lIconMarkerOriented != null) {
                                            lIconMarkerOriented.setIcon(lNewTextureOriented);
                                        }
                                    }
                                }
                            }

                            // Sets the layer
                            if (lLayer != null && lLayer.isValid()) {
                                avatarMarker.setLayer(lLayer);
                                if (!(PlanFragment.this instanceof SmartParkFragment) && fixedAvatar != null) {
                                    fixedAvatar.setLayer(lLayer);
                                }
                                if (avatarMarker.isValid()) {
                                    VgPosition lStartPosition = avatarMarker.getPosition();
                                    double lDistance = mVgApplication.editEngine().getPositionToolbox()
                                            .computeDistance(lStartPosition, lPointAvatarPosition);
                                    // Moves shorter than 0.1 engine units jump straight to the
                                    // target; longer ones are animated.
                                    if (lDistance < 0.1) {
                                        avatarMarker.setPosition(lPointAvatarPosition);
                                        if (!(PlanFragment.this instanceof SmartParkFragment) && fixedAvatar != null) {
                                            fixedAvatar.setPosition(lPointAvatarPosition);
                                        }
                                    } else {
                                        if (avatarMarker.getAnimation("positionAnim") != null || !avatarMarker.getAnimation("positionAnim").isPlaying()) {
                                            // creates position animation
                                            VgAnimationDescriptorRefPtr pAnimDescr = VgAnimationDescriptor.create();
                                            VgVectorInterpolationFunctorDescriptorRefPtr pFuncDescr =
                                                    VgVectorInterpolationFunctorDescriptor.create();
                                            pFuncDescr.setMStartTime(0.0f);
                                            pFuncDescr.setMStartPosition(lStartPosition);
                                            pFuncDescr.setMEndPosition(lPointAvatarPosition);
                                            // Computes the animation duration with a log function
                                            float lAnimationDuration = (float) (Math.log(1 + lDistance) * 0.05);
                                            pFuncDescr.setMEndTime(lAnimationDuration);
                                            pAnimDescr.setMDuration(lAnimationDuration);
                                            pFuncDescr.setMCubic(false);
                                            // The animation will change the position
                                            pAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(),
                                                    new VgFunctorDescriptorRefPtr(pFuncDescr.get()));
                                            // Instanciates animation
                                            VgAnimationRefPtr pAnim = mVgApplication.editEngine().editInstanceFactory()
                                                    .instantiate(pAnimDescr);
                                            avatarMarker.setAnimation("positionAnim", pAnim);
                                            if (!(PlanFragment.this instanceof SmartParkFragment) && fixedAvatar != null) {
                                                // The arrow shares the same animation instance as
                                                // the avatar, so both start together from the same
                                                // start position.
                                                fixedAvatar.setAnimation("positionAnim", pAnim);
                                            }
                                            pAnim.start();
                                        }
                                    }
                                } else {
                                    avatarMarker.setLayer(null);
                                    if (!(PlanFragment.this instanceof SmartParkFragment) && fixedAvatar != null) {
                                        fixedAvatar.setLayer(null);
                                    }
                                }
                            }
                            if (!(PlanFragment.this instanceof SmartParkFragment) && fixedAvatar != null) {
                                // Whatever arrow point was found or created becomes the single
                                // cached "img_oriented" entry, replacing any earlier one.
                                mOrientedMarker = fixedAvatar;
                                mAvatarPoints.put(orientedName, mOrientedMarker);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread, not the render thread, so it only finds markers whose queued
     * addMarker has already run; it does nothing if the id is not cached yet.
     */
    protected void addListenerOnMarker(final String customerId) {
        VgPointRefPtr avatarMarker = mAvatarPoints.get(customerId);
        VgPointRefPtr orientedMarker = new VgPointRefPtr();
        if (!(PlanFragment.this instanceof SmartParkFragment)) {
            String orientedName = "img_oriented";
            orientedMarker = mAvatarPoints.get(orientedName);
        }
        if (avatarMarker != null) {
            // The same callback is added to the avatar and to the arrow, so a tap on either
            // reports the same customer id.
            VgIGeometryCallbackRefPtr lGeo = new VgIGeometryCallbackRefPtr(new VgMyPoiListener((URActivity) getActivity(), customerId));
            avatarMarker.addListener(lGeo);
            if (!(PlanFragment.this instanceof SmartParkFragment) && orientedMarker != null) {
                orientedMarker.addListener(lGeo);
            }
        }
    }

    /**
     * All pins share the "pin" texture name, so the image from the first call's resourceId is
     * reused by every later pin, whatever resourceId is passed then.
     */
    protected void addPinMarker(final String layerName, final VgPosition position, final int resourceId) {
        if (position != null) {
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    String mPOIName = "pin";

                    // Gets application and registery of layers
                    VgIApplication mVgApplication = mSurfaceView.getApplication();
                    VgLayerRefPtr lLayer = null;
                    if (StringUtils.isNotEmpty(layerName)) {
                        lLayer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);
                    }

                    // Texture loader
                    if (mTextureLoader == null) {
                        mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
                    }
                    if (!mTextureLoader.isImageSet(mPOIName)) {
                        // getDrawable throws on an unknown resource id rather than returning null,
                        // so this check does not guard against a bad id.
                        if (getResources().getDrawable(resourceId) != null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                            mTextureLoader.setImage(mPOIName, bitmap);
                        }
                    }
                    if (!mTextureLoader.isMarkerSet(mPOIName)) {
                        mTextureLoader.setMarker(mPOIName, mPOIName);
                    }

                    // Create point descriptor
                    VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
                    lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
                    lDescriptor.setMVisibilityRampStartVisible(0);
                    lDescriptor.setMVisibilityRampFullyVisible(0);
                    // Pins use a constant-size distance of 100 against 150 for avatars, so they
                    // are drawn smaller on screen.
                    lDescriptor.setMGeometryConstantSizeDistance(100);
                    lDescriptor.setMDrawOnTop(true);
                    lDescriptor.setMZIndex(-1);

                    // Adds a marker to this descriptor
                    VgMarkerDescriptorRefPtr markerDesc = mTextureLoader.getMarker(mPOIName);
                    VgIconMarkerDescriptor marker = libVisioMove.castToIconMarkerDescriptor(markerDesc.get());
                    if (marker.getMIcon().isValid()) {
                        lDescriptor.getMMarkerDescriptors().add(markerDesc);
                    }

                    // Creates the point per se
                    VgPointRefPtr mMyPinMarker = mVgApplication.editEngine()
                            .editInstanceFactory().instantiate(new VgPointDescriptorRefPtr(lDescriptor));

                    // Sets the layer
                    if (lLayer != null && lLayer.isValid()) {
                        mMyPinMarker.setLayer(lLayer);
                    }

                    // Set Altitude and position
                    if (mMyPinMarker.isValid()) {
                        // The pin is pinned to altitude zero by changing the caller's VgPosition
                        // object in place.
                        position.setMZOrAltitude(0);
                        mMyPinMarker.setPosition(position);
                        if (mPinPoints == null) {
                            mPinPoints = new ArrayList<>();
                        }
                        mPinPoints.add(mMyPinMarker);
                    }
                }
            });
        }
    }

    /**
     * Pins are hidden and stripped of markers, then the list is emptied; a failure on any pin
     * leaves the whole list intact, including pins already hidden.
     */
    public void deletePinMarkers() {
        if (mPinPoints != null && mPinPoints.size() > 0) {
            try {
                for (final VgPointRefPtr pin : mPinPoints) {
                    if (pin != null) {
                        pin.get().setVisible(false);
                        // Index -1 is passed as-is to the engine's removeMarker.
                        pin.get().removeMarker(-1);
                    }
                }

                mPinPoints.clear();
            } catch (Error e) {
                LOGGER.e("Erreur lors de la suppression du marker", e);
            }
        }
    }

    protected void deleteMarker(String mPOIName) {
        // The current user's own avatar is never deleted through this method; an empty name is
        // ignored.
        if (StringUtils.isNotEmpty(mPOIName) && !mPOIName.equals(getUtilisateur().getCustomerId())) {
            try {
                VgPointRefPtr foundMarker = mAvatarPoints.get(mPOIName);
                VgPointRefPtr mMyAvatarMarker = null;
                if (foundMarker != null) {
                    mMyAvatarMarker = foundMarker;
                }

                if (mMyAvatarMarker != null) {
                    mMyAvatarMarker.get().setVisible(false);
                    mMyAvatarMarker.get().removeMarker(-1);
                    // The map entry is dropped only after hiding succeeds, so an id that errors
                    // while hiding stays cached and keeps its point.
                    mAvatarPoints.remove(mPOIName);
                }
            } catch (Error e) {
                LOGGER.e("Erreur lors de la suppression du marker", e);
            }
        }
    }
}
