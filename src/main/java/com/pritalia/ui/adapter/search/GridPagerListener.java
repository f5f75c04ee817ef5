/*
 * Keeps a group of ViewPagers in step with one leading pager, and tells the current NewsFragment
 * whether swipe-to-refresh may run. While the leader is dragged or settling, every other pager
 * copies its scroll offset. Once the leader comes to rest, each other pager jumps to the leader's
 * page without animation.
 */
package com.pritalia.ui.adapter.search;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.news.NewsFragment;

import java.util.List;

public class GridPagerListener implements ViewPager.OnPageChangeListener {

  private ContainerActivity mactivity;
  private ViewPager currentViewPager;
  private List<ViewPager> viewPagers;
  private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

  public GridPagerListener(Activity activity, ViewPager currentViewPager, List<ViewPager> viewPagers) {
    // The activity must be a ContainerActivity, or this cast throws ClassCastException.
    this.mactivity = (ContainerActivity) activity;
    this.currentViewPager = currentViewPager;
    this.viewPagers = viewPagers;
  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Skips the sync while idle, so scroll callbacks that fire at rest move nothing.
    if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
      for (ViewPager viewPager : viewPagers) {
        if (viewPager != currentViewPager) viewPager.scrollTo(currentViewPager.getScrollX(), currentViewPager.getScrollY());
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

    // Swipe-to-refresh stays off through the whole drag and settle and comes back only at idle.
    if (mactivity.getCurrentFragment() instanceof NewsFragment) {
      ((NewsFragment) mactivity.getCurrentFragment()).toggleSwipeToRefresh(state == ViewPager.SCROLL_STATE_IDLE);
    }
    mScrollState = state;
    if (state == ViewPager.SCROLL_STATE_IDLE) {

      for (ViewPager viewPager : viewPagers) {
        if (viewPager != currentViewPager) viewPager.setCurrentItem(currentViewPager.getCurrentItem(), false);
      }
    }
  }
}
