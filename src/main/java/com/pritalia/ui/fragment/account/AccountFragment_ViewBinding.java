/*
 * Looks up the six header and tab views of AccountFragment in its root view and writes them into
 * its fields, then nulls them all on unbind. Each instance binds one target once, and a second
 * unbind throws.
 */
package com.pritalia.ui.fragment.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds AccountFragment fields from the fragment's root view (hand-written in the form ButterKnife 8.8.1
 * generates; no annotation processor runs in this build).
 */
public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  @UiThread
  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another type throws
    // IllegalStateException, and the fields assigned before the failing line stay set.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.headerBackground = Utils.findRequiredViewAsType(source, R.id.header_background, "field 'headerBackground'", ImageView.class);
    target.placeholder = Utils.findRequiredViewAsType(source, R.id.header_picture_placeholder, "field 'placeholder'", ImageView.class);
    // header_picture must be a CircleImageView, not just an ImageView, or the type check fails.
    target.headerPicture = Utils.findRequiredViewAsType(source, R.id.header_picture, "field 'headerPicture'", CircleImageView.class);
    target.headerName = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a repeated unbind stops at the
    // check above instead of clearing twice.
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.headerBackground = null;
    target.placeholder = null;
    target.headerPicture = null;
    target.headerName = null;
  }
}
