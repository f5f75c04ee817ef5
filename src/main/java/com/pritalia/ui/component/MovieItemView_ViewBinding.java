/*
 * Wires MovieItemView's seven view fields, including the HtmlTextView title and the LinearLayout
 * badge background, to views found by id, and clears them all in unbind. ButterKnife.bind calls
 * the two-argument constructor with the inflated row as source.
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

public class MovieItemView_ViewBinding implements Unbinder {
  private MovieItemView target;

  @UiThread
  public MovieItemView_ViewBinding(MovieItemView target) {
    this(target, target);
  }

  @UiThread
  public MovieItemView_ViewBinding(MovieItemView target, View source) {
    this.target = target;

    // Every lookup throws with the field name if its id is missing from the source.
    target.movieImg = Utils.findRequiredViewAsType(source, R.id.movie_img, "field 'movieImg'", ImageView.class);
    target.movieLanguage = Utils.findRequiredViewAsType(source, R.id.movie_language, "field 'movieLanguage'", TextView.class);
    target.movieBackground = Utils.findRequiredViewAsType(source, R.id.movie_background, "field 'movieBackground'", LinearLayout.class);
    // The title view in the layout must be an HtmlTextView, not just any TextView, or this lookup
    // throws.
    target.title = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'title'", HtmlTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'description'", TextView.class);
    target.nextSession = Utils.findRequiredViewAsType(source, R.id.nextTextView, "field 'nextSession'", TextView.class);
    target.schedule = Utils.findRequiredViewAsType(source, R.id.scheduleTextView, "field 'schedule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a second unbind throw instead of repeating.
    this.target = null;

    target.movieImg = null;
    target.movieLanguage = null;
    target.movieBackground = null;
    target.title = null;
    target.description = null;
    target.nextSession = null;
    target.schedule = null;
  }
}
