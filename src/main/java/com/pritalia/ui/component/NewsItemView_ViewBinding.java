/*
 * Connects NewsItemView's three view fields to the children of a source view, and clears them
 * later. The one-argument constructor uses the target as its own source. findRequiredViewAsType
 * looks up each id and casts the view, and fails if the view is missing or of another type. unbind
 * drops the target reference and sets the fields back to null.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class NewsItemView_ViewBinding implements Unbinder {
  private NewsItemView target;

  @UiThread
  public NewsItemView_ViewBinding(NewsItemView target) {
    this(target, target);
  }

  @UiThread
  public NewsItemView_ViewBinding(NewsItemView target, View source) {
    this.target = target;

    target.type = Utils.findRequiredViewAsType(source, R.id.actu_item_txtType, "field 'type'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.actu_item_txtTitle, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.actu_item_iv, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsItemView target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.type = null;
    target.title = null;
    target.image = null;
  }
}
