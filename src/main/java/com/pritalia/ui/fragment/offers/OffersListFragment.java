/*
 * Shows operations and their offers in a sticky-header list, with a category multi-select filter,
 * pull-to-refresh and an empty view. After the layout is set, afterSetContentView binds the views,
 * reads the arguments, wires the spinner and the adapter, and calls loadOffers. loadOffers fetches
 * operations from mDataManager. Its onNext builds the category list once, stores the response and
 * runs filterOperations. filterOperations passes the stored list through applyFilter, which syncs
 * the spinner's selection into mSelectedFilters, and displayOffers then shows the list or the
 * empty view.
 */
package com.pritalia.ui.fragment.offers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.Operation;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.OfferAdapter;
import com.pritalia.ui.component.MultiSpinner;
import com.pritalia.ui.component.OfferMultiSpinner;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import rx.Subscriber;

public class OffersListFragment extends URContainerFragment {

    private final static Logger LOGGER = Logger.getLogger(OffersListFragment.class);

    @BindView(R.id.offers_recyclerview) RecyclerView recyclerView;
    @BindView(R.id.emptyview_all) View emptyViewAll;
    @BindView(R.id.emptyview_favorite) View emptyViewFavorites;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_offers_list_multi_spinner) OfferMultiSpinner mMultiSpinner;
    /**
     * Last list received from the data manager; null until the first onNext.
     */
    private List<Operation> mOperationsList;
    private List<Operation> mFilteredOperationsList = new ArrayList<>();
    private List<Category> mFilterCategories = new ArrayList<>();
    /**
     * Maps a category name to whether it is selected; replaced by the spinner's map in
     * onItemsSelected and in applyFilter.
     */
    private Map<String, Boolean> mSelectedFilters = new HashMap<>();
    private boolean hideLocationButton;
    private boolean hideSearchIcon;
    private OfferAdapter mOfferAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The flag is set before super.onCreate so the fragment takes part in options-menu
        // callbacks such as onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_offers_list;
    }

    @Override
    protected void afterSetContentView() {
        final View v = getMainLayout();
        ButterKnife.bind(this, v);
        final Bundle args = getArguments();
        if (args != null) {
            // Bundle.getBoolean gives false when the key is absent, so the location button stays
            // visible by default.
            hideLocationButton = args.getBoolean("OFFER_HIDE_LOCATION");
            if (args.containsKey("FROM_RESEARCH")) {
                hideSearchIcon = args.getBoolean("FROM_RESEARCH");
                // Rebuilding the menu makes onPrepareOptionsMenu read the new hideSearchIcon; this
                // only happens when the key is present.
                getActivity().invalidateOptionsMenu();
            }
        }

        final StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        layoutManager.setHeaderPositionChangedCallback(new StickyHeaderLayoutManager.HeaderPositionChangedCallback() {
            @Override
            public void onHeaderPositionChanged(int sectionIndex, View header, StickyHeaderLayoutManager.HeaderPosition oldPosition,
                                                StickyHeaderLayoutManager.HeaderPosition newPosition) {
                // View.setElevation exists only from API 21, so older devices get no shadow; a
                // header gets elevation 8 while it is stuck to the top and 0 otherwise.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean shouldElevate = newPosition == StickyHeaderLayoutManager.HeaderPosition.STICKY;
                    header.setElevation(shouldElevate ? 8.0f : 0.0f);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);



        mMultiSpinner.setStatusListener(new MultiSpinner.StatusListener() {
            @Override
            public void onSpinnerOpened() {
                Analytics.getInstance(getContext()).screenView("offers/filters", "offers");
            }

            @Override
            public void onSpinnerClosed(List<String> selectedItems) {
                // Joins the selected items with underscores and writes a null item as "all", e.g.
                // ["Food", null] gives "Food_all_", which is trimmed to "Food_all"; an empty
                // selection leaves "" and logs "offers/filtered/".
                String filteredCategories = "";
                for(String item : selectedItems) {
                    filteredCategories += (item == null ? "all" : item) + "_";
                }
                if(StringUtils.isNotEmpty(filteredCategories)){
                    filteredCategories = filteredCategories.substring(0,filteredCategories.length()-1);
                }
                Analytics.getInstance(getContext()).screenView("offers/filtered/"+filteredCategories, "offers");
            }
        });
        mMultiSpinner.setListener(new OfferMultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(Map<String, Boolean> selectedFilters) {
                // The new selection is stored, the list is refiltered, and the view jumps back to
                // the top because the content changed.
                mSelectedFilters = selectedFilters;
                filterOperations();
                layoutManager.scrollToPosition(0);
            }
        });
        // Only removals are observed: when a removal leaves the adapter with no items, the empty
        // view replaces the list.
        final RecyclerView.AdapterDataObserver obs = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if (mOfferAdapter.getItemCount() == 0) {
                    showEmptyView();
                }
            }
        };
        // The hosting activity is cast to ContainerActivity, so any other host raises
        // ClassCastException here.
        mOfferAdapter = new OfferAdapter((ContainerActivity)getActivity());
        mOfferAdapter.registerAdapterDataObserver(obs);
        // Both flags come from the arguments read above, so the arguments must be parsed before
        // this point.
        mOfferAdapter.setFromSearch(hideSearchIcon);
        mOfferAdapter.setFromMap(hideLocationButton);
        mOfferAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(mOfferAdapter);
        swipeRefreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A pull-to-refresh bypasses the cache, while the first load at the end of this
                // method may use it.
                loadOffers(true);
            }
        });
        loadOffers(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (hideSearchIcon) {
            menu.findItem(R.id.actionbar_search).setVisible(false);
        } else {
            menu.findItem(R.id.actionbar_search).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);


    }

    //----------------------------------------------------------------------------------------------
    // Config
    //----------------------------------------------------------------------------------------------

    @Override
    public String getTitle(final Context ctx) {
        return getString(R.string.menu_offers);
    }

    //----------------------------------------------------------------------------------------------
    // Data
    //----------------------------------------------------------------------------------------------

    private void loadOffers(final boolean bypassCache) {
        // The loader is shown and the adapter emptied before the request starts, so old items are
        // not shown during a reload.
        showLoader();
        mOfferAdapter.clear();
        Analytics.getInstance(getContext()).screenView("offers/all", "offers");
        mDataManager.getOperations(false, bypassCache).subscribe(new Subscriber<List<Operation>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                // On failure the loader and the refresh spinner stop and the empty view is shown;
                // mOperationsList keeps its previous value.
                removeLoader();
                swipeRefreshLayout.setRefreshing(false);
                LOGGER.e("getOperations - Retrofit error : " + e);
                showEmptyView();
            }

            @Override
            public void onNext(final List<Operation> response) {
                removeLoader();
                swipeRefreshLayout.setRefreshing(false);
                // loadFilter runs before the new list is stored. Because it only fills an empty
                // category list, categories first seen in a later refresh are not added to the
                // filter.
                loadFilter(response);
                mOperationsList = response;
                filterOperations();
            }
        });
    }

    private void displayOffers() {
        // The choice rests on the unfiltered list, so when operations exist but none match the
        // filter, showList still runs with an empty filtered list.
        if (mOperationsList.size() > 0) {
            showList();
        } else {
            showEmptyView();
        }
    }

    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        mMultiSpinner.setVisibility(View.VISIBLE);
        emptyViewAll.setVisibility(View.GONE);
        emptyViewFavorites.setVisibility(View.GONE);
        mOfferAdapter.setOperations(mFilteredOperationsList);
    }

    public void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        mMultiSpinner.setVisibility(View.GONE);
        emptyViewAll.setVisibility(View.VISIBLE);
        emptyViewFavorites.setVisibility(View.GONE);
    }

    private void loadFilter(List<Operation> operations) {
        // The category list is built only on the first call, while it is still empty.
        if (mFilterCategories.size() == 0) {
            for (Operation operation : operations) {
                for (Offer offer : operation.getItems()) {
                    if (offer.getStoreCategories() != null) {
                        for (Category category : offer.getStoreCategories()) {
                            // Duplicates are skipped through Category's equals.
                            if (!mFilterCategories.contains(category)) {
                                mFilterCategories.add(category);
                            }
                        }
                    }
                }
            }
            // Sorting uses Category's natural order; the "all" entry is inserted afterwards at
            // index 0, so it stays first whenever it was not already in the list.
            Collections.sort(mFilterCategories);
            Category filterAll = new Category(getString(R.string.label_filter_all));
            if (!mFilterCategories.contains(filterAll)) {
                mFilterCategories.add(0, filterAll);
            }
        }
    }

    private void filterOperations() {
        mFilteredOperationsList = applyFilter(mOperationsList);
        displayOffers();
    }

    private List<Operation> applyFilter(List<Operation> operations) {
        List<Operation> filteredOperations = new ArrayList<>();
        // A non-empty selection from the spinner takes precedence over the stored map.
        if (mMultiSpinner.getSelected().size() > 0) {
            mSelectedFilters = mMultiSpinner.getSelected();
        }
        // With nothing selected, the first category, normally "all", is marked as selected.
        if (mSelectedFilters.size() == 0) {
            mSelectedFilters.put(mFilterCategories.get(0).getName(), true);
        }
        // Pushes the category list and the selection back to the spinner so that it shows the
        // current state.
        mMultiSpinner.updateItems(mFilterCategories, mSelectedFilters);
        // The containsKey check comes first so that a missing key does not unbox a null Boolean;
        // selectAll is true only when the first category maps to true.
        boolean selectAll = mSelectedFilters.containsKey(mFilterCategories.get(0).getName()) && mSelectedFilters.get(mFilterCategories.get(0).getName());
        if (selectAll || mSelectedFilters.size() == 0) {
            // The stored list itself is returned without filtering, and a null list becomes an
            // empty one.
            if (operations == null) {
                return new ArrayList<>();
            } else {
                return operations;
            }
        } else {
            // An offer is kept when any of its store categories has the name of a key whose value
            // is true. The contains check adds it only once, e.g. an offer in A and B with
            // {A:true, B:true} appears once.
            for (Operation operation : operations) {
                List<Offer> offers = new ArrayList<>();
                for (Offer offer : operation.getItems()) {
                    if (offer.getStoreCategories() != null) {
                        for (Category storecat : offer.getStoreCategories()) {
                            for (Map.Entry<String, Boolean> entry : mSelectedFilters.entrySet()) {
                                if (storecat.getName().equals(entry.getKey()) && !offers.contains(offer) && entry.getValue()) {
                                    offers.add(offer);
                                }
                            }
                        }
                    }
                }
                // Operations with no matching offer are dropped. A kept operation is built with
                // the Operation copy constructor and given only the matching offers, so setItems
                // is called on that new object and not on the stored one.
                if (offers.size() > 0) {
                    Operation f = new Operation(operation);
                    f.setItems(offers);
                    filteredOperations.add(f);
                }
            }
            return filteredOperations;
        }
    }

}
