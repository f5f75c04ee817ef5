/*
 * Shows an info bubble over the indoor map when a place is tapped, filling one lazily inflated
 * dialog layout with a store, a list of services, a single service or a piece of art. A tap
 * reaches VgMyPlaceListener, which checks the name and calls setAnchorPosition. That records
 * mPlaceId, mPlaceName and the place's layer, then calls updateStoreDialogView to fill the layout
 * on the UI thread, before show makes it visible. The tap listener is registered only while the
 * camera is in the detailed view, and floor or view changes call hide, which also resets the
 * layout. The itinerary buttons read the shared mPlaceId when clicked, so they act on the latest
 * place, and release drops the map listener and every held reference.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.SmartmapOfferView;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Interfaces.VgMyAnchoredDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIPlaceListener;
import com.renlevex.libVisioMove.VgIPlaceListenerRefPtr;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.List;

/**
 * Serves both as the anchored display that the map shows and hides, and as a listener for floor
 * and camera changes that decide when the bubble must go away.
 */
public class VgDialogView implements VgMyAnchoredDisplay, VgMyLayerAndCameraListener
{
    /**
     * Null until the first updateStoreDialogView run inflates it; show, hide and isVisible all
     * depend on it, and release sets it back to null.
     */
    protected FrameLayout mStoreDialogView = null;
    protected Activity mActivity = null;
    protected PlanFragment mPlanFragment;
    protected VgIApplication mApplication = null;
    protected VgIMapModule mMapModule = null;
    protected ViewGroup mSurfaceViewGroup;
    protected VgMySurfaceView mSurfaceView = null;
    /**
     * Wraps VgMyPlaceListener; it is added to the map module only after switching into the
     * detailed view and removed before leaving it, so taps are handled only there.
     */
    protected VgIPlaceListenerRefPtr mPlaceListener;
    /**
     * Layer of the anchored place, taken from its place descriptor; viewWillChange compares it
     * with the focused layer to hide a bubble that belongs to another floor.
     */
    protected String mCurrentAnchoredLayer = null;
    protected TextView lText;
    protected LinearLayout lListLayout;
    protected ImageView lLogo;
    protected ImageView lImg;
    protected ListView lList;
    protected TextView lSchedule;
    protected ProgressBar lScheduleLoader;
    protected View lContentLayout;
    protected View lBack;
    protected Button itinaryButton;
    protected Button itinaryServiceButton;
    protected Button detailsButton;
    protected HorizontalScrollView lOffers;
    protected LinearLayout lOffersLayout;
    protected LinearLayout lOffersLayoutAlone;
    protected LinearLayout storeInfoLayout;
    protected TextView description;
    /**
     * Location the itinerary buttons navigate to, read at click time; set by setAnchorPosition and
     * overwritten by the services list with the first or the clicked service's location string.
     */
    protected String mPlaceId = null;
    protected String mPlaceName = null;
    /**
     * Height cap in dp for the services list, applied only when more than four services are
     * listed.
     */
    public final int    MAX_HEIGHT_SERVICES_LIST = 240;

    public VgDialogView(PlanFragment planFragment,
                        VgMySurfaceView pSurfaceView,
                        ViewGroup pViewGroup)
    {
        mSurfaceView = pSurfaceView;
        mPlanFragment = planFragment;
        mActivity = planFragment.getActivity();
        mSurfaceViewGroup = pViewGroup;
        mApplication = mSurfaceView.getApplication();
        // Map module looked up by name from the module manager; every place query and listener
        // registration below goes through it.
        mMapModule = libVisioMove.castToIMapModule(mApplication.editModuleManager().queryModule("Map"));
        mPlaceListener = new VgIPlaceListenerRefPtr(new VgMyPlaceListener());
    }

    protected void updateStoreDialogView(final String pPlaceID, final String pPlaceName)
    {
        // All view work is posted to the UI thread, so this can be called from the map's
        // place-selection callback as well as from UI code.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The layout is inflated and wired only once; later calls reuse the same views,
                // and restoreInitialState on hide returns them to the default store layout.
                if (mStoreDialogView == null)
                {
                    mStoreDialogView = (FrameLayout) mActivity.getLayoutInflater().inflate(R
                            .layout.plan_dialogue, null);

                    lText               = (TextView)         mStoreDialogView.findViewById(R.id.dialog_title);
                    lImg                = (ImageView)        mStoreDialogView.findViewById(R.id.dialog_img);
                    lLogo               = (ImageView)        mStoreDialogView.findViewById(R.id.dialog_logo);
                    lSchedule           = (TextView)         mStoreDialogView.findViewById(R.id.dialog_schedule);
                    lScheduleLoader     = (ProgressBar)      mStoreDialogView.findViewById(R.id.dialog_schedule_loader);
                    lContentLayout      =                    mStoreDialogView.findViewById(R.id.dialog_content);
                    lListLayout         = (LinearLayout)     mStoreDialogView.findViewById(R.id.dialog_content_list);
                    lList               = (ListView)         mStoreDialogView.findViewById(R.id.dialog_list);
                    lBack               =                    mStoreDialogView.findViewById(R.id.dialog_back);
                    lOffers             = (HorizontalScrollView) mStoreDialogView.findViewById(R.id.dialog_offers);
                    lOffersLayout       = (LinearLayout)     mStoreDialogView.findViewById(R.id.dialog_offers_container);
                    lOffersLayoutAlone  = (LinearLayout)     mStoreDialogView.findViewById(R.id.dialog_offers_container_alone);
                    storeInfoLayout     = (LinearLayout)     mStoreDialogView.findViewById(R.id.dialog_info);
                    description         = (TextView)         mStoreDialogView.findViewById(R.id.description);
                    detailsButton       = (Button)           mStoreDialogView.findViewById(R.id.dialog_details);
                    itinaryButton       = (Button)           mStoreDialogView.findViewById(R.id.dialog_itinary);
                    itinaryServiceButton= (Button)           mStoreDialogView.findViewById(R.id.dialog_itinary_services);

                    // Button labels are capitalized in code
                    String buttonLabel = StringUtils.capitalizeFirstLetter(mActivity.getString(R.string.store_dialog_details));
                    detailsButton.setText(buttonLabel);
                    buttonLabel = StringUtils.capitalizeFirstLetter(mActivity.getString(R.string.store_dialog_itinary));
                    itinaryButton.setText(buttonLabel);
                    itinaryServiceButton.setText(buttonLabel);

                    // Goes back from a single item's content to the services list by hiding the
                    // content and logo and showing the list under the services title.
                    lBack.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            lLogo.setVisibility(View.GONE);
                            lText.setText(R.string.services);
                            lText.setVisibility(View.VISIBLE);
                            lBack.setVisibility(View.GONE);

                            lListLayout.setVisibility(View.VISIBLE);
                            lContentLayout.setVisibility(View.GONE);
                        }
                    });


                    mStoreDialogView.findViewById(R.id.dialog_close)
                                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View pView)
                        {
                            if (mActivity != null)
                            {
                                hide();
                            }
                        }
                    });

                    // Resolves the target from mPlaceId at click time: a store first, then the
                    // first service at that location, then a piece of art; if none matches, the
                    // click does nothing.
                    mStoreDialogView.findViewById(R.id.dialog_itinary)
                                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View pView)
                        {
                            if (mActivity != null)
                            {
                                Object lItem = mPlanFragment.retrieveStoreByLocation(mPlaceId);
                                if (lItem == null)
                                {
                                    List<Service> lServicesItems = mPlanFragment.retrieveServicesByLocation(mPlaceId);

                                    if (Utils.isNotEmptyList(lServicesItems))
                                    {
                                        lItem = lServicesItems.get(0);
                                    }
                                }

                                // If the store is not found on the database, try
                                // to find the Piece of Art item on the database, and report this back to analytics
                                if (lItem == null)
                                {
                                    lItem = mPlanFragment.retrievePieceOfArt(mPlaceId);

                                    if (lItem != null)
                                    {
                                        Bundle lBundle = new Bundle();
                                        lBundle.putString("Id", ((PieceOfArt)lItem).getId());
                                        Utils.logEvent(mActivity, "Smartart / Map / Popup / Go", lBundle);

                                    }
                                }

                                if (lItem != null)
                                {
                                    mPlanFragment.navigateToEmplacement(lItem, mPlaceId);
                                }
                            }
                        }
                    });

                    // Same lookup as the main itinerary button, but without the piece-of-art
                    // fallback or its analytics event.
                    mStoreDialogView.findViewById(R.id.dialog_itinary_services)
                                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View pView)
                        {
                            if (mActivity != null)
                            {
                                Object lItem = mPlanFragment.retrieveStoreByLocation(mPlaceId);
                                if (lItem == null)
                                {
                                    List<Service> lServicesItems = mPlanFragment.retrieveServicesByLocation(mPlaceId);

                                    if (Utils.isNotEmptyList(lServicesItems))
                                    {
                                        lItem = lServicesItems.get(0);
                                    }
                                }

                                if (lItem != null)
                                {
                                    mPlanFragment.navigateToEmplacement(lItem, mPlaceId);
                                }
                            }
                        }
                    });

                    // Added to the surface's view group once, right after inflation.
                    mSurfaceViewGroup.addView(mStoreDialogView);
                }

                //  If it's a store ...
                final Store store = mPlanFragment.retrieveStoreByLocation(pPlaceID);

                if (store != null)
                {
                    // Notify azure engagement service about this event
                    Bundle lBundle = new Bundle();
                    lBundle.putString("Shop", store.getName());
                    EngagementAgent.getInstance(mActivity).startActivity(mActivity, "Click / Store's location", lBundle);

                    // Restaurant is detected by its subclass, so the screen name reads, for
                    // example, map/restaurant/<retailer> rather than map/store/<retailer>.
                    String storeType = "store";
                    if(store instanceof Restaurant)
                    {
                        storeType = "restaurant";
                    }
                    // Notify analytics service
                    Analytics.getInstance(mActivity).screenView("map/" + storeType + "/" + store.getRetailerName(),
                            "smart map");

                    // Manage details button
                    mStoreDialogView.findViewById(R.id.dialog_details)
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View pView)
                                {
                                    if (mActivity != null)
                                    {
                                        mPlanFragment.goToDetailPage(store);
                                    }
                                }
                            });

                    // Manage offers list
                    List<News> classicOffers = mPlanFragment.getStorePromotions(store, NewsType.PROMOTIONS);
                    List<Offer> fidOffers = mPlanFragment.getStoreOffers(store,OfferType.FIDELITY_OFFERS);

                    // Connected VIP users also get the VIP fidelity offers appended to the
                    // fidelity list.
                    if (ContainerActivity.isUserConnected())
                    {

                        if (ContainerActivity.getUser().isVIP())
                        {

                            fidOffers.addAll(mPlanFragment.getStoreOffers(store,
                                    OfferType.VIP_FIDELITY_OFFERS));
                        }

                    }



                    if ( !classicOffers.isEmpty()
                            || !fidOffers.isEmpty()
                            )
                    {
                        lOffers.setVisibility(View.VISIBLE);
                        // Both containers are emptied first because the same views are reused from
                        // one place to the next.
                        lOffersLayout.removeAllViewsInLayout();
                        lOffersLayoutAlone.removeAllViewsInLayout();

                        //If no fidelity offers, show the classic ones
                        if (fidOffers.isEmpty())
                        {
                            for (News lNews : classicOffers)
                            {
                                SmartmapOfferView lOfferView = new SmartmapOfferView(mActivity, lNews);
                                lOffersLayout.addView(lOfferView);
                            }

                        }


                        // Fidelity offers are always added, each flagged with whether the plan
                        // fragment was opened from the map.
                        for (Offer lOffer : fidOffers)
                        {
                            SmartmapOfferView lOfferView = new SmartmapOfferView(mActivity, lOffer);
                            lOfferView.setFromSearch(mPlanFragment.isFromMap());
                            lOffersLayout.addView(lOfferView);
                        }

                        // Manage offers design depending on their number
                        if (lOffersLayout.getChildCount() > 1)
                        {
                            for (int i = 0; i < lOffersLayout.getChildCount(); i++)
                            {
                                SmartmapOfferView lOfferView = (SmartmapOfferView)
                                        lOffersLayout.getChildAt(i);
                                Display lDisplay = mActivity.getWindowManager().getDefaultDisplay();
                                int lDeviceWidth = lDisplay.getWidth();
                                lOfferView.getLayoutParams().width = (lDeviceWidth * 3) / 4;
                            }
                        }

                        else if (lOffersLayout.getChildCount() == 1)
                        {
                            SmartmapOfferView lOfferView = (SmartmapOfferView) lOffersLayout
                                    .getChildAt(0);
                            lOffersLayout.removeView(lOfferView);
                            lOffers.setVisibility(View.GONE);
                            lOfferView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                            lOffersLayoutAlone.addView(lOfferView);
                            lOffersLayoutAlone.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        lOffers.setVisibility(View.GONE);
                        lOffersLayoutAlone.setVisibility(View.GONE);
                    }

                    lText.setVisibility(View.GONE);

                    // An empty logo string skips loading, so the logo view keeps whatever image it
                    // already held.
                    if (StringUtils.isNotEmpty(store.getLogo()))
                    {
                        ImageUtils.loadImageIntoView(mActivity, lLogo, store.getLogo());
                    }

                    // Get store schedule
                    if (Utils.isNotEmptyList(store.getSchedules()))
                    {
                        String lScheduleText = "";
                        for (String s : store.getSchedules())
                        {
                            lScheduleText += s + "\n";
                        }
                        lSchedule.setText(lScheduleText);
                        lSchedule.setTextColor(mActivity.getResources().getColor(R.color.BLACK));
                    }
                    else
                    {
                        lSchedule.setText(mActivity.getString(R.string.store_dialog_no_schedule));
                        lSchedule.setTextColor(mActivity.getResources().getColor(R.color.DARK_GREY));
                    }
                    // Lets a long schedule scroll inside its own text view.
                    lSchedule.setMovementMethod(new ScrollingMovementMethod());
                }
                else
                {
                    // retrieve services offered by this place, and display them
                    final List<Service> services = mPlanFragment.retrieveServicesByLocation(pPlaceID);

                    // More than one service at the location opens the list view; exactly one is
                    // shown directly as a single service.
                    if (services != null && services.size() > 0)
                    {
                        Analytics.getInstance(mActivity).screenView("map/service", "smart map");

                        if (services.size() > 1)
                        {
                            displayServicesList(services);
                        }

                        else
                        {
                            displayService(services.get(0));
                        }
                    }

                    else
                    {
                        // Last fallback; if no piece of art matches either, the dialog content is
                        // left unchanged.
                        final PieceOfArt pieceOfArt = mPlanFragment.retrievePieceOfArt(pPlaceID);

                        if (pieceOfArt != null)
                        {
                            Analytics.getInstance(mActivity).screenView("map/piece of art/" + pieceOfArt.getTitle(), "smart map");

                            lLogo.setVisibility(View.GONE);

                            // Reads the first image only when the piece of art has at least one
                            // image.
                            if (!pieceOfArt.getImages().isEmpty()
                                    && StringUtils.isNotEmpty(pieceOfArt.getImages().get(0)))
                            {
                                lImg.setVisibility(View.VISIBLE);
                                ImageUtils.loadImageIntoView(mActivity,
                                        lImg,
                                        pieceOfArt.getImages().get(0));
                            }

                            lText.setText(pieceOfArt.getTitle());
                            lText.setVisibility(View.VISIBLE);
                            // The store info block is swapped for the description text;
                            // restoreInitialState reverses both on hide.
                            storeInfoLayout.setVisibility(View.GONE);
                            description.setVisibility(View.VISIBLE);
                            description.setText(pieceOfArt.getContent());

                            // Manage details button
                            mStoreDialogView.findViewById(R.id.dialog_details)
                                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View pView)
                                {
                                    if (mActivity != null)
                                    {
                                        mPlanFragment.goToDetailPage(pieceOfArt);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }


    /**
     * Switches the dialog to list mode and fills the list from pServices, which must be non-empty
     * since the first service becomes the current place.
     */
    private void displayServicesList(List<Service> pServices)
    {

        final List<Service> lServices = pServices;

        lText.setText(R.string.services);
        lText.setVisibility(View.VISIBLE);
        lLogo.setVisibility(View.GONE);
        lContentLayout.setVisibility(View.GONE);
        lListLayout.setVisibility(View.VISIBLE);

        mPlaceName = lServices.get(0).getName();
        // Until a row is clicked, mPlaceId points at the first service's location, and the
        // itinerary buttons use it.
        mPlaceId = StringUtils.getLocationString(lServices.get(0).getLocations());

        // -2 is WRAP_CONTENT, so up to four services size the list to its rows; from five on it is
        // capped at MAX_HEIGHT_SERVICES_LIST dp, e.g. 480 px at a density of 2.0, and the list
        // scrolls.
        int lHeight = -2;
        if (lServices.size() > 4)
        {
            lHeight = (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                              MAX_HEIGHT_SERVICES_LIST,
                                              mStoreDialogView.getResources()
                                                              .getDisplayMetrics());
        }

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lHeight);

        lList.setLayoutParams(lParams);

        lList.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return lServices.size();
            }

            @Override
            public Object getItem(int pIIndex)
            {
                return null;
            }

            @Override
            public long getItemId(int pIIndex)
            {
                return 0;
            }

            @Override
            public View getView(int pIIndex, View pView, ViewGroup pIViewGroup)
            {
                // A recycled row is reused and only a null one is inflated; image, title and click
                // handler are bound again for the current index each time.
                if (pView == null)
                {
                    pView = mActivity.getLayoutInflater().inflate(R.layout.plan_dialogue_service_item, null);
                }
                final Service lService = lServices.get(pIIndex);

                ImageView lImage = (ImageView) pView.findViewById(R.id.item_image);
                ImageUtils.loadImageIntoView(mActivity, lImage, lService.getVisual());

                TextView lName = (TextView) pView.findViewById(R.id.item_title);
                lName.setText(lService.getName());

                pView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View pView)
                    {
                        // A row click makes that service the current place before opening its
                        // detail page.
                        mPlaceName = lService.getName();
                        mPlaceId = StringUtils.getLocationString(lService.getLocations());
                        if (mActivity != null)
                        {
                            mPlanFragment.goToDetailPage(lService);
                        }
                    }
                });
                return pView;
            }
        });
    }

    /**
     * Shows one service's name as the title and its visual as the logo; with an empty visual, the
     * logo view keeps its previous image.
     */
    private void displayService(Service pService)
    {
        lText.setVisibility(View.VISIBLE);
        lText.setText(pService.getName());

        if (StringUtils.isNotEmpty(pService.getVisual()))
        {
            ImageUtils.loadImageIntoView(mActivity, lLogo, pService.getVisual());
        }
    }

    /**
     * Returns the reused dialog to its default store layout: content, info block and logo visible;
     * list, back button, image, description and both offer containers hidden. Runs from hide on
     * the UI thread.
     */
    private void restoreInitialState()
    {
        lImg.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        storeInfoLayout.setVisibility(View.VISIBLE);

        lListLayout.setVisibility(View.GONE);
        lBack.setVisibility(View.GONE);
        lContentLayout.setVisibility(View.VISIBLE);

        lLogo.setVisibility(View.VISIBLE);
        lOffers.setVisibility(View.GONE);
        lOffersLayoutAlone.setVisibility(View.GONE);
        description.setVisibility(View.GONE);

    }

    @Override
    public void setAnchorPosition(String pPlaceId, VgPosition pPosition)
    {
        // Passes a null name so the name is taken from the map module.
        setAnchorPosition(pPlaceId, pPosition, null);
    }

    public void setAnchorPosition(String pPlaceId, VgPosition pPosition, String pPlaceName)
    {
        VgPlaceDescriptor lPlaceDesc = new VgPlaceDescriptor();
        // Fills the descriptor for the place; only its layer name is kept.
        mMapModule.queryPlaceDescriptor(pPlaceId, lPlaceDesc);
        mCurrentAnchoredLayer = lPlaceDesc.getMLayerName();

        String[] placeNames = new String[1];
        mMapModule.getPlaceName(pPlaceId, placeNames);
        // A caller-given name is only a fallback: the block below replaces it whenever the map
        // lookup succeeds with a non-empty name, e.g. a passed "Cafe" for a place the map names
        // "Cafe Nord" ends up as "Cafe Nord".
        if (pPlaceName == null) {
            pPlaceName = placeNames[0];
        }

        // Get the place name from map module
        if (mMapModule != null)
        {
            String[] lTemp = new String[1];
            if (mMapModule.getPlaceName(pPlaceId, lTemp))
            {
                if (lTemp[0].length() > 0)
                {
                    pPlaceName = lTemp[0];
                }
            }
        }

        mPlaceName = pPlaceName;
        mPlaceId = pPlaceId;


        // Must run before show, so the queued UI work inflates and fills the dialog before the
        // show runnable touches it.
        updateStoreDialogView(pPlaceId, pPlaceName);
    }

    @Override
    public void show()
    {
        // Not shown while navigation mode is 1
        if (!isVisible() && mPlanFragment.getNavigationMode() != 1)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mStoreDialogView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hide()
    {
        // Does nothing before the first inflation or after release, since both leave the view
        // null.
        if (mStoreDialogView != null)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // When the view is closed, the layout is reset
                    restoreInitialState();

                    mStoreDialogView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }


    @Override
    public boolean isVisible()
    {
        return mStoreDialogView != null && mStoreDialogView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender,
                                    String pFloorFrom, String pFloorTo)
    {
        // A floor change hides the bubble in the detailed view only; in the global view it stays
        // up.
        if (!pSender.isGlobalView())
        {
            hide();
        }
    }

    @Override
    public void layerChangedTo(VgMyLayerAndCameraHandler pSender,
                               String pFloorFrom, String pFloorTo)
    {
        if (!pSender.isGlobalView()) {
            hide();
        }
    }

    @Override
    public void viewWillChange(VgMyLayerAndCameraHandler pSender,
            boolean pDoesChangeFromGlobalToDetailed)
    {
        // When zooming into the detailed view, the bubble survives only if its place is on the
        // focused layer.
        if (mCurrentAnchoredLayer != null && pDoesChangeFromGlobalToDetailed) {
            if (!mCurrentAnchoredLayer.contentEquals(pSender.getFocusedLayerName())) {
                hide();
            }
        }

        // Leaving the detailed view stops listening for taps; viewDidChange adds the listener
        // again on the way back in.
        if (!pDoesChangeFromGlobalToDetailed)
        {
            mMapModule.removeListener(mPlaceListener);
        }
    }

    @Override
    public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed)
    {
        if (pDoesChangeFromGlobalToDetailed)
        {
            mMapModule.addListener(mPlaceListener);
        }
    }

    @Override
    public void release()
    {
        // The listener is removed from the map only if the reference still holds one; after
        // release, hide does nothing and isVisible returns false because the view is null.
        if (mMapModule != null)
        {
            if (mPlaceListener != null)
            {
                if (mPlaceListener.isValid())
                {
                    mMapModule.removeListener(mPlaceListener);
                    mPlaceListener.set(null);
                }
                mPlaceListener = null;
            }
            mMapModule = null;
        }
        mActivity = null;
        mApplication = null;
        mSurfaceViewGroup = null;
        mSurfaceView = null;
        mStoreDialogView = null;
    }

    /**
     * Receives place taps from the map module while registered and turns each one into an anchor
     * update followed by an optional show.
     */
    class VgMyPlaceListener extends VgIPlaceListener
    {
        @Override
        public void notifyPlaceSelected(VgIApplication pApplication, String pPlaceId, VgPosition pPosition)
        {
            // Get the store name
            String[] placeNames = new String[1];
            mMapModule.getPlaceName(pPlaceId, placeNames);
            String lPlaceName = placeNames[0];

            // Places without a name are ignored entirely: no anchor, no pin changes and no bubble.
            if (StringUtils.isNotEmpty(lPlaceName))
            {
                setAnchorPosition(pPlaceId, pPosition);


                // If the touched item is not a colorized boutique, remove all pins and colors
                VgStringVector lSelectedBoutiqueIds = mPlanFragment.getSelectedEmplacementsIds();
                // The scan stops at the first selected id equal to pPlaceId; when nothing is
                // selected, pins and colors are left alone.
                if (lSelectedBoutiqueIds != null && lSelectedBoutiqueIds.size() > 0)
                {
                    boolean lTouchedItemIsColorized = false;
                    for (int i = 0; i < lSelectedBoutiqueIds.size(); i++)
                    {
                        if (lSelectedBoutiqueIds.get(i).equals(pPlaceId))
                        {
                            lTouchedItemIsColorized = true;
                            break;
                        }
                    }
                    if (!lTouchedItemIsColorized)
                    {
                        mPlanFragment.deletePinMarkers();
                        mPlanFragment.clearBoutiqueColor();
                    }
                }

                // The bubble appears only for locations the plan fragment allows; the content
                // update was already queued by setAnchorPosition, so show finds the dialog filled.
                if (mPlanFragment.locationCanHaveInfoBubble(pPlaceId))
                {
                    show();
                }
            }
        }

        /**
         * Nothing is needed when the map database loads.
         */
        @Override
        public void notifyMapDatabaseLoaded(VgIApplication pVgApplication) {}

    }
}
