/*
 * Binds seven child views of a StoreItemView by resource id into its fields, and clears them all
 * again on unbind. The one-argument constructor searches the view's own hierarchy, while the
 * two-argument form takes any root view to search. Each binding object can be unbound only once.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class StoreItemView_ViewBinding implements Unbinder {
  private StoreItemView target;

  @UiThread
  public StoreItemView_ViewBinding(StoreItemView target) {
    // The item view holds its own children, so it serves as both the target and the search root.
    this(target, target);
  }

  @UiThread
  public StoreItemView_ViewBinding(StoreItemView target, View source) {
    this.target = target;

    // Each lookup is required, so ButterKnife throws if the id is missing from source or the view
    // has another class. The quoted field name is used in that error message.
    target.title = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtTitle, "field 'title'", TextView.class);
    target.areaLevel = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtLevel, "field 'areaLevel'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.boutique_item_iv, "field 'image'", ImageView.class);
    // eligibilityMark is bound as a plain View, so no class check is made for it.
    target.eligibilityMark = Utils.findRequiredView(source, R.id.cell_store_eligibility_mark, "field 'eligibilityMark'");
    target.clickAndEat = Utils.findRequiredViewAsType(source, R.id.resto_click_and_eat, "field 'clickAndEat'", LinearLayout.class);
    target.clickAndEatLogo = Utils.findRequiredViewAsType(source, R.id.resto_click_and_eat_logo, "field 'clickAndEatLogo'", ImageView.class);
    target.clickAndEatText = Utils.findRequiredViewAsType(source, R.id.resto_click_and_eat_text, "field 'clickAndEatText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind call fail at the check above.
    this.target = null;

    target.title = null;
    target.areaLevel = null;
    target.image = null;
    target.eligibilityMark = null;
    target.clickAndEat = null;
    target.clickAndEatLogo = null;
    target.clickAndEatText = null;
  }
}
