/*
 * Binds the image, title and content views of a FeatureNeedPage to its fields, and clears them on
 * unbind. Only the two-argument constructor exists, so the caller must pass the root view to
 * search. It can be unbound only once.
 */
package com.pritalia.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class FeatureNeedPage_ViewBinding implements Unbinder {
  private FeatureNeedPage target;

  @UiThread
  public FeatureNeedPage_ViewBinding(FeatureNeedPage target, View source) {
    this.target = target;

    // ButterKnife throws if any of these ids is absent from source or the view does not match the
    // requested class.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.page_feature_need_image_view, "field 'mImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.page_feature_need_title_text_view, "field 'mTitleTextView'", TextView.class);
    target.mContentTextView = Utils.findRequiredViewAsType(source, R.id.page_feature_need_content_text_view, "field 'mContentTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeatureNeedPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The null check above depends on this, so clearing the fields happens at most once.
    this.target = null;

    target.mImageView = null;
    target.mTitleTextView = null;
    target.mContentTextView = null;
  }
}
