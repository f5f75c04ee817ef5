/*
 * Fills the six view fields of CenterInfosFragment that are marked with BindView, and releases
 * them later. The constructor finds each id in the source view and casts it to the field's type;
 * Utils.findRequiredViewAsType fails when a view is missing or has another type. unbind sets all
 * six fields back to null and clears the target, so calling it a second time throws.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.utils.ResizeTextView;
import com.viewpagerindicator.CirclePageIndicator;

public class CenterInfosFragment_ViewBinding implements Unbinder {
  private CenterInfosFragment target;

  @UiThread
  public CenterInfosFragment_ViewBinding(CenterInfosFragment target, View source) {
    this.target = target;

    // The field name in each message lets a missing or mistyped view be traced back to the field
    // that needed it.
    target.listView = Utils.findRequiredViewAsType(source, R.id.infos_pratiques_lv, "field 'listView'", ListView.class);
    target.schedule = Utils.findRequiredViewAsType(source, R.id.infos_pratiques_heures, "field 'schedule'", ListView.class);
    target.infos = Utils.findRequiredViewAsType(source, R.id.infos_noms_magasins, "field 'infos'", ResizeTextView.class);
    target.exceptionalDateViewPager = Utils.findRequiredViewAsType(source, R.id.info_pratiques_dates_exceptionnelles_pager, "field 'exceptionalDateViewPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.info_pratiques_dates_exceptionnelles_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
    target.exceptionalDateLayout = Utils.findRequiredViewAsType(source, R.id.info_pratiques_dates_exceptionnelles_container, "field 'exceptionalDateLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CenterInfosFragment target = this.target;
    // The cleared target marks the bindings as already released, which is why a repeated unbind is
    // rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.schedule = null;
    target.infos = null;
    target.exceptionalDateViewPager = null;
    target.pageIndicator = null;
    target.exceptionalDateLayout = null;
  }
}
