/*
 * Binds a BarCodeScannerFragment to the views of its inflated layout and routes its button clicks
 * back to it. The constructor looks up the camera preview, the card number field, the no-camera
 * container and two buttons, and stores each in the fragment's fields. It then attaches debounced
 * click listeners that call codeFormClick and activateCamera. unbind undoes all of this and may
 * run only once per binding; a second call throws.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.camera.CameraSourcePreview;

public class BarCodeScannerFragment_ViewBinding implements Unbinder {
  private BarCodeScannerFragment target;

  /**
   * Kept so unbind can detach the listener from the validate button; view7f0a0396 plays the same
   * role for the activate-camera button.
   */
  private View view7f0a0289;

  private View view7f0a0396;

  @UiThread
  public BarCodeScannerFragment_ViewBinding(final BarCodeScannerFragment target, View source) {
    this.target = target;

    View view;
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.fragment_barcode_scan_camera_preview, "field 'mPreview'", CameraSourcePreview.class);
    target.mCardNumberEditText = Utils.findRequiredViewAsType(source, R.id.fragment_barcode_scan_card_number_edit_text, "field 'mCardNumberEditText'", EditText.class);
    // The description string names both the field and the click method bound to this id, so a
    // missing view is reported against both of them.
    view = Utils.findRequiredView(source, R.id.fragment_barcode_scan_validate_button, "field 'mConfirmButton' and method 'codeFormClick'");
    target.mConfirmButton = Utils.castView(view, R.id.fragment_barcode_scan_validate_button, "field 'mConfirmButton'", Button.class);
    view7f0a0289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.codeFormClick();
      }
    });
    target.noCameraView = Utils.findRequiredViewAsType(source, R.id.no_camera_view, "field 'noCameraView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.activate_camera, "field 'activateCamera' and method 'activateCamera'");
    target.activateCamera = Utils.castView(view, R.id.activate_camera, "field 'activateCamera'", Button.class);
    view7f0a0396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activateCamera();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BarCodeScannerFragment target = this.target;
    // this.target is set to null before any field is cleared, so a repeated unbind reaches this
    // check instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreview = null;
    target.mCardNumberEditText = null;
    target.mConfirmButton = null;
    target.noCameraView = null;
    target.activateCamera = null;

    // Detaching the listeners drops their captured references to the fragment along with the view
    // references.
    view7f0a0289.setOnClickListener(null);
    view7f0a0289 = null;
    view7f0a0396.setOnClickListener(null);
    view7f0a0396 = null;
  }
}
