/*
 * Finds the settings ListView of AboutSettingsFragment in its root view and stores it in the
 * fragment, then clears it on unbind. One instance binds one target and can be unbound only once.
 */
package com.pritalia.ui.fragment.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Binds AboutSettingsFragment fields from the fragment's root view (hand-written in the form ButterKnife 8.8.1
 * generates; no annotation processor runs in this build).
 */
public class AboutSettingsFragment_ViewBinding implements Unbinder {
  private AboutSettingsFragment target;

  @UiThread
  public AboutSettingsFragment_ViewBinding(AboutSettingsFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException, naming the field, if there is no settingsList view or it is
    // not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.settingsList, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind fails at the check above.
    this.target = null;

    target.listView = null;
  }
}
