package com.pritalia.ui.fragment.map;

import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import com.pritalia.R;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.FadeScrollView;
import com.renlevex.VisioSample.Blocks.VgDialogView;
import com.renlevex.VisioSample.Blocks.VgMyAvatarDisplay;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyNavigationHelper;
import com.renlevex.VisioSample.Blocks.VgMyPlaceConfigurationSetter;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Blocks.VgMySimulatedLocationProvider;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMyLocationManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgLayerVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener,
                                                                 VgMyLayerAndCameraListener,
                                                                 GeolocationListener,
        SensorEventListener {


    //VISIO
    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    protected VgMyTextureLoader mTextureLoader;
    protected VgMyGeometryManager mGeometryManager;
    protected VgMyBasicApplicationController mBasicAppController;
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    private VgMyInstructionView lInstructionView;
    private VgDialogView mStoreDialogView;
    protected boolean isNavigationMode;
    private List<Store> listAllStores;
    private List<Service> listServices;
    private List<PieceOfArt> smartArtList;
    private List<String> smartArtLocationsList;
    private ArrayList<Button> mapButtons;

    @BindView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;

    @BindView(R.id.txt_floor_selector) protected TextView txtFloorSelector;

    @BindView(R.id.floor_selector) protected RelativeLayout floorSelector;

    /**
     * -1 until a floor is chosen, which matches the value used for the global view.
     */
    protected int currentFloor = -1;

    @BindView(R.id.btn_position_center)
    protected ImageView mcenterBtn;

    @BindView(R.id.scroll_footer_floors) protected FadeScrollView scrollFooterFloors;
    @BindView(R.id.map_footer_floors) protected LinearLayout mapFooterFloors;
    @BindView(R.id.linear_footer_floors) protected LinearLayout frameFooterFloors;
    @BindView(R.id.floor_geoloc_row) protected LinearLayout floorGeolocRow;
    @BindView(R.id.frame_position_button) protected FrameLayout framePositionButton;
    @BindView(R.id.background_translucent) protected View puissanceQuatreBackground;
    @BindView(R.id.puissance_quatre_layout) protected LinearLayout puissanceQuatreLayout;
    @BindView(R.id.floor_title) protected TextView floor_title;

    private ViewTreeObserver.OnGlobalLayoutListener tmpGlobalListener;
    private ViewTreeObserver vto;

    /**
     * While true, the footer is not auto-scrolled to the target floor.
     */
    private boolean blueItiShowed;

    /**
     * Floor index to display name, shared by all instances. It is null until filled elsewhere.
     */
    public static HashMap<Integer, String> layerNames = null;
    @BindView(R.id.btn_cancel) protected ImageView btnCancel;
    @BindView(R.id.btn_ok) protected ImageView btnOk;

    Point size = new Point();

    protected void setupAppBlocks() {
        // Nothing is set up unless the VisioMove engine is valid and there is at least one layer.
        if(mBasicAppController.isVisioMoveValid()) {
            VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
            if (lLayers.size() > 0) {
                // Layer and camera events are only listened to when there is more than one layer,
                // since switching floors needs several layers.
                if (lLayers.size() > 1) {
                    mBasicAppController.addLayerAndCameraListener(this);
                }

                // The stacked handler is sized from the surface view's current width and height.
                // It must therefore be built after the view has been laid out.
                mLayerAndCameraHandler = new VgMyStackedLayerAndCameraHandler(mSurfaceView, mBasicAppController, mSurfaceView.getWidth(), mSurfaceView.getHeight());
                mBasicAppController.setLayerAndCameraHandler(mLayerAndCameraHandler);
                configureStackedLayerAndCameraHandler();

                if (mBasicAppController.hasMapModule()) {
                    ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);
                    // SmartPark screens get no store dialog or anchored display.
                    if (!(this instanceof SmartParkFragment)) {
                        mStoreDialogView = new VgDialogView(this, mSurfaceView, lViewGroup);
                        mBasicAppController.setAnchoredDisplay(mStoreDialogView);
                        mBasicAppController.addLayerAndCameraListener(mStoreDialogView);
                    }
                    new VgMySimulatedLocationProvider(getActivity(), mSurfaceView, mBasicAppController);
                    VgMyPlaceConfigurationSetter lPlaceConfigSetter = new VgMyPlaceConfigurationSetter(mSurfaceView, mTextureLoader, getActivity());

                    // Maps each place location to the label shown on the map. Stores come first,
                    // then services, then art pieces. A location listed by several of them keeps
                    // the last label written.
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

                    if (Utils.isNotEmptyList(smartArtLocationsList)) {
                        for (PieceOfArt smartArt : smartArtList) {

                            if (Utils.isNotEmptyList(smartArt.getLocations()) && StringUtils.isNotEmpty(smartArt.getId())) {


                                for (String emplacement : smartArt.getLocations()) {

                                    // Art pieces are labelled by id rather than name, and those
                                    // without an id are skipped.
                                    mapPlaces.put(emplacement, smartArt.getId());

                                }
                            }
                        }
                    }
                    lPlaceConfigSetter.configurePlaces(mapPlaces);
                    // The setter is released right after the places are configured. It must not be
                    // reused afterwards.
                    lPlaceConfigSetter.release();
                }

                if (mBasicAppController.hasRoutingModule()) {
                    // The routing helper both creates routes and displays them, so it is
                    // registered under both roles.
                    VgMyRoutingHelper lRoutingHelper = new VgMyRoutingHelper(mSurfaceView, mTextureLoader, mGeometryManager, mBasicAppController.mRouteCallback, mBasicAppController);
                    mBasicAppController.setRouteCreator(lRoutingHelper);

                    mBasicAppController.addRouteDisplay(lRoutingHelper);
                }

                if (mBasicAppController.hasNavigationModule()) {
                    VgMyNavigationHelper lNavigationHelper = new VgMyNavigationHelper(getActivity(), mSurfaceView);
                    mBasicAppController.setNavigationCreator(lNavigationHelper);

                    FrameLayout lInstructionLayoutContainer = (FrameLayout) findViewById(R.id.visio_map_frame);
                    lInstructionView = new VgMyInstructionView(getActivity(), mBasicAppController, mSurfaceView, lInstructionLayoutContainer);
                    mBasicAppController.addInstructionDisplay(lInstructionView);

                    VgMyAvatarDisplay lAvatarOnTrackDisplay = new VgMyAvatarDisplay(mSurfaceView, mTextureLoader, mGeometryManager, "AvatarOnRoute", R.drawable.avatar);
                    // The avatar follows location updates published under the "navigation" key.
                    VgMyLocationManager.getInstance().addListener("navigation", lAvatarOnTrackDisplay);

                }
            }
        }
    }

    @OnClick(R.id.floor_selector)
    protected void floorSelectorClick() {
        floor_title.setVisibility(View.GONE);
        floorSelector.setVisibility(View.GONE);

        // Opening the floor list stops the map from following the user's position.
        disableMapCenteringOnUserLocation();

        // In the global view no single floor is current, so -1 targets the stack button.
        if (mBasicAppController != null && mBasicAppController.isGlobalView()) {
            animateFloorButtons(true, isNavigationMode, -1);
        }
        else {
            animateFloorButtons(true, isNavigationMode, currentFloor);
        }
    }

    public void animateFloorButtons(final boolean initialState, final boolean onNavigation, final int touchedFloor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide and restore each layout's visibility
                int visibility = frameFooterFloors.getVisibility();
                frameFooterFloors.setVisibility(View.GONE);
                frameFooterFloors.setVisibility(visibility);

                visibility = floorGeolocRow.getVisibility();
                floorGeolocRow.setVisibility(View.GONE);
                floorGeolocRow.setVisibility(visibility);
            }
        });

        final float alphaStart, alphaStartPos, alphaEnd, alphaEndPos;
        // initialState true means the footer is being opened. The selector fades 1 to 0 while the
        // footer fades the opposite way. The position button only dims to 0.15, so it stays
        // faintly visible.
        alphaStart = (initialState ? 1 : 0);
        alphaStartPos = (initialState ? 1 : 0.15f);
        alphaEnd = (initialState ? 0 : 1);
        alphaEndPos = (initialState ? 0.15f : 1);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // Full display metrics give the screen height, which the scroll offset uses to centre the
        // target floor.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View buttonFrom, buttonDest;
        buttonFrom = btnFloorSelector;

        int btnFromPosition[] = new int[2];
        int btnDestPosition[] = new int[2];

        // -1 stands for the global, stacked view. The target is then the stack button, measured
        // here because it may not have been laid out yet.
        if (touchedFloor == -1) {
            buttonDest = findViewById(R.id.stack_button);
            if (buttonDest != null) {
                buttonDest.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        else {
            // A floor index outside the button list falls back to the stack button, so the
            // animation always has a target to measure from.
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


        buttonFrom.getLocationOnScreen(btnFromPosition);
        if (buttonDest != null) {
            buttonDest.getLocationOnScreen(btnDestPosition);
        }

        float buttonFromHeight = buttonFrom.getMeasuredHeight();
        // With no target view, its height counts as 0 and its screen position stays (0, 0). The
        // translation is then based on the selector alone.
        float buttonDestHeight = (buttonDest != null ? buttonDest.getMeasuredHeight() : 0);


        AnimationSet animationSetForFloorSelector = new AnimationSet(true);
        AlphaAnimation alphaAnimationFloorSelector = new AlphaAnimation(alphaStart, alphaEnd);
        animationSetForFloorSelector.addAnimation(alphaAnimationFloorSelector);
        animationSetForFloorSelector.setDuration(500);
        animationSetForFloorSelector.setFillAfter(true);
        // blockInterraction is set for the length of the selector fade. On close, the label is set
        // at the start so the returning selector already shows the chosen floor. On open, it is
        // set at the end while the selector is hidden.
        animationSetForFloorSelector.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ContainerActivity.blockInterraction = true;
                if (initialState) {
                    btnFloorSelector.setEnabled(false);
                }
                else {
                    if (touchedFloor == -1) {
                        txtFloorSelector.setText("");
                    }
                    else {
                        // layerNames is static and must already hold an entry for every touched
                        // floor index. A missing key yields null text.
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
                        // After opening, the selector keeps the generic floor icon with the floor
                        // name. The -1 case has an empty label instead.
                        btnFloorSelector.setImageResource(R.drawable.ico_floor);
                        txtFloorSelector.setText(layerNames.get(touchedFloor));
                    }
                }
                else {
                    // The selector is disabled from the start of opening until closing ends, so a
                    // second tap cannot start another animation mid-way.
                    btnFloorSelector.setEnabled(true);
                }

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
            // Opening: the footer starts shifted down by the vertical distance between the centre
            // of the floor selector and the centre of the target button, then slides to its
            // laid-out place. For centres at y=1500+40 and y=900+30 it starts 610 px lower.
            footerTranslateValueStart = Math.abs((btnFromPosition[1] + buttonFromHeight / 2) - (btnDestPosition[1] + buttonDestHeight / 2));
            translateAnimationFooter = new TranslateAnimation(0, 0, footerTranslateValueStart, 0);
        } else {
            footerTranslateValueEnd = Math.abs(((btnFromPosition[1] / 2) + buttonFromHeight / 2) - (btnDestPosition[1] + buttonDestHeight / 2));
            translateAnimationFooter = new TranslateAnimation(0, 0, 0, footerTranslateValueEnd);
        }

        AlphaAnimation alphaAnimationFooter = new AlphaAnimation(alphaEnd, alphaStart);
        animationSetForFloorFooter.addAnimation(translateAnimationFooter);
        animationSetForFloorFooter.addAnimation(alphaAnimationFooter);
        animationSetForFloorFooter.setDuration(500);
        animationSetForFloorFooter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Footer views are made visible at the start of the opening animation, so the
                // slide-in is visible. They are hidden again only when the closing animation ends.
                if (initialState) {
                    mapFooterFloors.setVisibility(View.VISIBLE);
                    scrollFooterFloors.setVisibility(View.VISIBLE);
                    frameFooterFloors.setVisibility(View.VISIBLE);
                }

                floor_title.setVisibility(View.GONE);
                btnFloorSelector.setVisibility(View.GONE);
                txtFloorSelector.setVisibility(View.GONE);
                floorSelector.setVisibility(View.GONE);
                // In navigation mode the center button is also blocked during the animation.
                // Outside navigation this is handled after the animations are built.
                if (onNavigation)
                    mcenterBtn.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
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
                    // The SmartPark view is restored only when a SmartPark screen finishes closing
                    // the footer in navigation mode.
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

        // OK and Cancel share one alpha animation. They stop taking clicks while the footer is
        // open.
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
            if (!onNavigation) {
                mcenterBtn.setClickable(false);
                // The translucent background is faded in behind the footer only outside navigation
                // mode. Its touch listener closes the footer.
                SearchUtils.fadeView(getActivity(), puissanceQuatreBackground, true);

                puissanceQuatreBackground.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only closes the footer while it is fully shown and not in navigation
                        // mode. Returning false otherwise lets the touch pass through to the map.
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

            // Offset that brings the target floor button to mid-screen, added to the scroll
            // already applied. With the button at y=1400, a 1920 px tall display, a 80 px selector
            // and no prior scroll, this gives 1400 - 960 + 40 = 480.
            final int scrollY = btnDestPosition[1] - displayMetrics.heightPixels / 2
                    + buttonFrom.getHeight() / 2 + Math.abs(scrollFooterFloors.getScrollY());

            vto = scrollFooterFloors.getViewTreeObserver();
            // A zero height means the scroll view has not been laid out yet, so scrolling now
            // would have no effect. The listener waits for a layout pass instead.
            if (scrollFooterFloors.getHeight() != 0) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // then try to scroll
                        if (!blueItiShowed)
                            scrollFooterFloors.scrollTo(0, scrollY);
                        // Removing itself makes this a one-shot scroll. Any listener kept from the
                        // not-yet-laid-out branch is removed too, so it stops scrolling on later
                        // layouts.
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
                        // This listener stays registered and is only kept here, so the next call
                        // that takes the laid-out branch can remove it.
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
        // Both animations start together. The selector's fill-after keeps it transparent while the
        // footer is shown.
        floorSelector.startAnimation(animationSetForFloorSelector);
        mapFooterFloors.startAnimation(animationSetForFloorFooter);
    }

    /**
     * Fades the layout and its translucent background together, in the same direction.
     */
    public void animatePuissanceQuatre(boolean fadeIn) {
        SearchUtils.fadeView(getActivity(), puissanceQuatreLayout, fadeIn);
        SearchUtils.fadeView(getActivity(), puissanceQuatreBackground, fadeIn);
    }
}
