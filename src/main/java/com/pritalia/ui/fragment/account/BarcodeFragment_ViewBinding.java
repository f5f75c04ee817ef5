/*
 * Connects BarcodeFragment's five view fields to the views with matching ids in the layout, and
 * routes clicks on the turn button to turnBarcode. The constructor fails fast if a required view
 * is missing or has the wrong type. unbind nulls the fields, detaches the click listener and may
 * run only once.
 */
package com.pritalia.ui.fragment.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class BarcodeFragment_ViewBinding implements Unbinder {
  private BarcodeFragment target;

  /**
   * Kept so that unbind can remove the click listener from the turn button.
   */
  private View view7f090128;

  @UiThread
  public BarcodeFragment_ViewBinding(final BarcodeFragment target, View source) {
    this.target = target;

    View view;
    target.mBarcode = Utils.findRequiredViewAsType(source, R.id.fragment_barcode_barcode_text_view, "field 'mBarcode'", TextView.class);
    target.mHorizontalBarcode = Utils.findRequiredViewAsType(source, R.id.fragment_barcode_horizontal_barcode_text_view, "field 'mHorizontalBarcode'", TextView.class);
    target.mConiqBarcode = Utils.findRequiredViewAsType(source, R.id.fragment_barcode_data_matrix_image_view, "field 'mConiqBarcode'", ImageView.class);
    target.mHelpTextView = Utils.findRequiredViewAsType(source, R.id.fragment_barcode_help_text_view, "field 'mHelpTextView'", TextView.class);
    // One lookup serves both the ImageView field and the click handler, which is why the view is
    // cast separately on the next line.
    view = Utils.findRequiredView(source, R.id.fragment_barcode_turn_button, "field 'mRotationImageView' and method 'turnBarcode'");
    target.mRotationImageView = Utils.castView(view, R.id.fragment_barcode_turn_button, "field 'mRotationImageView'", ImageView.class);
    view7f090128 = view;
    // The debouncing listener filters rapid repeated taps before it calls turnBarcode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnBarcode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BarcodeFragment target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarcode = null;
    target.mHorizontalBarcode = null;
    target.mConiqBarcode = null;
    target.mHelpTextView = null;
    target.mRotationImageView = null;

    view7f090128.setOnClickListener(null);
    view7f090128 = null;
  }
}
