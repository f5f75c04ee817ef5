/*
 * Binds a PlanFragment's view fields to views found under a source view, hooks debounced click
 * handlers to the floor-selector and center buttons, and undoes all of this in unbind. The
 * constructor looks up each id with the Utils helpers, which fail with an exception naming the
 * field when a required view is missing or has the wrong type, and stores each result on the
 * target. The two clickable views are also kept in this object so their listeners can be detached
 * later. unbind may run only once after construction: it drops the target reference, nulls every
 * bound field, then removes both listeners.
 */
package com.pritalia.ui.fragment.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.widget.FadeScrollView;
import com.renlevex.VisioSample.VgMySurfaceView;

public class PlanFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared at the start of unbind; a null value is how a second unbind
   * call is detected.
   */
  private PlanFragment target;

  /**
   * The same view as target.btnFloorSelector, held as a plain View so unbind can still remove its
   * listener after the target's fields are nulled.
   */
  private View btnFloorSelectorView;

  /**
   * Same role as btnFloorSelectorView, for the center-position button.
   */
  private View btnPositionCenterView;

  @UiThread
  public PlanFragment_ViewBinding(final PlanFragment target, View source) {
    this.target = target;

    View view;
    target.blueItineraryTxt = Utils.findRequiredViewAsType(source, R.id.blue_itinerary_txt, "field 'blueItineraryTxt'", TextView.class);
    target.blueItineraryArrow = Utils.findRequiredViewAsType(source, R.id.blue_itinerary_arrow, "field 'blueItineraryArrow'", ImageView.class);
    target.blueItinerary = Utils.findRequiredViewAsType(source, R.id.blue_itinerary, "field 'blueItinerary'", LinearLayout.class);
    target.framePositionButton = Utils.findRequiredViewAsType(source, R.id.frame_position_button, "field 'framePositionButton'", FrameLayout.class);
    target.scrollFooterFloors = Utils.findRequiredViewAsType(source, R.id.scroll_footer_floors, "field 'scrollFooterFloors'", FadeScrollView.class);
    target.frameFooterFloors = Utils.findRequiredViewAsType(source, R.id.linear_footer_floors, "field 'frameFooterFloors'", LinearLayout.class);
    target.mapFooter = Utils.findRequiredViewAsType(source, R.id.map_footer, "field 'mapFooter'", LinearLayout.class);
    target.mapFooterFloors = Utils.findRequiredViewAsType(source, R.id.map_footer_floors, "field 'mapFooterFloors'", LinearLayout.class);
    target.floorSelector = Utils.findRequiredViewAsType(source, R.id.floor_selector, "field 'floorSelector'", RelativeLayout.class);
    // Fetched once untyped and then cast, because the same view feeds both the field and the click
    // handler; the description names both so a failed lookup tells which binding needed it.
    view = Utils.findRequiredView(source, R.id.btn_floor_selector, "field 'btnFloorSelector' and method 'floorSelectorClick'");
    target.btnFloorSelector = Utils.castView(view, R.id.btn_floor_selector, "field 'btnFloorSelector'", ImageView.class);
    btnFloorSelectorView = view;
    // The debouncing listener ignores further clicks until it resets, so a rapid double tap calls
    // floorSelectorClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.floorSelectorClick();
      }
    });
    target.txtFloorSelector = Utils.findRequiredViewAsType(source, R.id.txt_floor_selector, "field 'txtFloorSelector'", TextView.class);
    target.floor_title = Utils.findRequiredViewAsType(source, R.id.floor_title, "field 'floor_title'", TextView.class);
    target.floorGeolocRow = Utils.findRequiredViewAsType(source, R.id.floor_geoloc_row, "field 'floorGeolocRow'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_position_center, "field 'mcenterBtn' and method 'centerClick'");
    target.mcenterBtn = Utils.castView(view, R.id.btn_position_center, "field 'mcenterBtn'", ImageView.class);
    btnPositionCenterView = view;
    // Same debounced wiring as the floor selector, forwarding to centerClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.centerClick();
      }
    });
    target.redPicto = Utils.findRequiredViewAsType(source, R.id.red_picto_error, "field 'redPicto'", ImageView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", ImageView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", ImageView.class);
    target.puissanceQuatreLayout = Utils.findRequiredViewAsType(source, R.id.puissance_quatre_layout, "field 'puissanceQuatreLayout'", LinearLayout.class);
    // These two are bound as plain View with no cast, so any view type carrying these ids is
    // accepted.
    target.puissanceQuatreBackground = Utils.findRequiredView(source, R.id.background_translucent, "field 'puissanceQuatreBackground'");
    target.meetmeActivationLayer = Utils.findRequiredView(source, R.id.meetme_activation_layer, "field 'meetmeActivationLayer'");
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.visio_mapview, "field 'mSurfaceView'", VgMySurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanFragment target = this.target;
    // Throwing here makes a double unbind visible instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a failure further down still leaves this binding marked as
    // used.
    this.target = null;

    target.blueItineraryTxt = null;
    target.blueItineraryArrow = null;
    target.blueItinerary = null;
    target.framePositionButton = null;
    target.scrollFooterFloors = null;
    target.frameFooterFloors = null;
    target.mapFooter = null;
    target.mapFooterFloors = null;
    target.floorSelector = null;
    target.btnFloorSelector = null;
    target.txtFloorSelector = null;
    target.floor_title = null;
    target.floorGeolocRow = null;
    target.mcenterBtn = null;
    target.redPicto = null;
    target.btnOk = null;
    target.btnCancel = null;
    target.puissanceQuatreLayout = null;
    target.puissanceQuatreBackground = null;
    target.meetmeActivationLayer = null;
    target.mSurfaceView = null;

    // Listeners are removed because each anonymous listener captures the target; views that
    // outlive the fragment would otherwise keep it reachable.
    btnFloorSelectorView.setOnClickListener(null);
    btnFloorSelectorView = null;
    btnPositionCenterView.setOnClickListener(null);
    btnPositionCenterView = null;
  }
}
