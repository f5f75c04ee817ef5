package com.pritalia.ui.fragment.map;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.adapter.AlphabeticStoreAdapter;
import com.pritalia.ui.adapter.PuissanceQuatreAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.widget.FadeScrollView;
import com.renlevex.VisioSample.Blocks.VgDialogView;
import com.renlevex.VisioSample.Blocks.VgEventDialogView;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyRemoteMapManagerImpl;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMyPoiListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Screen with the map and different features.
 */
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.i("onReceive MyBroadcastReceiver");
            // A "location" extra takes precedence over "alert". An intent carrying neither extra
            // is ignored.
            if (intent.hasExtra("location")) {
                // getParcelableExtra returns null if the extra holds no Location, so
                // onLocationChanged can receive null here.
                Location location = ((Location) intent.getParcelableExtra("location"));
                onLocationChanged(location);
            } else if (intent.hasExtra("alert")) {
                String alert = intent.getStringExtra("alert");
                onAlertChanged(alert);
            }
        }
    }
    private static final float ALPHA = 0.15f;
    public static final int ANIMATION_TIME_SMARTMAP = 500;

    // Bitmap dimensions for the picto
    private static final int BITMAP_HEIGHT = 500;
    private static final int BITMAP_WIDTH = 500;
    /**
     * ENABLE, NOT_ENABLE, ERROR_BLUETOOTH, ERROR_POSITION and ORIENTATION share one int space. The
     * negative values are the error states.
     */
    protected static final int ENABLE = 1;
    protected static final int ERROR_BLUETOOTH = -1;
    protected static final int ERROR_POSITION = -2;
    /**
     * Values for navigationMode: 0 means none, 1 standard, 2 multipoint.
     */
    public static final int NAVIGATION_MULTIPOINT = 2;
    public static final int NAVIGATION_STANDARD = 1;
    protected static final int NOT_ENABLE = 0;
    public static final int NO_NAVIGATION = 0;
    protected static final int ORIENTATION = 2;
    protected static final String PIN_POINAME = "pin";

    private static final String USER_NOT_CONNECTED = "notConnected";
    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);
    public static HashMap<Integer, String> layerNames = null;
    private Sensor accelerometer;
    private boolean alreadyOriented;
    /**
     * Animation for blinking effect on picto.
     */
    private Animation blinkAnimation;
    /**
     * Boolean to know if blueItinerary are show or not.
     */
    private boolean blueItiShowed;
    @BindView(R.id.blue_itinerary)
    protected LinearLayout blueItinerary;
    /**
     * Blue arrow in the right of the blue bar.
     */
    @BindView(R.id.blue_itinerary_arrow)
    protected ImageView blueItineraryArrow;
    /**
     * Blue itineraryy text.
     */
    @BindView(R.id.blue_itinerary_txt)
    protected TextView blueItineraryTxt;
    /**
     * Red btn cancel navigation.
     */
    @BindView(R.id.btn_cancel)
    protected ImageView btnCancel;
    /**
     * floor selector opened or colsed.
     */
    private boolean btnFloorAnimated;
    /**
     * Image of the floor selector.
     */
    @BindView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;
    /**
     * The decalage is copied from the height of the floor selector button at the
     * beginning (before animation).
     */
    private float btnFloorSelectorInitialHeight;
    /**
     * The decalage is copied from the width of the floor selector button at the
     * beginning (before animation).
     */
    private float btnFloorSelectorInitialWidth;
    /**
     * Green btn validate navigation.
     */
    @BindView(R.id.btn_ok)
    protected ImageView btnOk;
    /**
     * Boolean to know if canNavigationntRefreshed.
     */
    private boolean canNavigationRefreshed;
    /**
     * List of catergories.
     */
    private LinearLayout categoriesLayout;
    /**
     * TextView standard view.
     */
    private TextView classicButton;
    /**
     * String vector for places to be colorized.
     */
    private VgStringVector colorizedPlaceIds;
    /**
     * boolean to know if we come from fiche  detail fragment.
     */
    private boolean comeFromFicheDetail;
    /**
     * Indicates if we have to come to a parking after selecting a smartpark.
     */
    private boolean comeToSmartPark;
    /**
     * The content view of view.
     */
    protected View contentView;
    /**
     * Timer Task to trigger for infolayerview.
     */
    private TimerTask debugTask;
    /**
     * Text of debug for debugging infolayerview.
     */
    private TextView debugText;
    /**
     * Layout of debug for debugging infolayerview.
     */
    private View debugView;
    /**
     * Name of the destination floor.
     */
    private String destinationFloor;
    /**
     * Object to get the current size of the screen.
     */
    Display display;
    protected String emplacementArrivee;

    protected String emplacementDepart;
    /**
     * Store to display detail
     */
    protected String emplacementToSelect;
    /**
     * Whether the app is emulated
     */
    private boolean emulated;
    /**
     * TextView fidelity view.
     */
    private TextView fidelityButton;
    /**
     * Whether we start the provider for the first move of the camera
     */
    private boolean firstMove;
    /**
     * Layout on the floor geoloc row of the mapFooterFloor.
     */
    @BindView(R.id.floor_geoloc_row)
    protected LinearLayout floorGeolocRow;
    /**
     * The floor selector footer (with complete name of the floor and ghost
     * button of the floor selector).
     */
    @BindView(R.id.floor_selector)
    protected RelativeLayout floorSelector;
    /**
     * The title of the floor.
     */
    @BindView(R.id.floor_title)
    protected TextView floor_title;
    /**
     * List of the floor on the right of the screen.
     */
    @BindView(R.id.linear_footer_floors)
    protected LinearLayout frameFooterFloors;
    /**
     * Part with button for a new object and the meeting layer. it's first
     * element in the frameFooterFloors.
     */
    @BindView(R.id.frame_position_button)
    protected FrameLayout framePositionButton;

    private BroadcastReceiver geolocReceiver;
    /**
     * State of geoloc in order to know if geolocation is on GPS or Telmeno.
     */
    protected int geolocState;

    private News geolocatedEvent;

    private BroadcastReceiver gpsReceiver;
    private Map<String, ImgTarget> imgTargetMap;

    private boolean initiated;
    private boolean isAnimationInProgress;

    private boolean isCriteriaInitialized;
    private boolean isEmplacementPicto;
    /**
     * Boolean to know if the map is loaded.
     */
    protected boolean isMapLoaded;
    /**
     * Set to true if we initiate the navigation from fiche detail fragment.
     */
    protected boolean isNavigationMode;

    /**
     * View for the itinerary.
     */
    private View itineraryListView;
    private View itineraryView;
    private VgMyInstructionView lInstructionView;
    private VgIMapModule lMapModule;

    private List<Store> listAllStores;
    private List<Category> listCategories;
    private List<Store> listClassicAndFidStores;
    private List<Category> listClassicCategories;
    /**
     * Result of the user search.
     */
    private List<Store> listClassicStores;
    private List<Category> listFidCategories;
    private List<Offer> listFidOffers;
    private List<Store> listFidStores;
    /**
     * List of the news for promotions
     */
    private List<News> listPromotionNews;

    private List<Service> listServices;
    private List<Store> listStoreSeparateLocation;
    private List<Store> listStores;
    /**
     * ListView of the selected Filtered default Results
     */
    private ListView listViewFilteredBoutiques;

    protected Location locationArrivee;
    private HashMap<String, Bitmap> mAvatarBitmaps;
    protected HashMap<VgPointRefPtr, VgMyPoiListener> mAvatarListeners;
    private HashMap<String, VgPointRefPtr> mAvatarPoints;
    private ArrayList<String> mAvatarsToUpdate;
    private HashMap<String, String> mAvatarsUrl;
    protected VgMyBasicApplicationController mBasicAppController;


    private VgMyConfigPreferences mConfigPreferences;

    /**
     * Whether we are already sending multiple notification location
     */
    private boolean mDisplayToast;
    protected VgEventDialogView mEventDialogView;
    /**
     * Geometry manager used to get picking information
     */
    protected VgMyGeometryManager mGeometryManager;

    private float[] mGeomagnetic;
    private float[] mGravity;
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    private GestureDetector mMyGestureDetector;
    private Toast mNotificationToast;
    private VgPointRefPtr mOrientedMarker;
    /**
     * Listener to detect activation of bluetooth
     */
    private BroadcastReceiver mReceiver;
    private VgMyRemoteMapManager.VgMyRemoteMapManagerConfig mRemoteMapManagerConfig;
    private SensorManager mSensorManager;
    private VgDialogView mStoreDialogView;
    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    protected VgMyTextureLoader mTextureLoader;

    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager;
    protected BluetoothAdapter madapter;
    private Sensor magnetometer;
    private ArrayList<Button> mapButtons;
    /**
     * Footer on the left (name of the floor + meet me + search parking + state
     * geoloc).
     */
    @BindView(R.id.map_footer)
    protected LinearLayout mapFooter;
    /**
     * Footer on the right (floors + back to geoloc).
     */
    @BindView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;

    private ArrayList<View> mapUnderline;
    @BindView(R.id.btn_position_center)
    protected ImageView mcenterBtn;
    protected Config mconfig;
    /**
     * The view containing the radar's image and progress bar
     */
    private View meetMeActivation;
    @BindView(R.id.meetme_activation_layer)
    protected View meetmeActivationLayer;
    /**
     * Navigation mode (NO_NAVIGATION, NAVIGATION_STANDARD or NAVIGATION_MULTIPOINT).
     */
    private int navigationMode;
    /**
     * The number of floors for the current space.
     */
    private int nbFloors;

    private boolean oneFloor;

    @BindView(R.id.background_translucent)
    protected View puissanceQuatreBackground;
    /**
     * Layout containing the main bluetooth enable items.
     */
    @BindView(R.id.puissance_quatre_layout)
    protected LinearLayout puissanceQuatreLayout;

    /**
     * Field binded in div to have error in geoloc on GPS.
     */
    @BindView(R.id.red_picto_error)
    protected ImageView redPicto;

    private double rotationDegree;

    @BindView(R.id.scroll_footer_floors)
    protected FadeScrollView scrollFooterFloors;

    /**
     * List of places to be removed from color object.
     */
    private List<VgPlaceDescriptor> selectedEmplacements;

    private VgStringVector selectedEmplacementsIds;


    protected SharedPreferences settings;
    /**
     * List of the places that contains art pieces
     */
    private List<PieceOfArt> smartArtList;
    private List<String> smartArtLocationsList;
    private View smartMapFilterView;
    private EditText startPosition;
    private AlphabeticStoreAdapter storeAdapter;
    private ViewTreeObserver.OnGlobalLayoutListener tmpGlobalListener;
    /**
     * Animation to open the layout containing picture layers, itinerary
     * change,...
     */
    private Animation toBottom;
    /**
     * Animation to close the layout containing picture layers, itinerary
     * change,...
     */
    private Animation toTop;
    /**
     * The footer with the name of the floor.
     */
    @BindView(R.id.txt_floor_selector)
    protected TextView txtFloorSelector;

    private ImageView upArrow;

    protected Location userCurrentLocation;

    private ViewTreeObserver vto;

    WindowManager wm;
    /**
     * True on first creation, so start-up work can be told apart from later resumes.
     */
    protected boolean mIsStartUp = true;

    /**
     * -1 holds until a floor is assigned, so it is never a valid floor index.
     */
    protected int currentFloor = -1;
    protected User selectedContact = null;

    /**
     * Contact for the Itinerary
     */
    protected User contactArrivee = null;
    protected VgPosition positionArrivee = null;

    protected HashMap<String, PuissanceQuatreAdapter> puissanceQuatreAdapters = new HashMap<>();
    /**
     * Size x and y of the screen.
     */
    Point size = new Point();
    FeatureNeeds mFeatures = new FeatureNeeds();
    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr = null;
    private List<VgPointRefPtr> mPinPoints = null;
    private HashMap<String, Integer> layerPositions = null;
    private String emplacementToSelectLabel = null;
    /**
     * Starts true, so the camera centres on the user's position by default.
     */
    private boolean forceCenteringOnUserPosition = true;
    private HashMap<Category, List<String>> mapCategoriesEmplacements = new HashMap<>();
    /**
     * Shows the notification toast again every 2.2 seconds while mDisplayToast is set.
     */
    Runnable mToastRunnable = new Runnable() {
        // The runnable reposts itself every 2200 ms while mDisplayToast is true. Clearing the flag
        // stops the loop after at most one more show. Each post creates a Handler on the calling
        // thread's Looper, so it must first run on a thread that has one, such as the main thread.
        @Override
        public void run() {
            if (mDisplayToast) {
                // mNotificationToast must be set before mDisplayToast becomes true.
                mNotificationToast.show();
                new Handler().postDelayed(mToastRunnable, 2200L);
            }
        }
    };

    static {
        // Loads the native VisioMove library once, when the class is first initialised. Every
        // libVisioMove type used by this fragment depends on it, so a missing or incompatible
        // library fails here with UnsatisfiedLinkError.
        System.loadLibrary("VisioMove");
    }

    /**
     * Compares versions as plain strings with String.compareTo, not field by field. The first
     * differing character decides. For example, "1.10" vs "1.9" compares '1' with '9', so "1.10"
     * counts as older. Equal strings give false.
     */
    static boolean isMapVersionOlderThanVersion(String pVersion1, String pVersion2) {
        boolean lResult = false;

        // Compare versions
        Integer lCompareResult = pVersion1.compareTo(pVersion2);

        if (lCompareResult < 0) {
            lResult = true;
        }

        return lResult;
    }

    /**
     * The map surface view
     */
    public VgMySurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mconfig = Centre.getInstance().getConfig();
        alreadyOriented = false;
        isNavigationMode = false;
        blueItiShowed = false;
        oneFloor = false;
        destinationFloor = "";
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // A new Point replaces the field initialiser's one, and display.getSize fills it with the
        // current screen width and height in pixels.
        size = new Point();
        display.getSize(size);

        // Mode 0 is Context.MODE_PRIVATE. The same "appPreferences" file holds the smartArtAllPush
        // flag written in onPause and onDetach.
        settings = getActivity().getSharedPreferences("appPreferences", 0);
        // All avatar maps, broadcast receivers and sensors are created only in this branch.
        // Without Telmeno they stay null, so code using them must run under the same
        // hasTelmeno() condition.
        if (hasTelmeno()) {

            // Maps start at capacity 0 and grow on first insert.
            mAvatarPoints = new HashMap<>(0);
            mAvatarListeners = new HashMap<>(0);
            mAvatarBitmaps = new HashMap<>(0);
            mAvatarsUrl = new HashMap<>(0);
            mAvatarsToUpdate = new ArrayList<>(0);

            madapter = BluetoothAdapter.getDefaultAdapter();
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    // The filter registers only ACTION_STATE_CHANGED, so the action is never null
                    // here.
                    if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // BluetoothAdapter.ERROR as default means a missing extra matches neither
                        // STATE_ON nor STATE_OFF and nothing happens. Intermediate states such as
                        // STATE_TURNING_ON are ignored as well.
                        final int pState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        if (pState == BluetoothAdapter.STATE_ON) {
                            hideNotif();
                            checkGeolocAvailable(true);
                            if (hasTelmeno()) {
                                LOGGER.papertrail(getActivity(), "Bluetooth state changed to ON : call connectService() of GeolocationService", "SmartMap");
                                // The connect result is kept in initiated. onPause lowers the
                                // power mode only when this is true.
                                initiated = GeolocationService.getInstance().connectService(getActivity().getApplicationContext(), (ContainerActivity) getActivity(), false);
                            }
                        } else if (pState == BluetoothAdapter.STATE_OFF) {
                            checkGeolocAvailable(true);
                        }
                    }
                }
            };
            gpsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // matches() treats the action as a regex. The constant contains dots, which
                    // match any character, so it also matches the exact action string.
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        checkGeolocAvailable(true);
                    }
                }
            };
            // Receivers are registered on the activity, not the fragment. They stay active until
            // the activity unregisters them, independent of this fragment's view.
            getActivity().registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mReceiver, filter);

            geolocReceiver = new MyBroadcastReceiver();
            IntentFilter geolocFilter = new IntentFilter();
            // The action is suffixed with the app scheme string, so each app build built on this
            // code only hears its own geolocation broadcasts.
            geolocFilter.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA." + getString(R.string.app_scheme));
            // From Android 13 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
            // only broadcasts from this app reach it. Older releases have no such flag and use the
            // two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(geolocReceiver, geolocFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(geolocReceiver, geolocFilter);
            }

            // getDefaultSensor returns null on devices without that sensor, so accelerometer or
            // magnetometer may be null.
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        }


    }

    @Override
    public void onPause() {
        super.onPause();
        removeLoader();
        // Hide the footer notification if it was already displayed for another
        // reason
        hideNotificationGeolocInProgress();

        // Lower the geolocation power consumption once located inside the site or car park
        String lastAlert = GeolocationService.getInstance().getLastAlert();
        // Power is lowered only when all three hold: the service was connected, the last fix is
        // NAO_FIX_AVAILABLE, and the last alert text contains ENTER_SITE or ENTER_PARK. contains()
        // is used, so an alert string holding either name anywhere qualifies. getLastAlert() must
        // not return null here.
        if (initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name()))) {
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.LOW);

        }

        if (mSurfaceView != null) {
            // The gesture detector is dropped together with the touch listener, so no gesture
            // callback can reach a paused surface.
            mMyGestureDetector = null;
            // avoid touch event propagation when view is stopped.
            mSurfaceView.setOnTouchListener(null);


            // Rendering is paused before the view's own onPause, so no frame is drawn while the
            // surface is being released.
            mSurfaceView.pauseRendering();
            mSurfaceView.onPause();
        }
        ContainerActivity containerActivity = (ContainerActivity) getActivity();

        // Leaving the map restores the toolbar account button to clickable and fully opaque (alpha
        // 255), whatever state the map screen put it in.
        containerActivity.getToolbar().setEnabledAccountClick(true);

        containerActivity.getToolbar().setAlphaAccount(255);

        // With more than one fragment on the stack another screen is on top, and the smart-art
        // push flag is reset. A lone map fragment keeps the flag until onDetach.
        if (URActivity.fragmentStack.size() > 1) {
            settings.edit().putBoolean("smartArtAllPush", false).apply();
        }
    }

    @Override
    public void onDetach() {
        // onDetach always clears the flag, covering the case where onPause left it set.
        super.onDetach();
        //as soon as we leave the smart map, we put false again
        settings.edit().putBoolean("smartArtAllPush", false).apply();

    }

}
