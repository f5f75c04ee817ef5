package com.pritalia.ui.fragment.map;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AlphabeticStoreAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.FadeScrollView;
import com.renlevex.VisioSample.Blocks.VgDialogView;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyRouteStyler;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);
    @BindView(R.id.scroll_footer_floors)
    protected FadeScrollView scrollFooterFloors;

    // RENLEVEX
    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    protected VgMyBasicApplicationController mBasicAppController;
    private VgDialogView mStoreDialogView;
    protected String emplacementArrivee;
    protected Location locationArrivee;
    protected VgPosition positionArrivee = null;
    protected String emplacementDepart;
    protected Location userCurrentLocation;
    protected int currentFloor = -1;
    protected boolean isNavigationMode;
    @BindView(R.id.blue_itinerary)
    protected LinearLayout blueItinerary;
    Point size = new Point();
    private boolean canNavigationRefreshed;
    private VgMyInstructionView lInstructionView;
    private String destinationFloor;
    private int navigationMode;
    private boolean blueItiShowed;
    private boolean oneFloor;
    private View itineraryView;
    private View itineraryListView;
    private View smartMapFilterView;
    private List<Store> listStores;
    private List<Store> listStoreSeparateLocation;
    private AlphabeticStoreAdapter storeAdapter;
    private VgIMapModule lMapModule;

    /**
     * Ouvre la fenêtre de recherche d'itinéraire depuis la carte
     */
    protected void showSmartMapNavigationView(final Object emplacementEnd, final String emplacementEndId ) {

        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).hideToolbar();
        }
        String placeEndName = "";
        String placeEndType = "";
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
            // No screen view is sent in the parking case.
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
                Store store = (Store) storeAdapter.getItem(position);
                // Stores without locations are ignored, so tapping them does nothing. Otherwise
                // the first location becomes the route start.
                if (store.getLocations() != null && store.getLocations().size() > 0) {
                    PlanFragment.this.emplacementDepart = store.getLocations().get(0);
                    ((ContainerActivity) getActivity()).hideSoftKeyboard();
                    // Clearing the filter also triggers afterTextChanged with empty text, which
                    // hides the list.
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
                // Only leading whitespace is removed before filtering. The list is shown only
                // while the filter text is non-empty.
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
        // Final copies are needed for capture by the anonymous click listener.
        final String finalPlaceEndName = placeEndName;
        final String finalPlaceEndType = placeEndType;
        itineraryView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //hide store dialog
                if (mStoreDialogView != null) {
                    mStoreDialogView.hide();
                }
                // The navigation views are closed and analytics are recorded before the route is
                // launched.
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
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            ((EditText) getActivity().getCurrentFocus()).setText("");
            ((ContainerActivity) getActivity()).hideSoftKeyboard();
        }
        itineraryListView.setVisibility(View.GONE);
        itineraryView.setVisibility(View.GONE);
        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).restoreToolBar();
            // The toolbar is hidden again when the filter view or the instruction view is still on
            // screen.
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
        ArrayList<Object> filteredListBoutiques = new ArrayList<>();
        // The per-location list is built lazily on first use.
        if (listStoreSeparateLocation == null) {
            filterListBoutiquesByEmplacement();
        }
        for (Object object : listStoreSeparateLocation) {
            if (object instanceof Store) {
                // The match is a case-insensitive substring test on the trimmed name. Entries
                // whose only location is the current destination are excluded, so the start cannot
                // equal the end.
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

    /**
     * Posted to the UI thread because launchNavigation calls this from the map render thread.
     */
    protected void startFloorsForNavigation() {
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
                        // Hides the blue itinerary banner on the first touch of the floor bar
                        // during navigation. blueItiShowed keeps it hidden until navigation is
                        // left through the instruction view.
                        if (isNavigationMode && blueItinerary.getVisibility() == View.VISIBLE && !blueItiShowed) {
                            blueItinerary.setVisibility(View.GONE);
                            blueItiShowed = true;
                        }
                        // Returning false leaves the touch unconsumed, so the floor scroll view
                        // still scrolls.
                        return false;
                    }
                });

                lInstructionView.getGroupListener().addOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // animateFloorButtons receives the navigation state before it is reset to
                        // false.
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

                // Hides the banner after 5 seconds if it is still visible. This applies even when
                // it was never touched.
                mHandler.postDelayed(mRunnable,5000L);
            }
        });
    }

    protected void launchNavigation() {
        if (lInstructionView != null) {
            // The instruction view is told whether navigation follows the user's position, which
            // is true only when a current location is known.
            lInstructionView.setIsNavigationWithPosition(userCurrentLocation != null);
            lInstructionView.displayCrossButton();
        }

        // Both a start and a destination are required. The start can be a place or the user's
        // location, and the destination can be a place or a position. Otherwise an error is logged
        // and a toast is shown, and no route is computed.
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
                // Both ends are passed through getEmplacementFromList before routing. The results
                // overwrite the fields.
                emplacementDepart = getEmplacementFromList(emplacementDepart);
                LOGGER.d("itineraire depart : " + emplacementDepart);
            }
            if (emplacementArrivee != null) {
                emplacementArrivee = getEmplacementFromList(emplacementArrivee);
                LOGGER.d("itineraire arrivee : " + emplacementArrivee);
            }

            // distinct layers crossed by the route, in instruction order
            final Stack<String> floorStack = new Stack<>();

            // Route work runs on the map surface's render thread through queueEvent. Fields such
            // as emplacementDepart are read there when the runnable executes, not when it is
            // queued.
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mBasicAppController != null) {
                        final VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator
                                ();
                        mRouteHelper.loadTextures();
                        mRouteHelper.getTextureLoader().setImage("track", R.drawable.arrow_path);
                        mRouteHelper.getTextureLoader().setImage("trackBase", R.drawable.empty);
                        mRouteHelper.setRouteStyle(VgMyRouteStyler.RouteStyle.eMultiLinePlusAgent, true);

                        if (mRouteHelper != null) {
                            // A named start place takes priority over the user's current location.
                            // Only one of them is used as route point 0.
                            if (emplacementDepart != null) {
                                mRouteHelper.setRoutePoint(0, emplacementDepart);
                            } else if (userCurrentLocation != null) {
                                mRouteHelper.setRoutePoint(0, getVgPositionFromLocation(userCurrentLocation));
                            }
                            // A named destination place takes priority over positionArrivee. Both
                            // are set on index 12, the same index refreshNavigation uses for the
                            // end point.
                            if (emplacementArrivee != null) {
                                mRouteHelper.setRoutePoint(12, emplacementArrivee);
                            } else if (positionArrivee != null) {
                                mRouteHelper.setRoutePoint(12, positionArrivee);
                            }
                            mRouteHelper.computeRoute();

                            // A null mNavigation after computeRoute is treated as a failed route.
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
                                    if (floorStack.contains(layerName) == false) {
                                        floorStack.push(layerName);
                                    }
                                }

                                if (emplacementArrivee != null) {
                                    VgPlaceDescriptor vgPlaceDescriptor = new VgPlaceDescriptor();
                                    lMapModule.queryPlaceDescriptor(emplacementArrivee, vgPlaceDescriptor);
                                    destinationFloor = vgPlaceDescriptor.getMLayerName();
                                } else if (locationArrivee != null) {
                                    destinationFloor = getFloor(locationArrivee.getAltitude());
                                }
                                // route spans several floors: animate through them first
                                if (floorStack.size() > 1) {
                                    mBasicAppController.removeAllInstructionDisplays();
                                    canNavigationRefreshed = false;
                                    showNavigationFloorsAnimation(floorStack);
                                } else {

                                    // Single-floor route: the instruction display is attached
                                    // immediately, with no animation.
                                    canNavigationRefreshed = true;

                                    mBasicAppController.addInstructionDisplay(lInstructionView);

                                    if (userCurrentLocation != null) {
                                        enableMapCenteringOnUserLocation();
                                    } else {
                                        // With no user location, the map is centred on the start
                                        // place instead. emplacementDepart is non-null here,
                                        // because the earlier checks require either it or
                                        // userCurrentLocation.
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

            // Navigation mode and the options menu are updated as soon as the route work is
            // queued, before the route is computed.
            navigationMode = 1;
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Walks the route's floors one at a time. If the map is not in global view, it first switches
     * to it and waits for viewDidChange before starting. After that, each call pops one layer,
     * changes to it, and waits for layerChangedTo before recursing. Once the stack is empty, the
     * instruction display is attached and the map is centred. Each step is driven by camera
     * events, so nothing advances if the expected event never arrives.
     */
    private void showNavigationFloorsAnimation(final Stack<String> floorStack) {
        if (mBasicAppController.isGlobalView() == false) {
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mBasicAppController.switchToGlobalView(true);
                }
            });
            final VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                // Guards against viewDidChange firing more than once before this listener is
                // removed, which would start the floor walk twice.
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
                        // Recurses only after the view change has completed, so isGlobalView() now
                        // returns true and the else branch runs.
                        showNavigationFloorsAnimation(floorStack);
                        // Removes this one-shot listener so later view changes do not restart the
                        // animation.
                        mBasicAppController.removeLayerAndCameraListener(this);
                    }
                }
            };
            mBasicAppController.addLayerAndCameraListener(cameraListener);
        } else {
            if (floorStack.isEmpty() == false) {
                // Pop takes the most recently pushed layer, so floors are visited in reverse
                // instruction order: the last floor the route reaches comes first, and the start
                // floor comes last.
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
                        // layerChangedTo may fire more than once. The flag makes sure only one
                        // step of the walk is triggered per popped floor.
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
                // Reached once every floor has been shown. The instruction display is attached
                // only now, because it was removed before the animation began.
                mBasicAppController.addInstructionDisplay(lInstructionView);

                // Navigation refreshes are allowed again only after the animation has finished.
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
                VgMyRouteCreator mRouteCreator = mBasicAppController;
                if (mRouteCreator != null) {
                    // Both ends are required to refresh. If either is null, navigation is stopped
                    // instead.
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
