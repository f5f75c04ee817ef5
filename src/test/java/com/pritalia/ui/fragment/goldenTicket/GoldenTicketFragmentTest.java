/*
 * Walks the golden ticket form, opened from the menu, against a started back end. It covers the
 * validation message for each kind of bad input, filling the code from the scanner's result,
 * opening the game page once every check passes, and opening the rules document. validate() reads
 * the single toast a failed submit shows, and loadedUrl() finds the WebView in the current
 * fragment and returns the last URL Robolectric recorded for it. page() then fetches that URL from
 * the back end to check its content. The field keeps its value between steps, so the order of the
 * checks matters.
 */
package com.pritalia.ui.fragment.goldenTicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class GoldenTicketFragmentTest {

    /** A code whose 13th digit is its EAN-13 check digit. */
    private static final String TICKET = "4006381333931";

    @Test
    public void aScannedOrTypedCodeIsCheckedThenOpensTheGamePageAndTheRulesOpenTheirDocument() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "goldenTicket");
            assertEquals(GoldenTicketFragment.class, activity.getCurrentFragment().getClass());
            EditText input = (EditText) activity.findViewById(R.id.input_golden_ticket);
            CheckBox rules = (CheckBox) activity.findViewById(R.id.checkbox_golden_ticket);

            // Each check stops at its own message, in order: empty, not a valid EAN-13, rules
            assertEquals(activity.getString(R.string.golden_ticket_error_empty), validate(activity));
            // The wrong codes are twelve digits, fourteen digits, thirteen digits with the wrong
            // check digit, and one ending in a letter. Each must get the incorrect-code message,
            // with the code itself as the assertion message.
            for (String wrong : new String[]{"400638133393", "40063813339311", "4006381333932", "400638133393a"}) {
                input.setText(wrong);
                assertEquals(wrong, activity.getString(R.string.golden_ticket_error_incorrect_code), validate(activity));
            }

            // The scanner's answer fills the field
            activity.findViewById(R.id.btn_camera).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(GoldenTicketScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
            // Answering the scanner request with RESULT_OK and a value extra simulates a
            // successful scan.
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("value", TICKET));
            assertEquals(TICKET, input.getText().toString());
            // A valid code with the rules box unchecked still stops, now at the rules message.
            assertEquals(activity.getString(R.string.golden_ticket_error_rules), validate(activity));

            rules.setChecked(true);
            ShadowToast.reset();
            activity.findViewById(R.id.btn_validate).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // No toast means the submit passed every check.
            assertEquals(0, ShadowToast.shownToastCount());
            Uri game = Uri.parse(loadedUrl(activity));
            assertEquals(TICKET, game.getQueryParameter("ean13"));
            assertEquals("carrousel-golden-ticket", game.getQueryParameter("gameId"));
            assertEquals(activity.getString(R.string.menu_goldenTicket), ((URContainerFragment) activity.getCurrentFragment()).getTitle(activity));
            // Fetching the game URL shows that the back end's page carries the ticket code.
            assertTrue(page(game.toString()).contains(TICKET));

            // Back on the form, the rules link opens the rules document
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.text_cgu).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String rulesUrl = loadedUrl(activity);
            // The rules open in a web view whose URL begins with the configured documents host,
            // and the fetched page holds the rules title.
            assertTrue(rulesUrl, rulesUrl.startsWith(activity.getString(R.string.conf_googledocs_pdf_host)));
            assertTrue(page(rulesUrl).contains("Règlement du jeu du ticket d'or"));
        } finally {
            AppHost.stop(backend);
        }
    }

    private static String validate(ContainerActivity activity) {
        // Resets the toast count, submits, and asserts that the form is still current with exactly
        // one toast, then returns that toast's text. A submit that navigates away or shows no
        // toast fails here.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_validate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoldenTicketFragment.class, activity.getCurrentFragment().getClass());
        assertEquals(1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String loadedUrl(ContainerActivity activity) {
        assertEquals(WebViewFragment.class, activity.getCurrentFragment().getClass());
        WebView webView = findWebView(activity.getCurrentFragment().getView());
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Searches depth-first and returns the first WebView under the view, or null when the tree has
     * none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the web view shows, as the back end serves it. */
    private static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails, with the URL as the message.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body would make next() throw.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
