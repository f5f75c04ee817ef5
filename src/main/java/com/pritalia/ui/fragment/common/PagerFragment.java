/*
 * Base for screens held as pages of a pager; it adds to URContainerFragment only a tab title hook,
 * which returns null unless a page overrides it.
 */
package com.pritalia.ui.fragment.common;

import android.content.Context;

/**
 * A screen shown as one page of a pager (URFragmentPagerAdapter). The page leaves the title to
 * the screen holding the pager, and names its own tab.
 */
public abstract class PagerFragment extends URContainerFragment {

    /**
     * The tab title of this page; none by default, for a holder whose tabs show icons (the page is
     * not attached yet when its tab is made, so its screen title cannot be read here).
     */
    public String getPagerTitle(Context context) {
        return null;
    }
}
