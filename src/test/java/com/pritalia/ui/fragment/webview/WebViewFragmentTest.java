/*
 * Checks that the web page screen loads the right address and takes the right title when reached
 * in two ways: from a restaurant detail's order button, and from a menu entry that carries no
 * title of its own. The loaded address is read from the Robolectric shadow of the fragment's
 * WebView, which records the last URL asked for without fetching it.
 */
package com.pritalia.ui.fragment.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WebViewFragmentTest {

    @Test
    public void aPageLoadsItsUrlUnderTheCallersTitleElseTheMenuEntrysName() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();

            // Click & Eat: a restaurant's order page, titled by the restaurant screen
            activity.goToURL("carrousel://detail?target=restaurant&storeId=r-vesuvio", false);
            AppHost.waitFor(() -> activity.findViewById(R.id.fragment_store_detail_click_and_eat_layout) != null
                    && activity.findViewById(R.id.fragment_store_detail_click_and_eat_layout).isShown());
            activity.findViewById(R.id.fragment_store_detail_click_and_eat_layout).performClick();
            // Idling the main looper runs the fragment transaction that the click queued.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(WebViewFragment.class, activity.getCurrentFragment().getClass());
            // The order page's address is built on the backend's base URL.
            assertEquals(backend.getBaseUrl() + "/pages/clickandeat-vesuvio", loaded(activity));
            assertEquals(activity.getString(R.string.click_and_eat_order), activity.getMallTitle().getText().toString());

            // A menu entry's page, without a title of its own
            AppHost.openMenu(activity, "infoTraffic");
            // The page address comes from the centre's transport URL and the title from the menu
            // entry's name.
            assertEquals(Centre.getInstance().getInfos().getUrlTransport(), loaded(activity));
            assertEquals("Accès et transports", activity.getMallTitle().getText().toString());
        } finally {
            AppHost.stop(backend);
        }
    }

    /**
     * Reads from the current fragment's WebView, so it follows whichever page screen is on top.
     */
    private static String loaded(ContainerActivity activity) {
        return shadowOf((WebView) activity.getCurrentFragment().getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
