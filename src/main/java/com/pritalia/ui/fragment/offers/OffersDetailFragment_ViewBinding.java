/*
 * Connects the offer detail fragment's view fields to views found by id under a root view, and
 * routes clicks on five of them to the fragment's handlers. The constructor looks up each view and
 * checks its type. It keeps the clickable views so that unbind can detach their listeners, clear
 * every field on the fragment and drop the fragment reference. A second unbind call throws.
 */
package com.pritalia.ui.fragment.offers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class OffersDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private OffersDetailFragment target;

  /**
   * These five views are kept only so unbind can remove their click listeners.
   */
  private View bookmarkView;
  private View geolocView;
  private View signUpView;
  private View signInView;
  private View buttonView;

  @UiThread
  public OffersDetailFragment_ViewBinding(final OffersDetailFragment target, View source) {
    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.offer_cardview, "field 'cardView'", CardView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.offer_logo, "field 'logo'", ImageView.class);
    View view;
    // findRequiredView throws IllegalStateException when the id is missing; the message names both
    // the field and the method.
    view = Utils.findRequiredView(source, R.id.offer_bookmark, "field 'bookmark' and method 'switchBookmark'");
    // castView throws IllegalStateException if the view is not an ImageView.
    target.bookmark = Utils.castView(view, R.id.offer_bookmark, "field 'bookmark'", ImageView.class);
    bookmarkView = view;
    // DebouncingOnClickListener drops rapid repeated clicks before doClick forwards them to the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchBookmark();
      }
    });
    view = Utils.findRequiredView(source, R.id.offer_geoloc, "field 'geoloc' and method 'goToPlan'");
    target.geoloc = Utils.castView(view, R.id.offer_geoloc, "field 'geoloc'", ImageView.class);
    geolocView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToPlan();
      }
    });
    target.validity = Utils.findRequiredViewAsType(source, R.id.offer_validity, "field 'validity'", TextView.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.offer_store, "field 'storeName'", TextView.class);
    target.sticker = Utils.findRequiredViewAsType(source, R.id.offer_sticker, "field 'sticker'", TextView.class);
    target.teaser = Utils.findRequiredViewAsType(source, R.id.offer_teaser, "field 'teaser'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.offer_content, "field 'content'", TextView.class);
    target.commercialLogo = Utils.findRequiredViewAsType(source, R.id.offer_commercial_logo, "field 'commercialLogo'", ImageView.class);
    target.commercial = Utils.findRequiredViewAsType(source, R.id.offer_commercial, "field 'commercial'", TextView.class);
    target.eligibility = Utils.findRequiredViewAsType(source, R.id.offer_eligibility, "field 'eligibility'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fragment_offers_detail_sign_up_button, "field 'mSignUpButton' and method 'signUp'");
    target.mSignUpButton = Utils.castView(view, R.id.fragment_offers_detail_sign_up_button, "field 'mSignUpButton'", TextView.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_offers_detail_sign_in_button, "field 'mSignInButton' and method 'signIn'");
    target.mSignInButton = Utils.castView(view, R.id.fragment_offers_detail_sign_in_button, "field 'mSignInButton'", TextView.class);
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.loyalty_button, "field 'button' and method 'useOffer'");
    target.button = Utils.castView(view, R.id.loyalty_button, "field 'button'", TextView.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useOffer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OffersDetailFragment target = this.target;
    // Unbinding twice is rejected here rather than failing later on null view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the fragment no longer holds views from the destroyed hierarchy.
    target.cardView = null;
    target.logo = null;
    target.bookmark = null;
    target.geoloc = null;
    target.validity = null;
    target.storeName = null;
    target.sticker = null;
    target.teaser = null;
    target.content = null;
    target.commercialLogo = null;
    target.commercial = null;
    target.eligibility = null;
    target.mSignUpButton = null;
    target.mSignInButton = null;
    target.button = null;

    // Removing the listeners breaks the link from each view back to the fragment through the
    // listener.
    bookmarkView.setOnClickListener(null);
    bookmarkView = null;
    geolocView.setOnClickListener(null);
    geolocView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    signInView.setOnClickListener(null);
    signInView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
