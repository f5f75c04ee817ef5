package com.pritalia.ui.fragment.map;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.helper.FeatureNeedHelper;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.FadeScrollView;
import com.renlevex.VisioSample.Blocks.VgEventDialogView;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.List;
import java.util.Random;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;

    protected Config mconfig;

    protected boolean isNavigationMode;
    protected SharedPreferences settings;
    protected Location userCurrentLocation;
    protected int currentFloor = -1;


    protected int geolocState;

    @BindView(R.id.floor_selector)
    protected RelativeLayout floorSelector;

    @BindView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;

    protected BluetoothAdapter madapter;

    @BindView(R.id.blue_itinerary)
    protected LinearLayout blueItinerary;


    private SensorManager mSensorManager;
    // Accelerometer and magnetometer sensors, as retrieved from the
    // sensor manager.
    private Sensor accelerometer;
    private Sensor magnetometer;
    private boolean blueItiShowed;
    // Used to receive bluetooth turned on broadcast


    private BroadcastReceiver mReceiver;

    @BindView(R.id.btn_position_center)
    protected ImageView mcenterBtn;


    @BindView(R.id.red_picto_error)
    protected ImageView redPicto;

    private boolean emulated;
    private boolean initiated;
    private boolean forceCenteringOnUserPosition = true;
    @BindView(R.id.scroll_footer_floors)
    protected FadeScrollView scrollFooterFloors;

    @BindView(R.id.linear_footer_floors)
    protected LinearLayout frameFooterFloors;

    protected VgEventDialogView mEventDialogView;

    private View smartMapFilterView;

    private int navigationMode;

    private boolean firstMove;
    private VgMyInstructionView lInstructionView;
    private VgStringVector colorizedPlaceIds;
    private boolean comeFromFicheDetail;


    private boolean mDisplayToast;

    private Toast mNotificationToast;

    private GestureDetector mMyGestureDetector;

    private List<PieceOfArt> smartArtList;

    private List<String> smartArtLocationsList;

    // Shows the notification toast again every 2.2 s while mDisplayToast is set
    Runnable mToastRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDisplayToast) {
                mNotificationToast.show();
                new Handler().postDelayed(mToastRunnable, 2200L);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        checkGeolocAvailable(false);
        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            if ((smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) || (lInstructionView != null && lInstructionView.isVisible())) {
                ((ContainerActivity) getActivity()).hideToolbar();
            }

            ((ContainerActivity) getActivity()).setToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
            ((ContainerActivity) getActivity()).setToolbarTransparency(0);
        }

        if (navigationMode == 2) {
            settings.edit().putBoolean("smartArtAllPush", true).apply();
        }


        if (mSurfaceView != null) {
            mMyGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (mapFooterFloors.getVisibility() == View.VISIBLE && !isNavigationMode) {
                        animateFloorButtons(false, isNavigationMode, currentFloor);
                    } else if (isNavigationMode) {
                        if (blueItinerary.getVisibility() == View.VISIBLE) {
                            blueItinerary.setVisibility(View.GONE);
                            blueItiShowed = true;
                        }
                    }
                    return super.onSingleTapUp(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    if ("release".equals(Const.BuildType.DEV.toString())) {
                        toggleDebugView();
                    }
                }
            });

            Runnable lRunnable = new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (v != null && event != null) {
                                mMyGestureDetector.onTouchEvent(event);
                                if (geolocState == 2) {
                                    disableMapCenteringOnUserLocation();
                                }

                            }
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                if (PlanFragment.this instanceof SmartParkFragment) {
                                    if (firstMove) {
                                        firstMove = false;
                                    }
                                }
                            }
                            return mSurfaceView.onTouch(v, event);
                        }
                    });
                }
            };
            mSurfaceView.addOnCreateRunnable(lRunnable);
        }

        GeolocationService.getInstance().registerListener(this);

        // register bluetooth state receiver
        if (hasTelmeno()) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mReceiver, filter);
        }

        if (initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (GeolocationService.getInstance().getLastAlert().contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || GeolocationService.getInstance().getLastAlert().contains(NaoServiceProvider.Alert.ENTER_PARK.name()))) {
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
        }
        if (mSurfaceView != null) {
            mSurfaceView.resumeRendering();
            mSurfaceView.onResume();
            if (hasTelmeno()) {
                mSensorManager.registerListener(PlanFragment.this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener(PlanFragment.this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }

        if (mcenterBtn != null && floorSelector != null) {
            if (hasTelmeno()) {
                mcenterBtn.setVisibility(View.VISIBLE);
                redPicto.setVisibility(View.VISIBLE);
            }
            if (scrollFooterFloors.getVisibility() != View.VISIBLE && frameFooterFloors.getVisibility() != View.VISIBLE) {
                floorSelector.setVisibility(View.VISIBLE);
            }

        }

        final String lastAlert = GeolocationService.getInstance().getLastAlert();

        if (initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name()))) {
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.ico_profile);
            ((ContainerActivity) getActivity()).restoreToolBar();
            ((ContainerActivity) getActivity()).removeToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
            ((ContainerActivity) getActivity()).setToolbarTransparency(255);

            ((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.VISIBLE);

            ((ContainerActivity) getActivity()).getToolbar().clearBurgerColor();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final SharedPreferences smartArtPreferences = getActivity().getSharedPreferences("smartartPreferences", android.content.Context.MODE_MULTI_PROCESS);
        switch (item.getItemId()) {
            case R.id.actionbar_smartart_fake_push:
                if (Utils.isNotEmptyList(smartArtList)) {
                    final Random random = new Random();
                    final PieceOfArt art = smartArtList.get(random.nextInt(smartArtList.size()));

                    if (StringUtils.isNotEmpty(art.getAlertName())) {
                        NaoServiceProvider.getInstance().sendAlert(art.getAlertName());
                    }
                }
                result = true;
                break;
            case R.id.actionbar_smartart_reinitialize_day:
                smartArtPreferences.edit().remove("smartArtPushTimestamp").apply();
                result = true;
                break;
            case R.id.actionbar_smartart_reinitialize:
                smartArtPreferences.edit().clear().apply();
                result = true;
                break;
            case R.id.actionbar_smartart:
                if (navigationMode != 2) {
                    Utils.logEvent(getActivity(), "Smartart / Map / Itinerary");
                    if (userCurrentLocation == null) {
                        showSmartMapNavigationView(null, null);
                    } else {
                        toggleSmartArtItinerary();
                    }
                    settings.edit().putBoolean("smartArtAllPush", true).apply();
                    NaoServiceProvider.getInstance().getSmartArtAlertList().clear();
                } else {
                    toggleSmartArtItinerary();
                    settings.edit().putBoolean("smartArtAllPush", false).apply();
                }
                getActivity().invalidateOptionsMenu();
                result = true;
                break;
            case R.id.actionbar_filter:
                if (smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) {
                    closeSmartMapFilterView();
                } else {
                    if (mEventDialogView != null) {
                        if (mEventDialogView.getEventVisibility() == View.VISIBLE) {
                            mEventDialogView.hide();
                        }
                    }
                    showSmartMapFilterView();
                }
                getActivity().invalidateOptionsMenu();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public void onPrepareOptionsMenu(final Menu pMenu) {
        MenuItem itemSmartArt = pMenu.findItem(R.id.actionbar_smartart);
        if (itemSmartArt != null) {
            if (!"release".equals(Const.BuildType.DEV.toString())) {
                pMenu.findItem(R.id.actionbar_smartart_fake_push).setVisible(false);
                pMenu.findItem(R.id.actionbar_smartart_reinitialize).setVisible(false);
                pMenu.findItem(R.id.actionbar_smartart_reinitialize_day).setVisible(false);
            }
            if (mconfig.getHasSmartart() && smartArtLocationsList != null) {
                if (navigationMode == 2) {
                    itemSmartArt.setIcon(getResources().getDrawable(R.drawable.smartart_on));
                } else {
                    itemSmartArt.setIcon(getResources().getDrawable(R.drawable.smartart_off));
                }
            } else {
                itemSmartArt.setVisible(false);
                pMenu.findItem(R.id.actionbar_smartart_fake_push).setVisible(false);
                pMenu.findItem(R.id.actionbar_smartart_reinitialize).setVisible(false);
                pMenu.findItem(R.id.actionbar_smartart_reinitialize_day).setVisible(false);
            }
        }

        MenuItem itemSmartFilter = pMenu.findItem(R.id.actionbar_filter);
        MenuItem itemSmartsearch = pMenu.findItem(R.id.actionbar_search);
        if (itemSmartFilter != null) {
            if (colorizedPlaceIds == null || colorizedPlaceIds.isEmpty()) {
                itemSmartFilter.setIcon(getResources().getDrawable(R.drawable.smartmap_filtre_off));
            } else {
                itemSmartFilter.setIcon(getResources().getDrawable(R.drawable.smartmap_filtre_on));
            }
        }
        if (itemSmartsearch != null) {
            if (getArguments() != null && getArguments().getBoolean("FROM_RESEARCH")) {
                pMenu.findItem(R.id.actionbar_search).setVisible(false);
            } else {
                pMenu.findItem(R.id.actionbar_search).setVisible(true);
            }
        }
        final ContainerActivity containerActivity = ((ContainerActivity) getActivity());
        if (mEventDialogView != null) {
            if (mEventDialogView.getEventVisibility() == View.VISIBLE) {
                containerActivity.getToolbar().setEnabledAccountClick(false);
                containerActivity.getToolbar().setAlphaAccount(100);
                if (itemSmartFilter != null) {
                    itemSmartFilter.setEnabled(false);
                    itemSmartFilter.getIcon().setAlpha(100);
                }
                if (itemSmartsearch != null) {
                    itemSmartsearch.setEnabled(false);
                    itemSmartsearch.getIcon().setAlpha(100);
                }
            } else {
                containerActivity.getToolbar().setEnabledAccountClick(true);
                containerActivity.getToolbar().setAlphaAccount(255);
                if (itemSmartFilter != null) {
                    itemSmartFilter.setEnabled(true);
                    itemSmartFilter.getIcon().setAlpha(255);
                }
                if (itemSmartsearch != null) {
                    itemSmartsearch.setEnabled(true);
                    itemSmartsearch.getIcon().setAlpha(255);
                }
            }
        }
        super.onPrepareOptionsMenu(pMenu);
    }


    public void initGeoloc() {
        if (emulated || (madapter != null && madapter.isEnabled())) {
            LOGGER.papertrail(getActivity(), "Init plan : call connectService() of GeolocationService", "SmartMap");
            initiated = GeolocationService.getInstance().connectService(getActivity().getApplicationContext(), (ContainerActivity) getActivity(), false);
        }
        checkGeolocAvailable(true);
    }


    @SuppressLint("ShowToast")
    private void showNotificationGeolocInProgress() {
        if (getActivity() != null) {
            setGeolocState(1);
            mDisplayToast = true;
            mNotificationToast = Toast.makeText(getContext(), getString(R.string.meetmyfriends_loading_position), Toast.LENGTH_SHORT);
            mToastRunnable.run();

        }
    }

    private void hideNotificationGeolocInProgress() {
        mDisplayToast = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNotificationToast != null) {
                    mNotificationToast.cancel();
                }
            }
        });
    }

    /**
     * Force geoloc state for the map view
     *
     * @param showLocalizingNotification whether to show the "searching position" notification
     */
    public void checkGeolocAvailable(boolean showLocalizingNotification) {
        if (hasTelmeno()) {

            if (settings.getBoolean("locationEmulation", false) && userCurrentLocation == null && showLocalizingNotification && !comeFromFicheDetail) {
                showNotificationGeolocInProgress();
            }
            if (!emulated && madapter != null && !madapter.isEnabled()) {
                setGeolocState(-1);
                hideNotificationGeolocInProgress();
            } else {

                final String lastAlert = GeolocationService.getInstance().getLastAlert();
                if (lastAlert.contains(NaoServiceProvider.Alert.EXIT_SITE.name())) {
                    setGeolocState(-2);
                    hideNotificationGeolocInProgress();
                    if (ContainerActivity.getUser_2() != null) {
                        deleteMarker(ContainerActivity.getUser_2().getCustomerId());
                        toggleUserActiveStatus(false);
                    }
                    userCurrentLocation = null;
                    if (lInstructionView != null) {
                        lInstructionView.closeView();
                    }
                } else if (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_ART.name())) {
                    if (userCurrentLocation == null) {
                        setGeolocState(0);
                        if (showLocalizingNotification && !comeFromFicheDetail) {
                            showNotificationGeolocInProgress();
                        }
                    } else {
                        if (geolocState == -1) {
                            setGeolocState(2);
                        }
                    }

                } else if (!FeatureNeedHelper.checkLocationEnabled(getContext()) && !FeatureNeedHelper.checkLocationAccuracy(getContext())) {
                    setGeolocState(-2);
                    hideNotificationGeolocInProgress();
                    userCurrentLocation = null;
                } else {
                    setGeolocState(0);
                }
            }
            if (FeatureNeedHelper.checkLocationEnabled(getContext()) || FeatureNeedHelper.checkLocationAccuracy(getContext())) {
                if (geolocState != -1 && geolocState != 1) {
                    setGeolocState(0);
                }
            }
        }
    }


    public void toggleUserActiveStatus(boolean isActive) {
        if (ContainerActivity.getUser_2() != null) {
            if (isActive) {
                ContainerActivity.getUser_2().setActive(true);
            } else {
                ContainerActivity.getUser_2().setActive(false);
            }
        }
    }

    /**
     * Disable map centering on user location and refresh position icon
     */
    protected void disableMapCenteringOnUserLocation() {
        if (userCurrentLocation != null) {
            setGeolocState(1);
        }
        forceCenteringOnUserPosition = false;
    }

    /**
     * Enable map centering on user location and refresh position icon
     */
    protected void enableMapCenteringOnUserLocation() {
        if (userCurrentLocation != null) {
            setGeolocState(2);
        }
        forceCenteringOnUserPosition = true;
    }

    /**
     * Set geoloc state
     *
     * @param state geoloc state, from -2 to 2
     */
    protected void setGeolocState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case -2:
                        //Localisation désactivée
                        PlanFragment.this.geolocState = -2;
                        PlanFragment.this.mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
                        PlanFragment.this.redPicto.setImageResource(R.drawable.ico_notif_error_geoloc);
                        PlanFragment.this.redPicto.setVisibility(View.VISIBLE);
                        break;
                    case -1:
                        //Bluetooth désactivé
                        PlanFragment.this.geolocState = -1;
                        PlanFragment.this.mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
                        PlanFragment.this.redPicto.setImageResource(R.drawable.ico_notif_error_bluetooth);
                        PlanFragment.this.redPicto.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        PlanFragment.this.geolocState = 0;
                        PlanFragment.this.mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
                        PlanFragment.this.redPicto.setImageResource(R.drawable.ico_notif_error_general);
                        PlanFragment.this.redPicto.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        //Recherche position
                        PlanFragment.this.geolocState = 1;
                        PlanFragment.this.mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
                        PlanFragment.this.redPicto.setVisibility(View.GONE);
                        break;
                    case 2:
                        //Position found and following user
                        PlanFragment.this.geolocState = 2;
                        PlanFragment.this.mcenterBtn.setImageResource(R.drawable.ico_geoloc_on);
                        PlanFragment.this.redPicto.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

    }


}
