package com.pritalia.ui.fragment.map;
import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.UserPosition;
import com.pritalia.helper.FeatureNeedHelper;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.FeatureNeedsActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.MapFilterItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.renlevex.VisioSample.Blocks.VgDialogView;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyMapManagerListParser;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgPosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanFragment extends URContainerFragment
        implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;

    protected SharedPreferences settings;

    protected VgMyBasicApplicationController mBasicAppController;

    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;

    // Config
    private VgMyConfigPreferences mConfigPreferences;

    // Avatar bitmaps by customer id
    private HashMap<String, Bitmap> mAvatarBitmaps;

    private ArrayList<String> mAvatarsToUpdate;

    protected String emplacementDepart, emplacementArrivee;

    protected Location userCurrentLocation;

    protected Location locationArrivee;

    protected VgPosition positionArrivee = null;

    private int navigationMode;

    private List<String> smartArtLocationsList;

    //Store popup
    private VgDialogView mStoreDialogView;

    //ListBoutique
    private ListView listViewFilteredBoutiques;
    private EditText startPosition;
    private ImageView upArrow;

    // InstructionView
    private VgMyInstructionView lInstructionView;

    Point size = new Point();

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LOGGER.i("onReceive MyBroadcastReceiver");

            // Check if intent has an extra
            if(intent.hasExtra("location")) {
                Location location = intent.getParcelableExtra("location");
                onLocationChanged(location);
            } else if (intent.hasExtra("alert")) {
                String alert = intent.getStringExtra("alert");
                onAlertChanged(alert);
            }
        }
    }

    private void refreshNavigation(final VgPosition start, final VgPosition end) {
        if (mSurfaceView != null) {
            // Route points are changed on the map view's render thread through queueEvent, not on
            // the UI thread.
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    VgMyRouteCreator mRouteCreator = mBasicAppController;
                    if (mRouteCreator != null) {
                        if (start != null && end != null) {
                            mRouteCreator.setRoutePoint(0, start);
                            // Index 12 is the destination slot, the same one
                            // launchMultipointNavigation uses. Slot 0 is the start.
                            mRouteCreator.setRoutePoint(12, end);
                        } else {
                            // If either end is missing, this stops any running navigation rather
                            // than keeping a half-set route.
                            stopNavigation();
                        }
                    }
                }
            });
        }
    }


    /**
     * Launch a navigation between two Emplacements or the current user position and one Emplacement
     */
    public void navigateToEmplacement(Object emplacementEnd, String emplacementEndId) {
        // Without a known user position there is no automatic route. The smart map navigation view
        // opens instead, and only when both the target and its id are non-null.
        if (userCurrentLocation == null) {
            // User position unknown: show the smart map navigation view
            if(emplacementEnd != null && emplacementEndId != null) {
                showSmartMapNavigationView(emplacementEnd, emplacementEndId);
                if(lInstructionView != null) {
                    lInstructionView.setIsNavigationWithPosition(false);
                }
            }
        }
        else {

            if (mStoreDialogView != null){
                mStoreDialogView.hide();
            }

            String objectType;
            String objectName;
            if(emplacementEnd instanceof Restaurant) {
                Restaurant r = (Restaurant)emplacementEnd;
                objectType = "restaurant";
                objectName = r.getRetailerName();
            } else if(emplacementEnd instanceof Store) {
                Store s = (Store)emplacementEnd;
                objectType = "store";
                objectName = s.getRetailerName();
            } else if(emplacementEnd instanceof Service) {
                Service s = (Service)emplacementEnd;
                objectType = "service";
                objectName = s.getGenericName();
            } else if(emplacementEnd instanceof PieceOfArt) {
                PieceOfArt a = (PieceOfArt)emplacementEnd;
                objectType = "piece of art";
                objectName = a.getTitle();
            } else {
                objectType = "artwalk";
                objectName = "";
            }

            Analytics.getInstance(getContext()).mapItinerary(
                    "automatic",
                    objectType,
                    objectName);

            // Create Location and VgPosition for the user and final destination
            if (emplacementEnd instanceof UserPosition) {
                locationArrivee = getLocationFromUserPosition((UserPosition) emplacementEnd);
                positionArrivee = getVgPositionFromLocation(locationArrivee);
            } else {
                emplacementArrivee = getEmplacementFromList(emplacementEndId);
            }
            launchNavigation();
        }
    }


    /**
     * Display the list of Boutiques filtered by name
     */
    private void showEditFilter(ListBaseAdapter<MapFilterItemView, Object> lvAdapter, boolean clearEditField) {
        if (clearEditField) {
            startPosition.getText().clear();
        }
        listViewFilteredBoutiques.setVisibility(View.VISIBLE);
        // Filtering by the empty string fills the list with every boutique, whatever text is left
        // in the field.
        lvAdapter.setDatas(filterListBoutiquesByName(""));
        startPosition.setFocusableInTouchMode(true);
        startPosition.requestFocus();
        startPosition.setVisibility(View.VISIBLE);
        upArrow.setVisibility(View.VISIBLE);
        ((ContainerActivity) getActivity()).showSoftKeyboard();
    }


    public void toggleSmartArtItinerary() {
        if (navigationMode == 1 && lInstructionView != null) {
            lInstructionView.closeView();
        }

        // This dereferences mBasicAppController without a null check, so the controller must
        // already exist before this is called.
        VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();
        if (mRouteHelper != null) {
            // This acts as a toggle. A second call while mode 2 is active, or a call with no art
            // locations, stops navigation and resets to mode 0. Otherwise the multipoint art route
            // starts and the mode becomes 2.
            if (navigationMode == 2 || smartArtLocationsList == null) {
                stopNavigation();
                navigationMode = 0;
            } else {
                launchMultipointNavigation(smartArtLocationsList);
                navigationMode = 2;
            }
        }
    }

    public VgMyStackedLayerAndCameraHandler getLayerAndCameraHandler() {
        return mLayerAndCameraHandler;
    }

    private void launchMultipointNavigation(final List<String> listPlaceIds) {
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mBasicAppController != null) {
                    VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();
                    if (mRouteHelper != null) {

                        mBasicAppController.removeAllInstructionDisplays();
                        mRouteHelper.loadTextures();

                        mRouteHelper.getTextureLoader().setImage("start", R.drawable.track_start);
                        mRouteHelper.getTextureLoader().setImage("end", R.drawable.track_end);
                        mRouteHelper.getTextureLoader().setImage("track", R.drawable.arrow_path);
                        mRouteHelper.getTextureLoader().setImage("trackBase", R.drawable.arrow_path);


                        mRouteHelper.getTextureLoader().resetImage("waypoint");
                        mRouteHelper.getTextureLoader().resetMarker("waypoint");
                        // The wider route applies only while this route is computed. It is set
                        // back to 3.0f after computeRoute.
                        mRouteHelper.setRouteWidth(7.0f);

                        // Routage classique
                        int start = (userCurrentLocation != null || emplacementDepart != null) ? 1 : 0;
                        // The route takes at most 13 points, indexed 0 to 12, and index 12 is
                        // always the destination. When slot 0 holds the user or chosen start, the
                        // list fills slots from 1 upward, so list index i - start goes into slot
                        // i. Example: with a user position and 5 ids, start is 1 and end is 4, so
                        // slots 1 to 3 get ids 0 to 2 and slot 12 gets id 4. Id 3 is not placed in
                        // any slot.
                        int end = Math.min(12, listPlaceIds.size() - 1);

                        // An empty list gives end = -1, and a single id with a start point gives
                        // start 1 > end 0. Both cases skip the routing but still reattach the
                        // instruction display below.
                        if (start <= end) {
                            if (userCurrentLocation != null) {
                                mRouteHelper.setRoutePoint(0, getVgPositionFromLocation(userCurrentLocation));
                            } else if (emplacementDepart != null){// if user has selected custom starting point
                                mRouteHelper.setRoutePoint(0, emplacementDepart);
                            }

                            for (int i = start; i < end; i++) {
                                mRouteHelper.setRoutePoint(i ,getEmplacementFromList(listPlaceIds.get(i - start)));
                            }

                            mRouteHelper.setRoutePoint(12, getEmplacementFromList(listPlaceIds.get(end)));
                            mRouteHelper.computeRoute();
                        }

                        mBasicAppController.addInstructionDisplay(lInstructionView);
                        mRouteHelper.loadTextures();
                        mRouteHelper.setRouteWidth(3.0f);

                        // The custom starting point is used for one route only. The next route
                        // starts from the user position again, or from slot 1 if there is none.
                        emplacementDepart = null;
                    }
                }
            }
        });
    }

    public VgMyInstructionView getVgMyInstructionView() {
        return lInstructionView;
    }

    public int getNavigationMode() {
        return navigationMode;
    }

    protected void checkFeatureNeeds() {
        // The interstitial shows at most once. Both flags are set before the activity starts, so
        // it cannot appear again even if the user leaves it. It only shows when the smart map
        // needs are not met.
        if (!mDataManager.wasSmartMapLaunched()
                && !mDataManager.wasSmartMapInterstitialDisplayed()
                && mDataManager.shouldDisplaySmartMapInterstitial()
                && !FeatureNeedHelper.checkSmartMapNeeds(getActivity())) {
            mDataManager.setSmartMapLaunched();
            mDataManager.setSmartMapInterstitialDisplayed();

            Intent featureNeedIntent = new Intent(getActivity(), FeatureNeedsActivity.class);
            featureNeedIntent.putExtra("argument_feature", "feature_smart_map");
            startActivity(featureNeedIntent);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay);
        }
    }

    protected void displayEventInterstitial() {
    }

    /**
     * These handles location permission and settings prompts. The GoogleApiClient callbacks are
     * required by the builder but do nothing here.
     */
    private class FeatureNeeds implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        public static final int REQUEST_CHECK_SETTINGS = 1000;

        private void allowLocation() {
            // Permission comes first. The settings check only runs when permission is already
            // granted.
            if (!FeatureNeedHelper.checkLocationPermission(getContext()))
                displayLocationPermission();
            else if (!FeatureNeedHelper.checkLocationEnabled(getContext())
                    || !FeatureNeedHelper.checkLocationAccuracy(getContext())) {
                displayEnableLocation();
            }
        }

        private void displayLocationPermission() {
            Dexter.withActivity(getActivity())
                    .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // After the permission grant, the settings dialog opens only when
                            // location is already enabled, so it can still ask for high accuracy.
                            if (report.areAllPermissionsGranted() && FeatureNeedHelper.checkLocationEnabled(getContext())) {
                                displayEnableLocation();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        }
                    })
                    .check();

        }

        private void displayEnableLocation() {
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The settings check asks for high accuracy with 30 s updates and at least 5 s between
            // fixes. These values only decide which settings the dialog asks for.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            builder.setAlwaysShow(true); // always show the settings dialog

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            LOGGER.d("Location SETTINGS_CHANGE_UNAVAILABLE");
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            LOGGER.d("Location RESOLUTION_REQUIRED");
                            try {
                                // The user's answer comes back to the activity's onActivityResult
                                // with request code 1000.
                                status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                LOGGER.e("startResolutionForResult", e);
                            }
                            break;
                        case LocationSettingsStatusCodes.SUCCESS:
                            LOGGER.d("Location SUCCESS");
                            break;
                        default:
                            LOGGER.d("Default");
                            break;
                    }
                }
            });
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {

        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        }
    }

    /**
     * This loads a customer avatar at 500x500 and stores it as a round bitmap under the customer
     * id. It also queues the id in mAvatarsToUpdate.
     */
    private final class ImgTarget extends SimpleTarget<Bitmap> {

        private String customerId;

        public ImgTarget(String pCustomerId) {
            super(500, 500);
            this.customerId = pCustomerId;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

            // A previous avatar for the same customer is recycled before being replaced, so it
            // must not be in use anywhere else.
            Bitmap oldBitmap = mAvatarBitmaps.get(customerId);
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }

            // Resize / cut into bitmap
            float ratio = 500f / Math.min(resource.getWidth(), resource.getHeight());
            int resizedWidth = (int) (resource.getWidth() * ratio);
            // A truncated size of 0 would make createScaledBitmap throw, so the original size is
            // kept in that case.
            if (resizedWidth <= 0) {
                resizedWidth = resource.getWidth();
            }
            int resizedHeight = (int) (resource.getHeight() * ratio);
            if (resizedHeight <=0) {
                resizedHeight = resource.getHeight();
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(resource, resizedWidth, resizedHeight, true);
            Bitmap spiece = ImageUtils.cutRoundBitmap(scaledBitmap);
            mAvatarBitmaps.put(customerId, spiece);
            mAvatarsToUpdate.add(customerId);
            LOGGER.d("Bitmap Loaded for customerId "+customerId);
        }
    }


    class VgMyControllerRemoteMapManagerCallback implements VgMyRemoteMapManager.VgMyRemoteMapManagerCallback {
        VgMyMapManagerListParser.Entry mEntry;
        String mMapName;

        public VgMyControllerRemoteMapManagerCallback(String pMapName) {
            mMapName = pMapName;
        }

        @Override
        public void listFinished(final VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, final VgMyMapManagerListParser pListParser) {
            LOGGER.d("liste reçue, resultat : " + (pErrorCode == ErrorCode.eSuccess ? "OK" : "KO"));
            mEntry = null;
            // Every valid entry that matches the map name, and that is newer than the active
            // version, starts a download. mEntry ends as the last one that matched. An empty or
            // missing map name matches any entry, and an empty active version accepts any version.
            if (ErrorCode.eSuccess == pErrorCode && pListParser.isValid()) {
                while (!pListParser.finished()){
                    VgMyMapManagerListParser.Entry lEntry = pListParser.getNext();

                    if ( lEntry == null ) {
                        //Erreur de traitement, rester sur la carte locale.
                        loadLocalMap(mConfigPreferences);
                    } else {
                        if (lEntry.mValid &&
                                (mMapName == null || mMapName.isEmpty() || lEntry.mName.contentEquals(mMapName)) &&
                                (mConfigPreferences.mVersion.isEmpty() || isVersion1OlderThanVersion2(mConfigPreferences.mVersion, lEntry.mVersion))) {
                            mEntry = lEntry;
                            pRemoteMapManager.downloadMap(mEntry);
                        }
                    }
                }
            } else {
                //Erreur de telechargement, rester sur la carte locale.
                loadLocalMap(mConfigPreferences);
            }
        }

        protected boolean isVersion1OlderThanVersion2(final String activeVersion, final String proposedVersion){
            // Plain string comparison of the version strings
            return proposedVersion.compareTo(activeVersion) > 0;
        }

        @Override
        public void mapDownloadFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, String pMapID) {
            LOGGER.d("téléchargement reçu : " + (pErrorCode == ErrorCode.eSuccess ? "OK" : "KO"));
            if (ErrorCode.eSuccess == pErrorCode) {
                // On vérifie que le rechargement peut se faire
                VgMyConfigPreferences lPreferences = new VgMyConfigPreferences();
                lPreferences.mConfigurationFile = pRemoteMapManager.getLocalConfigPathForMap(pMapID);
                // This reads mEntry from the last list, so it assumes the download belongs to that
                // last matching entry.
                lPreferences.mLicenseURL = getString(R.string.conf_renlevex_licence_host)+mEntry.mLicenseID;
                lPreferences.mSecret = mEntry.mSecretCode;
                lPreferences.mVersion = mEntry.mVersion;

                if (verifyMyMap(lPreferences)) {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("RenleVex", Context.MODE_PRIVATE);
                    // The stored version is recorded before the user answers. The negative button
                    // still leaves the new configuration saved for the next plan load.
                    sharedPref.edit().putString("current_map", lPreferences.mVersion).apply();

                    LOGGER.d("le téléchargement est valide : on propose à l'utilisateur de l'appliquer.");

                    // On enregistre la nouvelle configuration en tant que preferences
                    lPreferences.save(getActivity());
                    // The new configuration replaces the active preferences right away. Later
                    // version checks compare against the downloaded version even if it was
                    // refused.
                    mConfigPreferences = lPreferences;

                    // On prompt l'utilisateur pour lui demander si il veut utiliser la version teleschargee
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.map_requestDownloadMapConfirmation);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LOGGER.d("L'utilisateur a accepté la nouvelle version : on la charge");
                            settings.edit().putBoolean("isMapUpdated", true).apply();
                            loadMap(mConfigPreferences);
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LOGGER.d("L'utilisateur a refusé la nouvelle version : elle sera appliquée au prochain chargement du plan");
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }

    }

}
