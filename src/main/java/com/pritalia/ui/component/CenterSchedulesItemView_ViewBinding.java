/*
 * Assigns CenterSchedulesItemView's title and content fields from views looked up by id, and nulls
 * them in unbind; the one-argument constructor searches inside the target view itself.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class CenterSchedulesItemView_ViewBinding implements Unbinder {
  private CenterSchedulesItemView target;

  @UiThread
  public CenterSchedulesItemView_ViewBinding(CenterSchedulesItemView target) {
    this(target, target);
  }

  @UiThread
  public CenterSchedulesItemView_ViewBinding(CenterSchedulesItemView target, View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, makes this throw with the field named in the
    // message.
    target.title = Utils.findRequiredViewAsType(source, R.id.center_schedules_title, "field 'title'", TextView.class);
    target.schedule = Utils.findRequiredViewAsType(source, R.id.center_schedules_content, "field 'schedule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CenterSchedulesItemView target = this.target;
    // Clearing target first means a second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.schedule = null;
  }
}
