/*
 * Shows a web page inside the container shell. afterSetContentView sets up the WebView, hooks its
 * client and loads the URL argument, or shows the error view when there is none. The client keeps
 * http and https links in the view, hands other schemes to an activity, and shows the loader from
 * each page start until that page finishes. Back steps through the page history before the
 * container handles it, and leaving the view stops any load still running.
 */
package com.pritalia.ui.fragment.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

/**
 * Shows a web page (argument "URL") inside the app, titled by the "Title" argument or else by the
 * menu entry it was opened from.
 */
public class WebViewFragment extends URContainerFragment {

    private static final Logger LOGGER = Logger.getLogger(WebViewFragment.class);

    private WebView mWebView;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void afterSetContentView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay in the view; tel:, mailto: and the like go to their apps.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LOGGER.e("No application for " + url, e);
                }
                // True tells the WebView the link is handled, even when no app took it, so it
                // never tries to load a non-web scheme.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoader();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                removeLoader();
            }
        });

        // Missing arguments and a missing key both give null, which isNotEmpty treats like a blank
        // string.
        String url = getArguments() != null ? getArguments().getString(Const.URL) : null;
        if (StringUtils.isNotEmpty(url)) {
            mWebView.loadUrl(url);
        } else {
            showErrorView();
        }
    }

    @Override
    public String getTitle(Context ctx) {
        String title = getArguments() != null ? getArguments().getString(Const.TITLE) : null;
        // A blank or whitespace-only title falls back to the container's own title.
        return StringUtils.isNotEmpty(title) ? title : super.getTitle(ctx);
    }

    /** Back walks the page history first. */
    @Override
    public boolean overrideBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // False leaves the back press to the container once the history is at its first page.
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        super.onDestroyView();
    }
}
