/*
 * Connects the link-card button of EmailInUseLoyaltycardFragment to linkCard through a debouncing
 * listener and keeps the button so unbind can remove the listener.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class EmailInUseLoyaltycardFragment_ViewBinding implements Unbinder {
  private EmailInUseLoyaltycardFragment target;

  /**
   * Link-card button view, kept so unbind can clear its listener.
   */
  private View view2131689968;

  @UiThread
  public EmailInUseLoyaltycardFragment_ViewBinding(final EmailInUseLoyaltycardFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_link_card, "method 'linkCard'");
    view2131689968 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkCard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131689968.setOnClickListener(null);
    view2131689968 = null;
  }
}
