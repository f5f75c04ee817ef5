/*
 * Loads a page into a web view while a progress bar shows the load in progress. The web view
 * client shows the loader at each page start and hides it at each finish.
 */
package com.pritalia.ui.fragment.loyalty;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.fragment.common.URFragment;

/**
 * Shows the terms of use or the privacy policy (argument "URL") during sign-up; back returns to
 * the form.
 */
public class RegisterConditionsFragment extends URFragment {

    private static final Logger LOGGER = Logger.getLogger(RegisterConditionsFragment.class);

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_register_conditions;
    }

    @Override
    protected void afterSetContentView() {
        WebView webView = (WebView) findViewById(R.id.register_conditions_webview);
        final ProgressBar loader = (ProgressBar) findViewById(R.id.register_conditions_loader);

        // Links stay inside the screen instead of opening a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs again for every link followed inside the web view, not only for the first
                // page.
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loader.setVisibility(View.GONE);
            }
        });

        // Arguments are null when the fragment was created without setArguments, so both cases
        // lead to the warning below.
        String url = getArguments() != null ? getArguments().getString("URL") : null;
        if (url != null) {
            webView.loadUrl(url);
        } else {
            LOGGER.w("no conditions URL given");
            // Without a URL no page ever finishes, so the loader is hidden here instead of
            // spinning forever.
            loader.setVisibility(View.GONE);
        }
    }
}
