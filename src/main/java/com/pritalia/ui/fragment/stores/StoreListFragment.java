/*
 * Shows a tabbed pager of either stores or restaurants, chosen by a string argument under the
 * TARGET key. onCreate reads that argument, defaulting to "stores". afterSetContentView binds the
 * pager and its tab indicator, logs the first screen view, and builds the pages: an alphabetical
 * list always, plus a categories page for "restaurants" or "stores". A page-change listener maps
 * each newly selected page's title to an analytics screen name.
 */
package com.pritalia.ui.fragment.stores;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * StoreList Fragment for different category of stores
 *
 */
public class StoreListFragment extends URContainerFragment {
    /**
     * Argument key shared with the child pages, which receive the same target under it.
     */
    public static String TARGET ="list_target";
    /**
     * Kept when there are no arguments or the key is absent.
     */
    private String mTarget ="stores";
    @BindView(R.id.boutiques_list_pager) ViewPager viewPager;
    @BindView(R.id.boutiques_list_pager_indicator) TabPageIndicator indicator;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was created without setArguments, and then the
        // default stays.
        if (getArguments() != null) {
            mTarget = getArguments().getString(TARGET, "stores");
        }
    }



    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_boutiques_list;
    }

    @Override
    protected void afterSetContentView() {

        View rootView = getMainLayout();
        ButterKnife.bind(this, rootView);

        // Any value other than "restaurants", including an unknown one, is logged as the stores
        // screen. This initial log is needed because the listener is attached only after the pager
        // is set up.
        switch (mTarget)
        {
            case "restaurants":
                //set screen view name to restaurants/all for analytics
                Analytics.getInstance(getContext()).screenView("restaurants/all", "restaurants");
                break;
            case "stores":
            default:
                // set screen view name to stores/all for analytics
                Analytics.getInstance(getContext()).screenView("stores/all", "stores");
        }

        /*
        Create an Array to store different fragments.
        First fragment is AlphabeticalListFragment for stores list and Second is Store Category Fragment according to target
         */
        final List<PagerFragment> list = new ArrayList<>();
        PagerFragment storeListFragment = new AlphabeticalListFragment();
        // One Bundle is shared by both pages, so each child reads the same target.
        Bundle args = new Bundle();
        args.putString(TARGET, mTarget);
        storeListFragment.setArguments(args);

        list.add(storeListFragment);
        // An unrecognized target leaves a single page, the alphabetical list.
        switch (mTarget)
        {
            case "restaurants":
            case "stores":
                StoreCategoriesFragment storeCategoriesFragment = new StoreCategoriesFragment();
                storeCategoriesFragment.setArguments(args);
                list.add(storeCategoriesFragment);
                break;
            default:
        }
        // The child fragment manager is used so the pages are nested inside this fragment.
        URFragmentPagerAdapter adapter = new URFragmentPagerAdapter(getChildFragmentManager(), list, getActivity());
        viewPager.setAdapter(adapter);
        // The indicator takes its tabs from the pager's adapter, so this must come after
        // setAdapter.
        indicator.setViewPager(viewPager);

        /*
        Set OnPageChangeListener to our viewPager to track page selection via analytics
         */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Position indexes the same list the adapter was built from. A title that matches none
            // of the four strings logs nothing.
            @Override
            public void onPageSelected(int position) {
                /*
                According to current select fragment set screen view name for analytics
                */
                String str = list.get(position).getPagerTitle(getActivity());
                if(str.equals(getString(R.string.stores_menu_stores)))
                    Analytics.getInstance(getContext()).screenView("stores/all", "stores");
                else if(str.equals(getString(R.string.stores_menu_categories)))
                    Analytics.getInstance(getContext()).screenView("stores/categories", "stores");
                else if(str.equals(getString(R.string.restaurant_menu_restaurants)))
                    Analytics.getInstance(getContext()).screenView("restaurants/all", "restaurants");
                else if (str.equals(getString(R.string.restaurant_menu_categories)))
                    Analytics.getInstance(getContext()).screenView("restaurants/categories", "restaurants");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
