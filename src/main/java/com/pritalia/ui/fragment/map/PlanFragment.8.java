package com.pritalia.ui.fragment.map;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;
import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.UserPosition;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.renlevex.VisioSample.Blocks.VgMyRemoteMapManagerImpl;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgOrientation;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.HashMap;

public class PlanFragment extends URContainerFragment
        implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    public static HashMap<Integer, String> layerNames = null;
    protected VgMyBasicApplicationController mBasicAppController;
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    protected VgMyTextureLoader mTextureLoader;
    protected VgMyGeometryManager mGeometryManager;
    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager;
    private VgMyRemoteMapManager.VgMyRemoteMapManagerConfig mRemoteMapManagerConfig;
    private VgMyConfigPreferences mConfigPreferences;

    /**
     * Position d'altitude courante
     */
    protected int currentFloor = -1;

    protected Config mconfig;

    private VgStringVector selectedEmplacementsIds;

    /**
     * authorisations à obtenir
     */
    FeatureNeeds mFeatures = new FeatureNeeds();

    protected int geolocState;
    protected boolean isNavigationMode;
    private VgPointRefPtr mOrientedMarker;
    private double rotationDegree;
    private boolean alreadyOriented;
    private boolean forceCenteringOnUserPosition = true;

    private BroadcastReceiver mReceiver;
    private BroadcastReceiver geolocReceiver;
    private BroadcastReceiver gpsReceiver;

    /**
     * Centers the map on a position. It first waits for any running animation, then switches to
     * the position's floor, then leaves global view, and only then moves the camera. Each step
     * that needs a map event re-enters this method from a one-shot listener. A null position does
     * nothing.
     */
    public void centerMapToPosition(final Location pPositionData, final boolean centerOnCurrentUser) {
        LOGGER.d("centerMapToPosition : start");
        if(pPositionData != null) {
            // Vérifier que la camera n'est pas déjà en move.
            if (mBasicAppController.isPendingAnimation()) {
                LOGGER.d("centerMapToPosition : il y a déjà une animation en cours");
                // When centering on the current user during an animation, the request is dropped.
                // The next position update retries it.
                if(centerOnCurrentUser) {
                    LOGGER.d("centerMapToPosition : centrage sur l'utilisateur courant");                    
                }
                else {
                    LOGGER.d("centerMapToPosition : on attend la fin de l'animation en cours pour relancer le centrage");
                    // One-shot listener that replays the centering once the running animation
                    // ends. Whichever comes first, a layer change or a view change, triggers it.
                    // The flag stops the other event from replaying it a second time.
                    final VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {

                        boolean animationPending = true;

                        @Override
                        public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {

                        }

                        @Override
                        public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                            if (animationPending) {
                                animationPending = false;
                                mBasicAppController.removeLayerAndCameraListener(this);
                                // This calls the overload without centerOnCurrentUser, so the
                                // replay does not take this listener's path again.
                                centerMapToPosition(pPositionData);
                            }
                        }

                        @Override
                        public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                        }

                        @Override
                        public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                            if (animationPending) {
                                animationPending = false;
                                mBasicAppController.removeLayerAndCameraListener(this);
                                centerMapToPosition(pPositionData);
                            }
                        }
                    };
                    mBasicAppController.addLayerAndCameraListener(cameraListener);
                }

            } else {

                // Disabling runs on the UI thread because this method can be reached from map or
                // geolocation callbacks.
                if(! centerOnCurrentUser) {
                    LOGGER.d("centerMapToPosition : on désactive le centrage sur l'utilisateur courant");
                    // Si le centrage sur l'utilisateur courant n'est pas demandé, le désactiver.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disableMapCenteringOnUserLocation();
                        }
                    });
                }

                // Obtenir la position d'altitude correspondant à l'altitude obtenue
                final Integer mLayerPosition  = getLayerPositionForAltitude(pPositionData.getAltitude());

                // An altitude that matches no configured floor within 0.2 stops the centering.
                // Only a log is written.
                if (mLayerPosition == null) {
                    LOGGER.w("centerMapToPosition : centrage non effectué car altitude " + pPositionData.getAltitude() + " inconnue");
                } else {

                    LOGGER.d("centerMapToPosition : altitude connue");

                    VgPosition position = new VgPosition(pPositionData.getLongitude(), pPositionData.getLatitude(), pPositionData.getAltitude());

                    double lFloorHeight = position.getMZOrAltitude(); // la hauteur de l'étage correspond à la coordonnée Z de la position

                    // Move floors only when the target index differs from the current one and no
                    // navigation is running. The listener is registered before changeFloor so the
                    // first layerChangedTo is not missed. Once the floor is reached, the recursive
                    // call falls through to the later branches.
                    if (mLayerPosition != currentFloor && mLayerPosition != -1 && !isNavigationMode && centerOnCurrentUser) {

                        LOGGER.d("centerMapToPosition : changement d'étage " +  currentFloor + " -> " + mLayerPosition);
                        // One-shot listener. The flag and the self-removal make sure the recursion
                        // runs once, even if several layer events arrive.
                        final VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {

                            boolean layerDidChange = false;

                            @Override
                            public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {

                            }

                            @Override
                            public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                                if (! layerDidChange) {
                                    layerDidChange = true;
                                    mBasicAppController.removeLayerAndCameraListener(this);
                                    LOGGER.d("centerMapToPosition : on a changé d'étage");
                                    // currentFloor is updated only after the map reports the
                                    // change. If the change never completes, the next call will
                                    // try the floor change again.
                                    currentFloor = mLayerPosition;
                                    LOGGER.d("centerMapToPosition currentFloor : "+currentFloor);
                                    centerMapToPosition(pPositionData,centerOnCurrentUser);
                                }
                            }

                            @Override
                            public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                            }

                            @Override
                            public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                            }
                        };
                        mBasicAppController.addLayerAndCameraListener(cameraListener);
                        changeFloor(mLayerPosition); // On doit changer d'étage : changer d'étage


                    } else if (mBasicAppController.isGlobalView()) {  // Si on est déjà dans cet étage, vérifier que la caméra n'est pas en vue globale
                        LOGGER.d("centerMapToPosition : Passage en vue détaillée si besoin");
                        // Si on n'est pas en vue détaillée, il faut passer en vue détaillée : passer en vue détaillée
                        final VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {

                            boolean viewDidChange = false;

                            @Override
                            public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {

                            }

                            @Override
                            public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {

                            }

                            @Override
                            public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                            }

                            @Override
                            public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                                if (! viewDidChange) {
                                    viewDidChange = true;
                                    mBasicAppController.removeLayerAndCameraListener(this);
                                    centerMapToPosition(pPositionData,centerOnCurrentUser);
                                }
                            }
                        };
                        mBasicAppController.addLayerAndCameraListener(cameraListener);
                        mBasicAppController.switchToDetailedView(true);

                    } else {

                        LOGGER.d("centerMapToPosition : centrage sur le user");
                        // Si l'étage actuel correspond à l'étage ou se trouve l'utilisateur, le géoloc au centre

                        VgIApplication lVgApplication = this.mSurfaceView.getApplication();
                        VgICamera lCamera = lVgApplication.editEngine().editCamera();
                        VgPositionVector lPositions = new VgPositionVector();

                        VgPosition avatarPosition = new VgPosition(position.getMXOrLongitude(), position.getMYOrLatitude(), lFloorHeight);
                        // A second point about 0.0001 degrees away on both axes gives
                        // getViewpointFromPositions an area rather than a single point. The
                        // viewpoint then centers on the avatar at a usable zoom.
                        VgPosition closestPosition = new VgPosition(position.getMXOrLongitude() + 0.0001, position.getMYOrLatitude() + 0.0001, lFloorHeight);
                        lPositions.add(avatarPosition);
                        lPositions.add(closestPosition);

                        // Calcul d'un viewPoint correpondant au positions fournies, par rapport à la configuration courante de la camera.

                        VgIViewPoint viewPoint = lCamera.getViewpointFromPositions(lPositions, 0, 0, 0, 0, lCamera.getPitch(), rotationDegree);
                        // The viewpoint altitude and the near-vertical pitch are fixed, so the
                        // camera height does not depend on the user's floor height.
                        viewPoint.getMPosition().setMZOrAltitude(mconfig.getMapVisioGeolocAltitude());
                        viewPoint.setMPitch(-85);

                        VgOrientation orientation = new VgOrientation();
                        float angle = (float) viewPoint.getMHeading();
                        orientation.setMAzimuth(angle);
                        if (mOrientedMarker != null) {
                            // The marker is only turned when the heading moves by more than 5
                            // degrees. For example, 90 to 93 leaves it as is, while 90 to 96 turns
                            // it.
                            if (Math.abs(angle - mOrientedMarker.getOrientation().getMAzimuth()) > 5) {
                                mOrientedMarker.setOrientation(orientation);
                            }
                        }

                        // Si le géoloc est actif, centrer sur la position de l'utilisateur
                        if (geolocState == 2 && forceCenteringOnUserPosition) {
                            VgIViewPoint viewPointUser = lCamera
                                    .getViewpointFromPositions(lPositions, 0, 0, 0, 0,
                                            lCamera.getPitch(), lCamera.getHeading());
                            viewPointUser.getMPosition().setMZOrAltitude(mconfig.getMapVisioGeolocAltitude());
                            viewPointUser.setMPitch(-85);
                            mBasicAppController.animateCameraToViewPoint(viewPointUser, 1, true);
                        }

                    }
                }
                LOGGER.d("centerMapToPosition : end");
                // Reset on every call that is not deferred, including when the altitude is
                // unknown.
                alreadyOriented = false;
            }
        }
    }

    protected VgPosition getVgPositionFromLocation(Location location) {
        // A zero longitude or latitude is treated as no fix, and the result is null.
        if(location != null && location.getLongitude() != 0 && location.getLatitude() != 0) {
            return new VgPosition(location.getLongitude(), location.getLatitude(), getLayerAltitudeForLocationZ(location.getAltitude()));
        }
        return null;
    }

    /**
     * Conversion du UserPosition en location
     * Stockage de l'altitude (sans la retravailler) dans l'altitude de la location
     *
     */
    protected Location getLocationFromUserPosition(UserPosition userPosition) {

        // Conversion du UserPosition en location
        // Stockage de l'altitude (sans la retravailler) dans l'altitude de la location
        Location location = new Location("");
        // X maps to longitude and Y to latitude, and Z is copied as is. A zero X or Y, a null
        // position or a null input all give null.
        if(userPosition != null && userPosition.getPosition() != null && userPosition.getPosition().getX()!= 0 && userPosition.getPosition().getY() != 0) {
            location.setLongitude(userPosition.getPosition().getX());
            location.setLatitude(userPosition.getPosition().getY());
            location.setAltitude(userPosition.getPosition().getZ());
        } else
            location = null;

        return location;
    }

    /**
     * Position d'altitude (index d'étage) correspondant à une altitude, à 0.2 près
     * @param pAltitude altitude
     * @return la position d'altitude, null si l'altitude est inconnue
     */
    public Integer getLayerPositionForAltitude(double pAltitude) {
        Integer lLayerPositon = null;

        if(isAdded()) {
            int[] altitudes = getResources().getIntArray(R.array.conf_centre_geoloc_telmeno_altitudes);
            int i = 0;

            for (int mAltitude : altitudes) {

                if (pAltitude >= (mAltitude - 0.2) && pAltitude <= mAltitude + 0.2) {
                    lLayerPositon = i;
                    break;
                }

                i++;
            }
        }
        return  lLayerPositon;
    }

    /**
     * layerNames must be set before this is called. An unknown name returns 0, which cannot be
     * told apart from the layer at index 0.
     */
    public int getLayerPositionForLayerName(String layerName) {
        for(Integer position : layerNames.keySet()) {
            if(layerNames.get(position).equals(layerName)) {
                return position;
            }

        }
        return 0;
    }

    /**
     * Returns -1 when the index is past the end of the configured altitudes.
     */
    public double getAltitudeForLayer(int layer) {
        int[] altitudes = getResources().getIntArray(R.array.conf_centre_geoloc_telmeno_altitudes);
        double lLayerAltitude = -1;

        if(altitudes.length > layer) {
            lLayerAltitude = (double)altitudes[layer];
        }

        return lLayerAltitude;
    }

    /**
     * Etage correspondant à une altitude
     *
     * @param pAltitude altitude
     * @return niveau sous la forme d'un String
     */
    public String getFloor(double pAltitude) {
        String lFloor = null;
        // Obtenir la position d'altitude correspondant à l'altitude obtenue
        Integer lLayerPosition  = getLayerPositionForAltitude(pAltitude);
        // Si la map contient des étages, retourner l'étage en fonction de la position d'altitude
        if (layerNames != null && !layerNames.isEmpty() ) {
            lFloor = layerNames.get(lLayerPosition);
        } else {
            // Sinon, obtenir un numéro d'étage à partir de l'altitude : le résultat de la division de l'atltiude par une valeur fixe.
            if(isAdded()) {

                int[] altitudes = getResources().getIntArray(R.array.conf_centre_geoloc_telmeno_altitudes);

                for (int mAltitude : altitudes) {
                    if (pAltitude == (double) mAltitude) {
                        int distanceBetweenFloors = getResources().getInteger(R.integer.conf_geoloc_telmeno_distance_between_floors);
                        lFloor = Integer.toString(mAltitude / distanceBetweenFloors);
                        break;
                    }
                }
            }
        }
        return lFloor;
    }

    public VgStringVector getSelectedEmplacementsIds() {
        return selectedEmplacementsIds;
    }

    @OnClick(R.id.include_geoloc_progress_parent_geoloc__fragment_mp_url)
    void centerClick() {
        // Each geolocation state shows its own notice. -2 leads to the location permission
        // request, -1 turns Bluetooth on if it is off, and 0 only shows an error. 1 enables
        // centering and 2 disables it.
        switch (geolocState) {
            case -2:
                showNotif(
                        R.drawable.ico_notif_geoloc,
                        getString(R.string.ios_meetmyfriends_geolocalization_error),
                        getString(R.string.meetmyfriends_localization_error_notif_subtitle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideNotif();
                                // emit permission dialog
                                mFeatures.allowLocation();
                            }
                        }
                );
                break;

            case -1:
                showNotif(
                        R.drawable.ico_notif_bluetooth,
                        getString(R.string.meetmyfriends_bluetooth_error_notif_title),
                        getString(R.string.meetmyfriends_bluetooth_error_notif_subtitle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // force BT
                                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                if( bluetoothAdapter != null && !bluetoothAdapter.isEnabled() ) {
                                    // enable() only asks for Bluetooth to be turned on. The state
                                    // may still be off when the notice hides.
                                    bluetoothAdapter.enable();
                                }
                                hideNotif();
                            }
                        }
                );
                break;

            case 0:
                showNotif(
                        R.drawable.ico_notif_error,
                        getString(R.string.meetmyfriends_geoloc_error_notif_subtitle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideNotif();
                            }
                        }
                );
                break;

            case 1:
                // centrage sans action
                enableMapCenteringOnUserLocation();
                break;

            case 2:
                // couper la geoloc en tappant sur le logo
                disableMapCenteringOnUserLocation();
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // unregister to geoloc service
        GeolocationService.getInstance().unregisterListener(this);

        // The receivers are unregistered only when they were registered, because unregistering an
        // unknown receiver throws.
        releaseMapObjects();
        // unregister receiver
        if ( mReceiver != null ) {
            this.getActivity().unregisterReceiver(mReceiver);
        }
        if ( geolocReceiver != null ) {
            this.getActivity().unregisterReceiver(geolocReceiver);
        }
        if ( gpsReceiver != null ) {
            this.getActivity().unregisterReceiver(gpsReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * Each object is released once and then set to null, so a second call does nothing for it. The
     * remote map callback is cleared so the config no longer refers to this fragment. The map
     * configuration is unloaded while the surface view is still bound.
     */
    private void releaseMapObjects() {
        if(mBasicAppController != null) {
            mBasicAppController.release();
            mBasicAppController = null;
        }
        if(mTextureLoader != null) {
            mTextureLoader.release();
            mTextureLoader = null;
        }
        if(mGeometryManager != null) {
            mGeometryManager.release();
            mGeometryManager = null;
        }
        if(mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.release();
            mLayerAndCameraHandler = null;
        }
        if(mVgMyRemoteMapManager != null) {
            mVgMyRemoteMapManager.release();
            mVgMyRemoteMapManager = null;
        }
        if(mRemoteMapManagerConfig != null) {
            mRemoteMapManagerConfig.mCallback = null;
            mRemoteMapManagerConfig = null;
        }
        if(mSurfaceView != null) {
            mSurfaceView.getApplication().editEngine().editDatabase().unloadConfiguration();            
        }

        mConfigPreferences = null;        
    }

    /**
     * retourne si utilisateur ar POIName est considéré comme l'utilisateur courant
     * @param POIName nom emplacement
     * @return false par defaut, true si emplacement = user
     */
    private boolean isCurrentUser(String POIName) {
        return POIName != null
                && ( POIName.equals( "notConnected" )
                || POIName.equals( this.getUtilisateur().getCustomerId() ) );
    }

}
