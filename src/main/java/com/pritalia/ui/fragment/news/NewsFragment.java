/*
 * Shows the news timeline as a filterable list. The list is loaded from the data manager, from the
 * cache on first display or bypassing it on pull-to-refresh. newsListLoaded keeps either fidelity
 * offers (when a NEWS_TYPE argument is given) or hot news; hot news also adds its categories to
 * the filter spinner. applyFilter resizes the selection flags to the category list, removes
 * duplicates and narrows the list to the checked categories. newsList holds every kept item,
 * filteredNewsList holds what the adapter shows, and selectedFilters runs parallel to
 * mFilterCategories. afterSetContentView must run before refreshData, because refreshData uses
 * lvAdapter.
 */
package com.pritalia.ui.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.NewsAdapter;
import com.pritalia.ui.component.MultiSpinner;
import com.pritalia.ui.component.WrapContentLinearLayoutManager;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;

import rx.Subscriber;

public class NewsFragment extends URContainerFragment {

    private final static Logger logger = Logger.getLogger(NewsFragment.class);

    private static final String ANALYTICS_JOB_NAME = "Refresh Timeline";

    /**
     * Every item kept from the current load before category filtering; filterAllActus rebuilds the
     * visible list from it.
     */
    private List<News> newsList = new ArrayList<>();
    /**
     * The deduplicated, category-filtered subset handed to the adapter.
     */
    private List<News> filteredNewsList = new ArrayList<>();
    /**
     * Spinner entries; on a fresh fragment index 0 is the "all" entry, followed by hot-news
     * categories in the order they are first seen.
     */
    private List<Category> mFilterCategories = new ArrayList<>();
    /**
     * Flag i checked means entry i of mFilterCategories is selected; null until the first spinner
     * selection or applyFilter call.
     */
    private boolean[] selectedFilters = null;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_actus;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_timeline);
    }

    @BindView(R.id.actus_listView)
    RecyclerView lv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.fragment_actus_empty_linear_layout)
    LinearLayout mEmptyLinearLayout;
    @BindView(R.id.multi_spinnerLayout)
    FrameLayout multiSpinnerLayout;
    @BindView(R.id.multi_spinner)
    MultiSpinner spinner;

    private NewsAdapter lvAdapter;
    private Date today;

    /**
     * When set from the NEWS_TYPE argument, the fragment shows fidelity offers instead of hot
     * news.
     */
    private NewsType newsType;
    private List<Category> categoryList = new ArrayList<>();

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("NEWS_TYPE")) {
            newsType = (NewsType) arguments.get("NEWS_TYPE");
        }

        //Multi-spinner init
        spinner.setStatusListener(new MultiSpinner.StatusListener() {
            @Override
            public void onSpinnerOpened() {
                Analytics.getInstance(getContext()).screenView("timeline/filters", "timeline");
            }

            @Override
            public void onSpinnerClosed(List<String> selectedNames) {
                // Joins the chosen names with underscores, writes null names as "all" and drops
                // the trailing underscore, so [null, "shoes"] gives "all_shoes"; an empty list
                // leaves the path ending in "timeline/filtered/".
                String serializedNames = "";
                for (String str : selectedNames) {
                    serializedNames += (str == null ? "all" : str) + "_";
                }
                if (StringUtils.isNotEmpty(serializedNames))
                    serializedNames = serializedNames.substring(0, serializedNames.length() - 1);

                Analytics.getInstance(getContext()).screenView("timeline/filtered/" + serializedNames, "timeline");
            }
        });
        // Each selection replaces selectedFilters and re-filters the whole newsList, not only the
        // last batch.
        spinner.setItems(mFilterCategories, selectedFilters, new MultiSpinner.MultiSpinnerListener() {
            public void onItemsSelected(boolean[] selected) {
                selectedFilters = selected;
                filterAllActus();
            }
        });

        lv.setHasFixedSize(true);
        LinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lv.setLayoutManager(llm);
        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData(true);
                    }
                }
        );

        // The adapter is wrapped in an alpha animation and then a scale animation; the outer
        // wrapper is both attached to the RecyclerView and handed back to the adapter.
        lvAdapter = new NewsAdapter((ContainerActivity) getActivity());
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(lvAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(animationAdapter);
        lvAdapter.setAnimationAdapter(scaleInAnimationAdapter);
        lv.setAdapter(scaleInAnimationAdapter);
        lv.setItemAnimator(new OvershootInRightAnimator());
        lv.getItemAnimator().setAddDuration(600);

        Calendar cal = Calendar.getInstance();
        today = cal.getTime();

        // Multi-spinner - "select all" always at top
        Category selectAllCategory = new Category(getString(R.string.label_filter_all));
        if (!mFilterCategories.contains(selectAllCategory)) {
            mFilterCategories.add(selectAllCategory);
        }

        // The first load reads through the cache and shows the full-screen loader.
        refreshData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The RecyclerView is captured in a final local, and its adapter is detached only after
        // the slide duration resource plus 100 ms, so the list stays filled during that interval.
        final RecyclerView lv = (RecyclerView) findViewById(R.id.actus_listView);
        handler.postDelayed(new Runnable() {
            public void run() {
                lv.setAdapter(null);
            }
        }, 100 + getResources().getInteger(R.integer.fragment_slide_duration));
    }

    /**
     * Clears both lists and the adapter before loading. A swipe refresh (bypassCache true) skips
     * the full-screen loader, because the swipe indicator is already showing, and logs a job-start
     * analytics event.
     */
    private void refreshData(boolean bypassCache) {

        newsList.clear();
        filteredNewsList.clear();
        lvAdapter.updateItemsList(new ArrayList<News>());

        if (!bypassCache) showLoader();
        else removeLoader();

        if (bypassCache) {
            Utils.logJobBegin(getActivity(), ANALYTICS_JOB_NAME);
        }

        mDataManager.getNewsList(bypassCache)
                .subscribe(new Subscriber<ListWithCategoryResult<News>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        removeLoader();
                        refreshLayout.setRefreshing(false);
                        // newsList was cleared at the start of refreshData, so an error shows the
                        // empty view unless an earlier onNext already filled it.
                        mEmptyLinearLayout.setVisibility(newsList.size() > 0 ? View.GONE : View.VISIBLE);
                        lv.setVisibility(newsList.size() > 0 ? View.VISIBLE : View.GONE);
                        multiSpinnerLayout.setVisibility(newsList.size() > 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onNext(ListWithCategoryResult<News> listNews) {
                        removeLoader();
                        refreshLayout.setRefreshing(false);
                        newsListLoaded(listNews);
                        // Visibility follows the count of items kept by newsListLoaded, not the
                        // server's total item count.
                        mEmptyLinearLayout.setVisibility(newsList.size() > 0 ? View.GONE : View.VISIBLE);
                        lv.setVisibility(newsList.size() > 0 ? View.VISIBLE : View.GONE);
                        multiSpinnerLayout.setVisibility(newsList.size() > 0 ? View.VISIBLE : View.GONE);

                        // This uses the server's item count, so "timeline/all" is reported even
                        // when no hot news was kept.
                        Analytics.getInstance(getContext()).screenView(listNews.getItems().size() > 0 ? "timeline/all" : "timeline/all/empty", "timeline");
                    }
                });
    }

    /**
     * Used only to delay detaching the adapter in onDestroyView.
     */
    private Handler handler = new Handler();

    /**
     * A null result is ignored. In fidelity mode an item is kept when its category code is
     * FIDELITY_OFFERS, or VIP_FIDELITY_OFFERS for a connected VIP user; items without a category
     * are skipped and the filter list is not extended. Otherwise only hot news is kept.
     */
    public void newsListLoaded(ListWithCategoryResult<News> allNews) {
        logger.d("Retrofit NewsList response : 200");
        if (allNews != null) {
            List<News> myNews = new ArrayList<>();

            if (newsType != null) {
                for (News n : allNews.getItems()) {
                    if (n.getCategory() != null) {
                        if (n.getCategory().getCode() == NewsType.FIDELITY_OFFERS.getCode()
                                || (ContainerActivity.isUserConnected() && ContainerActivity.getUser().isVIP() && n.getCategory().getCode() == NewsType.VIP_FIDELITY_OFFERS.getCode())) {
                            myNews.add(n);
                        }
                    }
                }
                addFilteredActus(myNews);
            } else {
                // keep only hot news
                for (News n : allNews.getItems()) {
                    if (n.isHotNews()) {
                        myNews.add(n);
                    }
                }
                // generate filters
                if (!myNews.isEmpty()) {
                    // New categories must be added before addFilteredActus, because applyFilter
                    // sizes selectedFilters from mFilterCategories.
                    for (News n : myNews) {
                        if (n.getCategory() != null) {
                            if (!mFilterCategories.contains(n.getCategory())) {
                                mFilterCategories.add(n.getCategory());
                            }
                        }
                    }
                    addFilteredActus(myNews);
                }
            }
        }
    }

    /**
     * Appends the batch to newsList, filters only the new batch, and appends the result to
     * filteredNewsList and the adapter. Duplicates are removed within the batch, not against items
     * already shown.
     */
    private void addFilteredActus(List<News> newNewsList) {
        if (Utils.isNotEmptyList(newNewsList)) {
            // update actus list
            newsList.addAll(newNewsList);

            Log.d("newsnews", "addFilteredActus newsList : " + newsList.size());
            Log.d("newsnews", "addFilteredActus addedNews : " + newNewsList.size());

            // apply
            final List<News> newNewsFiltered = applyFilter(newNewsList);

            // update filtered items
            filteredNewsList.addAll(newNewsFiltered);

            // update adapter
            lvAdapter.addItemsActus(newNewsFiltered, false);
        }
    }

    /**
     * Recomputes the visible list from all kept items and replaces the adapter contents, which is
     * what a change of selection needs.
     */
    private void filterAllActus() {
        Log.d("newsnews", "filterAllActus newsList : " + newsList.size());

        // apply
        filteredNewsList = applyFilter(newsList);

        // update adapter
        lvAdapter.updateItemsList(filteredNewsList);
    }

    /**
     * First resizes selectedFilters to the category count. On the first call only index 0 ("all")
     * is checked; later calls copy the old flags, and new categories start unchecked, so
     * [false,true] with a third category becomes [false,true,false]. This relies on
     * mFilterCategories never shrinking, since copying a longer array into a shorter one throws.
     */
    private List<News> applyFilter(List<News> items) {
        List<News> filteredItems;
        if (selectedFilters == null) {
            selectedFilters = new boolean[mFilterCategories.size()];
            selectedFilters[0] = true;
        } else {
            boolean[] temp = selectedFilters;
            selectedFilters = new boolean[mFilterCategories.size()];
            System.arraycopy(temp, 0, selectedFilters, 0, temp.length);
        }
        spinner.updateItems(mFilterCategories, selectedFilters);

        // With "all" unchecked, filtering by category applies only when some but not all real
        // categories are checked. With 4 entries, [false,true,false,true] counts 2, which is
        // neither 0 nor 3, so items are filtered; [false,true,true,true] counts 3 and keeps
        // everything.
        if (!selectedFilters[0]) {
            int count = 0;
            for (boolean val : selectedFilters) {
                if (val) count++;
            }
            if (count != 0 && count != selectedFilters.length - 1) {
                filteredItems = new ArrayList<>();
                // get items from the selected categories
                for (int i = 1; i < selectedFilters.length; i++) {
                    if (selectedFilters[i]) {
                        for (News item : items) {
                            // In fidelity mode items are matched by store id against the ids
                            // listed in every entry of categoryList, instead of by their own
                            // category.
                            if (newsType == null) {
                                if (item.getCategory() != null && item.getCategory().equals(mFilterCategories.get(i)) && !filteredItems.contains(item)) {
                                    filteredItems.add(item);
                                }
                            } else {
                                    // get all ids
                                    List<String> listIds = new ArrayList<>();
                                    for (Category c : categoryList) {
                                        listIds.addAll(c.getItems());
                                    }

                                    if (listIds.contains(item.getStoreId())) {
                                        if (!filteredItems.contains(item)) {
                                            filteredItems.add(item);
                                        }
                                    }

                            }
                        }
                    }
                }

            } else {
                filteredItems = new ArrayList<>();
                // no category or every category selected: remove duplicates
                for (News item : items) {
                    if (!filteredItems.contains(item)) {
                        filteredItems.add(item);
                    }
                }
            }
        } else {
            filteredItems = new ArrayList<>();
            // ("all" checked) remove duplicates
            for (News item : items) {
                if (!filteredItems.contains(item)) {
                    filteredItems.add(item);
                }
            }
        }

        return filteredItems;
    }

    /**
     * Turns the pull-to-refresh gesture on or off; the views must already be bound.
     */
    public void toggleSwipeToRefresh(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }
}
