/*
 * Binds the smart art details fragment's views and click handlers to a layout, and undoes that
 * binding on unbind. The constructor looks up each required view under source by id and stores
 * typed references in the fragment's fields. It also keeps the play and map buttons so their click
 * listeners can be removed later. unbind clears the fragment fields, detaches both listeners and
 * drops the target, so a second call throws.
 */
package com.pritalia.ui.fragment.smartart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.widget.ParallaxScrollListView;

public class SmartArtDetailsFragment_ViewBinding implements Unbinder {
  private SmartArtDetailsFragment target;

  private View playButtonView;

  private View mapButtonView;

  @UiThread
  public SmartArtDetailsFragment_ViewBinding(final SmartArtDetailsFragment target, View source) {
    this.target = target;

    target.parallaxHeader = Utils.findRequiredViewAsType(source, R.id.parallax_list, "field 'parallaxHeader'", ParallaxScrollListView.class);
    target.sticky_actionbar = Utils.findRequiredViewAsType(source, R.id.sticky_actionbar, "field 'sticky_actionbar'", LinearLayout.class);
    target.mfooter = Utils.findRequiredViewAsType(source, R.id.smartart_details_footer, "field 'mfooter'", LinearLayout.class);
    View view;
    // The play button is looked up once as a plain View so it can back both the typed mbutton
    // field and the click listener; the description string names both uses in the error raised
    // when the id is absent.
    view = Utils.findRequiredView(source, R.id.smartart_details_play_button, "field 'mbutton' and method 'playClick'");
    target.mbutton = Utils.castView(view, R.id.smartart_details_play_button, "field 'mbutton'", ImageView.class);
    playButtonView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive in quick succession, so a rapid
    // double tap runs playClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playClick();
      }
    });
    target.mseekBar = Utils.findRequiredViewAsType(source, R.id.smartart_details_seekbar, "field 'mseekBar'", SeekBar.class);
    // The map button has no field in the fragment; only its listener is bound, so mapButtonView is
    // the only reference kept to it.
    view = Utils.findRequiredView(source, R.id.smartart_details_map_button, "method 'mapClick'");
    mapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mapClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartArtDetailsFragment target = this.target;
    // Clearing this.target before anything else makes a repeated unbind fail with this exception
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parallaxHeader = null;
    target.sticky_actionbar = null;
    target.mfooter = null;
    target.mbutton = null;
    target.mseekBar = null;

    // The anonymous listeners capture the fragment, so removing them stops the views from holding
    // on to it.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    mapButtonView.setOnClickListener(null);
    mapButtonView = null;
  }
}
