/*
 * Binds the views of a HomePageFragment layout into the fragment's fields and wires six of them to
 * navigation methods on that fragment. The constructor looks up each view in the source hierarchy,
 * casts it where the field has a narrower type and stores it on the target. Views that also
 * receive a click handler are kept in this object's own fields. unbind reverses this by nulling
 * the bound fields on the target and removing each stored click listener, and it may run only once
 * per binding.
 */
package com.pritalia.ui.fragment.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.widget.LockableHorizontalScrollView;

public class HomePageFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks a binding that has already
   * been released.
   */
  private HomePageFragment target;

  /**
   * These six fields keep the clickable views reachable after the target's fields are nulled, so
   * unbind can still detach their listeners.
   */
  private View view2131296472;

  private View view2131296493;

  private View view2131296496;

  private View view2131296501;

  private View view2131296505;

  private View view2131296503;

  @UiThread
  public HomePageFragment_ViewBinding(final HomePageFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the quoted field when the id is missing
    // or the view has another type, so the layout must contain all of these ids.
    target.homepageScrollview = Utils.findRequiredViewAsType(source, R.id.homepage_scrollview, "field 'homepageScrollview'", ScrollView.class);
    target.homepageHeader = Utils.findRequiredViewAsType(source, R.id.homepage_header, "field 'homepageHeader'", FrameLayout.class);
    // A view that is both a field and a click target is found once as a plain View, then cast for
    // the field and kept in view2131296472 for unbind.
    view = Utils.findRequiredView(source, R.id.homepage_fid_banner, "field 'homepageFidBanner' and method 'goToSignUp'");
    target.homepageFidBanner = Utils.castView(view, R.id.homepage_fid_banner, "field 'homepageFidBanner'", FrameLayout.class);
    view2131296472 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so rapid taps call goToSignUp only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.homepage_schedule_space, "field 'homepageScheduleSpace' and method 'goToCenterInfo'");
    target.homepageScheduleSpace = Utils.castView(view, R.id.homepage_schedule_space, "field 'homepageScheduleSpace'", LinearLayout.class);
    view2131296501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToCenterInfo();
      }
    });
    target.homepageMenuLine1 = Utils.findRequiredViewAsType(source, R.id.homepage_menu_line1, "field 'homepageMenuLine1'", LinearLayout.class);
    target.homepageMenuLine2 = Utils.findRequiredViewAsType(source, R.id.homepage_menu_line2, "field 'homepageMenuLine2'", LinearLayout.class);
    target.homepageMenu6 = Utils.findRequiredViewAsType(source, R.id.homepage_menu6, "field 'homepageMenu6'", LinearLayout.class);
    target.homepageScheduleTxt = Utils.findRequiredViewAsType(source, R.id.homepage_schedule_txt, "field 'homepageScheduleTxt'", TextView.class);
    target.homepageFidBannerTxt = Utils.findRequiredViewAsType(source, R.id.homepage_fid_banner_txt, "field 'homepageFidBannerTxt'", TextView.class);
    target.homepageScheduleHour = Utils.findRequiredViewAsType(source, R.id.homepage_schedule_hour, "field 'homepageScheduleHour'", TextView.class);
    target.homepageScheduleExceptional = Utils.findRequiredViewAsType(source, R.id.homepage_schedule_exceptional, "field 'homepageScheduleExceptional'", TextView.class);
    target.homepageLightGrayGradient = Utils.findRequiredViewAsType(source, R.id.homepage_light_gray_gradient, "field 'homepageLightGrayGradient'", ImageView.class);
    target.homepageBackground = Utils.findRequiredViewAsType(source, R.id.homepage_background, "field 'homepageBackground'", ImageView.class);
    target.homepageChevron = Utils.findRequiredViewAsType(source, R.id.homepage_chevron, "field 'homepageChevron'", ImageView.class);
    // Offers, news and movies each bind, in that order, a carousel container, its
    // LockableHorizontalScrollView, a clickable "more" view and an empty-state view.
    target.carrousselOffers = Utils.findRequiredViewAsType(source, R.id.carroussel_offers_container, "field 'carrousselOffers'", LinearLayout.class);
    target.scrollViewOffers = Utils.findRequiredViewAsType(source, R.id.carroussel_offers, "field 'scrollViewOffers'", LockableHorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.more_offers, "field 'moreOffers' and method 'goToOffersList'");
    // moreOffers is declared as a plain View, so unlike the banner it needs no cast.
    target.moreOffers = view;
    view2131296505 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToOffersList();
      }
    });
    target.emptyOffers = Utils.findRequiredView(source, R.id.empty_offers, "field 'emptyOffers'");
    target.carrousselNews = Utils.findRequiredViewAsType(source, R.id.carroussel_news_container, "field 'carrousselNews'", LinearLayout.class);
    target.scrollViewNews = Utils.findRequiredViewAsType(source, R.id.carroussel_news, "field 'scrollViewNews'", LockableHorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.more_news, "field 'moreNews' and method 'goToNewsList'");
    target.moreNews = view;
    view2131296503 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToNewsList();
      }
    });
    target.emptyNews = Utils.findRequiredView(source, R.id.empty_news, "field 'emptyNews'");
    // Only the movies section also binds an outer layout, moviesLayout.
    target.moviesLayout = Utils.findRequiredView(source, R.id.movies_layout, "field 'moviesLayout'");
    target.carrousselMovies = Utils.findRequiredViewAsType(source, R.id.carroussel_movies_container, "field 'carrousselMovies'", LinearLayout.class);
    target.scrollViewMovies = Utils.findRequiredViewAsType(source, R.id.carroussel_movies, "field 'scrollViewMovies'", LockableHorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.more_movies, "field 'moreMovies' and method 'goToMoviesList'");
    target.moreMovies = view;
    view2131296496 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToMoviesList();
      }
    });
    target.emptyMovies = Utils.findRequiredView(source, R.id.empty_movies, "field 'emptyMovies'");
    view = Utils.findRequiredView(source, R.id.version, "field 'version' and method 'goToAppInfos'");
    target.version = Utils.castView(view, R.id.version, "field 'version'", TextView.class);
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAppInfos();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageFragment target = this.target;
    // A second call finds target null and throws, so callers must unbind at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fragment reference is dropped before any field writes, so the binding no longer holds
    // the fragment.
    this.target = null;

    // Nulling every bound field drops the fragment's references to this layout's views.
    target.homepageScrollview = null;
    target.homepageHeader = null;
    target.homepageFidBanner = null;
    target.homepageScheduleSpace = null;
    target.homepageMenuLine1 = null;
    target.homepageMenuLine2 = null;
    target.homepageMenu6 = null;
    target.homepageScheduleTxt = null;
    target.homepageFidBannerTxt = null;
    target.homepageScheduleHour = null;
    target.homepageScheduleExceptional = null;
    target.homepageLightGrayGradient = null;
    target.homepageBackground = null;
    target.homepageChevron = null;
    target.carrousselOffers = null;
    target.scrollViewOffers = null;
    target.moreOffers = null;
    target.emptyOffers = null;
    target.carrousselNews = null;
    target.scrollViewNews = null;
    target.moreNews = null;
    target.emptyNews = null;
    target.moviesLayout = null;
    target.carrousselMovies = null;
    target.scrollViewMovies = null;
    target.moreMovies = null;
    target.emptyMovies = null;
    target.version = null;

    // The listeners are removed through this object's own view fields because the target's fields
    // were nulled above. Each click handler holds the target, so removing it also releases that
    // reference.
    view2131296472.setOnClickListener(null);
    view2131296472 = null;
    view2131296501.setOnClickListener(null);
    view2131296501 = null;
    view2131296505.setOnClickListener(null);
    view2131296505 = null;
    view2131296503.setOnClickListener(null);
    view2131296503 = null;
    view2131296496.setOnClickListener(null);
    view2131296496 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;
  }
}
