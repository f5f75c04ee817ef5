/*
 * Binds ScheduleDialogFragment's spinner and schedules container to their layout views by id,
 * failing if either is missing or has the wrong type. unbind clears both fields and drops the
 * target.
 */
package com.pritalia.ui.fragment.cinemas;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ScheduleDialogFragment_ViewBinding implements Unbinder {
  private ScheduleDialogFragment target;

  @UiThread
  public ScheduleDialogFragment_ViewBinding(ScheduleDialogFragment target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.dayspinner, "field 'spinner'", Spinner.class);
    target.schedulesContainer = Utils.findRequiredViewAsType(source, R.id.schedulesContainer, "field 'schedulesContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleDialogFragment target = this.target;
    // A second unbind throws, because the target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.schedulesContainer = null;
  }
}
