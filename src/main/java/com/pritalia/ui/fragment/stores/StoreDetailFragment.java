/*
 * Shows the detail screen for a store, restaurant or establishment. When the view is built, the
 * entity is either fetched by id, with the data manager call chosen by the target argument, or
 * read as a serialized Store from the arguments. loadStore then fills the logo, location,
 * schedules, description and footer buttons. For a Restaurant it may show a Click&Eat button; any
 * other store gets a product strip. Offers are fetched when the entity stream completes and again
 * on each resume once a store is held. The flags read from the arguments are passed on to the
 * offer adapter and to the fragments this screen opens.
 */
package com.pritalia.ui.fragment.stores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.Product;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.helper.recycler_view_helper.CellAdapter;
import com.pritalia.helper.recycler_view_helper.CellList;
import com.pritalia.helper.recycler_view_helper.RecyclerCell;
import com.pritalia.helper.recycler_view_helper.RecyclerViewHelper;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.ProductActivity;
import com.pritalia.ui.adapter.OfferAdapter;
import com.pritalia.ui.adapter.ProductCellAdapter;
import com.pritalia.ui.cell.LoaderCell;
import com.pritalia.ui.cell.ProductCell;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.offers.OffersListFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.UnScrollableTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Most of the work depends on the store field. It is null until a fetch delivers the entity or
 * STORE_KEY supplies it. loadOffers, loadStore, showProduct and the Click&Eat handler all
 * dereference it, so it must be set before they run.
 */
public class StoreDetailFragment extends URContainerFragment {


    /**
     * These fields are filled by ButterKnife.bind in afterSetContentView and cannot be used before
     * that call.
     */
    @BindView(R.id.fragment_store_detail_logo_image_view)
    ImageView mLogoImageView;

    /**
     * This button is made visible only for a Restaurant whose Click&Eat config and URL are both
     * present; a click opens displayClickAndEatWebview.
     */
    @BindView(R.id.fragment_store_detail_click_and_eat_layout)
    LinearLayout clickAndEatButton;
    @BindView(R.id.fragment_store_detail_click_and_eat_logo)
    ImageView clickAndEatButtonLogo;

    /**
     * This layout is made visible only when the store has a non-empty area level; nothing here
     * hides it again.
     */
    @BindView(R.id.fragment_store_detail_location_layout)
    LinearLayout mLocationLayout;
    @BindView(R.id.fragment_store_detail_location_text_view)
    TextView mLocationTextView;

    /**
     * This layout is made visible only when the store has at least one schedule entry.
     */
    @BindView(R.id.fragment_store_detail_schedules_layout)
    LinearLayout mSchedulesLayout;
    @BindView(R.id.fragment_store_detail_schedules_text_view)
    TextView mSchedulesTextView;

    /**
     * The description is shown collapsed until showAllDescription lifts its line limit, which also
     * hides the gradient overlay.
     */
    @BindView(R.id.fragment_store_detail_description_text_view)
    UnScrollableTextView mDescription;
    @BindView(R.id.fragment_store_detail_description_gradient_view)
    View mGradientView;

    /**
     * This section is made visible only after an offer fetch returns at least one offer.
     */
    @BindView(R.id.fragment_store_detail_offer_layout)
    LinearLayout mOfferLayout;
    @BindView(R.id.fragment_store_detail_offer_text_view)
    TextView mSeeAllOfferTextView;

    /**
     * The product strip is hidden in loadStore and made visible again only when a product search
     * returns a non-null first result.
     */
    @BindView(R.id.fragment_store_detail_product_recycler_view)
    RecyclerView productRecyclerView;
    /**
     * The "see all products" link is shown only when more than three products are returned.
     */
    @BindView(R.id.fragment_store_detail_product_list_view)
    TextView mSeeAllProductTextView;

    @BindView(R.id.fragment_store_detail_offer_recycler_view)
    RecyclerView mOfferRecyclerView;

    /**
     * The footer shows a phone button and a directions button; each is enabled separately in
     * loadStore.
     */
    @BindView(R.id.fragment_store_detail_option_footer_view)
    OptionFooterView mFooter;

    private Store store;

    /**
     * The adapter renders mCellList. That list first holds a loader cell, which is replaced by
     * product cells once the search answers.
     */
    private ProductCellAdapter mAdapter = new ProductCellAdapter();
    private CellList mCellList = new CellList();

    private static final Logger LOGGER = Logger.getLogger(StoreDetailFragment.class);


    /**
     * This flag comes from STORE_HIDE_LOCATION and defaults to false. It suppresses the directions
     * button, and it is forwarded to the offer adapter and to the offers list.
     */
    private boolean hideLocationButton;

    /**
     * This value is passed together with 0 to searchProduct; whatever comes back is then cut to
     * nine products for display.
     */
    private static final int ROW = 20;
    private OfferAdapter mOfferAdapter;

    /**
     * This holds a product from PRODUCT_KEY that should open on the first layout after onStart. It
     * is nulled once shown, so a later onStart does not open it a second time.
     */
    private Product mProduct;
    /**
     * The target selects the fetch call, the analytics labels and the event names. It defaults to
     * "stores"; a value outside the three handled cases fetches nothing.
     */
    private String mTarget = "stores";
    /**
     * This flag comes from FROM_RESEARCH. It hides the search menu item and is forwarded to the
     * offer adapter and to the fragments opened from here.
     */
    private boolean hideSearchIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The target is read here so that it is already set when the fetch switch in
        // afterSetContentView runs.
        if(getArguments() != null){
            mTarget = getArguments().getString(StoreListFragment.TARGET, "stores");
        }
        // Declaring an options menu is what makes onPrepareOptionsMenu get called for the search
        // item.
        setHasOptionsMenu(true);


    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_store_detail;
    }

    @Override
    public String getTitle(Context ctx) {
        // Until a store is loaded, the title falls back to the superclass title.
        return (this.store != null) ? this.store.getName() : super.getTitle(ctx);
    }



    /**
     * Binds the views, starts loading the store from the arguments, then configures the product
     * and offer lists. With null arguments nothing is loaded, but the lists are still set up.
     */
    @Override
    protected void afterSetContentView() {
        final View view = getMainLayout();
        ButterKnife.bind(this, view);

        // Get store ID or store from activity arguments
        Bundle args = getArguments();
        if (null != args) {
            // A missing key reads as false.
            hideLocationButton = args.getBoolean("STORE_HIDE_LOCATION");

            // STORE_ID takes precedence: when both STORE_ID and STORE_KEY are present, only the
            // fetch runs.
            if (args.containsKey("STORE_ID")) {
                // The loader stays on screen until onNext or onError removes it. For an unhandled
                // target, nothing removes it.
                showLoader();
                switch (mTarget){
                    case "restaurants":
                        mDataManager.getRestaurantById(
                                args.getString("STORE_ID")
                        ).subscribe(new Subscriber<Restaurant>() {
                            @Override
                            public void onCompleted() {
                                // onCompleted comes after onNext has stored the restaurant, so
                                // loadOffers can read the store id.
                                loadOffers();
                            }

                            @Override
                            public void onError(Throwable e) {
                                LOGGER.e("getRestaurantById", e);
                                showErrorView();
                                removeLoader();
                            }

                            @Override
                            public void onNext(Restaurant restaurant) {
                                removeLoader();
                                // The Restaurant is kept in the Store field; loadStore later
                                // checks instanceof Restaurant to pick the Click&Eat branch.
                                StoreDetailFragment.this.store = restaurant;
                                loadStore();
                            }
                        });
                        break;


                    // The "stores" and "establishments" cases both yield a Store; they differ only
                    // in the data manager call and the log tag.
                    case "stores":
                        mDataManager.getStoreById(args.getString("STORE_ID")).subscribe(
                                new Subscriber<Store>() {
                                    @Override
                                    public void onCompleted() {

                                        loadOffers();
                                    }


                                    @Override
                                    public void onError(Throwable e) {

                                        LOGGER.e("getStoreByIds", e);
                                        removeLoader();
                                        showErrorView();
                                    }

                                    @Override
                                    public void onNext(Store myStore) {

                                        removeLoader();
                                        StoreDetailFragment.this.store = myStore;
                                        loadStore();
                                    }
                                }
                        );
                        break;

                   // An establishment is handled like a store here, except that loadStore logs no
                   // screen view for it and its footer clicks log no events.
                   case "establishments":
                    mDataManager.getEstablishmentById(
                            args.getString("STORE_ID")
                    ).subscribe(new Subscriber<Store>() {
                        @Override
                        public void onCompleted() {
                            loadOffers();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LOGGER.e("getEstablishmentById", e);
                            removeLoader();
                            showErrorView();
                        }

                        @Override
                        public void onNext(Store myStore) {
                            removeLoader();
                            StoreDetailFragment.this.store = myStore;
                            loadStore();
                        }

                    });
                        break;
                }


            } else if (args.containsKey("STORE_KEY")) {
                // A store passed directly needs no loader or fetch. Offers are still loaded, by
                // onResume, because the store is now non-null.
                this.store = (Store) args.getSerializable("STORE_KEY");
                loadStore();
            }

            if (args.containsKey("PRODUCT_KEY")) {
                // The product is only kept here; the listener added in onStart opens it later.
                this.mProduct = (Product) args.getSerializable("PRODUCT_KEY");
            }

            if (args.containsKey("FROM_RESEARCH")) {
                hideSearchIcon = args.getBoolean("FROM_RESEARCH");
                // Invalidating the menu makes onPrepareOptionsMenu run again, now with the new
                // value of hideSearchIcon.
                getActivity().invalidateOptionsMenu();
            }

        }


        // Init the products recycler view
        this.productRecyclerView.setLayoutManager(
                RecyclerViewHelper.getLayoutManager(getContext(), 1, RecyclerViewHelper.HORIZONTAL, this.mAdapter)
        );


        // The offer adapter is configured after the arguments are parsed, so it receives the final
        // values of both flags.
        mOfferAdapter = new OfferAdapter((ContainerActivity)getActivity());
        mOfferAdapter.disableBackgroundColor();
        mOfferAdapter.setFromSearch(hideSearchIcon);
        mOfferAdapter.setFromMap(hideLocationButton);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mOfferRecyclerView.setHasFixedSize(true);

        mOfferRecyclerView.setLayoutManager(mLayoutManager);

        mOfferRecyclerView.setAdapter(mOfferAdapter);

        // OR-ing in the underline flag keeps the paint flags the text view already had.
        this.mSeeAllOfferTextView.setPaintFlags(this.mSeeAllOfferTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }


    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        if (view != null){
            // Opening the product waits for the first global layout of the main layout instead of
            // starting the activity straight from onStart.
            view.findViewById(R.id.fragment_store_detail_main_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(mProduct != null){
                        showProduct(mProduct);
                        // Nulling the product stops a later onStart from opening it again.
                        mProduct = null;
                    }
                    if(getView() != null) {
                        // The listener removes itself after its first call, so later layout passes
                        // do nothing.
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Offers are fetched again on every resume, but only once a store is known. On the first
        // resume of a STORE_ID load the store is still null, and the fetch's onCompleted loads the
        // offers instead.
        if (this.store != null) {
            loadOffers();
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search item is hidden when the screen was opened from a search.
        if (hideSearchIcon) {
            menu.findItem(R.id.actionbar_search).setVisible(false);
        } else {
            menu.findItem(R.id.actionbar_search).setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Requires a non-null store, since its id is read straight away. Errors are only logged. A
     * null or empty list leaves the offer section and adapter exactly as they were.
     */
    private void loadOffers() {
        mDataManager.getOffersByStoreId(store.getId()).subscribe(
                new Subscriber<List<Offer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.e("getOffersByStoreId", e);
                    }

                    @Override
                    public void onNext(List<Offer> offers) {
                        if (null != offers && offers.size() > 0) {
                            StoreDetailFragment.this.mOfferLayout.setVisibility(View.VISIBLE);

                            StoreDetailFragment.this.mOfferAdapter.setOffers(offers);
                        }
                    }
                }
        );
    }

    /**
     * Fills every view from the store, logs analytics, and then starts either the Click&Eat setup
     * or the product load. It never hides views it showed on an earlier call.
     */
    private void loadStore() {

        final Bundle gaParams = new Bundle();
        gaParams.putString("shopId", store.getId());
        gaParams.putString("retailerName", store.getRetailerName());
        switch (mTarget){
            case "stores":
                // A store screen view is logged only when no product was passed in; establishments
                // get no screen view here.
                if(getArguments() == null || !getArguments().containsKey("PRODUCT_KEY")){
                    Analytics.getInstance(getContext()).screenView("store/details/" + store.getRetailerName(), "stores", gaParams);
                }
                break;
            case "restaurants":
                Analytics.getInstance(getContext()).screenView("restaurant/details/" + store.getRetailerName(), "restaurants", gaParams);
                break;
        }

        final String fragmentTitle = this.store.getName();
        // The action bar title is set only while the fragment is visible; otherwise getTitle
        // provides the name.
        if (isVisible()) {
            ((ContainerActivity)getActivity()).setActionBarTitle(StringUtils.filterHtml(fragmentTitle));
        }


        final String storeName = this.store.getName();
        // The category is the name of the first category, or an empty string when there are none.
        final String category = (Utils.isNotEmptyList(store.getCategories())) ? this.store.getCategories().get(0).getName() : "";


        // Analytics
        Bundle params = getAnalyticsActivityExtra();
        // Brand and Name both carry the store name.
        params.putString("Brand", storeName);
        params.putString("Category", category);
        params.putString("Name", storeName);
        Utils.logEvent(getActivity(), getAnalyticsActivityName(), params);

        // Logo
        ImageUtils.loadImageIntoView(getActivity(), this.mLogoImageView, this.store.getLogo(), 0, R.drawable.menu_ico_boutiques_off);

        // Location and schedule
        if (this.store.getAreaLevel() != null && this.store.getAreaLevel().length() > 0) {
            this.mLocationLayout.setVisibility(View.VISIBLE);
            this.mLocationTextView.setText(this.store.getAreaLevel());
        }

        if (null != this.store.getSchedules() && this.store.getSchedules().size() > 0) {
            this.mSchedulesLayout.setVisibility(View.VISIBLE);
            // Schedules are joined with newlines. For example, ["Mon 9-18", "Tue 9-18"] becomes
            // "Mon 9-18\nTue 9-18".
            String schedules = "";
            for (int i = 0; i < this.store.getSchedules().size(); i++) {
                schedules += (i > 0) ? "\n" : "";
                schedules += this.store.getSchedules().get(i);
            }
            this.mSchedulesTextView.setText(schedules);
        }

        // Description
        if (null != this.store.getContent()) {
            // The content is trimmed before HTML parsing, and LinkMovementMethod makes its links
            // clickable.
            this.mDescription.setText(Html.fromHtml(this.store.getContent().trim()));
            this.mDescription.setMovementMethod(LinkMovementMethod.getInstance());
            // The line count is known only after layout. If the text fits in four lines or fewer,
            // it is expanded at once and the gradient is hidden. The listener then removes itself.
            this.mDescription.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (StoreDetailFragment.this.mDescription.getLineCount() <= 4) {
                                showAllDescription();
                            }

                            StoreDetailFragment.this.mDescription.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
            );
        }

        // The link movement method is set even when the content is null.
        this.mDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // Bottom options
        String phoneToCall = this.store.getPhone();
        if (Utils.isStringEmpty(phoneToCall)) {
            // When the store has no phone number, the centre's phone number is used instead.
            phoneToCall = Centre.getInstance().getInfos().getPhone();
        }

        // The phone button appears only if the device can place calls and a number was found.
        if (Utils.deviceCanTelephone(getActivity()) && StringUtils.isNotEmpty(phoneToCall)) {
            this.mFooter.showPhoneButton();
            this.mFooter.setPhoneClickInfos(phoneToCall, new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("Name", storeName);
                    params.putString("Category", category);
                    params.putString("Brand", storeName);
                    // The call event is logged only for the "restaurants" and "stores" targets.
                    switch (mTarget){
                        case "restaurants":
                            Utils.logEvent(StoreDetailFragment.this.mFooter.getContext(), "Call Restaurant", params);
                            Analytics.getInstance(getContext()).callUsage("restaurant", store.getRetailerName());
                            break;
                        case "stores":
                            Utils.logEvent(StoreDetailFragment.this.mFooter.getContext(), "Call Store", params);
                            Analytics.getInstance(getContext()).callUsage("store", store.getRetailerName());
                            break;
                    }
                }
            });
        }


        // Directions
        if (Utils.isNotEmptyList(this.store.getLocations()) && !hideLocationButton) {
            // The bundle stays null unless the screen was opened from a search; in that case it
            // carries FROM_RESEARCH.
            Bundle param = null;
            if (hideSearchIcon){
                param = new Bundle();
                param.putBoolean("FROM_RESEARCH", true);
            }
            this.mFooter.showDirectionsButton();
            // Directions use the first of the store's locations.
            this.mFooter.setDirectionClickInfos(this.store.getLocations().get(0), storeName, new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("Name", storeName);
                    params.putString("Category", category);
                    params.putString("Brand", storeName);
                    switch (mTarget){
                        case "restaurants":
                            Utils.logEvent(StoreDetailFragment.this.mFooter.getContext(), "Locate Restaurant", params);
                            Analytics.getInstance(getContext()).mapGeoLocation("restaurant", store.getRetailerName());
                            break;
                        case "stores":
                            Utils.logEvent(StoreDetailFragment.this.mFooter.getContext(), "Locate Store", params);
                            Analytics.getInstance(getContext()).mapGeoLocation("store", store.getRetailerName());
                            break;
                    }
                }
            }, param);
        }


        // Products or Click&Eat
        if (this.store instanceof Restaurant) {

            // Click&Eat needs three things: the config flag, a non-empty URL on the restaurant,
            // and a non-null ClickAndEat config.
            Config conf = Centre.getInstance().getConfig();
            Config.ClickAndEat clickAndEat = conf.getClickAndEat();

            Restaurant restaurant = (Restaurant) this.store;
            if (conf.hasClickAndEat() && StringUtils.isNotEmpty(restaurant.getClickAndEatUrl()) && clickAndEat != null) {
                this.clickAndEatButton.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(clickAndEat.getColorCode())) {
                    // The colour string goes to Color.parseColor, which throws
                    // IllegalArgumentException on an unparseable value.
                    clickAndEatButton.setBackgroundColor(Color.parseColor(clickAndEat.getColorCode()));
                }
                if (StringUtils.isNotEmpty(clickAndEat.getLogo())) {
                    ImageUtils.loadImageIntoView(this.getActivity(), this.clickAndEatButtonLogo, clickAndEat.getLogo());
                    this.clickAndEatButtonLogo.setColorFilter(Color.WHITE);
                    // The slide-in animation runs only when a Click&Eat logo is configured.
                    this.toTop();
                }
            }
        } else {
            // The strip stays hidden while loading; the loader cell is added before the adapter is
            // attached.
            this.productRecyclerView.setVisibility(View.GONE);
            mAdapter.setData(mCellList);
            mAdapter.setOnItemClickListener(new CellAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, int viewType, Bundle bundle) {
                    if (bundle != null && bundle.getSerializable("PRODUCT_KEY") != null) {
                        Product product = (Product) bundle.getSerializable("PRODUCT_KEY");
                        showProduct(product);
                    }
                }
            });
            this.mCellList.addLoading(new LoaderCell());
            this.productRecyclerView.setAdapter(mAdapter);


            // Products are requested only for non-restaurant stores.
            this.loadProducts();

        }
    }

    /**
     * Starts ProductActivity with both the store and the product as extras, then applies a
     * slide-up transition that keeps the current screen in place underneath.
     */
    private void showProduct(Product product) {
        Intent productActivityIntent = new Intent(getActivity(), ProductActivity.class);
        productActivityIntent.putExtra("STORE_KEY", store);
        productActivityIntent.putExtra("PRODUCT_KEY", product);
        getActivity().startActivity(productActivityIntent);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    private void toTop() {
        // The animation moves the view from one own-height below its place (y = 1 relative to
        // itself) up to 0. With a 500 ms duration and fill-after, the button slides up and stays
        // there.
        TranslateAnimation toTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        toTop.setDuration(500);
        toTop.setFillBefore(true);
        toTop.setFillAfter(true);
        this.clickAndEatButton.startAnimation(toTop);
    }

    @OnClick(R.id.fragment_store_detail_click_and_eat_layout)
    public void displayClickAndEatWebview() {
        URContainerFragment fragment = new WebViewFragment();
        Bundle param = new Bundle();
        param.putString("Title", getString(R.string.click_and_eat_order));
        param.putString("URL", ((Restaurant) this.store).getClickAndEatUrl());
        fragment.setArguments(param);
        ((ContainerActivity)getActivity()).changeMainFragment(fragment, true);


    }

    @OnClick(R.id.fragment_store_detail_offer_text_view)
    public void showAllOffers() {
        URFragment offersListFragment = new OffersListFragment();
        Bundle param = new Bundle();
        if(hideSearchIcon){
            param.putBoolean("FROM_RESEARCH", true);
        }
        if(hideLocationButton){
            param.putBoolean("OFFER_HIDE_LOCATION", true);
        }
        offersListFragment.setArguments(param);
        ((ContainerActivity)getActivity()).changeMainFragment(offersListFragment, true);

    }

    @OnClick(R.id.fragment_store_detail_description_text_view)
    public void showAllDescription() {
        this.mGradientView.setVisibility(View.GONE);
        this.mDescription.setMaxLines(Integer.MAX_VALUE);
        this.mDescription.setEllipsize(null);
    }

    /**
     * Products are searched only when a host search is configured; otherwise nothing is fetched
     * and the strip stays hidden.
     */
    private void loadProducts() {

        if (Centre.getInstance().getConfig().getHostSearch() != null) {

            // Searches with "*" for the given store id.
            mDataManager.searchProduct("*", this.store.getId(),0, ROW).subscribe(
                    new Subscriber<List<SearchStoresResult>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the loader and all cells are removed, so the strip is left
                            // empty.
                            mCellList.removeLoading();
                            mCellList.clear();
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNext(List<SearchStoresResult> searchStoresResults) {
                            mCellList.removeLoading();
                            mCellList.clear();

                            // Only the first search result is read.
                            if (searchStoresResults.size() > 0 && searchStoresResults.get(0) != null) {
                                findViewById(R.id.fragment_store_detail_product_layout).setVisibility(View.VISIBLE);
                                StoreDetailFragment.this.productRecyclerView.setVisibility(View.VISIBLE);

                                // Each successful search adds a fresh scroll listener. A
                                // productViewed event is logged whenever the user starts dragging
                                // the strip.
                                RecyclerView.OnScrollListener productOnScrollListener = new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                                            Analytics.getInstance(getContext()).productViewed();
                                        }
                                    }
                                };

                                productRecyclerView.addOnScrollListener(productOnScrollListener);

                                List<Product> products = searchStoresResults.get(0).getProducts();
                                // At most nine products are shown. For example, 15 results become
                                // the first 9.
                                if(products.size() > 9){
                                    products = products.subList(0, 9);
                                }


                                // The "see all" link appears only for four or more of the
                                // displayed products. For example, 3 products hide it and 4 show
                                // it.
                                if(products.size() > 3){
                                    mSeeAllProductTextView.setVisibility(View.VISIBLE);
                                    mSeeAllProductTextView.setPaintFlags(mSeeAllOfferTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    mSeeAllProductTextView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The product grid gets the "*" query and the current
                                            // store, plus FROM_RESEARCH when the screen was opened
                                            // from a search.
                                            URFragment fragment = new ProductGridFragment();
                                            Bundle param = new Bundle();
                                            param.putString("SEARCH_TEXT", "*");
                                            param.putSerializable("STORE_KEY", store);
                                            if(hideSearchIcon){
                                                param.putBoolean("FROM_RESEARCH", true);
                                                fragment.setArguments(param);
                                            }
                                            fragment.setArguments(param);
                                            ((ContainerActivity)getActivity()).changeMainFragment(fragment, true);
                                        }
                                    });
                                }else{
                                    mSeeAllProductTextView.setVisibility(View.GONE);
                                }


                                ArrayList<RecyclerCell> productsList = new ArrayList<>();

                                for (Product product : products) {
                                    // Each product is wrapped in its own cell for the cell
                                    // adapter.
                                    productsList.add(new ProductCell(product));
                                }

                                mCellList.add(productsList);
                            }

                            // The adapter is refreshed in both cases, so the loader cell
                            // disappears even when no products came back.
                            mAdapter.notifyDataSetChanged();

                        }
                    }
            );
        }
    }
}
