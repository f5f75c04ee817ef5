/*
 * Drives the interactive indoor map screen, the base for SmartParkFragment and the prescriptor
 * map. It loads a VisioMove map: the saved one, the embedded one, an installed one or a verified
 * download. It fetches stores, restaurants, services, news, offers and art pieces, and ties their
 * location ids to map places so they can be named, filtered, colored, pinned and routed to. Engine
 * work is queued on the surface view's GL thread with queueEvent and view work goes through
 * runOnUiThread, so fields such as currentFloor, layerNames and the avatar maps are touched from
 * both threads. Camera and floor steps are chained through one-shot VgMyLayerAndCameraListener
 * objects that remove themselves and call back into the same method when the engine reports a
 * layer or view change. When hasTelmeno() is true, broadcast receivers and sensors feed
 * onLocationChanged, which moves the user marker, may recenter the camera and keeps a running
 * route current.
 */
package com.pritalia.ui.fragment.map;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.pritalia.Const;
import butterknife.ButterKnife;
import com.telmeno.smartparksample.smartpark.SmartPark;
import butterknife.OnClick;
import com.bumptech.glide.Glide;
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
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.PlanWSBean;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.UserPosition;
import com.pritalia.helper.FeatureNeedHelper;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.adapter.AlphabeticStoreAdapter;
import com.pritalia.ui.adapter.PuissanceQuatreAdapter;
import com.pritalia.ui.activity.FeatureNeedsActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.MapFilterItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.smartart.SmartArtDetailsFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.MapUtils;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;
import com.pritalia.ui.fragment.stores.StoreListFragment;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.FadeScrollView;
import com.pritalia.ui.widget.AgendaDialogFragment;
import com.pritalia.ui.widget.CustomRadioButton;
import com.pritalia.ui.utils.ImageUtils;
import com.renlevex.VisioSample.Blocks.VgDialogView;
import com.renlevex.VisioSample.Blocks.VgEventDialogView;
import com.renlevex.VisioSample.Blocks.VgMyAvatarDisplay;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyRemoteMapManagerImpl;
import com.renlevex.VisioSample.Blocks.VgMyNavigationHelper;
import com.renlevex.VisioSample.Blocks.VgMyPlaceConfigurationSetter;
import com.renlevex.VisioSample.Blocks.VgMyRouteStyler;
import com.renlevex.VisioSample.Blocks.VgMyMapManagerListParser;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Blocks.VgMySimulatedLocationProvider;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Utils.InstallHelper;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMyPoiListener;
import com.renlevex.VisioSample.VgMyLocationManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgErrorCode;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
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
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgOrientation;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.libVisioMove;
import java.io.File;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import java.io.ByteArrayOutputStream;
import com.renlevex.libVisioMove.VgPlaceColorDescriptor;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.FutureTask;
import javax.microedition.khronos.opengles.GL10;
import rx.Observable;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func3;
import rx.functions.FuncN;
import java.util.Stack;

/**
 * Screen with the map and different features.
 */
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    /**
     * Handles the geolocation service broadcast that onCreate registers. An intent carrying a
     * location goes to onLocationChanged; otherwise an intent carrying an alert string goes to
     * onAlertChanged. An intent with neither extra is ignored. Because the location check comes
     * first, an intent carrying both extras only updates the position and its alert is never
     * looked at.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.i("onReceive MyBroadcastReceiver");
            if (intent.hasExtra("location")) {
                // The extra is cast to Location without a type check, so the sender must put a
                // Location parcelable under this key; a null value still reaches
                // onLocationChanged, which ignores null.
                Location location = ((Location) intent.getParcelableExtra("location"));
                onLocationChanged(location);
            } else if (intent.hasExtra("alert")) {
                String alert = intent.getStringExtra("alert");
                onAlertChanged(alert);
            }
        }
    }
    /**
     * Same value as the smoothing factor that lowPass declares locally; lowPass reads its own
     * local constant, so changing this field alone does not change the filtering.
     */
    private static final float ALPHA = 0.15f;
    public static final int ANIMATION_TIME_SMARTMAP = 500;

    // Bitmap dimensions for the picto
    private static final int BITMAP_HEIGHT = 500;
    private static final int BITMAP_WIDTH = 500;
    /**
     * These constants reuse the geoloc state numbers: ERROR_BLUETOOTH is the Bluetooth-off state
     * -1 and ERROR_POSITION the location-off state -2 of setGeolocState. The methods of this class
     * pass the literal numbers rather than these names, so renumbering the constants changes
     * nothing by itself.
     */
    protected static final int ENABLE = 1;
    protected static final int ERROR_BLUETOOTH = -1;
    protected static final int ERROR_POSITION = -2;
    /**
     * These are the values navigationMode takes: 0 with no route, 1 after launchNavigation starts
     * a standard route, 2 while the multipoint art route from toggleSmartArtItinerary runs. The
     * code compares navigationMode against the literals 1 and 2, so these names and those literals
     * must stay in step.
     */
    public static final int NAVIGATION_MULTIPOINT = 2;
    public static final int NAVIGATION_STANDARD = 1;
    protected static final int NOT_ENABLE = 0;
    public static final int NO_NAVIGATION = 0;
    protected static final int ORIENTATION = 2;
    /**
     * Same name addPinMarker uses as a literal for the pin texture and marker key. All pins
     * therefore share one texture entry, and the image of the first pin created sets the image for
     * every later pin.
     */
    protected static final String PIN_POINAME = "pin";

    /**
     * Marker key that addMarker gives the user's own marker when the user has no customer id, and
     * that isCurrentUser treats as the current user. Those methods use the literal string, so both
     * must change together with this value.
     */
    private static final String USER_NOT_CONNECTED = "notConnected";
    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);
    /**
     * Static map from layer index to layer name, rebuilt in loadMap from the engine's layer
     * vector. Being static, it is shared by every instance of this fragment and its subclasses, so
     * whichever map was loaded last decides the names that every instance reads.
     */
    public static HashMap<Integer, String> layerNames = null;
    private Sensor accelerometer;
    /**
     * Set by the sensor callback just before it queues a recenter, and cleared at the end of the
     * non-busy branch of centerMapToPosition. While it is true, further heading changes do not
     * queue another recenter.
     */
    private boolean alreadyOriented;
    /**
     * Animation for blinking effect on picto.
     */
    private Animation blinkAnimation;
    /**
     * Boolean to know if blueItinerary are show or not.
     */
    private boolean blueItiShowed;
    /**
     * Banner shown beside the destination floor button during navigation. updateFloorLabel sets
     * its bottom margin so it lines up with that button, and touches, timers and floor clicks hide
     * it and set blueItiShowed.
     */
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
    /**
     * Destination place id of the route. It may come in as several ids separated by ';' until
     * launchNavigation reduces it to the first id the map knows. stopNavigation resets its color
     * and sets it back to null.
     */
    protected String emplacementArrivee;

    /**
     * Start place id chosen from the itinerary list. When it is null, launchNavigation starts from
     * userCurrentLocation, and each new fix in onLocationChanged may clear it to relaunch from the
     * position.
     */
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

    /**
     * Receiver for the geolocation service broadcast. It is created and registered only in
     * onCreate when hasTelmeno() is true, and onDestroy unregisters it only when it is non-null.
     */
    private BroadcastReceiver geolocReceiver;
    /**
     * State of geoloc in order to know if geolocation is on GPS or Telmeno.
     */
    protected int geolocState;

    /**
     * Last news item whose category code equals GEOLOCATED_EVENT in allWSLoaded, so the last such
     * item in the feed wins. afterSetContentView starts it as an empty News, so getGeolocatedEvent
     * never returns null after that point.
     */
    private News geolocatedEvent;

    /**
     * Rechecks the geoloc state with the searching notification whenever the system location
     * providers change, so turning system location on or off updates the icon without leaving the
     * screen.
     */
    private BroadcastReceiver gpsReceiver;
    /**
     * Glide targets by id. Keeping each target here keeps it referenced until its bitmap arrives;
     * a changed URL replaces the target for that id.
     */
    private Map<String, ImgTarget> imgTargetMap;

    /**
     * True when connectService reported success. The power-mode changes in onPause and onResume
     * only apply while it is set, so a failed connection never switches the NAO service power
     * mode.
     */
    private boolean initiated;
    /**
     * Guards toggleViewFading: it is set when a fade starts and cleared when it ends, and a call
     * made during a fade is ignored rather than queued.
     */
    private boolean isAnimationInProgress;

    /**
     * When true, filterShops run without a categories layout clears the colored places instead of
     * computing a new selection. filterShops always sets it back to false when it ends.
     */
    private boolean isCriteriaInitialized;
    /**
     * Set from the MAP_PLACE_PICTO argument. When true, selectAndColorizeEmplacements puts a pin
     * on each selected place instead of coloring it.
     */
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
    /**
     * Itinerary form with the start and end fields, inflated from its stub the first time
     * showSmartMapNavigationView runs; it stays null until then.
     */
    private View itineraryView;
    /**
     * Turn-by-turn instruction view. setupAppBlocks creates it only when the controller has a
     * navigation module, so any code reaching it must allow for null.
     */
    private VgMyInstructionView lInstructionView;
    /**
     * Avatar that follows the route, registered with the location manager under the key
     * navigation; releaseMapObjects removes it under the same key.
     */
    private VgMyAvatarDisplay mAvatarOnTrackDisplay;
    /**
     * The engine's Map module, used for place lookups, place colors and floor heights. It stays
     * null until loadMap finds a module named Map, and several lookup methods quietly return
     * nothing while it is null.
     */
    private VgIMapModule lMapModule;

    /**
     * All stores and restaurants from the web services. allWSLoaded appends to it without
     * clearing, so a second delivery adds the same items again unless the list was replaced first,
     * as the map-update path in loadMap does.
     */
    private List<Store> listAllStores;
    /**
     * Store and restaurant categories that list at least one item. showSmartMapFilterView also
     * removes empty ones and sorts this list in place.
     */
    private List<Category> listCategories;
    /**
     * Union of stores with loyalty offers and stores with promotions, built by appending both
     * lists, so a store with both kinds appears twice.
     */
    private List<Store> listClassicAndFidStores;
    private List<Category> listClassicCategories;
    /**
     * Result of the user search.
     */
    private List<Store> listClassicStores;
    /**
     * Categories that contain at least one store with a loyalty offer. updateRadioButtons builds
     * this list and listClassicCategories the first time it runs, while both are still null.
     */
    private List<Category> listFidCategories;
    /**
     * Loyalty offers kept from the offers feed; allWSLoaded keeps only offers that name a store
     * id.
     */
    private List<Offer> listFidOffers;
    /**
     * Stores that have a location and at least one loyalty offer, rebuilt on every call to
     * retrieveStoresWithFidOffers.
     */
    private List<Store> listFidStores;
    /**
     * List of the news for promotions
     */
    private List<News> listPromotionNews;

    /**
     * Services from the web services; their locations name map places in setupAppBlocks and drive
     * the info bubbles.
     */
    private List<Service> listServices;
    /**
     * One store copy per location, built on demand by filterListBoutiquesByEmplacement and then
     * reused as is.
     */
    private List<Store> listStoreSeparateLocation;
    /**
     * Store list currently used by the filter and by category counts: all stores, loyalty stores,
     * promotion stores or their union, as chosen in updateRadioButtons. allWSLoaded points it at
     * listAllStores itself, not at a copy.
     */
    private List<Store> listStores;
    /**
     * ListView of the selected Filtered default Results
     */
    private ListView listViewFilteredBoutiques;

    /**
     * Destination location when routing to another user's position; launchNavigation uses it to
     * find the destination floor when there is no destination place.
     */
    protected Location locationArrivee;
    /**
     * Rounded avatar bitmaps by id, filled by ImgTarget. A replaced bitmap is recycled, so a
     * marker must not keep using an old bitmap object.
     */
    private HashMap<String, Bitmap> mAvatarBitmaps;
    protected HashMap<VgPointRefPtr, VgMyPoiListener> mAvatarListeners;
    /**
     * Engine point by marker name. The key img_oriented holds the single heading arrow shared by
     * the current user's marker.
     */
    private HashMap<String, VgPointRefPtr> mAvatarPoints;
    /**
     * Ids whose bitmap arrived after their marker was created. addMarker swaps in the new icon on
     * the next position update and removes the id from this list.
     */
    private ArrayList<String> mAvatarsToUpdate;
    /**
     * Last avatar URL requested for each id; addContactImage compares against it so an unchanged
     * picture is not downloaded again.
     */
    private HashMap<String, String> mAvatarsUrl;
    /**
     * Controller created on the GL thread in createLocalObjects. releaseMapObjects releases it and
     * sets it to null in onDestroy, so GL-thread runnables check it for null first.
     */
    protected VgMyBasicApplicationController mBasicAppController;


    /**
     * Active map configuration: the saved one, or the embedded one when none is saved or the saved
     * version string sorts lower. A verified download replaces it.
     */
    private VgMyConfigPreferences mConfigPreferences;

    /**
     * Whether we are already sending multiple notification location
     */
    private boolean mDisplayToast;
    /**
     * Event dialog; while it is visible, onPrepareOptionsMenu disables and dims the filter, search
     * and account actions.
     */
    protected VgEventDialogView mEventDialogView;
    /**
     * Geometry manager used to get picking information
     */
    protected VgMyGeometryManager mGeometryManager;

    /**
     * Low-pass filtered magnetic field reading. It is null until the first reading, which lowPass
     * stores unfiltered as the seed.
     */
    private float[] mGeomagnetic;
    /**
     * Low-pass filtered accelerometer reading, seeded and smoothed the same way as mGeomagnetic.
     */
    private float[] mGravity;
    /**
     * Stacked layer and camera handler made in setupAppBlocks; onSurfaceChanged and
     * configureStackedLayerAndCameraHandler reconfigure it.
     */
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    /**
     * Created in onResume and dropped in onPause, matching the time during which the surface touch
     * listener is attached.
     */
    private GestureDetector mMyGestureDetector;
    /**
     * Toast that mToastRunnable shows again and again while the position is being searched.
     */
    private Toast mNotificationToast;
    /**
     * Heading arrow drawn with the user's avatar. centerMapToPosition turns it only when the new
     * heading differs by more than 5 degrees, which keeps small jitter from rotating it.
     */
    private VgPointRefPtr mOrientedMarker;
    /**
     * Listener to detect activation of bluetooth
     */
    private BroadcastReceiver mReceiver;
    /**
     * Remote map settings built once in loadMapFromNetwork; releaseMapObjects drops its callback
     * and then the settings themselves.
     */
    private VgMyRemoteMapManager.VgMyRemoteMapManagerConfig mRemoteMapManagerConfig;
    /**
     * Set only when hasTelmeno() is true. Every register and unregister call in this class checks
     * hasTelmeno() first, so those calls never reach a null manager.
     */
    private SensorManager mSensorManager;
    /**
     * Info bubble anchored on the map. It is not created for SmartParkFragment, so code reaching
     * it checks for null.
     */
    private VgDialogView mStoreDialogView;
    /**
     * Surface view that renders the map; queueEvent on it runs code on the GL thread.
     */
    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    /**
     * Texture loader; addMarker and addPinMarker create one on demand if it is null.
     */
    protected VgMyTextureLoader mTextureLoader;

    /**
     * Remote map manager, created once by loadMapFromNetwork and released in releaseMapObjects.
     */
    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager;
    /**
     * Default Bluetooth adapter, fetched only with Telmeno configured. It is null on devices
     * without Bluetooth, and the checks treat a null adapter as not disabled.
     */
    protected BluetoothAdapter madapter;
    /**
     * Magnetic field sensor registered in onResume with the accelerometer; onSensorChanged needs
     * both readings before it can compute a heading.
     */
    private Sensor magnetometer;
    /**
     * Floor buttons ordered so that mapButtons.get(i) is floor i. initFloorFooter adds them top
     * floor first and then reverses the list to get this order.
     */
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
    /**
     * Centre configuration, read in onCreate and used for the initial floors, camera settings and
     * feature switches.
     */
    protected Config mconfig;
    /**
     * The view containing the radar's image and progress bar
     */
    private View meetMeActivation;
    /**
     * Activation layer bound from the layout; this class does not touch it outside the view
     * binding.
     */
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

    /**
     * Set on the UI thread when the map has a single layer. launchNavigation then skips the floor
     * list animation, since there is nothing to choose.
     */
    private boolean oneFloor;

    /**
     * Translucent overlay behind the open floor list. animateFloorButtons makes a touch on it
     * close the list, while initFloorFooter sets it to swallow every touch.
     */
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

    /**
     * Last device heading in degrees, from 0 to 360. onSensorChanged updates it only on a change
     * of more than 5 degrees, and centerMapToPosition uses it to orient the viewpoint.
     */
    private double rotationDegree;

    /**
     * Scroll view holding the floor buttons; the floor animations scroll it so the target button
     * sits near the middle of the screen.
     */
    @BindView(R.id.scroll_footer_floors)
    protected FadeScrollView scrollFooterFloors;

    /**
     * List of places to be removed from color object.
     */
    private List<VgPlaceDescriptor> selectedEmplacements;

    /**
     * Place ids currently selected. clearBoutiqueColor resets their color and empties this vector,
     * and the route-computed callback calls it.
     */
    private VgStringVector selectedEmplacementsIds;


    /**
     * Preferences file appPreferences, opened in onCreate; it holds the emulation flag, the
     * isMapUpdated flag, the art push flag and the otherUsers flag.
     */
    protected SharedPreferences settings;
    /**
     * List of the places that contains art pieces
     */
    private List<PieceOfArt> smartArtList;
    /**
     * Every place id that holds an art piece. It stays null until art data arrives, and the art
     * menu item is hidden while it is null.
     */
    private List<String> smartArtLocationsList;
    /**
     * Subscription to the combined web service request. onDestroyView unsubscribes it before the
     * view goes, so allWSLoaded is not called once the views are gone.
     */
    private Subscription mWebServicesSubscription;
    /**
     * Filter panel, inflated from its stub on first use; onResume hides the toolbar while it is
     * visible.
     */
    private View smartMapFilterView;
    private EditText startPosition;
    /**
     * Start-place list for itineraries, filled with restaurants, stores and establishments in
     * afterSetContentView.
     */
    private AlphabeticStoreAdapter storeAdapter;
    /**
     * Layout listener that animateFloorButtons leaves registered when the scroll view had no
     * height yet; the next pass that finds a measured view removes it.
     */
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

    /**
     * Arrow shown next to the start field by showEditFilter.
     */
    private ImageView upArrow;

    /**
     * Last known user location. It is null until the first fix and is set back to null when the
     * user leaves the site or location is turned off.
     */
    protected Location userCurrentLocation;

    /**
     * Tree observer last taken from the floor scroll view; its layout listeners remove themselves
     * through this shared field.
     */
    private ViewTreeObserver vto;

    WindowManager wm;
    /**
     * Only the first successful map load logs the engine version; it is cleared afterwards.
     */
    protected boolean mIsStartUp = true;

    /**
     * Index of the focused floor, -1 until a floor is chosen. layerChangedTo, loadDefaultFloor,
     * checkParams and the centering code update it.
     */
    protected int currentFloor = -1;
    protected User selectedContact = null;

    /**
     * Contact for the Itinerary
     */
    protected User contactArrivee = null;
    /**
     * Destination as an engine position when routing to another user; it is used instead of
     * emplacementArrivee when that is null.
     */
    protected VgPosition positionArrivee = null;

    /**
     * Adapters for the floor layouts, keyed by layer name rather than by index.
     */
    protected HashMap<String, PuissanceQuatreAdapter> puissanceQuatreAdapters = new HashMap<>();
    /**
     * Size x and y of the screen.
     */
    Point size = new Point();
    /**
     * Location permission and settings helper that centerClick uses when the state is -2.
     */
    FeatureNeeds mFeatures = new FeatureNeeds();
    /**
     * Pulse functor built once by getSinusoidalFuncDesc and shared by every pulsing marker.
     */
    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr = null;
    /**
     * Pins created by addPinMarker on the GL thread; deletePinMarkers hides them and empties the
     * list.
     */
    private List<VgPointRefPtr> mPinPoints = null;
    /**
     * Inverse of layerNames, from layer name to index, rebuilt together with it in loadMap.
     */
    private HashMap<String, Integer> layerPositions = null;
    private String emplacementToSelectLabel = null;
    /**
     * While true, each new location recenters the camera on the user. Touches on the map, floor
     * picks and explicit selections turn it off, and centerClick turns it back on.
     */
    private boolean forceCenteringOnUserPosition = true;
    /**
     * Place ids of each category's stores, recomputed by getCategoriesEmplacements for the current
     * listStores; the keys are Category objects.
     */
    private HashMap<Category, List<String>> mapCategoriesEmplacements = new HashMap<>();
    /**
     * Shows the notification toast again every 2.2 seconds while mDisplayToast is set.
     */
    Runnable mToastRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops only when hideNotificationGeolocInProgress clears mDisplayToast. A
            // new Handler is made on each run and posts to the looper of the thread that runs it.
            if (mDisplayToast) {
                mNotificationToast.show();
                new Handler().postDelayed(mToastRunnable, 2200L);
            }
        }
    };

    /**
     * Compares the version strings as text with String.compareTo, not as numbers. For example 1.9
     * against 2.0 gives older, but 10.0 against 9.0 also gives older, because the character 1
     * sorts before 9. pVersion1 must not be null.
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

    /**
     * Reads the config, the screen size and the preferences. Only when hasTelmeno() is true does
     * it create the avatar maps, register the Bluetooth, provider and geolocation receivers, and
     * fetch the two sensors. Without Telmeno all of these stay null.
     */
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
        size = new Point();
        // Screen size in pixels, used later to place the navigation banner and to scroll floor
        // buttons to the middle of the screen.
        display.getSize(size);

        settings = getActivity().getSharedPreferences("appPreferences", 0);
        // All avatar maps, broadcast receivers and sensors are created only in this branch.
        // Without Telmeno they stay null, so code using them must run under the same
        // hasTelmeno() condition.
        if (hasTelmeno()) {

            mAvatarPoints = new HashMap<>(0);
            mAvatarListeners = new HashMap<>(0);
            mAvatarBitmaps = new HashMap<>(0);
            mAvatarsUrl = new HashMap<>(0);
            mAvatarsToUpdate = new ArrayList<>(0);

            // Null on devices without Bluetooth; every later check on this adapter tests for null
            // first.
            madapter = BluetoothAdapter.getDefaultAdapter();
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        final int pState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        // When Bluetooth turns on, the error notification is hidden, the state is
                        // rechecked, and the geolocation service is connected again; the
                        // connection result becomes initiated.
                        if (pState == BluetoothAdapter.STATE_ON) {
                            hideNotif();
                            checkGeolocAvailable(true);
                            if (hasTelmeno()) {
                                LOGGER.papertrail(getActivity(), "Bluetooth state changed to ON : call connectService() of GeolocationService", "SmartMap");
                                initiated = GeolocationService.getInstance().connectService(getActivity().getApplicationContext(), (ContainerActivity) getActivity(), false);
                            }
                        } else if (pState == BluetoothAdapter.STATE_OFF) {
                            // When Bluetooth turns off, only the state is rechecked;
                            // checkGeolocAvailable then sets state -1 unless location emulation is
                            // on.
                            checkGeolocAvailable(true);
                        }
                    }
                }
            };
            gpsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        checkGeolocAvailable(true);
                    }
                }
            };
            getActivity().registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mReceiver, filter);

            geolocReceiver = new MyBroadcastReceiver();
            IntentFilter geolocFilter = new IntentFilter();
            // The receiver matches only this exact action name, which ends with this app's scheme
            // string.
            geolocFilter.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA." + getString(R.string.app_scheme));
            // From API 33 a receiver registered at runtime must state whether it is exported;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(geolocReceiver, geolocFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(geolocReceiver, geolocFilter);
            }

            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any loader left by the first map install when the screen goes to the background.
        removeLoader();
        // Hide the footer notification if it was already displayed for another
        // reason
        hideNotificationGeolocInProgress();

        // Lower the geolocation power consumption once located inside the site or car park
        String lastAlert = GeolocationService.getInstance().getLastAlert();
        // The last alert is matched by substring, so ENTER_SITE or ENTER_PARK anywhere in the text
        // counts.
        if (initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name()))) {
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.LOW);

        }

        if (mSurfaceView != null) {
            // The detector and the touch listener are dropped together; onResume rebuilds both
            // once the surface view runs its create runnables.
            mMyGestureDetector = null;
            // avoid touch event propagation when view is stopped.
            mSurfaceView.setOnTouchListener(null);


            // Rendering is paused before the surface view's own onPause; onResume resumes them in
            // the same order.
            mSurfaceView.pauseRendering();
            mSurfaceView.onPause();
            if (hasTelmeno()) {
                // Stops the heading updates while the map is not visible, which also stops
                // onSensorChanged from queueing recenters.
                mSensorManager.unregisterListener(PlanFragment.this);
            }
        }
        ContainerActivity containerActivity = (ContainerActivity) getActivity();

        // Turns the account button back on and restores full alpha, in case onPrepareOptionsMenu
        // dimmed it while the event dialog was shown.
        containerActivity.getToolbar().setEnabledAccountClick(true);

        containerActivity.getToolbar().setAlphaAccount(255);

        // When another fragment sits above this one in the stack, the art push flag is cleared;
        // onResume sets it again if navigationMode is still 2.
        if (URActivity.fragmentStack.size() > 1) {
            settings.edit().putBoolean("smartArtAllPush", false).apply();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //as soon as we leave the smart map, we put false again
        settings.edit().putBoolean("smartArtAllPush", false).apply();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks without the searching notification, so coming back to the screen does not start
        // the repeating toast again.
        checkGeolocAvailable(false);
        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            // The toolbar stays hidden when the filter panel or the instruction view was left
            // open.
            if ((smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) || (lInstructionView != null && lInstructionView.isVisible())) {
                ((ContainerActivity) getActivity()).hideToolbar();
            }

            ((ContainerActivity) getActivity()).setToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
            ((ContainerActivity) getActivity()).setToolbarTransparency(0);
        }

        // An art route still running sets the art push flag again when the screen comes back.
        if (navigationMode == 2) {
            settings.edit().putBoolean("smartArtAllPush", true).apply();
        }


        if (mSurfaceView != null) {
            // A single tap closes an open floor list when not navigating; during navigation it
            // instead hides the blue banner and marks it as shown.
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
                    // The debug overlay opens on a long press only when the DEV build type's text
                    // equals release.
                    if ("release".equals(Const.BuildType.DEV.toString())) {
                        toggleDebugView();
                    }
                }
            });

            // The touch listener is attached through addOnCreateRunnable, which hands the runnable
            // to the surface view rather than setting the listener here directly.
            Runnable lRunnable = new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (v != null && event != null) {
                                mMyGestureDetector.onTouchEvent(event);
                                // Any touch while following the user (state 2) stops automatic
                                // centering, so the camera no longer jumps back to the user.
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
                            // Every event is also passed to the surface view's own handler, which
                            // gives the map its pan and zoom gestures.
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
            // The Bluetooth receiver is registered again here with the same filter as in onCreate.
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mReceiver, filter);
        }

        // Switches the NAO service to high power when a fix exists inside the site or car park;
        // this mirrors the low-power switch in onPause.
        if (initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (GeolocationService.getInstance().getLastAlert().contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || GeolocationService.getInstance().getLastAlert().contains(NaoServiceProvider.Alert.ENTER_PARK.name()))) {
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
        }
        if (mSurfaceView != null) {
            mSurfaceView.resumeRendering();
            mSurfaceView.onResume();
            if (hasTelmeno()) {
                // SENSOR_DELAY_UI is a rate suited to interface updates; onSensorChanged still
                // acts only on heading changes above 5 degrees.
                mSensorManager.registerListener(PlanFragment.this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener(PlanFragment.this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }

        // The collapsed floor selector comes back only when the floor list is closed; the
        // centering button and red picto are shown only with Telmeno.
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
        // Unsubscribed before super.onDestroyView so that allWSLoaded does not run against views
        // that are gone.
        if (mWebServicesSubscription != null) {
            mWebServicesSubscription.unsubscribe();
        }
        super.onDestroyView();
        // Puts back the normal toolbar that onResume replaced with a transparent overlay.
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
        // MODE_MULTI_PROCESS reloads the file from disk, so values written by another process are
        // seen here.
        final SharedPreferences smartArtPreferences = getActivity().getSharedPreferences("smartartPreferences", android.content.Context.MODE_MULTI_PROCESS);
        switch (item.getItemId()) {
            // Sends the alert named by a randomly chosen art piece through the NAO service; an art
            // piece without an alert name sends nothing.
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
                // Removing only the timestamp key leaves the other art preferences as they are.
                smartArtPreferences.edit().remove("smartArtPushTimestamp").apply();
                result = true;
                break;
            case R.id.actionbar_smartart_reinitialize:
                smartArtPreferences.edit().clear().apply();
                result = true;
                break;
            // In mode 2 this turns the art route off. Otherwise, without a location the itinerary
            // form opens so the user can pick a start, and with a location the multipoint route
            // starts at once and the pending art alerts are cleared.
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
                // Invalidating the menu makes onPrepareOptionsMenu run again and swap the art and
                // filter icons.
                getActivity().invalidateOptionsMenu();
                result = true;
                break;
            case R.id.actionbar_filter:
                // The same action both opens and closes the filter panel; opening it first hides a
                // visible event dialog.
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
            // The debug art actions stay visible only when the DEV build type's text equals
            // release.
            if (!"release".equals(Const.BuildType.DEV.toString())) {
                pMenu.findItem(R.id.actionbar_smartart_fake_push).setVisible(false);
                pMenu.findItem(R.id.actionbar_smartart_reinitialize).setVisible(false);
                pMenu.findItem(R.id.actionbar_smartart_reinitialize_day).setVisible(false);
            }
            // The art action needs both the art feature in the config and loaded art locations;
            // otherwise it is hidden along with its debug actions. Its icon follows navigationMode
            // 2.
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
            // The filter icon shows the on state while any place is colored.
            if (colorizedPlaceIds == null || colorizedPlaceIds.isEmpty()) {
                itemSmartFilter.setIcon(getResources().getDrawable(R.drawable.smartmap_filtre_off));
            } else {
                itemSmartFilter.setIcon(getResources().getDrawable(R.drawable.smartmap_filtre_on));
            }
        }
        if (itemSmartsearch != null) {
            // The search action is hidden when the map was opened from a search.
            if (getArguments() != null && getArguments().getBoolean("FROM_RESEARCH")) {
                pMenu.findItem(R.id.actionbar_search).setVisible(false);
            } else {
                pMenu.findItem(R.id.actionbar_search).setVisible(true);
            }
        }
        final ContainerActivity containerActivity = ((ContainerActivity) getActivity());
        // While the event dialog is visible, the account, filter and search actions are disabled
        // and drawn at alpha 100 out of 255; otherwise they are enabled at full alpha.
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


    /**
     * The geolocation service is connected only when location is emulated or Bluetooth is on. The
     * state check runs in every case, so a device with Bluetooth off still ends in state -1.
     */
    public void initGeoloc() {
        if (emulated || (madapter != null && madapter.isEnabled())) {
            LOGGER.papertrail(getActivity(), "Init plan : call connectService() of GeolocationService", "SmartMap");
            initiated = GeolocationService.getInstance().connectService(getActivity().getApplicationContext(), (ContainerActivity) getActivity(), false);
        }
        checkGeolocAvailable(true);
    }


    /**
     * Sets state 1 and starts the repeating toast: mToastRunnable shows it at once and every 2.2
     * seconds until mDisplayToast is cleared. Nothing happens once the fragment is detached.
     */
    @SuppressLint("ShowToast")
    private void showNotificationGeolocInProgress() {
        if (getActivity() != null) {
            setGeolocState(1);
            mDisplayToast = true;
            mNotificationToast = Toast.makeText(getContext(), getString(R.string.meetmyfriends_loading_position), Toast.LENGTH_SHORT);
            mToastRunnable.run();

        }
    }

    /**
     * mDisplayToast is cleared on the calling thread, so the toast loop stops at its next tick;
     * the cancel call is posted to the UI thread, so this can be called from any thread.
     */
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
        // Order of checks: Bluetooth off gives -1; else an EXIT_SITE alert gives -2 and clears the
        // position; an ENTER alert gives 0 without a fix, or turns -1 into 2 with one; else -2
        // when both location checks fail, otherwise 0. The last block then sets 0 whenever system
        // location is usable, unless geolocState reads -1 or 1. Without Telmeno nothing happens.
        if (hasTelmeno()) {

            // With location emulation on, the searching toast starts before any alert is looked
            // at.
            if (settings.getBoolean("locationEmulation", false) && userCurrentLocation == null && showLocalizingNotification && !comeFromFicheDetail) {
                showNotificationGeolocInProgress();
            }
            // A null adapter skips this branch, so a device without Bluetooth is handled by the
            // alert checks.
            if (!emulated && madapter != null && !madapter.isEnabled()) {
                setGeolocState(-1);
                hideNotificationGeolocInProgress();
            } else {

                final String lastAlert = GeolocationService.getInstance().getLastAlert();
                // Alerts are matched by substring, so the last alert text may hold more than the
                // enum name.
                if (lastAlert.contains(NaoServiceProvider.Alert.EXIT_SITE.name())) {
                    setGeolocState(-2);
                    hideNotificationGeolocInProgress();
                    if (ContainerActivity.getUser() != null) {
                        deleteMarker(ContainerActivity.getUser().getCustomerId());
                        toggleUserActiveStatus(false);
                    }
                    // Clearing the position makes the next fix count as a first fix again, and
                    // closes any running instructions.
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
                        // A stale Bluetooth-off state turns straight into following once a fix
                        // already exists.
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
        // Does nothing when no user is signed in.
        if (ContainerActivity.getUser() != null) {
            if (isActive) {
                ContainerActivity.getUser().setActive(true);
            } else {
                ContainerActivity.getUser().setActive(false);
            }
        }
    }

    /**
     * Disable map centering on user location and refresh position icon
     */
    protected void disableMapCenteringOnUserLocation() {
        // The icon moves to the searching state (1) only when a fix exists; without one the state
        // is left as it is.
        if (userCurrentLocation != null) {
            setGeolocState(1);
        }
        forceCenteringOnUserPosition = false;
    }

    /**
     * Enable map centering on user location and refresh position icon
     */
    protected void enableMapCenteringOnUserLocation() {
        // The icon moves to the following state (2) only when a fix exists; the flag is set in
        // every case, so the next fix centers the camera.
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
        // geolocState is written inside the runnable together with the icons, not before it, so a
        // read right after this call may still see the old value. Values outside -2 to 2 change
        // nothing.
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
                    // State 0 keeps the red picto visible with the general error image.
                    case 0:
                        PlanFragment.this.geolocState = 0;
                        PlanFragment.this.mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
                        PlanFragment.this.redPicto.setImageResource(R.drawable.ico_notif_error_general);
                        PlanFragment.this.redPicto.setVisibility(View.VISIBLE);
                        break;
                    // The searching state hides the red picto but keeps the off icon until a fix
                    // is followed.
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

	@Override
	public boolean overrideBackPressed() {
		// Every visible overlay found is closed and the press is consumed; several overlays can
		// close on one press.
		boolean override = false;
		if (smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) {
			closeSmartMapFilterView();
			override = true;
		}
		// The store bubble closes only when both itinerary views exist and are both hidden, so
		// back first closes an open itinerary instead.
		if (mStoreDialogView != null && mStoreDialogView.isVisible() && itineraryListView != null
				&& itineraryView != null && itineraryListView.getVisibility() == View.GONE && itineraryView.getVisibility() == View.GONE) {
			mStoreDialogView.hide();
			override = true;
		}
		if (itineraryView != null && itineraryView.getVisibility() == View.VISIBLE) {
			closeSmartMapNavigationView();
			override = true;
		}
		if (itineraryListView != null && itineraryListView.getVisibility() == View.VISIBLE) {
			closeSmartMapNavigationView();
			override = true;
		}
		// The floor list closes on back unless navigation keeps it open or the screen is
		// SmartParkFragment.
		if (mapFooterFloors.getVisibility() == View.VISIBLE && !isNavigationMode && !(this instanceof SmartParkFragment)) {
			animateFloorButtons(false, isNavigationMode, currentFloor);
			override = true;
		}
		return override;
	}

	@Override
	protected String getAnalyticsActivityName() {
		return "Maps";
	}

	@Override
	public View findViewById(int id) {
		// Looks up views only inside the inflated layout, and returns null before
		// afterSetContentView sets contentView.
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	protected void afterSetContentView() {
		// Runs after the layout is inflated. It binds views, starts location analytics, decides
		// what to select from the arguments, starts the web service requests and the map load, and
		// builds the filter panel animations and the itinerary start list.
		currentFloor = -1;
		contentView = getMainLayout();
		ButterKnife.bind(this, contentView);
		// Location analytics and SmartPark start only when Telmeno is present and location is
		// enabled in the data manager.
		if (hasTelmeno()) {
			checkFeatureNeeds();
			if (mDataManager.hasEnabledLocation()) {
				// The analytics location provider and SmartPark start only when the data manager
				// reports location enabled.
				AnalyticsLocationProvider.getInstance().init(getActivity());
				if (ContainerActivity.hasSmartpark()) {
					SmartPark.getInstance(getActivity()).setApiKey(Centre.getInstance().getConfig().getGeolocTelmenoApiKey());
					SmartPark.getInstance(getActivity()).enable();
				}
			}
		}
		if (!(this instanceof SmartParkFragment)) {
			Bundle b = new Bundle();
			// SmartParkFragment has its own screen, so this map screen view is logged only by the
			// main map.
			b.putInt("mapUsageCount", Analytics.getInstance(getContext()).getMapUsageCount());
			Analytics.getInstance(getContext()).screenView("map", "smart map", b);
		}
		firstMove = true;
		if (getActivity() instanceof ContainerActivity) {
			((ContainerActivity) getActivity()).getToolbar().setBurgerColor(ContextCompat.getColor(getContext(), R.color.PRITALIA_GREEN));
			((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.GONE);
			if (hasTelmeno()) {
				// The signed-in user's picture is loaded early, so the avatar bitmap may be ready
				// when the first marker is drawn.
				if (getUtilisateur() != null && getUtilisateur().getProfilePicture() != null) {
					String url = getUtilisateur().getProfilePicture().getUrl();
					if (url != null) {
						addContactImage(getUtilisateur().getCustomerId(), url);
					}
				}
			} else {
				// Without Telmeno the centering button and error picto are hidden, and the floor
				// footer takes the full width.
				mcenterBtn.setVisibility(View.GONE);
				redPicto.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
				frameFooterFloors.setLayoutParams(params);
			}

			Bundle args = getArguments();
			// A place key means the map was opened to show a place. User centering is turned off
			// so the first fix does not move the camera away from it.
			if (args != null && args.size() > 0 && args.containsKey("MAP_PLACE_KEY")) {
				emplacementToSelect = args.getString("MAP_PLACE_KEY");
				isEmplacementPicto = args.getBoolean("MAP_PLACE_PICTO", false);
				comeFromFicheDetail = true;
				disableMapCenteringOnUserLocation();
			}

			// SmartPark selects the suggested spot when opened from a notification, otherwise the
			// saved spot if one exists.
			if (this instanceof SmartParkFragment) {
				comeToSmartPark = true;
				SharedPreferences smartParkPreferences = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);
				if (getArguments() != null && getArguments().containsKey("openFromNotification")) {
					emplacementToSelect = smartParkPreferences.getString("smartparkSuggestedPosition", null);
				} else if (smartParkPreferences.contains("smartparkSavedPosition")) {
					emplacementToSelect = smartParkPreferences.getString("smartparkSavedPosition", null);
				}
				disableMapCenteringOnUserLocation();
			}

			// Starts in the searching state; initGeoloc then connects the service and corrects the
			// state.
			if (hasTelmeno()) {
				setGeolocState(1);
				initiated = false;
				initGeoloc();
			} else {
				mcenterBtn.setVisibility(View.GONE);
				redPicto.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
				frameFooterFloors.setLayoutParams(params);
			}

			// The lists are recreated here, so allWSLoaded always appends into empty lists for
			// this view.
			listAllStores = new ArrayList<>();
			listServices = new ArrayList<>();
			listCategories = new ArrayList<>();
			listPromotionNews = new ArrayList<>();
			listFidOffers = new ArrayList<>();
			geolocatedEvent = new News();

			// Stores and restaurants are always requested; services, news and offers only outside
			// SmartPark; art pieces only when art is configured. combineLatest hands the results
			// to setArgs in this list order.
			List<Observable<?>> observableList = new ArrayList<>();
			observableList.add(mDataManager.getStores(false));
			observableList.add(mDataManager.getRestaurants(false));
			if (!(this instanceof SmartParkFragment)) {
				observableList.add(mDataManager.getServices(false));
				observableList.add(mDataManager.getNewsList(false));
				observableList.add(mDataManager.getOffers(false));
			}
			if (mconfig.getHasSmartart()) {
				observableList.add(mDataManager.getSmartArts());
			}

			// On the main map screen the map starts loading without waiting for data. allWSLoaded
			// loads it again once the data arrives, so places get their names. SmartPark, detail
			// and loyalty entries load only after the data.
			if (!(this instanceof SmartParkFragment) && !comeFromFicheDetail
					&& (getArguments() == null || !getArguments().getBoolean("fromLoyalty", false))) {
				chargementPlanRenlevex();
				checkMapUpdate();
				getActivity().invalidateOptionsMenu();
			}

			// Wait for every web service before handling the results together
			mWebServicesSubscription = Observable.combineLatest(observableList, new FuncN<PlanWSBean>() {
				// combineLatest emits only after every request has emitted at least once, and
				// again after each later emission, each time bundling the latest results.
				@Override
				public PlanWSBean call(Object... args) {
					PlanWSBean holder = new PlanWSBean();
					holder.setArgs(args);
					return holder;
				}
			}).subscribe(new Subscriber<PlanWSBean>() {
				@Override
				public void onCompleted() {
					displayEventInterstitial();
				}

				@Override
				public void onError(Throwable e) {
					// On any failure the map still loads, with whatever lists were already filled.
					LOGGER.e("onError", e);
					chargementPlanRenlevex();
				}

				@Override
				public void onNext(PlanWSBean holder) {
					allWSLoaded(holder);
				}
			});

			// Slide-up for the filter panel: it hides the toolbar and blocks interaction for as
			// long as the animation runs.
			toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
			toTop.setFillAfter(true);
			toTop.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					((ContainerActivity) getActivity()).hideToolbar();
					ContainerActivity.blockInterraction = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ContainerActivity.blockInterraction = false;
				}
			});

			// Slide-down for the filter panel: at the end the panel is hidden, and the toolbar
			// comes back unless a standard route is running.
			toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
			toBottom.setFillAfter(true);
			toBottom.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					ContainerActivity.blockInterraction = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (smartMapFilterView != null) {
						smartMapFilterView.clearAnimation();
						smartMapFilterView.setVisibility(View.GONE);
					}
					if (navigationMode != 1) {
						((ContainerActivity) getActivity()).restoreToolBar();
					}
					ContainerActivity.blockInterraction = false;
				}
			});

			storeAdapter = new AlphabeticStoreAdapter(getActivity(), new ArrayList<>());
			// Restaurants, stores and establishments are merged into the itinerary start list;
			// errors are swallowed, and the adapter then stays empty.
			Observable.combineLatest(mDataManager.getRestaurants(false), mDataManager.getStores(false), mDataManager.getEstablishments(false),
					new Func3<ListWithCategoryResult<Restaurant>, ListWithCategoryResult<Store>, ListWithCategoryResult<Store>, Object>() {
						@Override
						public List<Store> call(ListWithCategoryResult<Restaurant> restaurantList, ListWithCategoryResult<Store> storeList, ListWithCategoryResult<Store> establishmentList) {
							List<Store> stores = new ArrayList<>();
							stores.addAll(restaurantList.getItems());
							stores.addAll(storeList.getItems());
							stores.addAll(establishmentList.getItems());
							return stores;
						}
					}).subscribe(new Subscriber<Object>() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
				}

				@Override
				public void onNext(Object listStores) {
					storeAdapter.updateDatas((List) listStores);
				}
			});
		}
	}

	protected void loadDefaultFloor() {
		// SmartPark opens on its own configured floor, the map on the general initial position.
		// This runs on the GL thread from loadMap, where changeFloor queues the switch.
		int smartParkInitialPosition;
		if (this instanceof SmartParkFragment) {
			smartParkInitialPosition = mconfig.getSmartParkInitialPosition();
		} else {
			smartParkInitialPosition = mconfig.getMapinitialposition();
		}
		changeFloor(smartParkInitialPosition, false);
		currentFloor = smartParkInitialPosition;
		mLayerAndCameraHandler.switchToDetailedView(false);
	}

	private void checkParams() {
		Bundle args = getArguments();
		// Reapplies the arguments once the map is loaded: a place key selects places, and a promos
		// value preselects offer buttons and filters.
		if (args != null && args.size() > 0) {
			if (args.containsKey("MAP_PLACE_KEY")) {
				emplacementToSelect = args.getString("MAP_PLACE_KEY");
				isEmplacementPicto = args.getBoolean("MAP_PLACE_PICTO", false);
				comeFromFicheDetail = true;
				disableMapCenteringOnUserLocation();
				// Detailed view is forced first so a selection is not shown from the stacked
				// overview.
				mLayerAndCameraHandler.switchToDetailedView(false);
				if (emplacementToSelect != null) {
					// Selection is posted to the UI thread. emplacementToSelect is checked again
					// inside because another call may have used it in the meantime.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (emplacementToSelect != null) {
								if (PlanFragment.this instanceof SmartParkFragment) {
									selectEmplacement(emplacementToSelect);
								} else {
									// Several places may be given, separated by ';'
									List<String> emplacements = Arrays.asList(emplacementToSelect.split(";"));
									selectAndColorizeEmplacements(emplacements);
								}
								// Cleared after use so the same place is not selected again on a
								// later map load.
								emplacementToSelect = null;
							}
						}
					});
				} else {
					// Without a place value the map jumps to floors listed as having parking.
					// Every matching floor is visited in index order, so the last one ends up
					// current.
					String floorsWithParking = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS)
							.getString("floorsWithParking", null);
					for (int i = 0; i < nbFloors; i++) {
						if (StringUtils.isNotEmpty(floorsWithParking) && MapUtils.isFloorContainsParking(floorsWithParking, layerNames.get(i))) {
							changeFloor(i, false);
							currentFloor = i;
						}
					}
				}
			} else if (args.containsKey("promos")) {
				// Preselects the promotion button for offers, the loyalty button for fid, both for
				// all; any other value selects neither.
				final String wichPromos = args.getString("promos");
				if (StringUtils.isNotEmpty(wichPromos)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (smartMapFilterView == null) {
								smartMapFilterView = ((ViewStub) findViewById(R.id.smartmap_filter_import)).inflate();
							}
							classicButton = (TextView) findViewById(R.id.classic);
							fidelityButton = (TextView) findViewById(R.id.fidelity);
							switch (wichPromos) {
								case "offers":
									classicButton.setSelected(true);
									break;
								case "fid":
									fidelityButton.setSelected(true);
									break;
								case "all":
									classicButton.setSelected(true);
									fidelityButton.setSelected(true);
									break;
								default:
									break;
							}
							// False so that filterShops computes the new selection instead of
							// clearing it.
							isCriteriaInitialized = false;
							filterShops();
							getActivity().invalidateOptionsMenu();
						}
					});
				}
			}
		}
	}

	/**
	 * CHARGER EN LOCAL LA DERNIERE CARTE DISPONIBLE
	 */
	protected void chargementPlanRenlevex() {

		// An empty configuration file path sends loadLocalMap to the installer, which installs the
		// bundled map.
		VgMyConfigPreferences lEmbeddedMapConfig = new VgMyConfigPreferences();
		lEmbeddedMapConfig.mSecret = Centre.getInstance().getConfig().getMapRenlevexSecret();
		lEmbeddedMapConfig.mConfigurationFile = "";
		lEmbeddedMapConfig.mVersion = getActivity() != null ? Utils.getMapVersionFromFile(this.getActivity()) : "";

		mConfigPreferences = VgMyConfigPreferences.getFromPreferences(getActivity());
		// The saved config wins unless it is missing or its version string sorts lower. Example:
		// saved 2.1 against embedded 2.3 picks the embedded config, whose empty file path
		// reinstalls the bundled map.
		if (mConfigPreferences == null || isMapVersionOlderThanVersion(mConfigPreferences.mVersion, lEmbeddedMapConfig.mVersion)) {
			mConfigPreferences = lEmbeddedMapConfig;
		}

		loadLocalMap(mConfigPreferences);
	}

	protected void checkMapUpdate() {

		// Without a connection there is no update check, and the local map stays in use.
		if (Utils.isInternetConnected(getActivity())) {

			new Thread(
					new Runnable() {
						@Override
						public void run() {
							loadMapFromNetwork();
						}
					}
			).start();

		}
	}

	public void loadMapFromNetwork() {

		// Runs on the worker thread started by checkMapUpdate. The manager is built once, and the
		// list result comes back through VgMyControllerRemoteMapManagerCallback.
		LOGGER.d("recherche de mise \u00e0 jour de la map");

		if (mVgMyRemoteMapManager == null) {
			mRemoteMapManagerConfig = new VgMyRemoteMapManager.VgMyRemoteMapManagerConfig();
			String lMapName = Centre.getInstance().getConfig().getVisioConfig().getMapName();
			mRemoteMapManagerConfig.mServerURL = Centre.getInstance().getConfig().getVisioConfig().getMapHost();
			mRemoteMapManagerConfig.mHash = Centre.getInstance().getConfig().getVisioConfig().getMapHash();
			mRemoteMapManagerConfig.mHashSlotIndexFilename = Centre.getInstance().getConfig().getVisioConfig().getHashSlotIndexFilename();
			mRemoteMapManagerConfig.mCallback = new VgMyControllerRemoteMapManagerCallback(lMapName);
			String lStoragePath = getPathStorage();
			String lTempPath = getPathTemp();
			// Needs the surface view's application, so the surface view must already be bound.
			mVgMyRemoteMapManager = new VgMyRemoteMapManagerImpl(this, mSurfaceView.getApplication(), mRemoteMapManagerConfig, lStoragePath, lTempPath);

		}

		// A false return means the list request could not be sent; an error toast and error view
		// follow, both posted to the UI thread.
		if (!mVgMyRemoteMapManager.list()) {
			LOGGER.e("erreur lors de la recherche de mise \u00e0 jour de la map : pb de conf pour l'appel ws de liste");
			Analytics.getInstance(getContext()).error();
			// May be called from a background thread, so the toast is shown on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), getString(R.string.map_list_error_generic), Toast.LENGTH_LONG).show();
				}
			});
			displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);

		}
	}

	public void loadLocalMap(VgMyConfigPreferences pConfig) {

		// A non-empty configuration path loads the map at once. An empty one runs InstallHelper,
		// then reads the path it stored under vg_config_xml, defaulting to vg_config.xml, and
		// loads only when verifyMyMap accepts it.
		if (pConfig.mConfigurationFile.length() > 0) {
			LOGGER.d("chargement de la map from les SharedPref....");
			loadMap(pConfig);
		} else {
			if (getActivity() != null) {
				Intent lIntent = new Intent(getActivity(), InstallHelper.class);
				lIntent.putExtra("preferenceID", "preferenceFile");

				LOGGER.d("premiere installation de la map....");
				// SmartParkFragment shows no loader during the first install.
				if(!(PlanFragment.this instanceof SmartParkFragment)){
					showLoader();
				}
				InstallHelper installHelper = new InstallHelper(this.getActivity(), new InstallHelper.MapInstallListener() {
					@Override
					public void installFinished(int result, Intent data) {
						// The install result may arrive after the fragment was detached, so it is
						// ignored then.
						if (isAdded()) {
							removeLoader();
							if (result == Activity.RESULT_OK) {
								LOGGER.d("installation termin\u00e9e");
								SharedPreferences lPrefs = getActivity().getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
								mConfigPreferences.mConfigurationFile = lPrefs.getString("vg_config_xml", "vg_config.xml");

								// Verify if we can load the new map
								if (verifyMyMap(mConfigPreferences)) {

									// If so, save the configuration and load the map
									mConfigPreferences.save(getActivity());
									loadMap(mConfigPreferences);
								}

							} else {
								LOGGER.e("erreur lors de l'installation");

							}
						}
					}
				});
				installHelper.startInstall(lIntent);
			}
		}
	}

	/**
	 * Load the map
	 * @param pConfig A VgMyConfigPreferences object
	 */
	public void loadMap(final VgMyConfigPreferences pConfig)
	{
		// We add ourselves as a listener to the surface view, to be notified
		// of application lifecycle changes
		mSurfaceView.addSurfaceViewListener(this);
		// All engine setup below runs in one GL-thread event; view changes inside it are posted
		// back with runOnUiThread.
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceView.queueEvent(new Runnable() {

            @Override
			public void run() {
				// We instantiate all our objects
				createLocalObjects();

				// We submit our configuration to our basic controller
				mBasicAppController.setConfigurationFile(pConfig.mConfigurationFile);

				mBasicAppController.setLicenseUrl(pConfig.mLicenseURL);

                mBasicAppController.setSecretCode(pConfig.mSecret);


				// We call setup on the basic app controller
				// and break if it returns false
				if (!(mBasicAppController.setup()))
					return;

				// Once VisioMove is started, we can resume rendering
				mSurfaceView.resumeRendering();

				// We setup all VisioMove Blocks
				setupAppBlocks();

				// The Map module is fetched only if the module manager exists; lMapModule stays
				// null otherwise, and place lookups then find nothing.
				VgIModuleManager lModuleManager = mSurfaceView
						.getApplication().editModuleManager();

				if (lModuleManager != null) {

					VgIModule lModule = lModuleManager.queryModule("Map");

					if (lModule != null) {
						lMapModule = libVisioMove.castToIMapModule(
								lModule);
					}
				}

				VgLayerVector lLayers = mSurfaceView.getApplication()
						.editEngine().editLayerManager()
						.editLayers();

				// Both maps are emptied, not replaced, so code holding them sees the new names.
				if (layerNames == null) {
					layerNames = new HashMap<>();
				} else {
					layerNames.clear();
				}

				if (layerPositions == null) {
					layerPositions = new HashMap<>();
				} else {
					layerPositions.clear();
				}

				// A map without layers shows the configuration error and leaves isMapLoaded false.
				if (lLayers.size() == 0) {
					displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);

				} else {

					// A single-layer map hides the floor selector and title, and sets oneFloor so
					// navigation skips the floor list.
					if (lLayers.size() == 1 && btnFloorSelector != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

                                oneFloor = true;

                                floorSelector.setVisibility(View.GONE);
								floor_title.setVisibility(View.GONE);
							}
						});
					}

					// Index i is the layer's position in the engine vector; floor buttons,
					// altitudes and currentFloor all use this same index.
					for (int i = 0; i < lLayers.size(); i++) {
						layerNames.put(i, lLayers.get(i).getName());
						layerPositions.put(lLayers.get(i).getName(), i);
					}

					nbFloors = (int) lLayers.size();

					// The footer is built only after nbFloors and layerNames are filled, since it
					// reads both.
					initFloorFooter();
					if (mIsStartUp)

					{
						LOGGER.i("Version du SDK Renlevex (VisioMove) : " + mSurfaceView
								.getApplication().editEngine()
								.editLicenseManager().getVersion());

						mIsStartUp = false;
					}

					isMapLoaded = true;

					// Set when the user accepted a downloaded map; the store, restaurant and
					// service data is fetched again and passed to allWSLoaded. The flag is cleared
					// right away, so it applies to one load.
					if (settings.getBoolean("isMapUpdated", false)) {

						runOnUiThread(new Runnable() {

							public void run() {
								listAllStores = new ArrayList<>();
								listCategories = new ArrayList<>();

								Observable.combineLatest(
										mDataManager.getStores(false),
										mDataManager.getRestaurants(false),
										mDataManager.getServices(false),
										new Func3<ListWithCategoryResult<Store>, ListWithCategoryResult<Restaurant>, ListWithCategoryResult<Service>, PlanWSBean>() {

											@Override
											public PlanWSBean call(
													ListWithCategoryResult<Store> stores,
													ListWithCategoryResult<Restaurant> restaurants,
													ListWithCategoryResult<Service> services) {

												PlanWSBean planWSBean = new PlanWSBean();
												planWSBean.setStores(stores);
												planWSBean.setRestaurants(restaurants);
												planWSBean.setServices(services);

												return planWSBean;
											}
										}).subscribe(new Subscriber<PlanWSBean>() {
									@Override
									public void onCompleted() {

									}

									@Override
									public void onError(Throwable e) {

									}

									@Override
									public void onNext(PlanWSBean planWSBean) {

										allWSLoaded(planWSBean);
									}
								});
							}
						});
						settings.edit()
								.putBoolean("isMapUpdated",
										false).apply();
					}

					// Opening from a place detail keeps the floor that checkParams chooses,
					// instead of the default one.
					if (!comeFromFicheDetail) {
						loadDefaultFloor();
					}

					checkParams();
				}

			}
		});

	}
	public void allWSLoaded(PlanWSBean planWSBean) {
        // Merges one bundle of web service results into the lists. Categories without items are
        // dropped, news is split by category code, offers without a store id are dropped, and art
        // locations are flattened. It then derives the offer store lists and reloads the map, so
        // setupAppBlocks names places from the new data.
        if(listCategories == null) {
            listCategories = new ArrayList<>();
        }

        if(planWSBean.getStores() != null){
			listAllStores.addAll(planWSBean.getStores().getItems());
			if(Utils.isNotEmptyList(planWSBean.getStores().getCategories())) {
				for(Category category : planWSBean.getStores().getCategories()){
					if(Utils.isNotEmptyList(category.getItems())) {
						listCategories.add(category);
					}
				}
			}
		}

		if(planWSBean.getRestaurants() != null){
			listAllStores.addAll(planWSBean.getRestaurants().getItems());
			if(Utils.isNotEmptyList(planWSBean.getRestaurants().getCategories())) {
				for(Category category : planWSBean.getRestaurants().getCategories()){
					if(Utils.isNotEmptyList(category.getItems())) {
						listCategories.add(category);
					}
				}
			}
		}

		if(planWSBean.getServices() != null){
			listServices.addAll(planWSBean.getServices().getItems());
		}

		if(planWSBean.getNews() != null){
			for(News newsItem : planWSBean.getNews().getItems()){
				if(newsItem.getCategory() != null) {
					if (newsItem.getCategory().getCode() == NewsType.PROMOTIONS.getCode()) {
						listPromotionNews.add(newsItem);
					}
					// When several news items are geolocated events, the last one in the feed is
					// kept.
					if (newsItem.getCategory().getCode() == NewsType.GEOLOCATED_EVENT.getCode()) {
						geolocatedEvent = newsItem;
					}
				}
			}
		}

		if(planWSBean.getOffers() != null){
			for(Offer offer : planWSBean.getOffers()){
				if(offer.getStoreId() != null){
					listFidOffers.add(offer);
				}
			}
		}

		if(planWSBean.getPiecesOfArt() != null){
			// Art locations are rebuilt from scratch, so a later bundle replaces, rather than
			// extends, the art place list.
			smartArtList = planWSBean.getPiecesOfArt();

			smartArtLocationsList = new ArrayList<>();
			for(PieceOfArt art : smartArtList){
				if(Utils.isNotEmptyList(art.getLocations())){
					for(String location : art.getLocations()){
						smartArtLocationsList.add(location);
					}
				}
			}
		}

		// listStores points at the same list object as listAllStores, so appending to one shows in
		// the other until the filter picks another list.
		listStores = listAllStores;

		retrieveAllStoresWithOffers();


		// The map is loaded again, so setupAppBlocks can name places with the stores just
		// received.
		chargementPlanRenlevex();

		getActivity().invalidateOptionsMenu();
	}

	protected void toggleViewFading(final View view) {
		// A GONE view fades in over 400 ms and becomes visible at once; any other view fades out
		// over 200 ms and becomes GONE at the end. An INVISIBLE view therefore counts as visible
		// and fades out.
		if (!isAnimationInProgress) {
			int animationType = android.R.anim.fade_out;
			long duration = 200;
			if (view.getVisibility() == View.GONE) {
				animationType = android.R.anim.fade_in;
				view.setVisibility(View.VISIBLE);
				duration = 400;
			}
			final Animation anim = AnimationUtils.loadAnimation(getActivity(),
					animationType);
			anim.setDuration(duration);

			final int animType = animationType;
			final View v = view;
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					ContainerActivity.blockInterraction = true;
					isAnimationInProgress = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isAnimationInProgress = false;
					if (animType == android.R.anim.fade_out)
						v.setVisibility(View.GONE);
					ContainerActivity.blockInterraction = false;
				}
			});

			view.startAnimation(anim);
		}
	}



	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_plans;
	}

	/**
	 * Sort filteredList by name, then by the position of the keyword in the name
	 * @param filteredList list filtered
	 * @param keyWord text searched in the names
	 */
	private void sortCollection(ArrayList<Object> filteredList, final String keyWord) {

		// Objects that are not Store are cast to Service, so the list may hold only these two
		// types; anything else throws ClassCastException.
		Collections.sort(filteredList, new Comparator<Object>() {
			@Override
			public int compare(final Object lhs, final Object rhs) {
				String lhsName;
				String rhsName;

				if (lhs instanceof Store){
					lhsName = ((Store) lhs).getName();
				} else
					lhsName = ((Service) lhs).getName();

				if (rhs instanceof Store){
					rhsName = ((Store) rhs).getName();
				} else
					rhsName = ((Service) rhs).getName();

				return lhsName.compareTo(rhsName);
			}
		});

		// Collections.sort is stable, so this second sort by keyword position keeps the name order
		// among names sharing a position. Example with keyword an: Anne (0), Banjo (1), Cyan (2).
		// A name without the keyword gives -1 and sorts before every match.
		Collections.sort(filteredList, new Comparator<Object>() {
			@Override
			public int compare(final Object lhs, final Object rhs) {
				String lhsName;
				String rhsName;

				if (lhs instanceof Store){
					lhsName = ((Store) lhs).getName();
				} else
					lhsName = ((Service) lhs).getName();

				if (rhs instanceof Store){
					rhsName = ((Store) rhs).getName();
				} else
					rhsName = ((Service) rhs).getName();

				return Integer.valueOf(lhsName.toLowerCase().indexOf(keyWord)).compareTo(
						rhsName.toLowerCase().indexOf(keyWord));
			}
		});
	}






	@Override
	public void onSurfaceChanged(GL10 gl, int pWidth, int pHeight) {
		// The handler takes the new surface size first, then the stacked view settings are applied
		// again for that size.
		if (mLayerAndCameraHandler != null)
			mLayerAndCameraHandler.refreshParameters(pWidth, pHeight);
		
		mSurfaceView.setVisibility(View.VISIBLE);
		
		configureStackedLayerAndCameraHandler();
	}

	@Override
	public void onSurfaceDestroyed() {

	}

	/**
	 * Configure the mLayerAndCameraHandler
	 */
	public void configureStackedLayerAndCameraHandler() {

		/* Paramtrage de la vue en mode StackView */
		if (mLayerAndCameraHandler != null) {
			// Unparsable or missing strings leave -1, and -1 means the handler keeps its own
			// default; a configured value of exactly -1 is ignored the same way.
			String pitch = mconfig.getMapVisioPitchforglobalview();
			String layerMaxSize = mconfig.getMapVisioLayermaxsizeforglobalview();
			
			float mapPitchForGlobalView = -1;
			float mapLayerMaxSizeForGlobalView = -1;
			try {
				mapPitchForGlobalView = Float.parseFloat(pitch);
			} catch (Exception e) {
			}
			try {
				mapLayerMaxSizeForGlobalView = Float.parseFloat(layerMaxSize);
			} catch (Exception e) {
			}

			if (mapPitchForGlobalView != -1)
				mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eStackViewPitch, mapPitchForGlobalView);
			if (mapLayerMaxSizeForGlobalView != -1)
				mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerMaxSize, mapLayerMaxSizeForGlobalView);

			// After these calls, we submit the changes to the handler
			// by calling refreshStackView
			mLayerAndCameraHandler.refreshStackView();

		}
	}



	// VgMyLayerAndCameraListener

	@Override
	public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender,
									String pLayerFrom, String pLayerTo) {
		// Logged only; the floor state changes in layerChangedTo.
		LOGGER.d("layerWillChangeFrom " + pLayerFrom + " to " + pLayerTo);
	}

	@Override
	public void layerChangedTo(VgMyLayerAndCameraHandler pSender,
							   final String from, final String to) {
		LOGGER.d("layerChangedTo " + from + " to " + to);

		if (layerPositions != null) {
			// Both names must be present in layerPositions, since the looked-up values are unboxed
			// to int.
			final int from2 = layerPositions.get(from);
			final int to2 = layerPositions.get(to);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// 1. currentFloor = -1
					// 2. Si on passe d'un etage a un autre precedent
					// 3. Si on passe d'un etage a un autre suivant
					if (currentFloor == -1
							|| layerNames != null
							&& ((from2 < to2 && to2 >= layerPositions
							.get(layerNames.get(currentFloor))) || (to2 < from2 && to2 < layerPositions
							.get(layerNames.get(currentFloor))))) {

						// currentFloor follows when it is unset, on a move upward to a floor at or
						// above it, or on a move downward to a floor below it. Example with
						// current 2: 1 to 3 gives 3; 3 to 1 gives 1; 0 to 1 is ignored, because 1
						// is below 2.
						currentFloor = layerPositions.get(to);
						LOGGER.d("layerChangedTo currentFloor : " + currentFloor);

						updateFloorLabel();

					}

				}
			});
		}

	}

	@Override
	public void viewWillChange(VgMyLayerAndCameraHandler pSender,
			final boolean pDoesChangeFromGlobalToDetailed) {
		LOGGER.d("viewWillChange "
				+ ((pDoesChangeFromGlobalToDetailed) ? "from global to detail"
						: "from detail to global"));

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Any running label animation is stopped before the label is set again, so an old
				// fade does not finish over the new text.
				btnFloorAnimated = false;
				txtFloorSelector.clearAnimation();

				// Only entering the detailed view shows the floor name; going to global view
				// leaves the selector as it was.
				if (pDoesChangeFromGlobalToDetailed) {

					btnFloorSelector.setImageResource(R.drawable.ico_floor);
					txtFloorSelector.setText(layerNames.get(currentFloor));

					if (!isNavigationMode) {
						txtFloorSelector.setVisibility(View.VISIBLE);
					}


					// In global view, and when not navigating, the label also fades in over 500 ms
					// and keeps its end state.
					if (mBasicAppController != null
							&& mBasicAppController.isGlobalView()
							&& !isNavigationMode) {

						// We fade in the floor selector in global view
						Animation fadeIn = AnimationUtils.loadAnimation(
								getActivity(), R.anim.abc_fade_in);

						fadeIn.setFillAfter(true);
						fadeIn.setDuration(500);

						fadeIn.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

								btnFloorSelector
										.setImageResource(R.drawable.ico_floor);
								txtFloorSelector
										.setText(layerNames.get(currentFloor));
							}

							@Override
							public void onAnimationRepeat(
									Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {

								txtFloorSelector.setVisibility(View.VISIBLE);
							}
						});

						txtFloorSelector.startAnimation(fadeIn);
					}
				}

			}
		});

	}

	@Override
	public void viewDidChange(VgMyLayerAndCameraHandler pSender,
			boolean pDoesChangeFromGlobalToDetailed) {
		LOGGER.d("viewDidChange "
				+ ((pDoesChangeFromGlobalToDetailed) ? "from global to detail"
						: "from detail to global"));
	}
	
	
	// ------------------------------------------------------------------------------------------------------------
	public String getPathStorage() {

			// External app files directory as text; empty when external storage is unavailable.
			String lPathStorage = "";
			File lFile = null;

			lFile = getActivity().getExternalFilesDir(null);
			if (lFile != null)
				lPathStorage = lFile.toString();

		return lPathStorage;
	}

	public String getPathTemp() {
		// External cache directory as text; empty when it is unavailable.
		String lPathTemp = "";
		File lFile = getActivity().getExternalCacheDir();
		if (lFile != null)
			lPathTemp = lFile.toString();

		return lPathTemp;
	}
	// ------------------------------------------------------------------------------------------------------------

    /**
     * Check params from config preferences
     *
     * @param pConfig Configuration parameters of the map
     * @return boolean corresponding to the state of success of the operation
     */
    public boolean verifyMyMap(final VgMyConfigPreferences pConfig) {

        // Loads the configuration in a separate surface view that is never shown, on that view's
        // GL thread, and blocks the caller until the check finishes. An exception from get leaves
        // the result false.
        final VgMySurfaceView lSurfaceView = new VgMySurfaceView(getActivity());

        // A one-element array stands in for a local variable, because the Runnable cannot assign
        // to a captured local.
        final boolean[] lResultStore = new boolean[1];

        FutureTask<boolean[]> lRetrieveResultFromGLThread = new FutureTask<>(
                new Runnable() {
                    @Override
                    public void run() {
                        VgErrorCode lErrorCode;
                        boolean lIsValid = false;


                        // Success means the engine loaded the file with this secret and license
                        // URL; on failure the engine's last error text is logged.
                        if (lSurfaceView.getApplication().editEngine()
                                .editDatabase()
                                .loadConfiguration(pConfig.mConfigurationFile, pConfig.mSecret.longValue(),
                                        pConfig.mLicenseURL)) {

                            lIsValid = true;
                        } else {
                            lErrorCode = lSurfaceView.getApplication()
                                    .editEngine().getLastError();
                            String lErrorStr = lSurfaceView.getApplication()
                                    .editEngine().getErrorString(lErrorCode);

                            LOGGER.e("erreur lors de la verification des données du plan : " + lErrorStr);

                        }

                        lResultStore[0] = lIsValid;
                    }
                }, lResultStore);

        // The FutureTask is queued on the throwaway view's event queue, and get() waits for it to
        // run there.
        lSurfaceView.queueEvent(lRetrieveResultFromGLThread);
        boolean[] lResultReturn = new boolean[1];
        try {
            lResultReturn = lRetrieveResultFromGLThread.get();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return lResultReturn[0];
    }
	// ------------------------------------------------------------------------------------------------------------

	/**
	 * Method that intantiate mTextureLoader, mGeometryManager and
	 * mBasicAppController object. These object are necessary to load the map
	 */
	public void createLocalObjects() {
		// Must run before loadMap configures the controller; loadMap calls it from its GL-thread
		// event.
		mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
		mGeometryManager = new VgMyGeometryManager(mSurfaceView);
		mBasicAppController = new VgMyBasicApplicationController(getActivity(), mSurfaceView);
	}

    protected void setupAppBlocks() {
        // Wires the engine blocks after a successful setup: the stacked camera handler, the store
        // bubble, place names, routing and the navigation display. Nothing is wired when the map
        // has no layers.
        if(mBasicAppController.isVisioMoveValid()) {
            VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
            if (lLayers.size() > 0) {
                // The layer listener is added only with more than one floor, so single-floor maps
                // never call layerChangedTo.
                if (lLayers.size() > 1) {
                    mBasicAppController.addLayerAndCameraListener(this);
                }

                mLayerAndCameraHandler = new VgMyStackedLayerAndCameraHandler(mSurfaceView, mBasicAppController, mSurfaceView.getWidth(), mSurfaceView.getHeight());
                mBasicAppController.setLayerAndCameraHandler(mLayerAndCameraHandler);
                configureStackedLayerAndCameraHandler();

                if (mBasicAppController.hasMapModule()) {
                    ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);
                    if (!(this instanceof SmartParkFragment)) {
                        // The store bubble is left out of SmartParkFragment.
                        mStoreDialogView = new VgDialogView(this, mSurfaceView, lViewGroup);
                        mBasicAppController.setAnchoredDisplay(mStoreDialogView);
                        mBasicAppController.addLayerAndCameraListener(mStoreDialogView);
                    }
                    // Created only for what its constructor sets up; no reference is kept here.
                    new VgMySimulatedLocationProvider(getActivity(), mSurfaceView, mBasicAppController);
                    VgMyPlaceConfigurationSetter lPlaceConfigSetter = new VgMyPlaceConfigurationSetter(mSurfaceView, mTextureLoader, getActivity());

                    // Place id to label. Stores go in first, then services, then art pieces, and
                    // later entries overwrite earlier ones. A place shared by a store and an art
                    // piece is therefore labeled with the art piece id.
                    HashMap<String, String> mapPlaces = new HashMap<String, String>();
                    if (Utils.isNotEmptyList(listAllStores)) {
                        for (Store store : listAllStores) {
                            if (Utils.isNotEmptyList(store.getLocations())) {
                                for (String location : store.getLocations()) {
                                    mapPlaces.put(location, store.getName());
                                }
                            }
                        }
                    }


                    if (Utils.isNotEmptyList(listServices)) {
                        for (Service service : listServices) {
                            if (Utils.isNotEmptyList(service.getLocations())) {
                                for (String location : service.getLocations()) {
                                    mapPlaces.put(location, service.getName());
                                }
                            }
                        }
                    }

                    // smartArtList and smartArtLocationsList are set together in allWSLoaded, so
                    // checking the second makes iterating the first possible.
                    if (Utils.isNotEmptyList(smartArtLocationsList)) {
                        for (PieceOfArt smartArt : smartArtList) {

                            if (Utils.isNotEmptyList(smartArt.getLocations()) && StringUtils.isNotEmpty(smartArt.getId())) {


                                for (String emplacement : smartArt.getLocations()) {

                                    mapPlaces.put(emplacement, smartArt.getId());

                                }
                            }
                        }
                    }
                    lPlaceConfigSetter.configurePlaces(mapPlaces);
                    // The setter is released right after use; the place settings stay in the
                    // engine.
                    lPlaceConfigSetter.release();
                }

                // The routing helper is both the route creator and a route display, which
                // launchNavigation and stopNavigation rely on when they cast getRouteCreator.
                if (mBasicAppController.hasRoutingModule()) {
                    VgMyRoutingHelper lRoutingHelper = new VgMyRoutingHelper(mSurfaceView, mTextureLoader, mGeometryManager, mBasicAppController.mRouteCallback, mBasicAppController);
                    mBasicAppController.setRouteCreator(lRoutingHelper);

                    mBasicAppController.addRouteDisplay(lRoutingHelper);
                }

                if (mBasicAppController.hasNavigationModule()) {
                    VgMyNavigationHelper lNavigationHelper = new VgMyNavigationHelper(getActivity(), mSurfaceView);
                    mBasicAppController.setNavigationCreator(lNavigationHelper);

                    FrameLayout lInstructionLayoutContainer = (FrameLayout) findViewById(R.id.visio_map_frame);
                    // The instruction view lives in the same frame as the map; launchNavigation
                    // and the floor tour add it as a display and remove it again.
                    lInstructionView = new VgMyInstructionView(getActivity(), mBasicAppController, mSurfaceView, lInstructionLayoutContainer);
                    mBasicAppController.addInstructionDisplay(lInstructionView);

                    mAvatarOnTrackDisplay = new VgMyAvatarDisplay(mSurfaceView, mTextureLoader, mGeometryManager, "AvatarOnRoute", R.drawable.avatar);
                    VgMyLocationManager.getInstance().addListener("navigation", mAvatarOnTrackDisplay);

                }
            }
        }
    }

    @OnClick(R.id.floor_selector)
    protected void floorSelectorClick() {
        // Opening the floor list stops user centering. From global view the list aims at the stack
        // button (-1), otherwise at the current floor's button.
        floor_title.setVisibility(View.GONE);
        floorSelector.setVisibility(View.GONE);

        disableMapCenteringOnUserLocation();

        if (mBasicAppController != null && mBasicAppController.isGlobalView()) {
            animateFloorButtons(true, isNavigationMode, -1);
        }
        else {
            animateFloorButtons(true, isNavigationMode, currentFloor);
        }
    }

    /**
     * Opens (initialState true) or closes the floor list with 500 ms animations: the collapsed
     * selector fades, the footer slides and fades, the position button dims to 0.15, and in
     * SmartPark the OK and cancel buttons fade. touchedFloor -1 aims at the stack button,
     * otherwise at that floor's button, falling back to the stack button when out of range.
     */
    public void animateFloorButtons(final boolean initialState, final boolean onNavigation, final int touchedFloor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide and restore each layout's visibility
                int visibility = frameFooterFloors.getVisibility();
                // Each layout is set to GONE and back to its own visibility, ending with the same
                // visibility it had.
                frameFooterFloors.setVisibility(View.GONE);
                frameFooterFloors.setVisibility(visibility);

                visibility = floorGeolocRow.getVisibility();
                floorGeolocRow.setVisibility(View.GONE);
                floorGeolocRow.setVisibility(visibility);
            }
        });

        final float alphaStart, alphaStartPos, alphaEnd, alphaEndPos;
        // Opening: the selector fades from 1 to 0, the footer from 0 to 1, the position button
        // from 1 to 0.15. Closing reverses each pair.
        alphaStart = (initialState ? 1 : 0);
        alphaStartPos = (initialState ? 1 : 0.15f);
        alphaEnd = (initialState ? 0 : 1);
        alphaEndPos = (initialState ? 0.15f : 1);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View buttonFrom, buttonDest;
        buttonFrom = btnFloorSelector;

        int btnFromPosition[] = new int[2];
        int btnDestPosition[] = new int[2];

        if (touchedFloor == -1) {
            buttonDest = findViewById(R.id.stack_button);
            if (buttonDest != null) {
                buttonDest.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        else {
            if (mapButtons != null && touchedFloor < mapButtons.size()) {
                buttonDest = mapButtons.get(touchedFloor);
            }
            else {
                buttonDest = findViewById(R.id.stack_button);
                if (buttonDest != null) {
                    buttonDest.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }


        // Screen positions are read before the animations start, while the views still have their
        // current layout.
        buttonFrom.getLocationOnScreen(btnFromPosition);
        if (buttonDest != null) {
            buttonDest.getLocationOnScreen(btnDestPosition);
        }

        float buttonFromHeight = buttonFrom.getMeasuredHeight();
        float buttonDestHeight = (buttonDest != null ? buttonDest.getMeasuredHeight() : 0);


        AnimationSet animationSetForFloorSelector = new AnimationSet(true);
        AlphaAnimation alphaAnimationFloorSelector = new AlphaAnimation(alphaStart, alphaEnd);
        animationSetForFloorSelector.addAnimation(alphaAnimationFloorSelector);
        animationSetForFloorSelector.setDuration(500);
        animationSetForFloorSelector.setFillAfter(true);
        animationSetForFloorSelector.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ContainerActivity.blockInterraction = true;
                // Opening disables the selector until the close animation ends; closing sets the
                // label to the chosen floor, or blank for the global view.
                if (initialState) {
                    btnFloorSelector.setEnabled(false);
                }
                else {
                    if (touchedFloor == -1) {
                        txtFloorSelector.setText("");
                    }
                    else {
                        txtFloorSelector.setText(layerNames.get(touchedFloor));
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(initialState) {

                    if (touchedFloor == -1) {
                        txtFloorSelector.setText("");
                    }
                    else {
                        btnFloorSelector.setImageResource(R.drawable.ico_floor);
                        txtFloorSelector.setText(layerNames.get(touchedFloor));
                    }
                }
                else {
                    btnFloorSelector.setEnabled(true);
                }

                // Interaction stays blocked for the whole selector animation.
                ContainerActivity.blockInterraction = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        int[] loc = new int[2];
        btnFloorSelector.getLocationOnScreen(loc);


        AnimationSet animationSetForFloorFooter = new AnimationSet(true);
        float footerTranslateValueStart;
        float footerTranslateValueEnd;

        TranslateAnimation translateAnimationFooter;
        if (initialState) {
            // Opening starts the footer at the vertical gap between the two button centers and
            // slides it to 0. Example: selector at y 1800 with height 100 (center 1850), target at
            // y 1200 with height 80 (center 1240), so it starts 610 px down.
            footerTranslateValueStart = Math.abs((btnFromPosition[1] + buttonFromHeight / 2) - (btnDestPosition[1] + buttonDestHeight / 2));
            translateAnimationFooter = new TranslateAnimation(0, 0, footerTranslateValueStart, 0);
        } else {
            // Closing uses half of the selector's y: with the same buttons, 900 + 50 - 1240 gives
            // an absolute value of 290 px of slide.
            footerTranslateValueEnd = Math.abs(((btnFromPosition[1] / 2) + buttonFromHeight / 2) - (btnDestPosition[1] + buttonDestHeight / 2));
            translateAnimationFooter = new TranslateAnimation(0, 0, 0, footerTranslateValueEnd);
        }

        // The footer's alpha runs opposite to the selector's, so one fades in as the other fades
        // out.
        AlphaAnimation alphaAnimationFooter = new AlphaAnimation(alphaEnd, alphaStart);
        animationSetForFloorFooter.addAnimation(translateAnimationFooter);
        animationSetForFloorFooter.addAnimation(alphaAnimationFooter);
        animationSetForFloorFooter.setDuration(500);
        animationSetForFloorFooter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (initialState) {
                    mapFooterFloors.setVisibility(View.VISIBLE);
                    scrollFooterFloors.setVisibility(View.VISIBLE);
                    frameFooterFloors.setVisibility(View.VISIBLE);
                }

                floor_title.setVisibility(View.GONE);
                btnFloorSelector.setVisibility(View.GONE);
                txtFloorSelector.setVisibility(View.GONE);
                floorSelector.setVisibility(View.GONE);
                if (onNavigation)
                    mcenterBtn.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closing restores the collapsed selector only at the end, so the two views are
                // not shown together.
                if (!initialState) {
                    mapFooterFloors.setVisibility(View.GONE);
                    scrollFooterFloors.setVisibility(View.GONE);
                    frameFooterFloors.setVisibility(View.GONE);
                    floor_title.setVisibility(View.VISIBLE);
                    btnFloorSelector.setVisibility(View.VISIBLE);
                    txtFloorSelector.setVisibility(View.VISIBLE);
                    floorSelector.setVisibility(View.VISIBLE);
                    if (onNavigation)
                        mcenterBtn.setClickable(true);
                    // Closing during a SmartPark navigation brings back the SmartPark view.
                    if(onNavigation && initialState == false && PlanFragment.this instanceof SmartParkFragment) {
                        displaySmartParkView();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //Animate OK & Cancel Buttons for SP
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);

        // In SmartPark the OK and cancel buttons fade with the selector and cannot be clicked
        // while the list is open.
        if (this instanceof SmartParkFragment) {
            btnOk.startAnimation(alphaAnimation);
            btnCancel.startAnimation(alphaAnimation);
            if (initialState) {
                btnOk.setClickable(false);
                btnCancel.setClickable(false);
            }
            else {
                btnOk.setClickable(true);
                btnCancel.setClickable(true);
            }
        }

        AlphaAnimation alphaAnimationPos = new AlphaAnimation(alphaStartPos, alphaEndPos);
        alphaAnimationPos.setDuration(500);
        alphaAnimationPos.setFillAfter(true);
        framePositionButton.startAnimation(alphaAnimationPos);

        if (initialState) {
            scrollFooterFloors.setVisibility(View.VISIBLE);
            frameFooterFloors.setVisibility(View.VISIBLE);
            // Outside navigation an open list dims the map, disables centering clicks, and lets a
            // touch on the overlay close the list.
            if (!onNavigation) {
                mcenterBtn.setClickable(false);
                SearchUtils.fadeView(getActivity(), puissanceQuatreBackground, true);

                puissanceQuatreBackground.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (scrollFooterFloors.getVisibility() == View.VISIBLE
                                && frameFooterFloors.getVisibility() == View.VISIBLE
                                && !isNavigationMode) {
                            animateFloorButtons(false, isNavigationMode, currentFloor);
                            return true;
                        }
                        return false;
                    }
                });

            }

            // Scroll that puts the target button at mid-screen: button y, minus half the screen
            // height, plus half the selector height, plus the current scroll. Example: y 1400,
            // screen 1920, selector 100, scroll 0 gives 1400 - 960 + 50 = 490.
            final int scrollY = btnDestPosition[1] - displayMetrics.heightPixels / 2
                    + buttonFrom.getHeight() / 2 + Math.abs(scrollFooterFloors.getScrollY());

            vto = scrollFooterFloors.getViewTreeObserver();
            // With a measured scroll view, the scroll happens on the next layout and the listener
            // removes itself, along with any stale listener. Otherwise the listener scrolls by
            // -scrollY on every layout and is kept in tmpGlobalListener until a measured pass
            // removes it.
            if (scrollFooterFloors.getHeight() != 0) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // then try to scroll
                        if (!blueItiShowed)
                            scrollFooterFloors.scrollTo(0, scrollY);
                        vto.removeOnGlobalLayoutListener(this);
                        if (tmpGlobalListener != null) {
                            vto.removeOnGlobalLayoutListener(tmpGlobalListener);
                            tmpGlobalListener = null;
                        }
                    }
                });
            } else {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!blueItiShowed)
                            scrollFooterFloors.scrollTo(0, -scrollY);
                        tmpGlobalListener = this;
                    }
                });
            }
        } else {
            if (!onNavigation) {
                mcenterBtn.setClickable(true);
                SearchUtils.fadeView(getActivity(), puissanceQuatreBackground, false);
            }
        }
        // Both animations start together, so their 500 ms timings run side by side.
        floorSelector.startAnimation(animationSetForFloorSelector);
        mapFooterFloors.startAnimation(animationSetForFloorFooter);
    }

    public void animatePuissanceQuatre(boolean fadeIn) {
        // Fades the floor layout and its dim background in or out together.
        SearchUtils.fadeView(getActivity(), puissanceQuatreLayout, fadeIn);
        SearchUtils.fadeView(getActivity(), puissanceQuatreBackground, fadeIn);
    }

    /**
     * initialise les icones avec les numéros d'étages
     */
    protected void initFloorFooter() {
        // Rebuilds the floor buttons on the UI thread from nbFloors and layerNames. Any exception
        // is logged, and the footer stays as far as it got.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {


                    // tue les éléments dans la barre d'étage et le puissance 4
                    mapFooterFloors.removeAllViews();
                    puissanceQuatreLayout.removeAllViews();

                    View.OnClickListener buttonFloorOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LOGGER.d("click on button floor");
                            // Tag -1 asks for the global view; a valid floor index moves to that
                            // floor, resets the camera to its start viewpoint, switches to
                            // detailed view and restyles the buttons.
                            if (v.getTag() instanceof Integer) {
                                int touchedFloor = (Integer) v.getTag();
                                if (touchedFloor == -1) {
                                    if (!mBasicAppController.isGlobalView()) {
                                        mSurfaceView.queueEvent(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBasicAppController.switchToGlobalView(true);
                                            }
                                        });
                                    }
                                } else if (touchedFloor >= 0 && touchedFloor < nbFloors) {
                                    // DEMANDE DE BOUGER LA CAMERA VERS l'étage demandé
                                    changeFloor(touchedFloor, false, true);
                                    if (mBasicAppController.isGlobalView()) {
                                        mSurfaceView.queueEvent(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBasicAppController.switchToDetailedView(true);
                                            }
                                        });
                                    }
                                    disableMapCenteringOnUserLocation();
                                    int cpt = 0;
                                    // Restyling reads currentFloor as it is now; layerChangedTo
                                    // updates it later, when the engine reports the switch.
                                    for (Button buttonFloor : mapButtons) {
                                        if (cpt == currentFloor) {

                                            buttonFloor.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ico_floor_empty_on));
                                            buttonFloor.setTextColor(ContextCompat.getColor(getContext(), R.color.BLACK));
                                            buttonFloor.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                        } else if (isNavigationMode && layerNames.get(cpt).equals(destinationFloor)) {
                                            buttonFloor.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bt_etage_bleu));
                                            buttonFloor.setTextColor(ContextCompat.getColor(getContext(), R.color.WHITE));
                                            buttonFloor.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                        } else {
                                            buttonFloor.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ico_floor_empty));
                                            buttonFloor.setTextColor(ContextCompat.getColor(getContext(), R.color.PRITALIA_GREEN));
                                            buttonFloor.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                        }
                                        cpt++;
                                    }
                                }
                                // Outside navigation the list closes on the chosen floor; during
                                // navigation it stays open and only the blue banner is hidden.
                                if (!isNavigationMode) {
                                    animateFloorButtons(false, isNavigationMode, touchedFloor);
                                } else {
                                    blueItiShowed = true;
                                    blueItinerary.setVisibility(View.GONE);
                                }
                            }
                        }
                    };
                    mapButtons = new ArrayList<>();
                    mapUnderline = new ArrayList<>();

                    /*
                    * bloquage des clicks sur le background du puissance quatre pour que les boutons d'étages ne soient
                    * plus cliquables si le layout est visible
                    * */
                    puissanceQuatreBackground.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels;

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) puissanceQuatreLayout.getLayoutParams();
                    // The floor layout's left margin is the screen width divided by one more than
                    // the floor count. Example: 1080 px with 3 floors gives 270 px.
                    params.setMargins(width / (nbFloors + 1), 0, 0, 0);
                    puissanceQuatreLayout.requestLayout();

                    // ajout des étages
                    getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS).getString("floorsWithParking", null);

                    // Buttons are built from the top floor down, so the highest floor sits first
                    // in the footer.
                    for (int i = PlanFragment.this.nbFloors - 1; i >= 0; i--) {
                        View convertView = getActivity().getLayoutInflater().inflate(R.layout.plan_button, mapFooterFloors, false);
                        Button buttonFloor = (Button) convertView.findViewById(R.id.floor_button);
                        buttonFloor.setOnClickListener(buttonFloorOnClickListener);
                        buttonFloor.setTag(i);
                        buttonFloor.setText(layerNames.get(i));

                        mapButtons.add(buttonFloor);

                        // Cas où le bouton étage est celui de l'étage courant
                        if (currentFloor == i) {
                            buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                            buttonFloor.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ico_floor_empty_on));
                            buttonFloor.setTextColor(ContextCompat.getColor(getContext(), R.color.BLACK));
                            buttonFloor.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        }

                        mapFooterFloors.addView(convertView);
                    }
                    // Reversing makes the list index equal the floor index for every later lookup.
                    Collections.reverse(mapButtons);
                    // SmartParkFragment keeps the left footer hidden.
                    if (!(PlanFragment.this instanceof SmartParkFragment)) {
                        mapFooter.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                    LOGGER.e("Erreur lors de l'inialisation de la barre d'étage", e);
                }
            }
        });
    }

    protected void reinitializePuissanceQuatreAdapters() {
        // Empties each floor's adapter; keys are layer names, so floors without an adapter are
        // skipped.
        if (puissanceQuatreAdapters != null) {
            for (int i = 0; i < nbFloors; i++) {
                if (puissanceQuatreAdapters.get(layerNames.get(i)) != null) {
                    puissanceQuatreAdapters.get(layerNames.get(i)).refresh(new ArrayList<>());
                }
            }
        }
    }

    /**
     * affichage de la map smartpark, vide par défaut
     */
    protected void displaySmartParkView() {

    }

    /**
     * changement d'étage sur le plan
     *
     * @param position étage où l'on se déplace
     */
    public void changeFloor(final int position) {
        // Plain floor change without animation or camera reset.
        changeFloor(position, false);
    }

    public void changeFloor(final int position, final boolean animated) {
        changeFloor(position, animated, false);
    }

    /**
     * Returns at once. The layer switch is queued on the GL thread and currentFloor is not changed
     * here; layerChangedTo updates it when the engine reports the switch. With updateCamera a
     * second queued event moves to the controller's start viewpoint.
     */
    public void changeFloor(final int position, final boolean animated, boolean updateCamera) {
        LOGGER.d("appel de changeFloor(" + position + ")");
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mBasicAppController.gotoLayer(position, animated);
            }
        });

        if (updateCamera) {
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mBasicAppController.animateCameraToViewPoint(mBasicAppController.getCameraStartViewPoint(), 1.0f, false);
                }
            });
        }
    }

    /**
     * mise à jour de la lettre écrite au niveau du bouton selector d'étage (différent du bouton étage)
     */
    private void updateFloorLabel() {
        // Sets the selector label to the current floor and restyles every floor button. During
        // navigation the destination floor is blue, and the banner is placed level with that
        // button after the next layout, shown only if the button sits in the visible scroll area.
        if (getActivity() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    btnFloorAnimated = false;
                    txtFloorSelector.clearAnimation();

                    txtFloorSelector.setText(layerNames.get(currentFloor));
                    btnFloorSelector.setImageResource(R.drawable.ico_floor);
                    if (!isNavigationMode) {
                        txtFloorSelector.setVisibility(View.VISIBLE);
                    }

                    // In global view, outside navigation, the label fades in over 500 ms.
                    if (mBasicAppController.isGlobalView() && !isNavigationMode) {
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
                        fadeInAnimation.setFillAfter(true);
                        fadeInAnimation.setDuration(500);
                        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                btnFloorAnimated = true;
                                btnFloorSelector.setImageResource(R.drawable.ico_floor);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtFloorSelector.setVisibility(View.VISIBLE);
                            }
                        });
                        txtFloorSelector.startAnimation(fadeInAnimation);
                    }

                    int cpt = 0;
                    final int[] greenButtonFloorCoordinates = new int[2];
                    for (final Button buttonFloor : mapButtons) {
                        if (cpt == currentFloor) {
                            buttonFloor.getLocationOnScreen(greenButtonFloorCoordinates);

                            /*
                            * Modification du style du boutton
                            * */
                            buttonFloor.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ico_floor_empty_on));
                            buttonFloor.setTextColor(ContextCompat.getColor(getContext(), R.color.BLACK));
                            buttonFloor.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                            // The banner is not needed when not navigating or when already on the
                            // destination floor.
                            if (!isNavigationMode || layerNames.get(cpt).equals(destinationFloor)) {
                                blueItinerary.setVisibility(View.GONE);
                            } else if (isNavigationMode && !blueItiShowed) {
                                // Scroll that centers the current floor button: its y, minus half
                                // the screen height, plus half its height, plus the current
                                // scroll. Example: y 1500, screen 1920, height 100 gives 1500 -
                                // 960 + 50 = 590 before the scroll is added.
                                int smooth = greenButtonFloorCoordinates[1] - (size.y / 2) + (buttonFloor.getHeight() / 2);
                                // On prend compte de l'endroit à partir duquel le scroll view a scrollé.
                                smooth = smooth + Math.abs(scrollFooterFloors.getScrollY());

                                vto = scrollFooterFloors.getViewTreeObserver();

                                if (scrollFooterFloors.getHeight() != 0) {
                                    final int finalSmooth = smooth;
                                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                        @Override
                                        public void onGlobalLayout() {
                                            scrollFooterFloors.scrollTo(0, finalSmooth);

                                            int cptGlobal = 0;
                                            int[] blueButtonFloorCoordinates = new int[2];
                                            for (final Button buttonFloor : mapButtons) {

                                                if (isNavigationMode && layerNames.get(cptGlobal).equals(destinationFloor)) {
                                                    Button blueButtonFloor = buttonFloor;
                                                    buttonFloor.getLocationOnScreen(blueButtonFloorCoordinates);
                                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) blueItinerary.getLayoutParams();
                                                    // Bottom margin that centers the banner on the
                                                    // destination button. Example: screen 1920, button y
                                                    // 1500 with height 100, banner height 60 gives 1920
                                                    // - 1500 - 50 - 30 = 340.
                                                    params.bottomMargin = size.y - blueButtonFloorCoordinates[1] - (blueButtonFloor.getHeight() / 2) - (blueItinerary.getHeight() / 2);
                                                    blueItinerary.setLayoutParams(params);
                                                    LOGGER.d("params bottom : " + params.bottomMargin);

                                                    if (isButtonFloorVisible(blueButtonFloor, blueButtonFloorCoordinates[1])) {
                                                        blueItinerary.setVisibility(View.VISIBLE);
                                                    } else {
                                                        blueItinerary.setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                                cptGlobal++;
                                            }
                                            // Removed after one pass, so later layouts do not move
                                            // the banner again.
                                            vto.removeOnGlobalLayoutListener(this);
                                        }
                                    });
                                }


                            }
                        } else if (isNavigationMode && layerNames.get(cpt).equals(destinationFloor)) {
                            buttonFloor.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bt_etage_bleu));
                            buttonFloor.setTextColor(ContextCompat.getColor(getContext(), R.color.WHITE));
                            buttonFloor.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        } else {
                            buttonFloor.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ico_floor_empty));
                            buttonFloor.setTextColor(ContextCompat.getColor(getContext(), R.color.PRITALIA_GREEN));
                            buttonFloor.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                            if (!isNavigationMode) {
                                blueItinerary.setVisibility(View.GONE);
                            }
                        }
                        cpt++;
                    }
                }
            });
        }
    }

    private boolean isButtonFloorVisible(Button btnView, int y) {
        // True when the button's top is at least 10 dp below the scroll view's top and its bottom
        // is above the scroll view's bottom, in screen coordinates. Example at density 2: view at
        // 1000 with height 600, margin 20; a 100 px button at 1030 is visible, one at 1010 is not.
        Rect scrollBounds = new Rect();

        scrollFooterFloors.getDrawingRect(scrollBounds);
        int[] scrollViewCoordinate = new int[2];
        scrollFooterFloors.getLocationOnScreen(scrollViewCoordinate);

        float top = y;
        float bottom = top + btnView.getHeight();

        float marginScrollView;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        marginScrollView = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);

        return (scrollViewCoordinate[1] + (int) marginScrollView) <= top &&
                (scrollViewCoordinate[1] + scrollFooterFloors.getHeight()) > bottom;
    }

    private void displayErrorMessage_OnUiThread(final int res) {
        displayErrorMessage_OnUiThread(getString(res));
    }

    private void displayErrorMessage_OnUiThread(final String errorMsg) {
        // Posted to the UI thread so engine-thread callers can report errors; the error view stays
        // visible once shown.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView errorMsgTextView = (TextView) findViewById(R.id.error_message);
                errorMsgTextView.setText(errorMsg);
                findViewById(R.id.error_view).setVisibility(View.VISIBLE);
            }
        });
    }

//----------------------------------------------------------------------------------------------
// Clic sur une infobulle
//----------------------------------------------------------------------------------------------

    public boolean isFromMap() {
        // True when the map was opened from a search, read from FROM_RESEARCH.
        return getArguments() != null && getArguments().getBoolean("FROM_RESEARCH");
    }

    public void goToDetailPage(Object object) {
        // Opens the detail screen for a Store, Service or PieceOfArt and logs an analytics event
        // with its name and first category, or N/A. Any other object only writes a debug line.
        Bundle bundle = new Bundle();
        URContainerFragment fragment = null;
        if (object instanceof Store) {
            // clic sur une boutique (ou restaurant)
            Store store = (Store) object;
            // tagg Log Event
            Bundle bundleTagg = new Bundle();
            bundleTagg.putString("Name", store.getName());
            if (Utils.isNotEmptyList(store.getCategories())) {
                bundleTagg.putString("Category", store.getCategories().get(0).getName());
                Utils.logEvent(getActivity(), "Click / Store", bundleTagg);
            } else {
                bundleTagg.putString("Category", "N/A");
                Utils.logEvent(getActivity(), "Click / Store", bundleTagg);
            }
            fragment = new StoreDetailFragment();
            // Restaurant is tested inside the Store branch, since restaurants are added to Store
            // lists elsewhere in this class.
            if (object instanceof Restaurant) {
                bundle.putString(StoreListFragment.TARGET, "restaurants");
            } else {
                bundle.putString(StoreListFragment.TARGET, "stores");
            }
            bundle.putString("STORE_ID", store.getId());
            if (getArguments() != null && getArguments().getBoolean("FROM_RESEARCH")) {
                bundle.putBoolean("FROM_RESEARCH", true);
            }
            bundle.putBoolean("OFFER_HIDE_LOCATION", true);
        } else if (object instanceof Service) {
            // clic sur un service
            Service service = (Service) object;
            // tagg Log Event
            Bundle bundleTagg = new Bundle();
            bundleTagg.putString("Name", service.getName());
            if (service.getCategory() != null) {
                bundleTagg.putString("Category", service.getCategory().getName());
                Utils.logEvent(getActivity(), "Click / Service", bundleTagg);
            } else {
                bundleTagg.putString("Category", "N/A");
                Utils.logEvent(getActivity(), "Click / Service", bundleTagg);
            }

            fragment = new ServicesFragment();
            bundle.putString("SERVICE_ID", service.getId());
        } else if (object instanceof PieceOfArt) {
            PieceOfArt pieceOfArt = (PieceOfArt) object;
            // tagg Log Event
            Bundle bundleTagg = new Bundle();
            bundleTagg.putString("Id", pieceOfArt.getId());
            Utils.logEvent(getActivity(), "Smartart / Map / Popup / Detail", bundleTagg);
            // clic sur une piece d'art
            fragment = new SmartArtDetailsFragment();
            bundle.putString("smartArtId", pieceOfArt.getId());
        }
        // Added for every type, so the detail screen never offers to show the location again.
        bundle.putBoolean("STORE_HIDE_LOCATION", true);

        if (fragment != null) {
            fragment.setArguments(bundle);
            ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
        } else {
            LOGGER.d("aucune boutique/service/art ne correspond à l'infobulle");
        }

    }

    public boolean locationCanHaveInfoBubble(String emplacement) {
        // A place gets a bubble when any store, service or art piece lists it.
        return retrieveStoreByLocation(emplacement) != null || Utils.isNotEmptyList(retrieveServicesByLocation(emplacement)) || retrievePieceOfArt(emplacement) != null;
    }

    public Store retrieveStoreByLocation(String placeId) {
        // Returns the first store, in listAllStores order, that lists the place; null for an empty
        // id or no match.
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

    public List<Service> retrieveServicesByLocation(String placeId) {
        // Unlike the store lookup, every service at the place is returned, in an empty list when
        // there are none.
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
        // First art piece that lists the place; null for an empty id or no match.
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

    private String getEmplacementFromList(String allPlaceIds) {
        // Returns the first id, in a ';'-separated list, that the map module knows. Example:
        // A12;B07 with only B07 on the map gives B07. Returns null for null input, no map module,
        // or no match.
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
        // Keeps only ids the map knows, and replaces selectedEmplacements with their descriptors
        // in the same order, so the vector and the list stay aligned. Each entry is one id and is
        // not split on ';'.
        VgStringVector vgPlaceIds = new VgStringVector();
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

    public void selectAndColorizeEmplacements(List<String> pListPlaces, boolean animated) {
        // getEmplacementsFromList runs twice so the selected and colored vectors are separate
        // objects; clearBoutiqueColor empties one without touching the other.
        selectedEmplacementsIds = getEmplacementsFromList(pListPlaces);
        colorizedPlaceIds = getEmplacementsFromList(pListPlaces);
        // Runs before coloring, and needs colorizedPlaceIds set just above.
        zoomToFilterResults(animated);
        // In pin mode each selected place gets a pin at its viewpoint; otherwise the places are
        // colored.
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
        // Wraps the single id; an id the map does not know leaves nothing to select.
        List<String> listStringEmplacement = Arrays.asList(stringEmplacement);
        VgStringVector listEmplacements = getEmplacementsFromList(listStringEmplacement);

        selectEmplacements(listEmplacements, animated);

    }

    protected void selectEmplacements(final VgStringVector vgStringEmplacements, final boolean animated) {
        // Acts only with the map loaded and at least one known place. The floor with the most
        // places is chosen, one place uses its own viewpoint at the configured altitude, and
        // several use a viewpoint fitting all of them with margins of 10.
        if (isMapLoaded) {
            selectedEmplacementsIds = vgStringEmplacements;
            if (selectedEmplacementsIds.size() > 0 && Utils.isNotEmptyList(selectedEmplacements)) {
                Map<String, Integer> shopsPerFloor = new HashMap<String, Integer>();
                VgPositionVector vgPositionVector = new VgPositionVector();
                for (VgPlaceDescriptor place : selectedEmplacements) {
                    // fill map with shops count aka how many shops are on the floor
                    if (shopsPerFloor.get(place.getMLayerName()) == null) {
                        // Example: places on floors 1, 1 and 2 give counts {1: 2, 2: 1}, so floor
                        // 1 is chosen.
                        shopsPerFloor.put(place.getMLayerName(), 1);
                    } else {
                        shopsPerFloor.put(place.getMLayerName(), shopsPerFloor.get(place.getMLayerName()) + 1);
                    }

                    // pushing position with a fixed altitude
                    VgPosition position = place.getMViewpoint().getMPosition();
                    position.setMZOrAltitude(20);
                    vgPositionVector.add(position);
                }

                // finding layer with the highest shop count
                Map.Entry<String, Integer> floorWithMaxShops = null;
                for (Map.Entry<String, Integer> entry : shopsPerFloor.entrySet()) {
                    // Only a strictly greater count replaces the leader, so on a tie the entry met
                    // first in the HashMap iteration wins.
                    if (floorWithMaxShops == null || entry.getValue().compareTo(floorWithMaxShops.getValue()) > 0) {
                        floorWithMaxShops = entry;
                    }
                }
                // An unknown layer name gives 0 from getLayerPositionForLayerName, that is, the
                // first floor.
                final int idealFloor = getLayerPositionForLayerName(floorWithMaxShops.getKey());

                // if only 1 selected shop center the view on it,
                // else center screen on all shops
                final VgIViewPoint viewPoint;
                if (selectedEmplacements.size() == 1) {
                    viewPoint = selectedEmplacements.get(0).getMViewpoint();
                    viewPoint.getMPosition().setMZOrAltitude(mconfig.getMapVisioGeolocAltitude());
                } else {
                    viewPoint = mSurfaceView.getApplication().editEngine().editCamera().getViewpointFromPositions(vgPositionVector, 10, 10, 10, 10);
                }

                viewPoint.setMPitch(-90);
                final VgIViewPoint point = viewPoint;
                this.mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Detailed view comes first so the floor change and the camera move apply
                        // to the single-floor view.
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
            // A computed route clears the selection colors and pins, so only the route markings
            // remain.
            @Override
            public void run() {
                clearBoutiqueColor();
                deletePinMarkers();
            }
        });
    }

    public void notifyRouteFailed() {
        runOnUiThread(new Runnable() {
            // Resets navigationMode on the UI thread and shows the route error alert.
            @Override
            public void run() {
                Analytics.getInstance(getContext()).error();
                ScreenUtils.displayAlert(getActivity(), getString(R.string.pritalia_app_name), getString(R.string.map_route_error_request));
                navigationMode = 0;
            }
        });
    }

    /**
     * Method to stop routing display
     */
    public void stopNavigation() {
        // The start id is copied and cleared before queueing, so the GL-thread runnable still
        // knows which place to reset while new calls see no start.
        final String emplacementDepartTmp = this.emplacementDepart;
        this.emplacementDepart = null;
        this.mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mBasicAppController != null) {
                    mBasicAppController.clearRouteDisplay();
                    mBasicAppController.clearInstructionDisplays();
                    VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();


                    // Route points are cleared before the helper, so the next route starts with no
                    // leftover waypoints.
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

        // When following the user, stopping the route also stops following.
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
        // Only known alerts, and only while the map is visible, trigger a recheck with the
        // searching notification.
        if ((this.isVisible()) && NaoServiceProvider.Alert.contains(naoMessage)) {
            checkGeolocAvailable(true);
        }

    }

    @Override
    public void onStatusChanged(TNAOFIXSTATUS naoStatus) {
        // If fix  is available, set power
        // mode to HIGH.
        String lastAlert = GeolocationService.getInstance().getLastAlert();
        // Moves to high power only when resumed and the fix is inside the site or car park.
        if (this.isResumed() && naoStatus == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name())))
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Stores the fix, updates the user's coordinates and floor, keeps a standard route
        // current, then queues the marker move and any recentering on the GL thread.
        if (location != null) {
            LOGGER.i("ma position : " + location.getLongitude() + " ; " + location.getLatitude() + " ; " + location.getAltitude());
            // The first fix after searching with the toast on switches to following.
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
            // A route launched without a position is launched again from this fix. Otherwise, when
            // refreshing is allowed, the start point moves to this fix.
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
            // An altitude that matches no configured floor is logged, and the marker is not moved.
            if (mLayerPosition == null) {
                LOGGER.w("onLocationChanged : POI non positionné car altitude " + location.getAltitude() + " inconnue");
            } else if (this.mSurfaceView != null && this.isMapLoaded) {
                this.mSurfaceView.queueEvent(new Runnable() {

                    @Override
                    public void run() {
                        String lLayer = layerNames.get(currentFloor);
                        if (mLayerPosition != -1) {
                            lLayer = layerNames.get(mLayerPosition);
                        }

                        if (getUtilisateur() != null) {
                            getUtilisateur().setEtage(lLayer);
                        }
                        // The current user's marker is never a ghost, so it is drawn whatever
                        // otherUsers says.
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
        // Returns the middle of the floor's height range from the map module. Example: range 4 to
        // 8 gives 6. Returns -1 when the altitude matches no floor, the map is not loaded, or the
        // module has no range.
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
                    layerAltitude = (lHeightMax[0] + lHeightMin[0]) / 2f;
                }
            }
        }
        return layerAltitude;
    }

    public void centerMapToPosition(Location pLocation) {
        // Centering on a place, not on the current user, so it also stops following.
        centerMapToPosition(pLocation, false);
    }

    public void centerMapToPosition(final Location pPositionData, final boolean centerOnCurrentUser) {
        LOGGER.d("centerMapToPosition : start");
        // A null position does nothing, and alreadyOriented then keeps its value.
        if(pPositionData != null) {
            // Vérifier que la camera n'est pas déjà en move.
            if (mBasicAppController.isPendingAnimation()) {
                LOGGER.d("centerMapToPosition : il y a déjà une animation en cours");
                // While the camera is moving, a user-centering call is dropped. Any other call
                // waits for the next layer or view change, then retries once.
                if(centerOnCurrentUser) {
                    LOGGER.d("centerMapToPosition : centrage sur l'utilisateur courant");                    
                }
                else {
                    LOGGER.d("centerMapToPosition : on attend la fin de l'animation en cours pour relancer le centrage");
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

                // A call for any position other than the user's stops following first.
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

                if (mLayerPosition == null) {
                    LOGGER.w("centerMapToPosition : centrage non effectué car altitude " + pPositionData.getAltitude() + " inconnue");
                } else {

                    LOGGER.d("centerMapToPosition : altitude connue");

                    VgPosition position = new VgPosition(pPositionData.getLongitude(), pPositionData.getLatitude(), pPositionData.getAltitude());

                    double lFloorHeight = position.getMZOrAltitude(); // la hauteur de l'étage correspond à la coordonnée Z de la position

                    // Different floor, not navigating, user-centering: the floor changes and the
                    // call repeats once the engine reports the new layer.
                    if (mLayerPosition != currentFloor && mLayerPosition != -1 && !isNavigationMode && centerOnCurrentUser) {

                        LOGGER.d("centerMapToPosition : changement d'étage " +  currentFloor + " -> " + mLayerPosition);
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
                        // In global view the camera goes to detailed view first, and the call
                        // repeats on viewDidChange.
                        mBasicAppController.switchToDetailedView(true);

                    } else {

                        LOGGER.d("centerMapToPosition : centrage sur le user");
                        // Si l'étage actuel correspond à l'étage ou se trouve l'utilisateur, le géoloc au centre

                        VgIApplication lVgApplication = this.mSurfaceView.getApplication();
                        VgICamera lCamera = lVgApplication.editEngine().editCamera();
                        VgPositionVector lPositions = new VgPositionVector();

                        VgPosition avatarPosition = new VgPosition(position.getMXOrLongitude(), position.getMYOrLatitude(), lFloorHeight);
                        // A second point offset by 0.0001 on each axis gives the viewpoint fit two
                        // points to frame around the user.
                        VgPosition closestPosition = new VgPosition(position.getMXOrLongitude() + 0.0001, position.getMYOrLatitude() + 0.0001, lFloorHeight);
                        lPositions.add(avatarPosition);
                        lPositions.add(closestPosition);

                        // Calcul d'un viewPoint correpondant au positions fournies, par rapport à la configuration courante de la camera.

                        VgIViewPoint viewPoint = lCamera.getViewpointFromPositions(lPositions, 0, 0, 0, 0, lCamera.getPitch(), rotationDegree);
                        // The viewpoint takes the device heading in rotationDegree and the
                        // configured altitude.
                        viewPoint.getMPosition().setMZOrAltitude(mconfig.getMapVisioGeolocAltitude());
                        viewPoint.setMPitch(-85);

                        VgOrientation orientation = new VgOrientation();
                        float angle = (float) viewPoint.getMHeading();
                        orientation.setMAzimuth(angle);
                        if (mOrientedMarker != null) {
                            // The arrow turns only when the heading differs by more than 5
                            // degrees, so small jitter is ignored.
                            if (Math.abs(angle - mOrientedMarker.getOrientation().getMAzimuth()) > 5) {
                                mOrientedMarker.setOrientation(orientation);
                            }
                        }

                        // Si le géoloc est actif, centrer sur la position de l'utilisateur
                        if (geolocState == 2 && forceCenteringOnUserPosition) {
                            // The camera moves only while following, and this viewpoint keeps the
                            // camera's own heading rather than the device heading.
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
                // Clearing it lets the sensor callback queue the next orientation recenter.
                alreadyOriented = false;
            }
        }
    }

    protected VgPosition getVgPositionFromLocation(Location location) {
        // Null for a null location, or when longitude or latitude is exactly 0. Z becomes the
        // floor's mid-height, or -1 when the altitude is unknown.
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
        // A missing position, or an X or Y of exactly 0, gives null instead of a location.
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
            // Configured altitudes share the layer index, and the first one within 0.2 wins.
            // Example: altitudes {0, 4, 8} with 4.1 give 1; with 4.3 they give null. Without an
            // attached fragment no resources can be read, so the result is null.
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

    public int getLayerPositionForLayerName(String layerName) {
        // Returns the first index whose name matches; an unknown name gives 0, that is, the first
        // floor.
        for(Integer position : layerNames.keySet()) {
            if(layerNames.get(position).equals(layerName)) {
                return position;
            }

        }
        return 0;
    }

    public double getAltitudeForLayer(int layer) {
        // Returns the configured altitude for an index, or -1 for an index past the end of the
        // array.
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
            // With layers, the name of the matching floor; an altitude matching no floor gives
            // null.
            lFloor = layerNames.get(lLayerPosition);
        } else {
            // Sinon, obtenir un numéro d'étage à partir de l'altitude : le résultat de la division de l'atltiude par une valeur fixe.
            if(isAdded()) {

                int[] altitudes = getResources().getIntArray(R.array.conf_centre_geoloc_telmeno_altitudes);

                // Without layers, only an exact altitude match counts, divided by the floor
                // spacing. Example: altitude 8 with spacing 4 gives 2, using integer division.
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
        // The tap acts by state: -2 offers to fix location, -1 turns Bluetooth on, 0 shows a
        // general error, 1 starts following, 2 stops following.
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
                                    // Turning Bluetooth on here makes the Bluetooth receiver
                                    // reconnect the geolocation service when the state changes.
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

        // Map objects are released before the receivers are unregistered and the fragment is
        // destroyed.
        releaseMapObjects();
        // unregister receiver
        if ( mReceiver != null ) {
            // The receivers are null without Telmeno, which the null checks allow for.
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
    
    private void releaseMapObjects() {
        // Releases each engine object and clears its field, so late GL-thread runnables see null.
        // Last, the surface view's configuration is unloaded.
        if(mAvatarOnTrackDisplay != null) {
            VgMyLocationManager.getInstance().removeListener("navigation", mAvatarOnTrackDisplay);
            mAvatarOnTrackDisplay = null;
        }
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

    protected void addMarker(final String layerName, final Location pLocation, final User user, final boolean isFantome) {
        // Queued on the GL thread; it creates or moves the marker named by the user's customer id,
        // or by notConnected without one. Ghost markers draw only when the otherUsers preference
        // is on. Nothing happens before the map is loaded.
        if (isMapLoaded) {
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    String POIName = null;
                    if (user != null) {
                        POIName = user.getCustomerId();
                    }
                    String orientedName = "img_oriented";

                    Bitmap bitmapOriented = null;

                    if (!isFantome || settings.getBoolean("otherUsers", true)) {
                        if (pLocation != null) {
                            if (mTextureLoader == null) {
                                mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
                            }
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
                            // Other markers sit at altitude 1.0 and the user's own marker at 1.5,
                            // above them.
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
                            // The heading arrow is reused only for the current user, or for any
                            // user when nobody is signed in.
                            if (foundMarkerOriented != null && (!ContainerActivity.isUserConnected() || POIName.equals(getUtilisateur().getCustomerId()))) {
                                fixedAvatar = foundMarkerOriented;
                            }

                            if (avatarMarker == null) {
                                // A texture is chosen only once per name: the ghost image, the
                                // position image in SmartPark, an empty icon with an arrow for the
                                // user's own marker, or the loaded bitmap with the connected
                                // arrow.
                                if (!mTextureLoader.isImageSet(POIName)) {
                                    if (isFantome) {
                                        mTextureLoader.setImage(POIName, R.drawable.avatar_fantome);
                                    } else {
                                        Bitmap bitmap = mAvatarBitmaps.get(POIName);
                                        if (bitmap == null) {
                                            // Compares references, so only the exact object
                                            // returned by getUtilisateur counts as the user.
                                            if (user == getUtilisateur()) {
                                                if (PlanFragment.this instanceof SmartParkFragment) {
                                                    mTextureLoader.setImage(POIName, R.drawable.my_position);
                                                } else {
                                                    mTextureLoader.setImage(POIName, R.drawable.empty);
                                                    mTextureLoader.setImage(orientedName, R.drawable.avatar_arrow_transp_nonconnected);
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

                                float lDuration = 1.0f;
                                VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
                                lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
                                lDescriptor.setMVisibilityRampStartVisible(0);
                                lDescriptor.setMVisibilityRampFullyVisible(0);
                                lDescriptor.setMGeometryConstantSizeDistance(150);
                                lDescriptor.setMAnchorPosition(VgAnchorMode.eVgCenter);

                                // Adds a marker to this descriptor
                                VgMarkerDescriptorRefPtr markerDesc = mTextureLoader.getMarker(POIName);
                                VgIconMarkerDescriptor marker = libVisioMove.castToIconMarkerDescriptor(markerDesc.get());
                                // The icon is attached only when its texture is valid, so a
                                // missing image gives a point without an icon.
                                if (marker.getMIcon().isValid()) {
                                    lDescriptor.getMMarkerDescriptors().add(markerDesc);
                                }
                                lDescriptor.setMDrawOnTop(true);
                                lDescriptor.setMZIndex(-1);

                                avatarMarker = mVgApplication.editEngine().editInstanceFactory()
                                        .instantiate(new VgPointDescriptorRefPtr(lDescriptor));

                                // Outside SmartPark, the current user, or anyone when not signed
                                // in, also gets a heading arrow 1.2 times larger with fixed
                                // orientation axes.
                                if (!(PlanFragment.this instanceof SmartParkFragment) && (!ContainerActivity.isUserConnected() || POIName.equals(getUtilisateur().getCustomerId()))) {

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

                                // Only the user's own marker pulses, over 1 second in a loop.
                                if (POIName.equals("notConnected") || POIName.equals(getUtilisateur().getCustomerId())) {
                                    // Creates the animation that will pulse the scale of the marker
                                    lAnimDescr.setMDuration(lDuration);
                                    lAnimDescr.setMLoopMode(VgLoopModes.getMscLoop());
                                    lAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), sinusoidalFuncDesc);

                                    VgAnimationRefPtr lAnim = mVgApplication.editEngine().editInstanceFactory().instantiate(lAnimDescr);
                                    avatarMarker.setAnimation("pulseAnim", lAnim);
                                }
                                mAvatarPoints.put(POIName, avatarMarker);
                            }

                            if (!(PlanFragment.this instanceof SmartParkFragment)) {
                                if (fixedAvatar != null) {
                                    // A bitmap that arrived after the marker was made replaces the
                                    // marker's icon now, and the id leaves the pending list.
                                    if (mAvatarsToUpdate.contains(POIName)) {
                                        LOGGER.d("updating avatar bitmap for customerId " + POIName);
                                        mAvatarsToUpdate.remove(POIName);
                                        Bitmap bitmapAvatar = mAvatarBitmaps.get(POIName);
                                        if (bitmapAvatar != null) {
                                            VgITextureRefPtr lNewTexture = createTextureFromBitmap(bitmapAvatar);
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
                                    // A move under 0.1 snaps into place; longer moves animate.
                                    if (lDistance < 0.1) {
                                        avatarMarker.setPosition(lPointAvatarPosition);
                                        if (!(PlanFragment.this instanceof SmartParkFragment) && fixedAvatar != null) {
                                            fixedAvatar.setPosition(lPointAvatarPosition);
                                        }
                                    } else {
                                        // A new position arriving while the previous move still
                                        // plays is dropped.
                                        if (avatarMarker.getAnimation("positionAnim") == null || !avatarMarker.getAnimation("positionAnim").isPlaying()) {
                                            // creates position animation
                                            VgAnimationDescriptorRefPtr pAnimDescr = VgAnimationDescriptor.create();
                                            VgVectorInterpolationFunctorDescriptorRefPtr pFuncDescr =
                                                    VgVectorInterpolationFunctorDescriptor.create();
                                            pFuncDescr.setMStartTime(0.0f);
                                            pFuncDescr.setMStartPosition(lStartPosition);
                                            pFuncDescr.setMEndPosition(lPointAvatarPosition);
                                            // Computes the animation duration with a log function
                                            float lAnimationDuration = (float) (Math.log(1 + lDistance) * 0.05);
                                            // The duration grows with the logarithm of the
                                            // distance. Example: distance 10 gives ln 11 times
                                            // 0.05, about 0.12 s; distance 100 gives about 0.23 s.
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
                                                // The arrow shares the same animation, so it moves
                                                // with the avatar.
                                                fixedAvatar.setAnimation("positionAnim", pAnim);
                                            }
                                            pAnim.start();
                                        }
                                    }
                                } else {
                                    // A layer that is no longer valid detaches both markers from
                                    // any layer.
                                    avatarMarker.setLayer(null);
                                    if (!(PlanFragment.this instanceof SmartParkFragment) && fixedAvatar != null) {
                                        fixedAvatar.setLayer(null);
                                    }
                                }
                            }
                            if (!(PlanFragment.this instanceof SmartParkFragment) && fixedAvatar != null) {
                                // The arrow is stored under its shared name, so the next call
                                // finds and reuses it.
                                mOrientedMarker = fixedAvatar;
                                mAvatarPoints.put(orientedName, mOrientedMarker);
                            }
                        }
                    }
                }
            });
        }
    }

    protected void addListenerOnMarker(final String customerId) {
        // One callback goes on both the avatar and the arrow, so a tap on either reports this id.
        // The arrow is looked up only outside SmartPark.
        VgPointRefPtr avatarMarker = mAvatarPoints.get(customerId);
        VgPointRefPtr orientedMarker = new VgPointRefPtr();
        if (!(PlanFragment.this instanceof SmartParkFragment)) {
            String orientedName = "img_oriented";
            orientedMarker = mAvatarPoints.get(orientedName);
        }
        if (avatarMarker != null) {
            VgIGeometryCallbackRefPtr lGeo = new VgIGeometryCallbackRefPtr(new VgMyPoiListener((URActivity) getActivity(), customerId));
            avatarMarker.addListener(lGeo);
            if (!(PlanFragment.this instanceof SmartParkFragment) && orientedMarker != null) {
                orientedMarker.addListener(lGeo);
            }
        }
    }

    protected void addPinMarker(final String layerName, final VgPosition position, final int resourceId) {
        // Each call creates a new point. Every pin shares the pin texture, so the first resourceId
        // used sets the image for all later pins.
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
                        // The drawable is decoded only when no pin image exists yet.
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
                        // Pins are placed at altitude 0; the caller's position object is changed
                        // too.
                        position.setMZOrAltitude(0);
                        mMyPinMarker.setPosition(position);
                        if (mPinPoints == null) {
                            mPinPoints = new ArrayList<>();
                        }
                        // Pins are tracked so deletePinMarkers can remove them.
                        mPinPoints.add(mMyPinMarker);
                    }
                }
            });
        }
    }

    public void deletePinMarkers() {
        // Hides each pin and removes its markers; removeMarker receives -1. Engine Errors are
        // logged, and the list is cleared only when no Error is thrown.
        if (mPinPoints != null && mPinPoints.size() > 0) {
            try {
                for (final VgPointRefPtr pin : mPinPoints) {
                    if (pin != null) {
                        pin.get().setVisible(false);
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
        // The user's own marker is never removed here; other markers are hidden, stripped, and
        // dropped from the map.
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
                    mAvatarPoints.remove(mPOIName);
                }
            } catch (Error e) {
                LOGGER.e("Erreur lors de la suppression du marker", e);
            }
        }
    }

    private VgFunctorDescriptorRefPtr getSinusoidalFuncDesc() {
        // Built once and reused. Each call wraps the same descriptor in a new reference.
        if (mSinusoidalFuncDescr == null) {
            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr lSinusoidalFuncDesc = VgSinusoidalVectorOffsetFunctorDescriptor.create();
            // Start from -pi and end at pi
            lSinusoidalFuncDesc.setMStartPhase(-Math.PI);
            lSinusoidalFuncDesc.setMEndPhase(Math.PI);
            // Start and end at saturation
            float lBaseVector[] = {1.0f, 1.0f, 1.0f};
            lSinusoidalFuncDesc.setMBaseVector(lBaseVector);
            // Oscillate on 10% of the saturation
            float lVector[] = {0.1f, 0.1f, 0.1f};
            lSinusoidalFuncDesc.setMVector(lVector);
            mSinusoidalFuncDescr = lSinusoidalFuncDesc;
        }
        return new VgFunctorDescriptorRefPtr(mSinusoidalFuncDescr.get());
    }

    private VgITextureRefPtr createTextureFromBitmap(Bitmap bitmap) {
        // Encodes the bitmap as PNG, where the quality setting has no effect, and turns the bytes
        // into an engine texture. Returns null when the buffer is invalid. It uses the engine, so
        // it runs on the GL thread.
        VgBinaryBufferConstRefPtr lImageBuffer = new VgBinaryBufferConstRefPtr();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageInByte = stream.toByteArray();

        lImageBuffer.set(new VgBinaryBuffer(imageInByte, false));

        return lImageBuffer.isValid()
                ? mSurfaceView.getApplication().editEngine().editTextureManager().createTexture(lImageBuffer)
                : null;
    }


    // simple LPF
    protected float[] lowPass(float[] input, float[] output) {
        // Moves each value 15 percent toward the new reading. Example: output 9.0 and input 10.0
        // give 9.15. A null output returns the input unchanged, seeding the filter.
        final float alpha = 0.15f;

        if (output != null) {
            for (int i = 0; i < input.length; i++) {
                output[i] = output[i] + alpha * (input[i] - output[i]);
            }
            return output;
        } else {
            return input;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // if get precise position or track position

        if ((geolocState == 2) || (geolocState == 1)) {

            if (mBasicAppController != null && !mBasicAppController.isGlobalView()) {

                // starts low pass filter
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // values is cloned because the sensor event's array is reused across events.
                    mGravity = lowPass(event.values.clone(), mGravity);
                }

                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
                }

                if ((mGravity != null) && (mGeomagnetic != null)) {
                    float R[] = new float[9];
                    float I[] = new float[9];

                    boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                    // orientation contains: azimut, pitch and roll
                    if (success) {

                        float orientation[] = new float[3];
                        SensorManager.getOrientation(R, orientation);

                        float azimuth = orientation[0]; // orientation

                        double degreeDir = 0;

                        // Converts the azimuth to 0 to 360 degrees. Example: -30 degrees becomes
                        // 330; exactly 0 becomes 360.
                        if (azimuth > 0) {
                            degreeDir = Math.toDegrees(azimuth);
                        } else {
                            degreeDir = 360 + Math.toDegrees(azimuth);
                        }

                        // A change over 5 degrees updates rotationDegree and queues one recenter;
                        // alreadyOriented blocks more until that recenter finishes.
                        if (Math.abs(rotationDegree - degreeDir) > 5.0) {
                            rotationDegree = degreeDir;

                            this.mSurfaceView.queueEvent(new Runnable() {
                                public void run() {
                                    if (mBasicAppController != null && !mBasicAppController.isGlobalView() && !alreadyOriented) {
                                        alreadyOriented = true;
                                        // Following keeps the user's centering; otherwise the call
                                        // also stops following.
                                        if (geolocState == 2)
                                            centerMapToPosition(userCurrentLocation, true);
                                        else
                                            centerMapToPosition(userCurrentLocation);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    protected void addContactImage(String email, String url) {

        // Starts a Glide load only when the URL is new or no bitmap is cached. A repeat call with
        // the same URL before the bitmap arrives starts nothing more, because the target is
        // already in imgTargetMap.
        if (url != null) {

            boolean isNewUrl = true;

            String oldUrl = mAvatarsUrl.get(email);

            if (oldUrl != null && oldUrl.equals(url)) {
                isNewUrl = false;
            }

            if (!mAvatarBitmaps.containsKey(email) || isNewUrl) {

                LOGGER.d("load contact " + email + "image because " + (!mAvatarBitmaps.containsKey(email) ? "url not yet loaded" : "url has changed"));

                mAvatarsUrl.put(email, url);

                if (null == imgTargetMap) {
                    imgTargetMap = new HashMap<>();
                }

                if (!imgTargetMap.containsKey(email) || isNewUrl) {
                    imgTargetMap.put(email, new ImgTarget(email));
                    LOGGER.d("Bitmap Load ----> " + url);
                    Glide.with(getActivity())
                            .load(url)
                            .asBitmap()
                            .into(imgTargetMap.get(email));
                }
            }
        }
    }

    protected boolean hasTelmeno() {
        // Telmeno geolocation counts as available only when its API key is non-empty.
        return StringUtils.isNotEmpty(mconfig.getGeolocTelmenoApiKey());
    }

    private void toggleDebugView() {
        // The stub is inflated on first use; afterwards the view is shown or hidden and the
        // refresh timer started or stopped.
        if (debugView == null) {
            ViewStub debugStub = (ViewStub) findViewById(R.id.debug_view_import);
            debugView = debugStub.inflate();
        }

        if (debugView != null) {
            if (debugView.getVisibility() == View.VISIBLE) {
                debugView.setVisibility(View.GONE);
                stopAcquiringDebugInfo();
            } else {
                debugView.setVisibility(View.VISIBLE);
                acquireDebugInfo();
            }
        }
    }

    private void acquireDebugInfo() {
        // A Timer posts a refresh every second to a Handler made on the calling thread, and the
        // refresh writes camera and floor values to the debug text.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        debugTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (debugText == null) {
                            debugText = (TextView) findViewById(R.id.debug_text);
                        }
                        if (debugText != null && mLayerAndCameraHandler != null && mSurfaceView != null) {
                            String info = "";

                            info += "Focused layer name: " + mLayerAndCameraHandler.getFocusedLayerName() + "\n";
                            info += "Global view: " + (mLayerAndCameraHandler.isGlobalView() ? "true" : "false") + "\n";

                            VgIApplication lVgApplication = mSurfaceView.getApplication();

                            VgICamera lCamera = lVgApplication.editEngine().editCamera();

                            // LatLng
                            VgPosition lLatLongPlacePos = new VgPosition(lCamera.getPosition());

                            VgPositionToolbox lPositionToolbox = lVgApplication.editEngine().getPositionToolbox();
                            lPositionToolbox.geoConvert(lLatLongPlacePos, VgSRSConstRefPtr.getNull()/*Input SRS*/);

                            info += "Camera heading: " + lCamera.getHeading() + "\n";
                            info += "Camera pitch: " + lCamera.getPitch() + "\n";

                            info += "Camera x: " + lCamera.getPosition().getMXOrLongitude() + "\n";
                            info += "Camera y: " + lCamera.getPosition().getMYOrLatitude() + "\n";
                            info += "Camera z: " + lCamera.getPosition().getMZOrAltitude() + "\n";

                            double pointLong = lLatLongPlacePos.getMXOrLongitude();
                            double pointLat = lLatLongPlacePos.getMYOrLatitude();
                            // Altitude comes from the configured array for the current floor, not
                            // from the camera.
                            double pointAlt = PlanFragment.this.getAltitudeForLayer(currentFloor);

                            info += "Long : " + pointLong + "\n";
                            info += "Lat : " + pointLat + "\n";
                            info += "Alt : " + pointAlt;

                            LOGGER.d(pointLong+","+pointLat+","+pointAlt);

                            debugText.setText(info);
                        }
                    }
                });
            }
        };
        timer.schedule(debugTask, 0, 1000);
    }

    private void stopAcquiringDebugInfo() {
        // Cancels only the task; a new timer is made the next time the debug view opens.
        if (debugTask != null) {
            debugTask.cancel();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only the map's actions show.
        menu.clear();
        inflater.inflate(R.menu.menu_actionbar_smartmap, menu);
        if (((URActivity) getActivity()).getActionBarSearchingMode()) {
            menu.findItem(R.id.actionbar_search).setVisible(false);
        }
    }

    public void showSmartMapFilterView() {
        // Opens the filter panel: it hides the bubble and pins, wires the buttons, fills offer
        // counts, builds the category rows once, applies preselected categories and slides the
        // panel up.
        Analytics.getInstance(getContext())
                .screenView("map/filters", "smart map");
        if (mStoreDialogView != null) {
            mStoreDialogView.hide();
        }
        deletePinMarkers();
        // A ViewStub can be inflated only once; afterwards findViewById returns null, and the
        // NullPointerException is swallowed so the panel inflated earlier is reused.
        try {
            ViewStub stub = (ViewStub) findViewById(R.id.smartmap_filter_import);
            smartMapFilterView = stub.inflate();
        } catch (NullPointerException e) {
        }

        smartMapFilterView.setVisibility(View.VISIBLE);

        fidelityButton = (TextView) smartMapFilterView.findViewById(R.id.fidelity);
        classicButton = (TextView) smartMapFilterView.findViewById(R.id.classic);
        categoriesLayout = (LinearLayout) smartMapFilterView.findViewById(R.id.categories_list);
        TextView cancelButton = (TextView) smartMapFilterView.findViewById(R.id.cancel);
        TextView reinitializeButton = (TextView) smartMapFilterView.findViewById(R.id.reinitialize);
        TextView filterButton = (TextView) smartMapFilterView.findViewById(R.id.filter_button);

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSmartMapFilterView();
                }
            });
        }
        if (reinitializeButton != null) {
            reinitializeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCriteriaInitialized = true;
                    reinitializeButtons(true, true);
                    updateRadioButtons();
                }
            });
        }
        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSmartMapFilterView();
                    filterShops();
                    getActivity().invalidateOptionsMenu();
                    String GATagValue = "";
                    for (Category category : getCheckedCategories(listCategories)) {
                        GATagValue += category.getGenericName() + "/";
                    }

                    if (StringUtils.isNotEmpty(GATagValue) && GATagValue.charAt(GATagValue.length() - 1) == '/') {
                        GATagValue.substring(0, GATagValue.length() - 1);
                    }
                }
            });
        }

        // With no loyalty stores the button shows 0 and is disabled; otherwise it shows the count
        // and toggles its selection on click.
        if (Utils.isEmptyList(listFidStores) && fidelityButton != null) {
            fidelityButton.setText(getString(R.string.loyaltycard_filter_offers_with_params, getString(R.string.pritalia_app_name), 0));
            fidelityButton.setEnabled(false);
            fidelityButton.setTextColor(getResources().getColor(R.color.DARK_GREY));
            fidelityButton.setOnClickListener(null);
        } else if (fidelityButton != null) {
            fidelityButton.setText(getString(R.string.loyaltycard_filter_offers_with_params, getString(R.string.pritalia_app_name), listFidStores.size()));
            fidelityButton.setEnabled(true);
            fidelityButton.setTextColor(getResources().getColor(R.color.WHITE));
            fidelityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Selecting an offer resets the offer buttons but keeps the categories, then
                    // rebuilds the category list for the new offer choice.
                    reinitializeButtons(false, true);
                    v.setSelected(!v.isSelected());
                    updateRadioButtons();
                }
            });
        }

        if (Utils.isEmptyList(listClassicStores) && classicButton != null) {
            classicButton.setText(getString(R.string.loyaltycard_filter_current_offers_with_params, 0));
            classicButton.setEnabled(false);
            classicButton.setTextColor(getResources().getColor(R.color.DARK_GREY));
            classicButton.setOnClickListener(null);
        } else if (classicButton != null) {
            classicButton.setText(getString(R.string.loyaltycard_filter_current_offers_with_params, listClassicStores.size()));
            classicButton.setEnabled(true);
            classicButton.setTextColor(getResources().getColor(R.color.WHITE));
            classicButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reinitializeButtons(false, true);
                    v.setSelected(!v.isSelected());
                    updateRadioButtons();
                }
            });
        }
        // Rows are built only the first time. Empty categories are removed from listCategories
        // itself, and the list is sorted in place.
        if (categoriesLayout.getChildCount() == 0 && Utils.isNotEmptyList(listCategories)) {

            Iterator<Category> iterator = listCategories.iterator();
			while (iterator.hasNext()) {
				Category categorie = iterator.next();
				if (categorie.getItems().isEmpty()) {
					iterator.remove();
				}
			}

			Collections.sort(listCategories);
			getCategoriesEmplacements(listCategories);

            for (int i = 0; i < listCategories.size(); i++) {
                Category c = listCategories.get(i);
                if (i < listCategories.size() - 1) {
                    addRadioButton(c, c.getItems().size(), true);
                } else {
                    addRadioButton(c, c.getItems().size(), false);
                }

            }
        }
        // Categories named in MAP_CATEGORIES_SELECTED, separated by ';', are checked. A missing
        // argument throws a NullPointerException, which is swallowed.
        try {
            List<String> checkedCategoryNames = Arrays.asList(getArguments().getString("MAP_CATEGORIES_SELECTED").split(";"));
            checkSelectedCategories(checkedCategoryNames);
        } catch (NullPointerException e) {

        }
        smartMapFilterView.startAnimation(toTop);
    }

    public void setIsCriteriaInitialized(boolean isCriteriaInitialized) {
        this.isCriteriaInitialized = isCriteriaInitialized;
    }

    private void closeSmartMapFilterView() {
        // The panel is hidden by the slide-down's end listener.
        smartMapFilterView.startAnimation(toBottom);
    }

    public void checkSelectedCategories(List<String> categoryNames) {
        // Names match without regard to case, after trimming; a row whose name matches any given
        // name is checked.
        for (int i = 0; i < categoriesLayout.getChildCount(); i++) {
            TextView tw = (TextView) categoriesLayout.getChildAt(i).findViewById(R.id.category_name);
            RadioButton rb = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);
            for (String name : categoryNames) {
                if (tw.getText().toString().equalsIgnoreCase(name.trim())) {
                    rb.setChecked(true);
                }
            }
        }
    }

    public void reinitializeButtons(boolean resetOffers, boolean resetCategories) {
        // Offers reset only when both buttons exist; categories reset only when the layout exists.
        if (resetOffers && fidelityButton != null && classicButton != null) {
            fidelityButton.setSelected(false);
            classicButton.setSelected(false);
        }
        if (resetCategories && categoriesLayout != null) {
            int childCount = categoriesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RadioButton rb = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);
                rb.setChecked(false);
            }
        }
    }


    public void updateRadioButtons() {
        // Splits categories into loyalty and promotion groups once, then shows the categories for
        // the chosen offer buttons. Each row counts the stores in listStores that are in the
        // category and have a location.
        categoriesLayout.removeAllViewsInLayout();

        // Categories is the list that will be displayed on the view
        List<Category> categoriesToShow = new ArrayList<>();

        if (listFidCategories == null && listClassicCategories == null) {
            listFidCategories = new ArrayList<>();
            listClassicCategories = new ArrayList<>();

            if (Utils.isNotEmptyList(listCategories)) {
                // Separate categories into different lists by browsing the totality of categories (listCategories)
                // then retrieve the potential item and match it with fidStores ids and classic Stores ids
                // add the item to fidcategories or classiccategories list if matching
                for (Category category : listCategories) {
                    // A category joins a group when any of its items matches a store in that
                    // group, and it is added only once.
                    for (String storeId : category.getItems()) {
                        // If fidStores contain the current storeID
                        // and the category has not been added yet
                        if (Utils.isNotEmptyList(listFidStores)
                                && listFidStores.contains(new Store(storeId))
                                && !listFidCategories.contains(category)) {
                            // We add the category to fidCategories if is has fid related stores
                            listFidCategories.add(category);
                        }
                        // If classicStores contain the current storeId
                        // and the category has not been added yet
                        if (Utils.isNotEmptyList(listClassicStores)
                                && listClassicStores.contains(new Store(storeId))
                                && !listClassicCategories.contains(category)) {
                            // The category is added to classicCategories if it has "classic" related stores
                            listClassicCategories.add(category);
                        }
                    }
                }
            }
        }

        // With both offers, loyalty categories come first; removeAll and addAll then move the
        // promotion categories to the end without duplicates, before sorting.
        if (fidelityButton.isSelected() && classicButton.isSelected()) {
            categoriesToShow.addAll(listFidCategories);
            categoriesToShow.removeAll(listClassicCategories);
            categoriesToShow.addAll(listClassicCategories);
            listStores = listClassicAndFidStores;
        } else if (fidelityButton.isSelected()) {
            categoriesToShow.addAll(listFidCategories);
            listStores = listFidStores;
        } else if (classicButton.isSelected()) {
            categoriesToShow.addAll(listClassicCategories);
            listStores = listClassicStores;
        } else {
            categoriesToShow.addAll(listCategories);
            listStores = listAllStores;
        }

        // sort the category list
        Collections.sort(categoriesToShow);

        for (int i = 0; i < categoriesToShow.size(); i++) {
            Category c = categoriesToShow.get(i);
            int storeOfCategoryWithValidPlaceCount = 0;

            for (Store store : listStores) {
                // Only stores with at least one location are counted, since the others cannot be
                // shown on the map.
                if (store.getCategories().contains(c) && Utils.isNotEmptyList(store.getLocations())) {
                    storeOfCategoryWithValidPlaceCount++;
                }
            }

            if (i < categoriesToShow.size() - 1) {
                // if the category is not the last category in the list, the line need to be showed
                addRadioButton(c, storeOfCategoryWithValidPlaceCount, true);
            } else {
                // if the category is the last category in the list, the line should NOT be showed
                addRadioButton(c, storeOfCategoryWithValidPlaceCount, false);
            }
        }

        // Place ids are rebuilt for the categories now shown, against the new listStores.
        getCategoriesEmplacements(categoriesToShow);
    }

    /**
     * Method adding dynamically new radio button in the linear layout
     *
     * @param category        Category concerned by the radio button
     * @param categoryNumber  number of stores of the category that have a location
     * @param isDividedByLine boolean used to define if a line should be displayed or not
     */
    private void addRadioButton(final Category category, final int categoryNumber, boolean isDividedByLine) {
        // Builds one category row with its name and count; the last row is drawn without a
        // divider.
        final CustomRadioButton radioButton = new CustomRadioButton(getActivity());

        radioButton.setName(category.getName());
        radioButton.setNumber(categoryNumber);

        if (!isDividedByLine) {
            radioButton.removeDivider();
        }

        View v = radioButton.getView();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton.onClick(v);
            }
        });


        categoriesLayout.addView(v);
    }

    public void filterShops() {
        // Logs the chosen filters, resets the previous colors, then colors and frames the places
        // matching the offers and categories and stores their ids in the arguments.
        // isCriteriaInitialized is always false at the end.
        List<Category> checkedCategories = getCheckedCategories(listCategories);

        // Send events to analytics
        String toSend = "";

        if (fidelityButton.isSelected()) {
            toSend += "[offers:" + fidelityButton.getText().toString() + "]_";
        }

        if (classicButton.isSelected()) {
            toSend += "[offers:" + classicButton.getText().toString() + "]_";
        }

        for (Category category : checkedCategories) {
            toSend += "[retailers:" + category.getGenericName() + "]_";
        }

        if (StringUtils.isNotEmpty(toSend)) {
            // The trailing underscore is removed. Example: loyalty selected plus category Fashion
            // gives [offers:...]_[retailers:Fashion].
            toSend = toSend.substring(0, toSend.length() - 1);
        }

        // Bundle used to set the number of time map fragment has been engaged
        Bundle params = new Bundle();
        params.putInt("mapEngagedUsageCount", Analytics.getInstance(getContext()).getMapEngagedUsageCount());

        Analytics.getInstance(getContext()).screenView("map/filtered/" + toSend, "smart map", params);


        // Cleaning emplacements color on the map
        if (colorizedPlaceIds != null)
            clearEmplacementColor(colorizedPlaceIds);

        // A reset with no category rows only empties the colored list, with no new selection.
        if (isCriteriaInitialized && categoriesLayout == null) {
            // If criteria has been initialized
            // and if categoryLayout is null
            // we clear the list of colorized places
            if (colorizedPlaceIds != null)
                colorizedPlaceIds.clear();
            // we reset the flag to false
            isCriteriaInitialized = false;

        } else {
            List<String> selectedBoutiquesIds = new ArrayList<String>();
            int numCheckedCategories = 0;
            if (categoriesLayout != null) {
                int childCount = categoriesLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    boolean isChecked = ((RadioButton) categoriesLayout.getChildAt(i).findViewById(com.pritalia.R.id.radio_button)).isChecked();
                    if (isChecked) {
                        numCheckedCategories++;
                    }
                }
            }

            /**
             * Populating boutiqueIds according to the related category checked
             */
            if (fidelityButton.isSelected() && classicButton.isSelected()) {
                // With both offers and no category checked, every location of the combined stores
                // is used; otherwise the checked categories from both groups.
                if (numCheckedCategories <= 0) {
                    for (Store store : listClassicAndFidStores) {
                        selectedBoutiquesIds.addAll(store.getLocations());
                    }
                } else {
                    selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listFidCategories));
                    selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listClassicCategories));
                }

            } else if (fidelityButton.isSelected()) {
                if (numCheckedCategories <= 0) {
                    if (Utils.isNotEmptyList(listFidStores))
                        for (Store store : listFidStores) {
                            selectedBoutiquesIds.addAll(store.getLocations());
                        }
                } else {
                    selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listFidCategories));
                }
            } else if (classicButton.isSelected()) {
                if (numCheckedCategories <= 0) {
                    if (Utils.isNotEmptyList(listClassicStores))
                        for (Store store : listClassicStores) {
                            selectedBoutiquesIds.addAll(store.getLocations());
                        }
                } else {
                    selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listClassicCategories));
                }
            } else {
                // With no offer and no category, the colors are only cleared and the selection
                // stays empty.
                if (numCheckedCategories <= 0) {
                    if (colorizedPlaceIds != null)
                        clearEmplacementColor(colorizedPlaceIds);
                } else {
                    selectedBoutiquesIds = getCheckedCategoriesEmplacements(listCategories);
                }
            }

            /**
             * Once emplacements have been retrieve according to offers checked and criteria choosen
             * the colors are drawn on the map
             */
            if (lMapModule != null) {
                // Selection and coloring need the map module; without it only the ids are saved.
                selectAndColorizeEmplacements(selectedBoutiquesIds);
            }

            String concatSelectedBoutiquesIds = "";

            // The ids are joined with ';' and stored under MAP_PLACE_KEY, so checkParams selects
            // the same places after a map reload.
            for (String selectedBoutiqueId : selectedBoutiquesIds) {
                if (concatSelectedBoutiquesIds.length() != 0)
                    concatSelectedBoutiquesIds += ";";
                concatSelectedBoutiquesIds += selectedBoutiqueId;
            }

            // Store the selected ids in the fragment arguments
            getArguments().putString("MAP_PLACE_KEY", concatSelectedBoutiquesIds);

        }


        // reset isCriteriaInitialized
        isCriteriaInitialized = false;
    }


    /*
     * Emplacement Colorisation
     */

    private void zoomToFilterResults() {
        // Animated framing of the filter results.
        zoomToFilterResults(true);
    }

    private void zoomToFilterResults(boolean isAnimated) {
        // Stops user centering, then frames the colored places; an empty vector frames nothing.
        disableMapCenteringOnUserLocation();
        if (colorizedPlaceIds.size() == 1) {
            selectEmplacements(colorizedPlaceIds, isAnimated);
        } else if (colorizedPlaceIds.size() > 1) {
            selectEmplacements(colorizedPlaceIds, isAnimated);
        }
    }


    /*
     RETAILERS WITH OFFERS / PROMOTIONS
     */

    private void retrieveAllStoresWithOffers() {
        // Rebuilds both offer store lists, then refreshes the menu so the filter reflects them.
        retrieveStoresWithFidOffers();
        retrieveStoresWithClassicOffers();

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void retrieveStoresWithFidOffers() {
        // A store counts when it has a location and at least one loyalty offer with its id, and it
        // is added once thanks to the break.
        listFidStores = new ArrayList<>();
        if (Utils.isNotEmptyList(listFidOffers) && Utils.isNotEmptyList(listAllStores)) {
            // For all stores with loc
            for (Store store : listAllStores) {
                // That have loc
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (Offer fidOffer : listFidOffers) {
                        // Check if they have a fid offer
                        if (StringUtils.isNotEmpty(fidOffer.getStoreId()) && fidOffer.getStoreId().equals(store.getId())) {
                            listFidStores.add(store);

                            break;
                        }
                    }
                }
            }

            // Add also those stores to the combined classic and fid list

            if (listClassicAndFidStores == null) {
                listClassicAndFidStores = new ArrayList<>();
            }

            // Appended to the union, so each call adds these stores again.
            listClassicAndFidStores.addAll(listFidStores);
        }
    }

    private void retrieveStoresWithClassicOffers() {
        // Same matching as for loyalty offers, using promotion news and their store ids.
        listClassicStores = new ArrayList<>();
        if (Utils.isNotEmptyList(listPromotionNews) && Utils.isNotEmptyList(listAllStores)) {
            // For all stores with loc
            for (Store store : listAllStores) {
                // That have loc
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (News promotionNews : listPromotionNews) {
                        // Check if they have a promotion
                        if (StringUtils.isNotEmpty(promotionNews.getStoreId()) && promotionNews.getStoreId().equals(store.getId())) {
                            listClassicStores.add(store);

                            break;
                        }
                    }
                }
            }

            // Add also those stores to the combined classic and fid list
            if (listClassicAndFidStores == null) {
                listClassicAndFidStores = new ArrayList<>();
            }

            listClassicAndFidStores.addAll(listClassicStores);
        }
    }

    public boolean hasSelectedOffers(Store store) {
        // If one of the offers has been selected and if colorized places is not empty
        if ((colorizedPlaceIds != null && !colorizedPlaceIds.isEmpty())
                && ((fidelityButton != null && fidelityButton.isSelected()) || (classicButton != null && classicButton.isSelected()))) {

            // Retrieve windows location of the selected offers
            for (int i = 0; i < colorizedPlaceIds.size(); i++) {
                String placeId = colorizedPlaceIds.get(i);
                // if windows location of selected offers matchs the current store location
                // we return true (we have selected offers of this store)
                if (store.getLocations().contains(placeId))
                    return true;
            }
        }

        return false;
    }

    public List<Offer> getStoreOffers(Store store, OfferType type) {
        List<Offer> result = new ArrayList<>();
        // Only the two loyalty types return offers, and an offer's eligibility code must equal the
        // type's code, so VIP and standard offers stay apart. Other types give an empty list.
        switch (type) {
            case VIP_FIDELITY_OFFERS:
            case FIDELITY_OFFERS:
                if (Utils.isNotEmptyList(listFidOffers)) {
                    for (Offer offer : listFidOffers) {
                        if (offer.getEligibility().getCode() == type.getCode() && StringUtils.isNotEmpty(offer.getStoreId())
                                && offer.getStoreId().equals(store.getId())) {
                            result.add(offer);

                        }
                    }
                }
                break;
            default:
                break;
        }

        return result;
    }

    public List<News> getStorePromotions(Store store, NewsType type) {
        List<News> result = new ArrayList<>();
        // Only the promotion type returns news; others give an empty list.
        if (type == NewsType.PROMOTIONS) {
            if (Utils.isNotEmptyList(listPromotionNews)) {
                for (News news : listPromotionNews) {
                    if (StringUtils.isNotEmpty(news.getStoreId()) && news.getStoreId().equals(store.getId())) {
                        result.add(news);
                    }
                }
            }
        }

        return result;
    }


    public News getGeolocatedEvent() {
        // Never null after afterSetContentView, which starts it as an empty News.
        return geolocatedEvent;
    }

    public void remindGeolocEvent(News event) {

        // Updating the geolocated event id
        mDataManager.setGeolocatedEventId(event);

        AgendaDialogFragment agendaDialog = AgendaDialogFragment.newInstance(event);
        agendaDialog.show(getFragmentManager(), "dialog");


    }

    public boolean getIsNavigationMode() {
        return isNavigationMode;
    }



    /*
	 * ====================================================
	 * GEOLOCATION EVENT FRAGMENT && PRESCRIPTOR FRAGMENT
	 * ====================================================
	 */

    public void setParticipateGeolocEvent(News event) {

        // Follows the event for the signed-in user with a Bearer session token. Statuses other
        // than 200 and 201 are logged. In every case, errors included, a PrescriptorsMapFragment
        // is told to carry on.
        GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());

        mDataManager.followGeolocatedEvent(ContainerActivity.getUser().getCustomerId(), ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken(), event).subscribe(new Subscriber<OrchestratorResponse<JSONObject>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mServiceProxy.sendTechnicalErrorLogs("followEvent", ContainerActivity.getUser().getEmail());

                if (PlanFragment.this instanceof PrescriptorsMapFragment) {
                    ((PrescriptorsMapFragment) PlanFragment.this).participateToEvent();
                }
            }

            @Override
            public void onNext(OrchestratorResponse<JSONObject> orchestratorResponse) {

                if (orchestratorResponse.getStatus() != 200 && orchestratorResponse.getStatus() != 201) {
                    mServiceProxy.sendOrchestratorLogs(orchestratorResponse, ContainerActivity.getUser().getEmail());
                }

                if (PlanFragment.this instanceof PrescriptorsMapFragment) {
                    ((PrescriptorsMapFragment) PlanFragment.this).participateToEvent();
                }
            }
        });
    }





    /*
     * ====================================================
	 * COLORISATION CATEGORIES 
	 * ====================================================
	 */



    private void getCategoriesEmplacements(List<Category> categories) {
        // For each category, collects every location of its stores found in listStores and stores
        // them under that category, replacing any earlier entry. Nothing happens when listStores
        // is empty.
        if (Utils.isNotEmptyList(listStores)) {
            for (Category category : categories) {
                List<String> listIds = new ArrayList<>();

                // For each store of this category
                for (String storeId : category.getItems()) {
                    int storeFoundIndex = listStores.indexOf(new Store(storeId));
                    if (storeFoundIndex != -1) {
                        Store storeFound = listStores.get(storeFoundIndex);
                        // Retrieve Windows ID
                        if (Utils.isNotEmptyList(storeFound.getLocations())) {
                            for (String location : storeFound.getLocations()) {
                                listIds.add(location);
                            }
                        }
                    }
                }

                mapCategoriesEmplacements.put(category, listIds);
            }
        }
    }


    private List<Category> getCheckedCategories(List<Category> categories) {
        // Rows are matched to categories by position: row i is categories.get(i), and rows past
        // the end of the list are ignored. The list passed must be in the order the rows were
        // added.
        List<Category> checkedCategories = new ArrayList<>();
        // If the categories layout exists
        if (categoriesLayout != null) {
            int childCount = categoriesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                boolean isChecked = ((RadioButton) categoriesLayout.getChildAt(i).findViewById(com.pritalia.R.id.radio_button)).isChecked();

                // if the category is checked and the current position for the for loop doesn't exceed
                // categories list size
                if (isChecked && i < categories.size()) {
                    checkedCategories.add(categories.get(i));
                }

            }
        }

        return checkedCategories;
    }

    private List<String> getCheckedCategoriesEmplacements(List<Category> categories) {
        // Gathers the place ids of each checked category that has an entry in
        // mapCategoriesEmplacements.
        List<String> selectedBoutiquesIds = new ArrayList<>();

        List<Category> checkedCategories = getCheckedCategories(categories);

        for (Category c : checkedCategories) {
            // For all the selected category that have emplacements
            if (mapCategoriesEmplacements != null && mapCategoriesEmplacements.containsKey(c)) {
                selectedBoutiquesIds.addAll(mapCategoriesEmplacements.get(c));
            }
        }

        return selectedBoutiquesIds;
    }


    private void colorizeEmplacement(VgStringVector placeIds) {
        // The same color is used for the top and bottom of the place; this needs lMapModule.
        VgColor color = new VgColor((float) 0, (float) 0.804, (float) 0.596);

        VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();

        lPlaceColorDescriptor.setMTopColor(color);
        lPlaceColorDescriptor.setMBottomColor(color);

        lMapModule.setPlaceColor(placeIds, lPlaceColorDescriptor);
    }

    private void colorizeEmplacement(String placeId) {
        VgColor color = new VgColor((float) 0, (float) 0.804, (float) 0.596);

        VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();

        lPlaceColorDescriptor.setMTopColor(color);
        lPlaceColorDescriptor.setMBottomColor(color);

        lMapModule.setPlaceColor(placeId, lPlaceColorDescriptor);
    }

    public void clearBoutiqueColor() {
        // Resets the selected places and empties the vector, so a second call does nothing.
        if (selectedEmplacementsIds != null && !selectedEmplacementsIds.isEmpty()) {
            clearEmplacementColor(selectedEmplacementsIds);
            selectedEmplacementsIds.clear();
        }
    }

    private void clearEmplacementColor(VgStringVector placeIds) {
        // Needs lMapModule set; the reset goes straight to the map module.
        lMapModule.resetPlaceColor(placeIds);
    }

    private void clearEmplacementColor(String placeId) {
        lMapModule.resetPlaceColor(placeId);
    }

    /**
     * Ouvre la fenêtre de recherche d'itinéraire depuis la carte
     */
    protected void showSmartMapNavigationView(final Object emplacementEnd, final String emplacementEndId ) {

        // Opens the itinerary form. With a destination object its name and type are shown; an id
        // without an object is a parking spot; neither means the art walk. The start is picked
        // from the filtered store list, and Go launches navigation.
        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).hideToolbar();
        }
        String placeEndName = "";
        String placeEndType = "";
        // The destination is set even when null, which is the art walk case.
        emplacementArrivee = emplacementEndId;
        //magasin, service ou point d'intérêt
        if (emplacementEndId != null && emplacementEnd != null) {
            if (emplacementEnd instanceof Store) {
                placeEndName = ((Store) emplacementEnd).getRetailerName();
                if (emplacementEnd instanceof Restaurant) {
                    placeEndType = "Restaurant/";
                } else {
                    placeEndType = "Store/";
                }
            } else if (emplacementEnd instanceof Service) {
                placeEndName = ((Service) emplacementEnd).getName();
                placeEndType = "Service/";
            } else if (emplacementEnd instanceof PieceOfArt) {
                placeEndName = ((PieceOfArt) emplacementEnd).getTitle();
                placeEndType = "Piece of art/";
            }
            Analytics.getInstance(getContext()).screenView("map/go/" + placeEndType + placeEndName, "smart map");
        } else if (emplacementEndId != null && emplacementEnd == null) {
            placeEndName = getString(R.string.label_smartpark_itinerary_parking_spot);
            placeEndType = "Parking/";
        } else {//smartart
            placeEndName = getString(R.string.smartart_navigation_to_name);
            Analytics.getInstance(getContext()).screenView("map/go_artwalk", "smart map");
        }

        //-- instanciate views if needed
        if (this.itineraryView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.smartmap_itinerary_import);
            this.itineraryView = stub.inflate();
        }
        if (this.itineraryListView == null) {
            ViewStub list = (ViewStub) findViewById(R.id.smartmap_itinerary_list_import);
            this.itineraryListView = list.inflate();
        }

        // Views are looked up on every call because the form may have just been inflated.
        ListView storeListView = (ListView) this.itineraryListView.findViewById(R.id.stores_list_lv);
        final EditText filterBox = (EditText) this.itineraryListView.findViewById(R.id.list_filter);
        final TextView placeStartTextView = (TextView) itineraryView.findViewById(R.id.place_start);
        final TextView placeEndTextView = (TextView) itineraryView.findViewById(R.id.place_end);

        //-- on back button press in the list view
        itineraryListView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overrideBackPressed();
            }
        });

        //-- on back button press in the itinerary view
        itineraryView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overrideBackPressed();
            }
        });

        //-- update ui
        itineraryListView.setVisibility(View.VISIBLE);

        //-- set listview adapter
        storeListView.setAdapter(storeAdapter);

        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A store's first location becomes the start; stores without locations are
                // ignored.
                Store store = (Store) storeAdapter.getItem(position);
                if (store.getLocations() != null && store.getLocations().size() > 0) {
                    PlanFragment.this.emplacementDepart = store.getLocations().get(0);
                    ((ContainerActivity) getActivity()).hideSoftKeyboard();
                    filterBox.setText("");
                    placeStartTextView.setText(store.getName());
                    itineraryListView.setVisibility(View.GONE);
                    itineraryView.setVisibility(View.VISIBLE);
                }
            }
        });

        //-- set filter behaviour
        filterBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading spaces are stripped; empty text hides the results list.
                String txt = s.toString().replaceAll("^\\s+", "");//strip leading spaces
                // set filter for results
                storeAdapter.filter(txt);
                // layout
                if (StringUtils.isNotEmpty(txt)) {
                    storeListView.setVisibility(View.VISIBLE);
                } else {
                    storeListView.setVisibility(View.GONE);
                }
            }
        });

        //-- init textviews & buttons
        placeStartTextView.setText("");
        placeStartTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itineraryView.setVisibility(View.GONE);
                itineraryListView.setVisibility(View.VISIBLE);
            }
        });
        placeEndTextView.setText(placeEndName);
        final String finalPlaceEndName = placeEndName;
        final String finalPlaceEndType = placeEndType;
        // Go hides the bubble and both form views, logs a manual itinerary, and launches
        // navigation from the chosen start.
        itineraryView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //hide store dialog
                if (mStoreDialogView != null) {
                    mStoreDialogView.hide();
                }
                closeSmartMapNavigationView();
                itineraryView.setVisibility(View.GONE);
                itineraryListView.setVisibility(View.GONE);
                Analytics.getInstance(getContext()).mapItinerary("manual", finalPlaceEndType, finalPlaceEndName);
                launchNavigation();
            }
        });

    }

    /**
     * Ferme la recherche d'itineraire et restore la vue de la toolbar
     */
    private void closeSmartMapNavigationView() {
        // Clears a focused text field, hides the keyboard and closes both form views; both must
        // already be inflated. The toolbar overlay comes back, hidden again when the filter panel
        // or instructions are open.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus() instanceof EditText) {
                ((EditText) getActivity().getCurrentFocus()).setText("");
            }
            ((ContainerActivity) getActivity()).hideSoftKeyboard();
        }
        itineraryListView.setVisibility(View.GONE);
        itineraryView.setVisibility(View.GONE);
        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).restoreToolBar();
            if ((this.smartMapFilterView != null && this.smartMapFilterView.getVisibility() == View.VISIBLE)
                    || (this.lInstructionView != null && lInstructionView.isVisible())) {
                ((ContainerActivity) getActivity()).hideToolbar();
            }
            ((ContainerActivity) getActivity()).setToolbarOverlay();
            (((ContainerActivity) getActivity()).getToolbarState()).isOverlay = true;
            ((ContainerActivity) getActivity()).setToolbarTransparency(0);
        }
    }

    /**
     * Filtre la liste des boutiques par rapport à un nom donné
     */
    private ArrayList<Object> filterListBoutiquesByName(String criteria) {
        //on passe tout en minuscule pour comparer
        String s = criteria.toLowerCase().trim();
        // Matches store names without regard to case and leaves out the store whose first location
        // is the destination.
        ArrayList<Object> filteredListBoutiques = new ArrayList<>();
        // The per-location list is built on first use and then reused, so later store changes do
        // not show here.
        if (listStoreSeparateLocation == null) {
            filterListBoutiquesByEmplacement();
        }
        for (Object object : listStoreSeparateLocation) {
            if (object instanceof Store) {
                if (((Store) object).getName().toLowerCase().trim().contains(s) && (
                        emplacementArrivee == null
                                || !emplacementArrivee.equals(((Store) object).getLocations().get(0)))) {
                    filteredListBoutiques.add(object);
                }
            }
        }

        sortCollection(filteredListBoutiques, s.toLowerCase());

        return filteredListBoutiques;
    }

    private void filterListBoutiquesByEmplacement() {
        // one store entry per location, named with its floor when known
        listStoreSeparateLocation = new ArrayList<>();
        if (Utils.isNotEmptyList(listStores)) {
            for (Store store : listStores) {
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (String location : store.getLocations()) {
                        Store storeOfThisLocation = new Store(store.getId());
                        List<String> storeLocation = new ArrayList<>();
                        storeLocation.add(location);
                        VgPlaceDescriptor placeDescriptor = new VgPlaceDescriptor();
                        boolean placeFound = lMapModule.queryPlaceDescriptor(location, placeDescriptor);
                        storeOfThisLocation.setName(
                                store.getName() + (placeFound ? " - " + placeDescriptor.getMLayerName() : ""));
                        storeOfThisLocation.setLocations(storeLocation);
                        storeOfThisLocation.setAreaLevel(store.getAreaLevel());
                        storeOfThisLocation.setLogo(store.getLogo());
                        listStoreSeparateLocation.add(storeOfThisLocation);
                    }
                }
            }
        }
    }

    protected void startFloorsForNavigation() {
        // Opens the floor list in navigation mode. Touching the floors or waiting 5 seconds hides
        // the banner; a click on the instruction group closes the list and leaves navigation mode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isNavigationMode = true;
                animateFloorButtons(true, isNavigationMode, currentFloor);
                if (lInstructionView != null) {
                    lInstructionView.displayCrossButton();
                }

                // hide the blue itinerary banner once the floors are touched
                scrollFooterFloors.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isNavigationMode && blueItinerary.getVisibility() == View.VISIBLE && !blueItiShowed) {
                            blueItinerary.setVisibility(View.GONE);
                            blueItiShowed = true;
                        }
                        return false;
                    }
                });

                lInstructionView.getGroupListener().addOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateFloorButtons(false, isNavigationMode, currentFloor);
                        isNavigationMode = false;
                        blueItiShowed = false;
                        updateFloorLabel();
                    }
                });

                final Handler mHandler = new Handler();

                final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (blueItinerary.getVisibility()==View.VISIBLE) {
                            blueItinerary.setVisibility(View.GONE);
                            blueItiShowed = true;
                        }
                    }
                };

                mHandler.postDelayed(mRunnable,5000L);
            }
        });
    }

    protected void launchNavigation() {
        // Needs a start (a chosen place or a location) and an end (a place or a position);
        // otherwise an error toast shows and nothing starts. Place ids are first reduced to one
        // the map knows.
        if (lInstructionView != null) {
            lInstructionView.setIsNavigationWithPosition(userCurrentLocation != null);
            lInstructionView.displayCrossButton();
        }

        if (emplacementDepart == null && userCurrentLocation == null) {
            Analytics.getInstance(getContext()).error();
            Toast.makeText(getActivity(), getString(R.string.map_route_error_shop_start_invalid), Toast.LENGTH_SHORT)
                    .show();
        } else if (emplacementArrivee == null && positionArrivee == null) {
            Analytics.getInstance(getContext()).error();
            Toast.makeText(getActivity(), getString(R.string.map_route_error_shop_end_invalid), Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (emplacementDepart != null) {
                // Each id is cut down to the first one the map knows, or to null if none is known.
                emplacementDepart = getEmplacementFromList(emplacementDepart);
                LOGGER.d("itineraire depart : " + emplacementDepart);
            }
            if (emplacementArrivee != null) {
                emplacementArrivee = getEmplacementFromList(emplacementArrivee);
                LOGGER.d("itineraire arrivee : " + emplacementArrivee);
            }

            // distinct layers crossed by the route, in instruction order
            final Stack<String> floorStack = new Stack<>();

            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mBasicAppController != null) {
                        final VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator
                                ();
                        if (mRouteHelper != null) {
                            // Runs on the GL thread: the route style is set, slot 0 gets the start
                            // and slot 12 the destination, then the route is computed.
                            mRouteHelper.loadTextures();
                            mRouteHelper.getTextureLoader().setImage("track", R.drawable.arrow_path);
                            mRouteHelper.getTextureLoader().setImage("trackBase", R.drawable.empty);
                            mRouteHelper.setRouteStyle(VgMyRouteStyler.RouteStyle.eMultiLinePlusAgent, true);

                            if (emplacementDepart != null) {
                                mRouteHelper.setRoutePoint(0, emplacementDepart);
                            } else if (userCurrentLocation != null) {
                                mRouteHelper.setRoutePoint(0, getVgPositionFromLocation(userCurrentLocation));
                            }
                            if (emplacementArrivee != null) {
                                mRouteHelper.setRoutePoint(12, emplacementArrivee);
                            } else if (positionArrivee != null) {
                                mRouteHelper.setRoutePoint(12, positionArrivee);
                            }
                            mRouteHelper.computeRoute();

                            // A navigation object after computeRoute means the route worked;
                            // otherwise notifyRouteFailed resets the mode.
                            if (mBasicAppController.mNavigation != null) {
                                if (oneFloor == false) {
                                    startFloorsForNavigation();
                                }
                                if (emplacementArrivee != null) {
                                    colorizeEmplacement(emplacementArrivee);
                                }

                                if (emplacementDepart != null) {
                                    colorizeEmplacement(emplacementDepart);
                                }

                                final long numInstructions = mBasicAppController.mNavigation.getNumInstructions();
                                for (long i = 0; i < numInstructions; i++) {
                                    final String layerName = mBasicAppController.mNavigation.getInstruction
                                            (i).getLayer();
                                    // Stack holds each floor once, in the order the instructions
                                    // first reach it.
                                    if (floorStack.contains(layerName) == false) {
                                        floorStack.push(layerName);
                                    }
                                }

                                if (emplacementArrivee != null) {
                                    VgPlaceDescriptor vgPlaceDescriptor = new VgPlaceDescriptor();
                                    lMapModule.queryPlaceDescriptor(emplacementArrivee, vgPlaceDescriptor);
                                    destinationFloor = vgPlaceDescriptor.getMLayerName();
                                } else if (locationArrivee != null) {
                                    // Without a destination place, the destination floor is worked
                                    // out from the target user's altitude.
                                    destinationFloor = getFloor(locationArrivee.getAltitude());
                                }
                                // route spans several floors: animate through them first
                                if (floorStack.size() > 1) {
                                    // Multi-floor routes first tour the floors. Instructions and
                                    // position refresh stay off until the tour ends; single-floor
                                    // routes show instructions at once.
                                    mBasicAppController.removeAllInstructionDisplays();
                                    canNavigationRefreshed = false;
                                    showNavigationFloorsAnimation(floorStack);
                                } else {

                                    canNavigationRefreshed = true;

                                    mBasicAppController.addInstructionDisplay(lInstructionView);

                                    if (userCurrentLocation != null) {
                                        enableMapCenteringOnUserLocation();
                                    } else {
                                        selectEmplacement(emplacementDepart);
                                    }
                                }
                            } else {
                                notifyRouteFailed();//shop2shop route failed
                            }
                        }
                    }
                }
            });

            // Set at once, before the GL work finishes; a failed route sets it back to 0.
            navigationMode = 1;
            getActivity().invalidateOptionsMenu();
        }
    }

    private void showNavigationFloorsAnimation(final Stack<String> floorStack) {
        // Recursive tour: switch to global view, then resume on viewDidChange; then pop one floor
        // per layerChangedTo until empty; then show instructions and center on the user or the
        // start place. Example: a stack of L0, L1, L2 visits L2, L1, then L0.
        if (mBasicAppController.isGlobalView() == false) {
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mBasicAppController.switchToGlobalView(true);
                }
            });
            final VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                boolean animationPending = true;

                @Override
                public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender,
                        String pLayerFrom, String pLayerTo) {
                }

                @Override
                public void layerChangedTo(VgMyLayerAndCameraHandler pSender,
                        String pFloorFrom, String pFloorTo) {
                }

                @Override
                public void viewWillChange(VgMyLayerAndCameraHandler pSender,
                        boolean pDoesChangeFromGlobalToDetailed) {
                }

                @Override
                public void viewDidChange(VgMyLayerAndCameraHandler pSender,
                        boolean pDoesChangeFromGlobalToDetailed) {
                    if (animationPending) {
                        animationPending = false;
                        showNavigationFloorsAnimation(floorStack);
                        // The listener removes itself after its one use, so the tour moves on
                        // exactly once per step.
                        mBasicAppController.removeLayerAndCameraListener(this);
                    }
                }
            };
            mBasicAppController.addLayerAndCameraListener(cameraListener);
        } else {
            if (floorStack.isEmpty() == false) {
                final String layerName = floorStack.pop();
                changeFloor(getLayerPositionForLayerName(layerName));

                final VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                    boolean animationPending = true;

                    @Override
                    public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender,
                            String pLayerFrom, String pLayerTo) {
                    }

                    @Override
                    public void layerChangedTo(VgMyLayerAndCameraHandler pSender,
                            String pFloorFrom, String pFloorTo) {
                        if (animationPending) {
                            animationPending = false;
                            showNavigationFloorsAnimation(floorStack);
                            mBasicAppController.removeLayerAndCameraListener(this);
                        }
                    }

                    @Override
                    public void viewWillChange(VgMyLayerAndCameraHandler pSender,
                            boolean pDoesChangeFromGlobalToDetailed) {
                    }

                    @Override
                    public void viewDidChange(VgMyLayerAndCameraHandler pSender,
                            boolean pDoesChangeFromGlobalToDetailed) {
                    }
                };
                mBasicAppController.addLayerAndCameraListener(cameraListener);
            } else {
                mBasicAppController.addInstructionDisplay(lInstructionView);

                canNavigationRefreshed = true;
                if (userCurrentLocation != null) {
                    enableMapCenteringOnUserLocation();
                } else {
                    selectEmplacement(emplacementDepart);
                }
            }
        }
    }

    private void refreshNavigation(final VgPosition start, final String end) {
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Sets only the start and end route points on the controller; a null start or end
                // stops navigation instead.
                VgMyRouteCreator mRouteCreator = mBasicAppController;
                if (mRouteCreator != null) {
                    if (start != null && end != null) {
                        mRouteCreator.setRoutePoint(0, start);
                        mRouteCreator.setRoutePoint(12, end);
                    } else {
                        stopNavigation();
                    }
                }
            }
        });
    }

    private void refreshNavigation(final VgPosition start, final VgPosition end) {
        // Same as the place overload, for a position destination; does nothing before the surface
        // view is bound.
        if (mSurfaceView != null) {
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    VgMyRouteCreator mRouteCreator = mBasicAppController;
                    if (mRouteCreator != null) {
                        if (start != null && end != null) {
                            mRouteCreator.setRoutePoint(0, start);
                            mRouteCreator.setRoutePoint(12, end);
                        } else {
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
        // Without a location the itinerary form opens, which needs both arguments. With one, the
        // choice is logged by type and navigation starts from the user.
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
            // Restaurant is tested before Store because restaurants are stores too and would
            // otherwise be logged as stores.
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
                // Routing to another user converts their position into a location and an engine
                // position.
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
        // Shows all per-location stores, focuses the start field and opens the keyboard; the field
        // is cleared only on request.
        if (clearEditField) {
            startPosition.getText().clear();
        }
        listViewFilteredBoutiques.setVisibility(View.VISIBLE);
        lvAdapter.setDatas(filterListBoutiquesByName(""));
        startPosition.setFocusableInTouchMode(true);
        startPosition.requestFocus();
        startPosition.setVisibility(View.VISIBLE);
        upArrow.setVisibility(View.VISIBLE);
        ((ContainerActivity) getActivity()).showSoftKeyboard();
    }


    public void toggleSmartArtItinerary() {
        // Closes the instruction view of a standard route first. Then mode 2, or missing art
        // locations, stops the route; otherwise the multipoint art route starts.
        if (navigationMode == 1 && lInstructionView != null) {
            lInstructionView.closeView();
        }

        VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();
        if (mRouteHelper != null) {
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
        // Returns the handler made in setupAppBlocks, or null before the map is set up.
        return mLayerAndCameraHandler;
    }

    private void launchMultipointNavigation(final List<String> listPlaceIds) {
        // Builds the art route on the GL thread. It fills the start, then waypoints from the list,
        // and puts the last taken id in slot 12. Instructions are shown again and the chosen start
        // is cleared.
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
                        mRouteHelper.setRouteWidth(7.0f);

                        // Routage classique
                        int start = (userCurrentLocation != null || emplacementDepart != null) ? 1 : 0;
                        // The route takes at most 13 points, indexed 0 to 12, and index 12 is
                        // always the destination. When slot 0 holds the user or chosen start, the
                        // list fills slots from 1 upward, so list index i - start goes into slot
                        // i. Example: with a user position and 5 ids, start is 1 and end is 4, so
                        // slots 1 to 4 get ids 0 to 3 and slot 12 gets id 4.
                        int end = Math.min(12 - start, listPlaceIds.size() - 1);

                        // Without a start, 3 ids give end 2: slots 0 and 1 get ids 0 and 1, slot
                        // 12 gets id 2. With a start and a single id, end 0 is below start 1, so
                        // no route is computed.
                        if (start <= end) {
                            if (userCurrentLocation != null) {
                                mRouteHelper.setRoutePoint(0, getVgPositionFromLocation(userCurrentLocation));
                            } else if (emplacementDepart != null){// if user has selected custom starting point
                                mRouteHelper.setRoutePoint(0, emplacementDepart);
                            }

                            for (int i = start; i < end + start; i++) {
                                mRouteHelper.setRoutePoint(i ,getEmplacementFromList(listPlaceIds.get(i - start)));
                            }

                            // Id end, the last one taken, goes to the destination slot; ids past
                            // it are left out.
                            mRouteHelper.setRoutePoint(12, getEmplacementFromList(listPlaceIds.get(end)));
                            mRouteHelper.computeRoute();
                        }

                        mBasicAppController.addInstructionDisplay(lInstructionView);
                        mRouteHelper.loadTextures();
                        mRouteHelper.setRouteWidth(3.0f);

                        // The chosen start is used once and then cleared.
                        emplacementDepart = null;
                    }
                }
            }
        });
    }

    public VgMyInstructionView getVgMyInstructionView() {
        // Returns null when the map has no navigation module.
        return lInstructionView;
    }

    public int getNavigationMode() {
        // 0 means no route, 1 a standard route, 2 the art route.
        return navigationMode;
    }

    protected void checkFeatureNeeds() {
        // Shows the smart map needs screen at most once: the map was never launched, the
        // interstitial was never shown, it should be shown, and the needs are not met. Both flags
        // are set before the screen starts.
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

    /**
     * Empty hook run once the web service stream completes; subclasses override it to show their
     * interstitial.
     */
    protected void displayEventInterstitial() {
    }

    /**
     * Guides the user to turn location on: it first asks for permission through Dexter, then shows
     * the Play services location settings dialog.
     */
    private class FeatureNeeds implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        /**
         * Request code for the settings dialog; the result comes back to the activity with this
         * code.
         */
        public static final int REQUEST_CHECK_SETTINGS = 1000;

        private void allowLocation() {
            // A missing permission opens the permission request; otherwise location that is off or
            // low-accuracy opens the settings dialog.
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
                            // After the grant, the settings dialog follows only when system
                            // location reports enabled.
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
            // The client connects asynchronously, and the settings check is queued on it right
            // away.
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for high accuracy with a 30 second interval and a 5 second fastest interval.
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
                                // A fixable setting opens the system dialog, which reports back
                                // under REQUEST_CHECK_SETTINGS.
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
     * Glide target that receives a contact's picture at 500 by 500, crops it round and queues the
     * marker for an icon update.
     */
    private final class ImgTarget extends SimpleTarget<Bitmap> {

        /**
         * Key under which the bitmap is stored in mAvatarBitmaps.
         */
        private String customerId;

        public ImgTarget(String pCustomerId) {
            super(500, 500);
            this.customerId = pCustomerId;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

            Bitmap oldBitmap = mAvatarBitmaps.get(customerId);
            // The previous bitmap for this id is recycled before it is replaced.
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }

            // Resize / cut into bitmap
            float ratio = 500f / Math.min(resource.getWidth(), resource.getHeight());
            // The shorter side is scaled to 500. Example: 1000 by 800 gives a ratio of 0.625, so
            // 625 by 500. A size that rounds down to 0 keeps the original.
            int resizedWidth = (int) (resource.getWidth() * ratio);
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
            // Marks the id so addMarker swaps in the new icon on its next call.
            mAvatarsToUpdate.add(customerId);
            LOGGER.d("Bitmap Loaded for customerId "+customerId);
        }
    }


    /**
     * Receives the remote map list and download results for the map named in the config.
     */
    class VgMyControllerRemoteMapManagerCallback implements VgMyRemoteMapManager.VgMyRemoteMapManagerCallback {
        /**
         * Entry last passed to downloadMap; mapDownloadFinished reads its license, secret and
         * version.
         */
        VgMyMapManagerListParser.Entry mEntry;
        String mMapName;

        public VgMyControllerRemoteMapManagerCallback(String pMapName) {
            mMapName = pMapName;
        }

        @Override
        public void listFinished(final VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, final VgMyMapManagerListParser pListParser) {
            LOGGER.d("liste reçue, resultat : " + (pErrorCode == ErrorCode.eSuccess ? "OK" : "KO"));
            mEntry = null;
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

        /**
         * Example: proposed 2.10 against active 2.9 compares 1 with 9 as characters, so 2.10 does
         * not count as newer.
         */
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
                // The license URL is the configured host followed by the entry's license id.
                lPreferences.mLicenseURL = getString(R.string.conf_renlevex_licence_host)+mEntry.mLicenseID;
                lPreferences.mSecret = mEntry.mSecretCode;
                lPreferences.mVersion = mEntry.mVersion;

                if (verifyMyMap(lPreferences)) {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("RenleVex", Context.MODE_PRIVATE);
                    // The version is recorded as current before the user answers.
                    sharedPref.edit().putString("current_map", lPreferences.mVersion).apply();

                    LOGGER.d("le téléchargement est valide : on propose à l'utilisateur de l'appliquer.");

                    // On enregistre la nouvelle configuration en tant que preferences
                    lPreferences.save(getActivity());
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
