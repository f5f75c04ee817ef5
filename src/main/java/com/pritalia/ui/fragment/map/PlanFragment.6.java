package com.pritalia.ui.fragment.map;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.PuissanceQuatreAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.smartart.SmartArtDetailsFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;
import com.pritalia.ui.fragment.stores.StoreListFragment;
import com.pritalia.ui.widget.FadeScrollView;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;

    @BindView(R.id.scroll_footer_floors)
    protected FadeScrollView scrollFooterFloors;
    @BindView(R.id.map_footer)
    protected LinearLayout mapFooter;
    @BindView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;

    @BindView(R.id.background_translucent)
    protected View puissanceQuatreBackground;
    @BindView(R.id.puissance_quatre_layout)
    protected LinearLayout puissanceQuatreLayout;

    @BindView(R.id.blue_itinerary)
    protected LinearLayout blueItinerary;

    @BindView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;
    @BindView(R.id.txt_floor_selector)
    protected TextView txtFloorSelector;

    private ArrayList<Button> mapButtons;
    private ArrayList<View> mapUnderline;

    public static HashMap<Integer, String> layerNames = null;
    protected int currentFloor = -1;
    protected boolean isNavigationMode;

    protected HashMap<String, PuissanceQuatreAdapter> puissanceQuatreAdapters = new HashMap<>();

    private int nbFloors;
    protected VgMyBasicApplicationController mBasicAppController;
    private boolean btnFloorAnimated;
    private ViewTreeObserver vto;
    private boolean blueItiShowed;
    private String destinationFloor;

    Point size = new Point();

    /**
     * initialise les icones avec les numéros d'étages
     */
    protected void initFloorFooter() {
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
                            if (v.getTag() instanceof Integer) {
                                int touchedFloor = (Integer) v.getTag();
                                // A tag of -1 asks for the global view. Any other tag outside 0 to
                                // nbFloors - 1 changes no floor, but it still reaches the
                                // animation or itinerary handling below.
                                if (touchedFloor == -1) {
                                    if (!mBasicAppController.isGlobalView()) {
                                        // Controller calls are queued onto the surface view's
                                        // rendering thread rather than made from the UI thread.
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
                                    // This relies on mapButtons being indexed by floor number, so
                                    // cpt matches the floor that each button controls.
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
                                // Outside navigation mode the floor buttons are animated. In
                                // navigation mode the blue itinerary marker is hidden instead, and
                                // blueItiShowed stops updateFloorLabel from placing it again.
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
                    // The panel is shifted right by one column of the floor bar's width split into
                    // nbFloors + 1 slots; with a 1080 px screen and 5 floors the left margin is
                    // 1080 / 6 = 180 px.
                    params.setMargins(width / (nbFloors + 1), 0, 0, 0);
                    puissanceQuatreLayout.requestLayout();

                    // ajout des étages
                    getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS).getString("floorsWithParking", null);

                    // Each button's tag holds its floor index. The click listener reads the tag
                    // back, so it must stay an Integer in the range 0 to nbFloors - 1.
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
                    // Buttons are created from the top floor down so they stack top to bottom in
                    // the footer. Reversing the list makes its index equal the floor number, which
                    // every "cpt == currentFloor" loop and every layerNames.get(cpt) lookup
                    // depends on.
                    Collections.reverse(mapButtons);
                    // SmartParkFragment keeps the footer in whatever visibility it already has;
                    // every other subclass shows it.
                    if (!(PlanFragment.this instanceof SmartParkFragment)) {
                        mapFooter.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                    LOGGER.e("Erreur lors de l'inialisation de la barre d'étage", e);
                }
            }
        });
    }

    /**
     * This clears the adapter of each floor that has one, keyed by layer name. It assumes
     * layerNames holds an entry for every index below nbFloors.
     */
    protected void reinitializePuissanceQuatreAdapters() {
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
        // This is the same as changeFloor(position, false, false): no animation and no camera
        // move.
        changeFloor(position, false);
    }

    public void changeFloor(final int position, final boolean animated) {
        changeFloor(position, animated, false);
    }

    /**
     * The layer switch is queued before the camera move, so on the rendering thread the camera
     * animates only after the layer has changed.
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
        if (getActivity() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    btnFloorAnimated = false;
                    txtFloorSelector.clearAnimation();

                    // currentFloor must already be a valid layerNames key here. Its initial value
                    // of -1 would show a null label.
                    txtFloorSelector.setText(layerNames.get(currentFloor));
                    btnFloorSelector.setImageResource(R.drawable.ico_floor);
                    if (!isNavigationMode) {
                        txtFloorSelector.setVisibility(View.VISIBLE);
                    }

                    // The fade-in runs only in the global view outside navigation mode.
                    // setFillAfter keeps the label at full opacity once the animation ends.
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
                            // The itinerary marker is hidden when navigation is off or the current
                            // floor is already the destination.
                            if (!isNavigationMode || layerNames.get(cpt).equals(destinationFloor)) {
                                blueItinerary.setVisibility(View.GONE);
                            } else if (isNavigationMode && !blueItiShowed) {
                                // This is the scroll offset that would put the current button at
                                // mid-screen. With the button at y = 900, a screen height of 1600
                                // and a button height of 100, the offset is 900 - 800 + 50 = 150,
                                // plus the current scrollY.
                                int smooth = greenButtonFloorCoordinates[1] - (size.y / 2) + (buttonFloor.getHeight() / 2);
                                // On prend compte de l'endroit à partir duquel le scroll view a scrollé.
                                smooth = smooth + Math.abs(scrollFooterFloors.getScrollY());

                                vto = scrollFooterFloors.getViewTreeObserver();

                                // When the scroll view has not been measured yet, nothing is
                                // scheduled and the marker is not placed on this call.
                                if (scrollFooterFloors.getHeight() != 0) {
                                    final int finalSmooth = smooth;
                                    // Placement is deferred to the next layout pass, because the
                                    // destination button's screen position is only correct after
                                    // the scrollTo has taken effect.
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
                                                    // The bottom margin centres the marker on the
                                                    // destination button's vertical middle. For example,
                                                    // 1600 - 1200 - 50 - 20 = 330 px with a button
                                                    // height of 100 and a marker height of 40.
                                                    params.bottomMargin = size.y - blueButtonFloorCoordinates[1] - (blueButtonFloor.getHeight() / 2) - (blueItinerary.getHeight() / 2);
                                                    blueItinerary.setLayoutParams(params);
                                                    LOGGER.d("params bottom : " + params.bottomMargin);

                                                    // If the destination button is scrolled out of the
                                                    // visible strip, the marker is made INVISIBLE rather
                                                    // than GONE, so it keeps its layout space.
                                                    if (isButtonFloorVisible(blueButtonFloor, blueButtonFloorCoordinates[1])) {
                                                        blueItinerary.setVisibility(View.VISIBLE);
                                                    } else {
                                                        blueItinerary.setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                                cptGlobal++;
                                            }
                                            // The listener removes itself so the scroll and marker
                                            // placement happen only once per call.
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

    /**
     * y is the button's top edge on screen. The button counts as visible only when its top is at
     * least 10 dp below the scroll view's top and its bottom lies strictly above the scroll view's
     * bottom.
     */
    private boolean isButtonFloorVisible(Button btnView, int y) {
        Rect scrollBounds = new Rect();

        scrollFooterFloors.getDrawingRect(scrollBounds);
        int[] scrollViewCoordinate = new int[2];
        scrollFooterFloors.getLocationOnScreen(scrollViewCoordinate);

        float top = y;
        float bottom = top + btnView.getHeight();

        float marginScrollView;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // This converts 10 dp to pixels for the current display density; at density 3 it is 30 px.
        marginScrollView = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);

        return (scrollViewCoordinate[1] + (int) marginScrollView) <= top &&
                (scrollViewCoordinate[1] + scrollFooterFloors.getHeight()) > bottom;
    }

    private void displayErrorMessage_OnUiThread(final int res) {
        displayErrorMessage_OnUiThread(getString(res));
    }

    /**
     * The error view is looked up when the runnable runs, so it must exist in the layout at that
     * moment.
     */
    private void displayErrorMessage_OnUiThread(final String errorMsg) {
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
        // This returns false when there are no arguments or the FROM_RESEARCH flag is absent.
        return getArguments() != null && getArguments().getBoolean("FROM_RESEARCH");
    }

    /**
     * The object comes from an info bubble. Only Store, Service and PieceOfArt open a detail page;
     * any other type, or null, is logged and ignored.
     */
    public void goToDetailPage(Object object) {
        Bundle bundle = new Bundle();
        URContainerFragment fragment = null;
        if (object instanceof Store) {
            // clic sur une boutique (ou restaurant)
            Store store = (Store) object;
            // tagg Log Event
            Bundle bundleTagg = new Bundle();
            bundleTagg.putString("Name", store.getName());
            if (Utils.isNotEmptyList(store.getCategories())) {
                // Only the first category is reported; a store with no categories is logged as
                // "N/A".
                bundleTagg.putString("Category", ((Category) store.getCategories().get(0)).getName());
                Utils.logEvent(getActivity(), "Click / Store", bundleTagg);
            } else {
                bundleTagg.putString("Category", "N/A");
                Utils.logEvent(getActivity(), "Click / Store", bundleTagg);
            }
            fragment = new StoreDetailFragment();
            // This test sits inside the Store branch, so it can only match an object that is both
            // a Store and a Restaurant. It chooses the list target passed to the detail page.
            if (object instanceof Restaurant) {
                bundle.putString(StoreListFragment.TARGET, "restaurants");
            } else {
                bundle.putString(StoreListFragment.TARGET, "stores");
            }
            bundle.putString("STORE_ID", store.getId());
            // The FROM_RESEARCH flag is passed on only when this fragment received it as true.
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
        // This flag is added for every detail type, not only stores.
        bundle.putBoolean("STORE_HIDE_LOCATION", true);

        if (fragment != null) {
            fragment.setArguments(bundle);
            ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
        } else {
            LOGGER.d("aucune boutique/service/art ne correspond à l'infobulle");
        }

    }

    /**
     * A location can show a bubble when it has a store, at least one service, or a piece of art.
     */
    public boolean locationCanHaveInfoBubble(String emplacement) {
        return retrieveStoreByLocation(emplacement) != null || Utils.isNotEmptyList(retrieveServicesByLocation(emplacement)) || retrievePieceOfArt(emplacement) != null;
    }

}
