/*
 * Connects the views of a MovieDetailFragment layout to its annotated fields and click handlers,
 * and disconnects them again. The constructor looks up each view by ID in the given root, assigns
 * it to the target and wires the calendar layout and the video overlay to their handler methods.
 * unbind clears every field and both listeners, so the fragment holds no views afterwards.
 * Construction must come before unbind, and unbind may run only once.
 */
package com.pritalia.ui.fragment.cinemas;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OptionFooterView;

public class MovieDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private MovieDetailFragment target;

  /**
   * The two clickable views are kept so unbind can remove their listeners; the overlay has no
   * field on the target, so this is its only reference.
   */
  private View calendarLayoutView;
  private View videoOverlayView;

  @UiThread
  public MovieDetailFragment_ViewBinding(final MovieDetailFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the described field if the layout lacks
    // the ID or the view has the wrong type.
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.videoWebViewContainer, "field 'videoContainer'", RelativeLayout.class);
    target.videoWebview = Utils.findRequiredViewAsType(source, R.id.videoWebView, "field 'videoWebview'", WebView.class);
    target.videoShadow = Utils.findRequiredView(source, R.id.videoWebViewShadow, "field 'videoShadow'");
    target.movieImg = Utils.findRequiredViewAsType(source, R.id.movie_img, "field 'movieImg'", ImageView.class);
    target.movieLanguage = Utils.findRequiredViewAsType(source, R.id.movie_language, "field 'movieLanguage'", TextView.class);
    target.movieBackground = Utils.findRequiredViewAsType(source, R.id.movie_background, "field 'movieBackground'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'title'", TextView.class);
    target.releaseDate = Utils.findRequiredViewAsType(source, R.id.releaseDateTextView, "field 'releaseDate'", TextView.class);
    target.directors = Utils.findRequiredViewAsType(source, R.id.authorTextView, "field 'directors'", TextView.class);
    target.actors = Utils.findRequiredViewAsType(source, R.id.actorsTextView, "field 'actors'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.descriTextView, "field 'description'", TextView.class);
    target.nextSession = Utils.findRequiredViewAsType(source, R.id.nextTextView, "field 'nextSession'", TextView.class);
    // The calendar layout is both a field and a click target, so it is found as a plain View
    // first, then cast for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.calendarLayout, "field 'calendarLayout' and method 'launchScheduleDialog'");
    target.calendarLayout = Utils.castView(view, R.id.calendarLayout, "field 'calendarLayout'", RelativeLayout.class);
    calendarLayoutView = view;
    // The debouncing listener drops clicks that come in quick succession, so one tap opens one
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchScheduleDialog();
      }
    });
    target.calendarDate = Utils.findRequiredViewAsType(source, R.id.calendarToday, "field 'calendarDate'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.summaryTextView, "field 'summary'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.optionfooter, "field 'footer'", OptionFooterView.class);
    target.schedulesLayout = Utils.findRequiredViewAsType(source, R.id.schedulesLayout, "field 'schedulesLayout'", LinearLayout.class);
    target.schedulesScrollViewContainer = Utils.findRequiredViewAsType(source, R.id.schedulesContainer, "field 'schedulesScrollViewContainer'", LinearLayout.class);
    // The overlay is bound only for its click method and is never assigned to the fragment.
    view = Utils.findRequiredView(source, R.id.videoWebViewOverlay, "method 'videoOverlayClicked'");
    videoOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoOverlayClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieDetailFragment target = this.target;
    // Because target is cleared first, any later call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoContainer = null;
    target.videoWebview = null;
    target.videoShadow = null;
    target.movieImg = null;
    target.movieLanguage = null;
    target.movieBackground = null;
    target.title = null;
    target.releaseDate = null;
    target.directors = null;
    target.actors = null;
    target.description = null;
    target.nextSession = null;
    target.calendarLayout = null;
    target.calendarDate = null;
    target.summary = null;
    target.footer = null;
    target.schedulesLayout = null;
    target.schedulesScrollViewContainer = null;

    // Listeners are removed so the views no longer refer back to the fragment through them.
    calendarLayoutView.setOnClickListener(null);
    calendarLayoutView = null;
    videoOverlayView.setOnClickListener(null);
    videoOverlayView = null;
  }
}
