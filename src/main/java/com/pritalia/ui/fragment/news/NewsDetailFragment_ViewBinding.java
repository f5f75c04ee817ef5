/*
 * Connects NewsDetailFragment's four view fields to the views with the matching ids under the
 * given root, and clears those fields again on unbind.
 */
package com.pritalia.ui.fragment.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class NewsDetailFragment_ViewBinding implements Unbinder {
  private NewsDetailFragment target;

  @UiThread
  public NewsDetailFragment_ViewBinding(NewsDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or has the wrong type, and its message
    // names the field.
    target.visual = Utils.findRequiredViewAsType(source, R.id.visual_news, "field 'visual'", ImageView.class);
    target.video = Utils.findRequiredViewAsType(source, R.id.video_news, "field 'video'", WebView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_news, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content_news, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDetailFragment target = this.target;
    // Only one unbind is allowed; the target reference is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.visual = null;
    target.video = null;
    target.title = null;
    target.content = null;
  }
}
