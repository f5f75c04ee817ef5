/*
 * Connects BarCodeMessageFragment's view fields and click methods to the inflated layout. The
 * constructor finds each required view by id, casts it into the target's field, and gives the
 * three buttons debouncing listeners that call signUpClick, retryClick and continueClick. unbind
 * reverses this by nulling the fields and detaching the listeners, and may run only once per
 * binding.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class BarCodeMessageFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind call is detected.
   */
  private BarCodeMessageFragment target;

  /**
   * The button views are kept here so unbind can still detach their listeners after the fragment's
   * own fields have been cleared.
   */
  private View view2131690138;

  private View view2131690139;

  private View view2131690140;

  @UiThread
  public BarCodeMessageFragment_ViewBinding(final BarCodeMessageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or has another type; the
    // quoted text names the field in that error.
    target.mimage = Utils.findRequiredViewAsType(source, R.id.fragment_sign_up_card_message_image_view, "field 'mimage'", ImageView.class);
    target.mtitle = Utils.findRequiredViewAsType(source, R.id.fragment_sign_up_card_message_title_text_view, "field 'mtitle'", TextView.class);
    target.mtext = Utils.findRequiredViewAsType(source, R.id.fragment_sign_up_card_message_content_text_view, "field 'mtext'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fragment_sign_up_card_message_sign_up_button, "field 'msignupButton' and method 'signUpClick'");
    target.msignupButton = Utils.castView(view, R.id.fragment_sign_up_card_message_sign_up_button, "field 'msignupButton'", Button.class);
    view2131690138 = view;
    // ButterKnife's debouncing listener drops rapid repeated clicks, so a double tap runs
    // signUpClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_sign_up_card_message_try_again_button, "field 'mlaterButton' and method 'retryClick'");
    target.mlaterButton = Utils.castView(view, R.id.fragment_sign_up_card_message_try_again_button, "field 'mlaterButton'", Button.class);
    view2131690139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_sign_up_card_message_continue_button_button, "field 'mcontinueButton' and method 'continueClick'");
    target.mcontinueButton = Utils.castView(view, R.id.fragment_sign_up_card_message_continue_button_button, "field 'mcontinueButton'", Button.class);
    view2131690140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BarCodeMessageFragment target = this.target;
    // A second unbind fails fast instead of dereferencing views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mimage = null;
    target.mtitle = null;
    target.mtext = null;
    target.msignupButton = null;
    target.mlaterButton = null;
    target.mcontinueButton = null;

    // Detaching the listeners drops the button-to-fragment references held through the anonymous
    // listeners.
    view2131690138.setOnClickListener(null);
    view2131690138 = null;
    view2131690139.setOnClickListener(null);
    view2131690139 = null;
    view2131690140.setOnClickListener(null);
    view2131690140 = null;
  }
}
