package com.pritalia.ui.fragment.map;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.location.Location;

import butterknife.BindView;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);
    public static HashMap<Integer, String> layerNames = null;
    Point size = new Point();
    protected int currentFloor = -1;
    protected boolean isMapLoaded;
    protected String emplacementDepart;
    protected Location userCurrentLocation;
    protected User contactArrivee = null;
    protected String emplacementArrivee;
    protected VgPosition positionArrivee = null;
    /**
     * True si le géoloc doit dynamiquement être mis à jour sur la position détectée sur la cartographie
     * FALSE si on a uniquement besoin de suivre le point bleu sur la carte sans forcer le suivi libre de ma position
     */
    private boolean forceCenteringOnUserPosition = true;
    /**
     * Etat du géolonc (Géoloc off, En cours de localisation, Géoloc ON and centred on user, Géoloc on but not centered on user)
     */
    protected int geolocState;
    protected Config mconfig;
    private VgIMapModule lMapModule;
    private VgStringVector colorizedPlaceIds;
    private boolean isEmplacementPicto;
    private List<Store> listAllStores;
    private List<Service> listServices;
    private List<PieceOfArt> smartArtList;
    private VgMyInstructionView lInstructionView;
    private VgStringVector selectedEmplacementsIds;
    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    // The basic Controller
    protected VgMyBasicApplicationController mBasicAppController;
    private boolean mDisplayToast;
    private List<VgPlaceDescriptor> selectedEmplacements;
    private int navigationMode;
    private boolean canNavigationRefreshed;

    /**
     * Linear scan for the first store whose locations contain placeId. Returns null for an empty
     * id, a missing list, or no match.
     */
    public Store retrieveStoreByLocation(String placeId) {
        Store storeFound = null;

        if (Utils.isNotEmptyList(listAllStores) && StringUtils.isNotEmpty(placeId)) {
            for (Store store : listAllStores) {
                if (store.getLocations() != null && store.getLocations().contains(placeId)) {
                    storeFound = store;
                    break;
                }
            }
        }
        return storeFound;
    }

    /**
     * Unlike the store and piece-of-art lookups, this collects every matching service. It never
     * returns null, only an empty list.
     */
    public List<Service> retrieveServicesByLocation(String placeId) {
        List<Service> servicesFound = new ArrayList<>();
        if (StringUtils.isNotEmpty(placeId) && Utils.isNotEmptyList(listServices)) {
            for (Service service : listServices) {
                if (service.getLocations() != null && service.getLocations().contains(placeId)) {
                    servicesFound.add(service);
                }
            }
        }

        return servicesFound;
    }

    public PieceOfArt retrievePieceOfArt(String placeId) {
        PieceOfArt pieceOfArtFound = null;
        if (StringUtils.isNotEmpty(placeId) && Utils.isNotEmptyList(smartArtList)) {
            for (PieceOfArt pieceOfArt : smartArtList) {
                if (pieceOfArt.getLocations() != null && pieceOfArt.getLocations().contains(placeId)) {
                    pieceOfArtFound = pieceOfArt;
                    break;
                }
            }
        }

        return pieceOfArtFound;
    }

    /**
     * Returns the first ';'-separated token that the map module knows, or null when the input is
     * null, the module is not ready, or no token matches.
     */
    private String getEmplacementFromList(String allPlaceIds) {
        String emplacement = null;
        if (allPlaceIds != null) {
            String[] placeDescriptorTokens = allPlaceIds.split(";");
            if (lMapModule != null) {
                for (String placeId : placeDescriptorTokens) {
                    VgPlaceDescriptor lRefPlaceDescriptor = new VgPlaceDescriptor();
                    boolean lFound = lMapModule.queryPlaceDescriptor(placeId, lRefPlaceDescriptor);
                    if (lFound) {
                        emplacement = placeId;
                        break;
                    }
                }
            }
        }
        return emplacement;
    }


    private VgStringVector getEmplacementsFromList(List<String> listContacts) {
        VgStringVector vgPlaceIds = new VgStringVector();
        // Resets selectedEmplacements on every call, so it always matches the returned ids. It
        // ends empty when the input list is empty or the map module is not ready.
        selectedEmplacements = new ArrayList<>();
        if (Utils.isNotEmptyList(listContacts) && lMapModule != null) {
            for (String placeIds : listContacts) {
                if (placeIds != null) {
                    VgPlaceDescriptor lRefPlaceDescriptor = new VgPlaceDescriptor();
                    boolean lFound = lMapModule.queryPlaceDescriptor(placeIds, lRefPlaceDescriptor);
                    if (lFound) {
                        vgPlaceIds.add(placeIds);
                        selectedEmplacements.add(lRefPlaceDescriptor);
                    }
                }
            }
        }
        return vgPlaceIds;
    }


    public void selectAndColorizeEmplacements(List<String> placeIds) {
        selectAndColorizeEmplacements(placeIds, true);
    }

    /**
     * With pictos enabled, each selected place gets a green pin at its geo-converted position.
     * Otherwise the places are colorized. The zoom runs first in both cases.
     */
    public void selectAndColorizeEmplacements(List<String> pListPlaces, boolean animated) {
        selectedEmplacementsIds = getEmplacementsFromList(pListPlaces);
        // Calls getEmplacementsFromList a second time so colorizedPlaceIds gets its own vector and
        // not the one held in selectedEmplacementsIds. The call also rebuilds
        // selectedEmplacements, which stays the descriptor list for the ids found.
        colorizedPlaceIds = getEmplacementsFromList(pListPlaces);
        zoomToFilterResults(animated);
        if (isEmplacementPicto) {
            for (VgPlaceDescriptor emp : selectedEmplacements) {
                VgPosition position = emp.getMViewpoint().getMPosition();
                String layer = emp.getMLayerName();
                VgIApplication lVgApplication = this.mSurfaceView.getApplication();
                VgPositionToolbox lPositionToolbox = lVgApplication.editEngine().getPositionToolbox();
                lPositionToolbox.geoConvert(position, VgSRSConstRefPtr.getNull());
                addPinMarker(layer, position, R.drawable.pin_green);
                LOGGER.d("pin position : " + position.getMXOrLongitude() + " / " + position.getMYOrLatitude());
            }
        } else {
            colorizeEmplacement(this.selectedEmplacementsIds);
        }
    }

    protected void selectEmplacement(String stringEmplacement) {
        selectEmplacement(stringEmplacement, true);
    }


    protected void selectEmplacement(String stringEmplacement, boolean animated) {
        List<String> listStringEmplacement = Arrays.asList(stringEmplacement);
        VgStringVector listEmplacements = getEmplacementsFromList(listStringEmplacement);

        selectEmplacements(listEmplacements, animated);

    }

    protected void selectEmplacements(final VgStringVector vgStringEmplacements, final boolean animated) {
        if (isMapLoaded) {
            selectedEmplacementsIds = vgStringEmplacements;
            // Checks both structures because selectEmplacements can receive a vector that was not
            // built together with selectedEmplacements. With nothing found, no camera move is
            // queued.
            if (selectedEmplacementsIds.size() > 0 && Utils.isNotEmptyList(selectedEmplacements)) {
                Map<String, Integer> shopsPerFloor = new HashMap<String, Integer>();
                VgPositionVector vgPositionVector = new VgPositionVector();
                for (VgPlaceDescriptor place : selectedEmplacements) {
                    // fill map with shops count aka how many shops are on the floor
                    if (shopsPerFloor.get(place.getMLayerName()) == null) {
                        shopsPerFloor.put(place.getMLayerName(), 1);
                    } else {
                        shopsPerFloor.put(place.getMLayerName(), shopsPerFloor.get(place.getMLayerName()) + 1);
                    }

                    // pushing position with a fixed altitude
                    VgPosition position = place.getMViewpoint().getMPosition();
                    // Overwrites the altitude of each place's own viewpoint position, at a fixed
                    // 20, before the positions are fitted into one camera view.
                    position.setMZOrAltitude(20);
                    vgPositionVector.add(position);
                }

                // finding layer with the highest shop count
                Map.Entry<String, Integer> floorWithMaxShops = null;
                for (Map.Entry<String, Integer> entry : shopsPerFloor.entrySet()) {
                    if (floorWithMaxShops == null || entry.getValue().compareTo(floorWithMaxShops.getValue()) > 0) {
                        floorWithMaxShops = entry;
                    }
                }
                // The floor with the most selected places is picked, so the camera lands where
                // most results are. Example: two places on one layer and one on another picks the
                // first. On a tie, HashMap iteration order decides.
                final int idealFloor = getLayerPositionForLayerName(floorWithMaxShops.getKey());

                // if only 1 selected shop center the view on it,
                // else center screen on all shops
                final VgIViewPoint viewPoint;
                // A single place keeps its own viewpoint with the configured altitude. Several
                // places use a viewpoint computed to frame all positions, with margins of 10 on
                // each side.
                if (selectedEmplacements.size() == 1) {
                    viewPoint = selectedEmplacements.get(0).getMViewpoint();
                    viewPoint.getMPosition().setMZOrAltitude(mconfig.getMapVisioGeolocAltitude());
                } else {
                    viewPoint = mSurfaceView.getApplication().editEngine().editCamera().getViewpointFromPositions(vgPositionVector, 10, 10, 10, 10);
                }

                // A pitch of -90 gives a view straight down.
                viewPoint.setMPitch(-90);
                final VgIViewPoint point = viewPoint;
                // Camera and floor changes run on the surface view's queue. The global view is
                // left first so the floor change and animation apply to the detailed view.
                this.mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mBasicAppController.isGlobalView()) {
                            mBasicAppController.switchToDetailedView(false);
                        }
                        changeFloor(idealFloor, false);
                        mBasicAppController.animateCameraToViewPoint(point, 1, animated);
                    }
                });
            }
        }
    }

    public void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearBoutiqueColor();
                deletePinMarkers();
            }
        });
    }

    public void notifyRouteFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Analytics.getInstance(getContext()).error();
                ScreenUtils.displayAlert(getActivity(), getString(R.string.pritalia_app_name), getString(R.string.map_route_error_request));
                // Back to mode 0 after a failure, so later location updates no longer try to
                // refresh the route.
                navigationMode = 0;
            }
        });
    }

    /**
     * Method to stop routing display
     */
    public void stopNavigation() {
        // Keeps the start place in a local because the field is cleared right away. The queued
        // runnable can then still clear its colour later on the render thread.
        final String emplacementDepartTmp = this.emplacementDepart;
        this.emplacementDepart = null;
        this.mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // All route and destination state is reset inside this check, so none of it is
                // cleared while the controller is null.
                if (mBasicAppController != null) {
                    mBasicAppController.clearRouteDisplay();
                    mBasicAppController.clearInstructionDisplays();
                    VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();


                    mRouteHelper.clearRoutePoints();
                    mRouteHelper.clear();
                    // on supprime la coloration de la boutique d'arrivée
                    if (emplacementArrivee != null) {
                        clearEmplacementColor(emplacementArrivee);
                    }
                    if (emplacementDepartTmp != null) {
                        clearEmplacementColor(emplacementDepartTmp);
                    }
                    if (contactArrivee != null) {
                        contactArrivee = null;
                    }
                    emplacementArrivee = null;
                    positionArrivee = null;
                    navigationMode = 0;
                }
            }
        });

        // The map stops following the user only in state 2, centred on the user. The other states
        // are left as they are.
        if (this.geolocState == 2) {
            disableMapCenteringOnUserLocation();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ContainerActivity) getActivity()).restoreToolBar();
            }
        });
    }

    @Override
    public void onAlertChanged(String naoMessage) {
        if ((this.isVisible()) && NaoServiceProvider.Alert.contains(naoMessage)) {
            checkGeolocAvailable(true);
        }

    }

    @Override
    public void onStatusChanged(TNAOFIXSTATUS naoStatus) {
        // If fix  is available, set power
        // mode to HIGH.
        String lastAlert = GeolocationService.getInstance().getLastAlert();
        // Throws if getLastAlert() returns null. Power goes to HIGH only while resumed, with a fix
        // available and the last alert naming site or park entry.
        if (this.isResumed() && naoStatus == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name())))
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location != null) {
            LOGGER.i("ma position : " + location.getLongitude() + " ; " + location.getLatitude() + " ; " + location.getAltitude());
            // State 1 becomes state 2 on a location update only when mDisplayToast is set.
            if (geolocState == 1 && mDisplayToast)
                setGeolocState(2);

            hideNotificationGeolocInProgress();
            userCurrentLocation = location;

            if (getUtilisateur() != null) {
                getUtilisateur().setX(location.getLongitude());
                getUtilisateur().setY(location.getLatitude());
                getUtilisateur().setZ(location.getAltitude());
                getUtilisateur().setEtage(getFloor(location.getAltitude()));
            }
            // In mode 1 with a destination, a route without a position target is rebuilt from
            // scratch with no start place. Otherwise the route is refreshed from the new location
            // when canNavigationRefreshed allows it.
            if (this.navigationMode == 1) {
                if ((emplacementArrivee != null || contactArrivee != null || positionArrivee != null) && lInstructionView != null) {
                    // la navigation n'a pas destination de position
                    if (!lInstructionView.isNavigationWithPosition()) {
                        lInstructionView.clearView();
                        emplacementDepart = null;
                        launchNavigation();
                    } else if (this.canNavigationRefreshed) {
                        if (lInstructionView != null) {
                            lInstructionView.setIsNavigationWithPosition(true);
                        }
                        if (emplacementArrivee != null) {
                            refreshNavigation(getVgPositionFromLocation(location), emplacementArrivee);
                        }
                        if (positionArrivee != null) {
                            refreshNavigation(getVgPositionFromLocation(location), positionArrivee);
                        }
                    }
                }
            }

            // on calcule le layer
            final Integer mLayerPosition = PlanFragment.this.getLayerPositionForAltitude(location.getAltitude());
            // A null layer means the altitude matches no known floor. The user marker is then not
            // placed.
            if (mLayerPosition == null) {
                LOGGER.w("onLocationChanged : POI non positionné car altitude " + location.getAltitude() + " inconnue");
            } else if (this.mSurfaceView != null && this.isMapLoaded) {
                this.mSurfaceView.queueEvent(new Runnable() {

                    @Override
                    public void run() {
                        // A layer of -1 falls back to the currently displayed floor.
                        String lLayer = layerNames.get(currentFloor);
                        if (mLayerPosition != -1) {
                            lLayer = layerNames.get(mLayerPosition);
                        }

                        if (getUtilisateur() != null) {
                            getUtilisateur().setEtage(lLayer);
                        }
                        addMarker(lLayer, location, getUtilisateur(), false);
                        // gestion du centrage de la map sur l'utilisateur : A chaque nouvelle positio utilisateur, on le recentre
                        if (forceCenteringOnUserPosition) {
                            if (geolocState == 0 || geolocState == -2)
                                setGeolocState(2);
                            centerMapToPosition(location, true);
                        } else if (geolocState == 0 || geolocState == -2)
                            setGeolocState(1);

                    }
                });
            }
        }
    }

    /**
     * Renvoie l'altitude moyenne d'un layer par rapport à son altitude
     */
    protected double getLayerAltitudeForLocationZ(double pAltitude) {
        // Returns -1 when no layer matches, the map is not loaded, or the layer height range is
        // unavailable.
        double layerAltitude = -1d;
        Integer mLayerPosition = getLayerPositionForAltitude(pAltitude);
        // on calcule le layer
        if (mLayerPosition != null && this.mSurfaceView != null && this.isMapLoaded && mLayerPosition != -1) {
            String lLayer = layerNames.get(mLayerPosition);
            if (lMapModule != null) {
                float[] lHeightMax = new float[1];
                float[] lHeightMin = new float[1];
                boolean lEtageOK = lMapModule.getHeightRangeForLayer(lLayer, lHeightMax, lHeightMin);
                if (lEtageOK) {
                    // Midpoint of the layer's height range. Example: a max of 12 and a min of 8
                    // gives 10.
                    layerAltitude = (lHeightMax[0] + lHeightMin[0]) / 2f;
                }
            }
        }
        return layerAltitude;
    }

    /**
     * By default the map is centred without animation.
     */
    public void centerMapToPosition(Location pLocation) {
        centerMapToPosition(pLocation, false);
    }

}
