/*
 * Finds ProductActivity's product views inside a source view and stores them into the activity's
 * fields, then sends clicks on the close button to closeProductView. The constructor fills the
 * fields and unbind nulls them again, so the two must run in that order, and unbind only once. The
 * close button is the one view kept here, because unbind needs it to detach the listener.
 */
package com.pritalia.ui.activity;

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

/**
 * Binds ProductActivity fields and its close button (hand-written in the form ButterKnife 8.8.1
 * generates; no annotation processor runs in this build).
 */
public class ProductActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null and uses that to detect a
   * second call.
   */
  private ProductActivity target;

  /** Kept so that unbind() can remove its listener. */
  private View viewProductItemBtClose;

  @UiThread
  public ProductActivity_ViewBinding(ProductActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductActivity_ViewBinding(final ProductActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // description string names the field in that error.
    target.productStoreName = Utils.findRequiredViewAsType(source, R.id.product_store_name, "field 'productStoreName'", TextView.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_title, "field 'productName'", TextView.class);
    target.productReference = Utils.findRequiredViewAsType(source, R.id.product_reference, "field 'productReference'", TextView.class);
    target.productDescription = Utils.findRequiredViewAsType(source, R.id.product_description, "field 'productDescription'", TextView.class);
    target.productPriceLayout = Utils.findRequiredViewAsType(source, R.id.product_price_layout, "field 'productPriceLayout'", LinearLayout.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
    target.productPriceSales = Utils.findRequiredViewAsType(source, R.id.product_price_sales, "field 'productPriceSales'", TextView.class);
    target.productPriceComment = Utils.findRequiredViewAsType(source, R.id.product_price_comment, "field 'productPriceComment'", TextView.class);
    target.productNoPrice = Utils.findRequiredViewAsType(source, R.id.product_no_price, "field 'productNoPrice'", TextView.class);
    target.productPhoneLayout = Utils.findRequiredViewAsType(source, R.id.product_phonecall_layout, "field 'productPhoneLayout'", LinearLayout.class);
    target.productPhone = Utils.findRequiredViewAsType(source, R.id.product_phonecall, "field 'productPhone'", ImageView.class);
    target.productIsNew = Utils.findRequiredViewAsType(source, R.id.product_newitem, "field 'productIsNew'", TextView.class);
    // Only a plain lookup is needed here, since the view is used for its click listener and not
    // stored in the activity.
    view = Utils.findRequiredView(source, R.id.product_item_bt_close, "method 'closeProductView'");
    viewProductItemBtClose = view;
    // The debouncing listener drops a second click that arrives right after the first, so a double
    // tap does not call closeProductView twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeProductView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductActivity target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the activity's references to the views so they are not used after unbinding.
    target.productStoreName = null;
    target.productName = null;
    target.productReference = null;
    target.productDescription = null;
    target.productPriceLayout = null;
    target.productPrice = null;
    target.productPriceSales = null;
    target.productPriceComment = null;
    target.productNoPrice = null;
    target.productPhoneLayout = null;
    target.productPhone = null;
    target.productIsNew = null;

    // The listener holds the target, so it is detached before the last reference to the button is
    // dropped.
    viewProductItemBtClose.setOnClickListener(null);
    viewProductItemBtClose = null;
  }
}
