/*
 * Shows a paged grid of products from a product search, optionally limited to one store, and opens
 * a product screen when one is tapped. onCreate reads the search text and store from the
 * arguments, and afterSetContentView sets the title, attaches a loading footer and the adapter,
 * and asks for the first page. Each request fetches ROW products from offset mStart through
 * mDataManager.searchProduct, appends them to both products and the adapter, and moves mStart on
 * by ROW. The isLoading and ended flags gate every request, and onScroll starts a new one when the
 * user nears the end of the grid.
 */
package com.pritalia.ui.fragment.stores;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.Product;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.ProductActivity;
import com.pritalia.ui.adapter.search.SearchProductGridAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.StringUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ProductGridFragment extends PagerFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    @BindView(R.id.search_product_all_grid)
    GridViewWithHeaderAndFooter grid;

    /**
     * Page size, and also the step added to mStart after each non-empty page.
     */
    private final  int ROW = 20;

    private View loader;
    private boolean isLoading;
    /**
     * Once true, updateDataSource returns at once, so no further page is ever requested.
     */
    private boolean ended;
    /**
     * When set, a successful page immediately chains one more request without the footer, so one
     * trigger fetches two pages, for example offsets 0 and then 20.
     */
    private boolean loadNext;

    private ArrayList<Product> products = new ArrayList<>();
    private SearchProductGridAdapter mAdapter;

    private Store store;
    private String mSearchText;
    private boolean hideSearchIcon;


    /**
     * Offset of the next page to request: 0, then 20, 40 and so on.
     */
    private int mStart = 0;

    @Override
    public String getPagerTitle(Context context) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments both stay null, and the search then runs with a null text and no store
        // id.
        if(getArguments() != null){
            mSearchText = getArguments().getString("SEARCH_TEXT");
            store = (Store) getArguments().getSerializable("STORE_KEY");
        }
        mStart = 0;
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // The FROM_RESEARCH flag hides the search action, and invalidating the menu makes
        // onPrepareOptionsMenu run again with the new value.
        if (args != null && args.containsKey("FROM_RESEARCH")){
            hideSearchIcon = args.getBoolean("FROM_RESEARCH");
            getActivity().invalidateOptionsMenu();
        }

        // With no store the title is the search text, otherwise a screen view is logged and the
        // store name, with HTML filtered out, becomes the title.
        if(store == null){
            ((ContainerActivity)getActivity()).setActionBarTitle(mSearchText);
        }else {
            Bundle paramsGA = new Bundle();
            paramsGA.putString("shopId", store.getId());
            paramsGA.putString("retailerName", store.getRetailerName());
            Analytics.getInstance(getContext()).screenView("store/details/" + store.getRetailerName()
                    + "/products-catalog", "stores", paramsGA);
            String title = StringUtils.filterHtml(store.getName());
            ((ContainerActivity)getActivity()).setActionBarTitle(title);
        }


        // Inflated against the grid but not attached, so addFooterView can add it; it is shown
        // only while a request with showLoading runs.
        loader = LayoutInflater.from(getContext()).inflate(R.layout.search_loading_item, grid, false);
        grid.addFooterView(loader);
        mAdapter = new SearchProductGridAdapter(getActivity(), products);
        grid.setAdapter(mAdapter);
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == 1){
                    Analytics.getInstance(getContext()).productViewed();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Reset before the first request because updateDataSource returns early when ended or
        // isLoading is set.
        ended = false;
        loadNext = true;
        updateDataSource(true);
        grid.setOnScrollListener(this);
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both branches set visibility explicitly, so a menu rebuilt after invalidation always
        // matches the current flag.
        if (hideSearchIcon){
            menu.findItem(R.id.actionbar_search).setVisible(false);
        }else {
            menu.findItem(R.id.actionbar_search).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_product_grid;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No paging from scrolling until the first page has filled the adapter.
        if (mAdapter == null || mAdapter.getCount() == 0){
            return;
        }
        // Example: first visible 10 and 8 visible give 18, and with a total of 20, 18 >= 18 starts
        // a load.
        int lastVisibleItem = visibleItemCount + firstVisibleItem;
        if ((lastVisibleItem >= totalItemCount - 2) && !isLoading && !ended) {
            loadNext = true;
            updateDataSource(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the product at the tapped position; the current store, possibly null, goes
        // along with it.
        navigateToStore(store, (Product) mAdapter.getItem(position));
    }

    private void updateDataSource(boolean showLoading) {
        // The isAdded check stops callbacks that arrive after the fragment is detached from
        // starting new requests.
        if (!isAdded() || ended || isLoading){
            return;
        }

        if (showLoading){
            loader.setVisibility(View.VISIBLE);
        }

        // isLoading is cleared in onNext for a non-empty result and in onError. It is set here so
        // onScroll cannot fire a parallel request.
        isLoading = true;
        // With no store, no store id is passed and only the search text is used.
        mDataManager.searchProduct(mSearchText, store != null ? store.getId() : null, mStart, ROW).
                subscribe(new Subscriber<List<SearchStoresResult>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loader.setVisibility(View.GONE);
                isLoading = false;
            }

            @Override
            public void onNext(List<SearchStoresResult> searchStoresResults) {
                loader.setVisibility(View.GONE);
                if (searchStoresResults != null  && searchStoresResults.size() > 0){
                    // Only the first result in the list supplies products.
                    SearchStoresResult searchStoresResult  = searchStoresResults.get(0);
                    // Computed from the count before this page is appended: 20 products give a
                    // remainder of 0 and paging continues, while 35 give 15 and set ended.
                    ended = products.size() % ROW != 0;
                    products.addAll(searchStoresResult.getProducts());
                    mAdapter.addItems(searchStoresResult.getProducts());
                    mStart = mStart +  ROW;
                    isLoading = false;

                    // loadNext is cleared before the nested call, so the chain stops after one
                    // extra page, and false keeps the footer hidden for it.
                    if (loadNext){
                        loadNext = false;
                        updateDataSource(false);
                    }
                }
            }
        });

    }

    private void navigateToStore(Store store, Product product) {
        // A product opens ProductActivity with a slide-up animation; with a null product the
        // store's detail fragment replaces this one instead.
        if (product != null){
            Intent intent = new Intent(getActivity(), ProductActivity.class);
            intent.putExtra("STORE_KEY", store);
            intent.putExtra("PRODUCT_KEY", product);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }else {
            URFragment detailFragment = new StoreDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("STORE_KEY", store);
            detailFragment.setArguments(args);
            ((ContainerActivity) getActivity()).changeMainFragment(detailFragment, true, true);
        }
    }

}
