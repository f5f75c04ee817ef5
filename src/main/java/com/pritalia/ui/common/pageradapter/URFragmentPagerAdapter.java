/*
 * Adapts a caller-owned list of PagerFragment pages to a ViewPager: each position maps to the
 * fragment at that index, and each tab title comes from that page's getPagerTitle with the stored
 * context.
 */
package com.pritalia.ui.common.pageradapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pritalia.ui.fragment.common.PagerFragment;

import java.util.List;

/**
 * Pager over a fixed list of pages; each tab is titled by its page.
 */
public class URFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<PagerFragment> mPages;
    private final Context mContext;

    public URFragmentPagerAdapter(FragmentManager fragmentManager, List<PagerFragment> pages, Context context) {
        super(fragmentManager);
        mPages = pages;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance every time; FragmentPagerAdapter only asks for positions whose
        // fragment it does not already hold.
        return mPages.get(position);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).getPagerTitle(mContext);
    }
}
