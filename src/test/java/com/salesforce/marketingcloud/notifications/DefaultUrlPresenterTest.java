/*
 * Opens the URL presenter activity with intents made by intentForPresenter for two notification
 * messages. When the message has a url, the activity's web view loads it with JavaScript enabled.
 * When the url is null, no web view is created and the title stays "Loading...".
 */
package com.salesforce.marketingcloud.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultUrlPresenterTest {

    @Test
    public void thePushUrlOpensInAWebViewAndAPushWithoutOneShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://pages.example/spring-sale";

        DefaultUrlPresenter presenter = Robolectric.buildActivity(DefaultUrlPresenter.class,
                DefaultUrlPresenter.intentForPresenter(app, new NotificationMessage("Spring sale", url))).setup().get();
        // The WebView shadow records the last URL given to loadUrl.
        assertEquals(url, shadowOf(presenter.webView).getLastLoadedUrl());
        assertTrue(presenter.webView.getSettings().getJavaScriptEnabled());

        DefaultUrlPresenter empty = Robolectric.buildActivity(DefaultUrlPresenter.class,
                DefaultUrlPresenter.intentForPresenter(app, new NotificationMessage("Hello", null))).setup().get();
        // With no url the webView field stays null rather than holding an empty view.
        assertNull(empty.webView);
        assertEquals("Loading...", empty.getTitle().toString());
    }
}
