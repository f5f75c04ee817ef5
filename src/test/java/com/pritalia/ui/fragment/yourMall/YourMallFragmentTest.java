/*
 * Checks the centre page that opens from the "haschildren" menu entry. The header shows the
 * centre's name, address and phone from Centre's info, and the rows are the homepage menu items
 * whose parent id is "100", in homepage order. Each row is clicked in turn, and the test reopens
 * the page whenever the click left it, so the next row can be found. Each footer link must open a
 * WebViewFragment on its URL, and back returns to the page before the next link is clicked.
 */
package com.pritalia.ui.fragment.yourMall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.homepage.HomePageFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class YourMallFragmentTest {

    @Test
    public void thePageListsTheCentresSubMenuAndEachRowAndLegalLinkOpensItsTarget() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "haschildren");
            CenterInfo infos = Centre.getInstance().getInfos();
            assertEquals(Arrays.asList("Carrousel", infos.getAddress(), infos.getPhone()),
                    Arrays.asList(text(activity, R.id.your_mall_name), text(activity, R.id.your_mall_coord), text(activity, R.id.your_mall_tel)));

            List<String> children = new ArrayList<>();
            // The expected rows are taken from Centre's homepage menu, so the test follows the
            // served data, and any item under another parent is kept out.
            for (Homepage.MenuItem item : Centre.getInstance().getHomepage().getListMenuItem()) {
                if ("100".equals(item.getParentId())) {
                    children.add(item.getName());
                }
            }
            assertEquals(children, rowTexts(activity, R.id.your_mall_list, R.id.menu_name));

            // Each row opens the screen of its own menu entry, which takes the entry's name
            for (int i = 0; i < children.size(); i++) {
                ((ViewGroup) activity.findViewById(R.id.your_mall_list)).getChildAt(i).findViewById(R.id.menu_name).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The intent of any activity the click started is read, then the queue is cleared,
                // so a later row does not pick up this row's intent.
                Intent started = shadowOf(activity).getNextStartedActivity();
                shadowOf(activity).clearNextStartedActivities();
                // There are three outcomes. The page stays, which only the account row should do,
                // and it starts the loyalty sign-in activity. The click goes to the home page. Or
                // it opens another screen, whose menu label must equal the row's name.
                if (activity.getCurrentFragment() instanceof YourMallFragment) {
                    // The account asks a signed-out user to sign in first
                    assertEquals(children.get(i), "Mon compte");
                    assertEquals("com.pritalia.ui.activity.LoyaltyActivity", started.getComponent().getClassName());
                } else if (activity.getCurrentFragment() instanceof HomePageFragment) {
                    assertEquals(children.get(i), "Accueil");
                } else {
                    assertEquals(children.get(i), activity.getCurrentMenuLabel());
                }
                // Reopening the page rebuilds its rows, so the next iteration's getChildAt finds
                // the page's own list again.
                if (!(activity.getCurrentFragment() instanceof YourMallFragment)) {
                    AppHost.openMenu(activity, "haschildren");
                }
            }

            assertEquals(Arrays.asList(activity.getString(R.string.terms_of_service_label), activity.getString(R.string.terms_of_privacy_policy_label)),
                    rowTexts(activity, R.id.your_mall_footer, R.id.footer_name));
            for (String page : new String[]{infos.getUrlTermsOfUse(), infos.getUrlPrivacyPolicy()}) {
                // The footer's first row is the terms of use and its second the privacy policy, so
                // the row index follows the URL being tested.
                int row = page.equals(infos.getUrlTermsOfUse()) ? 0 : 1;
                ((ViewGroup) activity.findViewById(R.id.your_mall_footer)).getChildAt(row).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(WebViewFragment.class, activity.getCurrentFragment().getClass());
                // The URL is checked twice, as the argument handed to the fragment and as what its
                // WebView actually loaded.
                assertEquals(page, activity.getCurrentFragment().getArguments().getString(Const.URL));
                assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
                // Back pops the web page and idle runs the pop, so the footer can be found again
                // on the next pass.
                activity.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            AppHost.stop(backend);
        }
    }

    private static String text(ContainerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the ViewGroup's child views rather than an adapter, so only the rows laid out as
     * children are seen.
     */
    private static List<String> rowTexts(ContainerActivity activity, int listId, int textId) {
        ViewGroup list = (ViewGroup) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
