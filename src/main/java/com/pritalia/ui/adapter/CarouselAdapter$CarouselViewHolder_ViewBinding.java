/*
 * Binds a CarouselAdapter.CarouselViewHolder to the views of one carousel cell. The constructor
 * looks up each required view by id in the source view, casts it to the field's type and stores it
 * on the holder. It also wires click listeners that call switchBookmark on the bookmark image and
 * showDetails on the whole cell. unbind nulls every holder field and detaches both listeners;
 * calling it a second time throws IllegalStateException.
 */
package com.pritalia.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class CarouselAdapter$CarouselViewHolder_ViewBinding implements Unbinder {
  private CarouselAdapter.CarouselViewHolder target;

  /**
   * Views that carry click listeners, kept so unbind can remove those listeners.
   */
  private View bookmarkView;

  private View carouselView;

  @UiThread
  public CarouselAdapter$CarouselViewHolder_ViewBinding(final CarouselAdapter.CarouselViewHolder target,
      View source) {
    this.target = target;

    target.view = Utils.findRequiredView(source, R.id.carousel_container, "field 'view'");
    // The bookmark view is looked up once and serves both the field and the click listener; the
    // description names both uses for the error raised when the id is missing.
    View view = Utils.findRequiredView(source, R.id.carousel_bookmark, "field 'bookmark' and method 'switchBookmark'");
    target.bookmark = Utils.castView(view, R.id.carousel_bookmark, "field 'bookmark'", ImageView.class);
    bookmarkView = view;
    // The debouncing listener filters out rapid repeated clicks before calling the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchBookmark();
      }
    });
    target.visual = Utils.findRequiredViewAsType(source, R.id.carousel_visual, "field 'visual'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.carousel_title, "field 'title'", TextView.class);
    target.sticker = Utils.findRequiredViewAsType(source, R.id.carousel_sticker, "field 'sticker'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.carousel_description, "field 'description'", TextView.class);
    target.eligibilityLayout = Utils.findRequiredViewAsType(source, R.id.carousel_fid, "field 'eligibilityLayout'", LinearLayout.class);
    target.eligibilityPicto = Utils.findRequiredViewAsType(source, R.id.carousel_fid_picto, "field 'eligibilityPicto'", ImageView.class);
    target.eligibilityText = Utils.findRequiredViewAsType(source, R.id.carousel_fid_text, "field 'eligibilityText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.carousel, "method 'showDetails'");
    carouselView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDetails();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarouselAdapter.CarouselViewHolder target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.bookmark = null;
    target.visual = null;
    target.title = null;
    target.sticker = null;
    target.description = null;
    target.eligibilityLayout = null;
    target.eligibilityPicto = null;
    target.eligibilityText = null;

    bookmarkView.setOnClickListener(null);
    bookmarkView = null;
    carouselView.setOnClickListener(null);
    carouselView = null;
  }
}
