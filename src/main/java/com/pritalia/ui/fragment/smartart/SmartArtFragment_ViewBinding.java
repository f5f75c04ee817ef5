/*
 * Binds SmartArtFragment's mlist field to the ListView with id smartart_list under source, failing
 * if that view is missing, and clears the field on unbind, where a second call throws
 * IllegalStateException.
 */
package com.pritalia.ui.fragment.smartart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class SmartArtFragment_ViewBinding implements Unbinder {
  private SmartArtFragment target;

  @UiThread
  public SmartArtFragment_ViewBinding(SmartArtFragment target, View source) {
    this.target = target;

    target.mlist = Utils.findRequiredViewAsType(source, R.id.smartart_list, "field 'mlist'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartArtFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mlist = null;
  }
}
