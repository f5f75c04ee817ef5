/*
 * Shows an A to Z list of stores, restaurants or establishments, optionally limited to one
 * category, with a text filter, pull-to-refresh and taps that open a store detail screen. mTarget
 * comes from the arguments and picks the pager title, the analytics name and which data manager
 * query loadData runs. mCategory, read from the arguments in afterSetContentView, switches each
 * target to its by-category query. Each result is reduced to entries with a non-empty name, kept
 * in mStores and pushed into the adapter. The text filter and the click handler then work on that
 * adapter.
 */
package com.pritalia.ui.fragment.stores;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AlphabeticStoreAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class AlphabeticalListFragment extends PagerFragment {
    private static Logger LOGGER = Logger.getLogger(AlphabeticalListFragment.class);


    @BindView(R.id.boutiques_list_lv)
    ListView listView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.list_filter)
    EditText listFilter;

    private Category mCategory;
    private List<Store> mStores;
    private AlphabeticStoreAdapter mAdapter;
    /**
     * Falls back to "stores" when the fragment gets no arguments.
     */
    private String mTarget = "stores";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // getString with a default gives "stores" when the key is absent. A value other than
            // the three known targets reaches the fallback branches in getPagerTitle,
            // getAnalyticsActivityName and loadData, which all treat it as stores.
            mTarget = getArguments().getString(StoreListFragment.TARGET, "stores");
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_list_alpha;
    }

    @Override
    public String getPagerTitle(Context context) {
        switch (mTarget) {
            case "restaurants":
                return context.getString(R.string.restaurant_menu_restaurants);
            case "stores":
                return context.getString(R.string.stores_menu_stores);
            // Establishments share the stores title, while the analytics name below tells them
            // apart.
            case "establishments":
                return context.getString(R.string.stores_menu_stores);
        }
        return context.getString(R.string.stores_menu_stores);
    }

    @Override
    protected String getAnalyticsActivityName() {
        switch (mTarget) {
            case "restaurants":
                return "Restaurant List / a-z";
            case "stores":
                return "Shop List / a-z";
            case "establishments":
                return "Establishment List / a-z";
        }
        return "Shop List / a-z";
    }

    @Override
    protected void afterSetContentView() {
        final View view = getMainLayout();
        ButterKnife.bind(this, view);

        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        // The adapter starts empty so the list is attached before any data arrives; loadData later
        // replaces its content through updateDatas.
        mAdapter = new AlphabeticStoreAdapter(getActivity(), new ArrayList<Store>());
        listView.setAdapter(mAdapter);
        Bundle arguments = getArguments();
        // The category is read only when the key holds a non-null value, and its name has HTML
        // filtered out before it is shown as the action bar title.
        if (arguments != null && arguments.get("CATEGORY_KEY") != null) {
            mCategory = (Category) arguments.get("CATEGORY_KEY");
            ((ContainerActivity) getActivity()).setActionBarTitle(StringUtils.filterHtml(mCategory.getName()));
        }

		// The first load may use cached data and shows the loader, while a swipe refresh passes
		// true to bypass the cache.
		loadData(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        listFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit passes the field's full text to the adapter, so clearing the field
                // passes an empty string.
                mAdapter.filter(s.toString());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItemPage(position);
            }
        });
    }

    /**
     * bypassCache is passed through to the query and also controls the loader: false shows it,
     * true does not. The query follows mTarget and mCategory; for example, "restaurants" with a
     * category calls getRestaurantsByCategory with the category id, and without one calls
     * getRestaurants.
     */
    private void loadData(boolean bypassCache) {
        if (!bypassCache) {
            showLoader();
        }
        // Left raw because the branches emit different result types; onNext casts according to
        // whether mCategory is set.
        Observable observable;
        switch (mTarget) {
            case "restaurants":
                if (mCategory != null) {
                    observable = mDataManager.getRestaurantsByCategory(mCategory.getId(), bypassCache);
                } else {
                    observable = mDataManager.getRestaurants(bypassCache);
                }
                break;
            case "stores":
                if (mCategory != null) {
                    observable = mDataManager.getStoresByCategory(mCategory.getId(), bypassCache);
                } else {
                    observable = mDataManager.getStores(bypassCache);
                }
                break;
            case "establishments":
                if (mCategory != null) {
                    observable = mDataManager.getEstablishmentsByCategory(mCategory.getId(), bypassCache);
                } else {
                    observable = mDataManager.getEstablishments(bypassCache);
                }
                break;
            // Any unrecognised target uses the same queries as the "stores" case.
            default:
                if (mCategory != null) {
                    observable = mDataManager.getStoresByCategory(mCategory.getId(), bypassCache);
                } else {
                    observable = mDataManager.getStores(bypassCache);
                }
        }
        observable.subscribe(new Subscriber() {
            @Override public void onCompleted() {

            }

            // Both the loader and the swipe indicator are cleared on error; mStores and the
            // adapter are left unchanged.
            @Override public void onError(Throwable e) {
                removeLoader();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(Object result) {
                // Both indicators are cleared on every result, whichever one this load showed.
                removeLoader();
                refreshLayout.setRefreshing(false);
                List<Store> stores;
                // category queries deliver a plain list, the others a ListWithCategoryResult
                if(mCategory != null) {
                    stores = (List) result;
                } else {
                    stores = ((ListWithCategoryResult) result).getItems();
                }
                // A new list is built for each emission instead of appending, so a refresh
                // replaces earlier results; for example, 3 stores where one has an empty name
                // leave 2 entries.
                mStores = new ArrayList<>();
                for (Store store : stores) {
                    if (StringUtils.isNotEmpty(store.getName())) mStores.add(store);
                }
                mAdapter.updateDatas(mStores);
            }
        });
    }

    private void openItemPage(int position) {
        // The item is read through the ListView from its adapter rather than from mStores, so it
        // is whatever the adapter holds at that position.
        Object item = listView.getItemAtPosition(position);
        // The Restaurant test runs before the Store test; a null item, or one of neither type,
        // does nothing.
        if(item != null && item instanceof Restaurant) {
            Restaurant restaurant = (Restaurant) item;
            String txt = listFilter.getText().toString();
            // The event is logged only while the filter is visible and holds text; the Category
            // value is the first category's name, or an empty string when there are none.
            if (listFilter.getVisibility() == View.VISIBLE && txt.length() > 0) {
                Bundle params = new Bundle();
                params.putString("Brand", restaurant.getName());
                params.putString("Category", (restaurant.getCategories().isEmpty()) ? "" : restaurant.getCategories().get(0).getName());
                params.putString("Name", restaurant.getName());
                Utils.logEvent(getActivity(), "Click / Restaurant", params);
            }
            URContainerFragment f = new StoreDetailFragment();
            Bundle args = new Bundle();
            args.putString("STORE_ID", restaurant.getId());
            // A restaurant always opens with the "restaurants" target, whereas the Store branch
            // forwards mTarget, for example "establishments".
            args.putString(StoreListFragment.TARGET, "restaurants");
            f.setArguments(args);
            ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
        } else if(item != null && item instanceof Store) {
            Store store = (Store) item;
            String txt = listFilter.getText().toString();
            if (listFilter.getVisibility() == View.VISIBLE && txt.length() > 0) {
                Bundle params = new Bundle();
                params.putString("Brand", store.getName());
                // As in the restaurant branch, an empty category list yields an empty string
                // rather than indexing into it.
                params.putString("Category", (store.getCategories().isEmpty()) ? "" : store.getCategories().get(0).getName());
                params.putString("Name", store.getName());
                Utils.logEvent(getActivity(), "Click / Store", params);
            }
            URContainerFragment f = new StoreDetailFragment();
            Bundle args = new Bundle();
            args.putString("STORE_ID", store.getId());
            args.putString(StoreListFragment.TARGET, mTarget);
            f.setArguments(args);
            ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
        }
    }
}
