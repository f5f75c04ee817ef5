/*
 * Displays a notification message's URL in a full-screen WebView activity. intentForPresenter puts
 * the message into the launching intent; onCreate extracts it through
 * NotificationManager.extractMessage, loads the URL with JavaScript enabled, and replaces the
 * placeholder title once the page finishes loading. With no message or no URL the activity shows
 * only an empty layout.
 */
package com.salesforce.marketingcloud.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Launch this {@link Activity} if you would like to use our default logic.
 */
public final class DefaultUrlPresenter extends Activity {

  /**
   * Provide the intent you would like launched to provide a {@link NotificationPresenter} appropriate {@link Intent}.
   * <pre>
   *     <code>&lt;activity android:name="com.salesforce.marketingcloud.notifications.DefaultUrlPresenter"/></code>
   * </pre>
   *
   * @param message The received message.
   */
  @Keep public static Intent intentForPresenter(Context context, NotificationMessage message) {
    return new Intent(context, DefaultUrlPresenter.class).putExtra("com.salesforce.marketingcloud.notifications.EXTRA_MESSAGE", message);
  }

  @VisibleForTesting WebView webView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Placeholder title, kept until onPageFinished sets another.
    setTitle("Loading...");
    final LinearLayout linearLayout = new LinearLayout(this);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setLayoutParams(
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    linearLayout.setGravity(Gravity.CENTER);
    final NotificationMessage message = NotificationManager.extractMessage(getIntent());
    // Without a message or URL no WebView is created, so the title stays "Loading...".
    if (message != null && message.url() != null) {
      webView = new WebView(this);
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      params.weight = 0.9f;
      webView.setLayoutParams(params);
      webView.loadUrl(message.url());
      webView.getSettings().setJavaScriptEnabled(true);

      linearLayout.addView(webView);

      // When the page has no title, the fallback is the intent extras string keyed by the
      // message's alert text, else an empty string; for example an untitled page with no such
      // extra ends with title "".
      webView.setWebViewClient(new WebViewClient() {
        @Override public void onPageFinished(WebView view, String url) {
          String title = view.getTitle();
          if (TextUtils.isEmpty(title)) {
            title = "";
            Intent intent = getIntent();
            if (intent != null) {
              Bundle extras = intent.getExtras();
              if (extras != null) {
                title = extras.getString(message.alert());
                title = (title == null) ? "" : title;
              }
            }
          }
          setTitle(title);
        }
      });
    }

    // Set whether or not a WebView was added to the layout.
    setContentView(linearLayout);
  }
}
