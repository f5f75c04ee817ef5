/*
 * Drives the gift-card screen: adding cards by number, listing them with the state the back end
 * returns, deleting them after confirmation, and buying a card through the shop web view.
 * openGiftCards clears the numbers saved under the GIFTCARDS cache key before opening the screen.
 * addCard, rows and deleteFirst then work on the same list view and number field. rows builds each
 * row view from the adapter, so cards are read whether or not they fit on screen. Each test starts
 * its own back end and stops it in finally.
 */
package com.pritalia.ui.fragment.cartecadeau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarteAccueilFragmentTest {

    @Test
    public void cardsAreAddedOnceListedWithTheirStateFromTheServiceKeptAndDeletedAfterConfirmation() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = openGiftCards();
            EditText number = (EditText) activity.findViewById(R.id.carte_accueil_numero_edt);
            activity.findViewById(R.id.carte_btn_add).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.carte_box_add).getVisibility());

            // Typed digits are grouped by four; fifteen digits are not a card
            number.setText("628000123456789");
            // The field formats as it is typed: 15 digits become groups of four joined by dashes.
            // Adding them leaves the add box open, since 15 digits are not a card.
            assertEquals("6280-0012-3456-789", number.getText().toString());
            activity.findViewById(R.id.carte_accueil_add_btn).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.carte_box_add).getVisibility());

            addCard(activity, "6280001234567890");
            addCard(activity, "6280009876543210");
            // A card the service does not know is not listed
            addCard(activity, "1111222233334444");
            // The expected validity dates follow from today, 350 and 430 days ahead, formatted as
            // MM/yyyy.
            String expiry = DateTimeFormatter.ofPattern("MM/yyyy").format(LocalDate.now().plusDays(350));
            String blockedExpiry = DateTimeFormatter.ofPattern("MM/yyyy").format(LocalDate.now().plusDays(430));
            // Cards are checked asynchronously, so the test waits for two rows. Their order is not
            // fixed, which is why rows are compared as sets.
            AppHost.waitFor(() -> rows(activity).size() == 2);
            assertEquals(new HashSet<>(Arrays.asList(
                    Arrays.asList("6280 00XX XXXX X890", "OUI", expiry, "19,10 €"),
                    Arrays.asList("6280 00XX XXXX X210", "NON", blockedExpiry, "5,00 €"))), new HashSet<>(rows(activity)));
            assertEquals(View.GONE, activity.findViewById(R.id.carte_box_add).getVisibility());
            // Only the known cards are saved under GIFTCARDS, by their bare digits. The unknown
            // card is in neither the list nor the store.
            assertEquals(new HashSet<>(Arrays.asList("6280001234567890", "6280009876543210")), URCache.getObject("GIFTCARDS"));

            // Pasted with its spaces, a saved card is refused
            activity.findViewById(R.id.carte_btn_add).performClick();
            ShadowToast.reset();
            // Spaces are turned into the same dash grouping, so the number matches a saved card.
            // The duplicate toast appears and the list stays at two rows.
            number.setText("6280 0012 3456 7890");
            assertEquals("6280-0012-3456-7890", number.getText().toString());
            activity.findViewById(R.id.carte_accueil_add_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.giftcard_error_cardnumber_exists_message), ShadowToast.getTextOfLatestToast());
            assertEquals(2, rows(activity).size());

            // Delete asks first: cancel keeps the card, OK removes it from the list and the store
            deleteFirst(activity, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(2, rows(activity).size());
            // After the cancelled delete, the second row's number is kept to check that OK on the
            // first row removes exactly that row.
            String kept = rows(activity).get(1).get(0);
            deleteFirst(activity, DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, rows(activity).size());
            assertEquals(kept, rows(activity).get(0).get(0));
            assertEquals(1, ((Set<?>) URCache.getObject("GIFTCARDS")).size());
            deleteFirst(activity, DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, rows(activity).size());
            // With no cards left, the add box opens again and the stored set is still present but
            // empty.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.carte_box_add).getVisibility());
            assertEquals(0, ((Set<?>) URCache.getObject("GIFTCARDS")).size());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void buyingACardChecksTheAmountThenOpensTheShopWithTheOrder() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = openGiftCards();
            EditText amount = (EditText) activity.findViewById(R.id.carte_accueil_montant_edt);
            Spinner quantity = (Spinner) activity.findViewById(R.id.carte_accueil_sp);
            // The quantity spinner offers 20 choices, starting at 1.
            assertEquals(20, quantity.getCount());
            assertEquals(1, quantity.getItemAtPosition(0));

            // Outside 15..150, even past what an int holds, or not a number: back to 15 with a message
            for (String wrong : new String[]{"", "14", "151", "1.5", "99999999999"}) {
                // Each wrong amount, including 99999999999 which is past the int range, must show
                // the same toast and reset the field to 15. The wrong value serves as the failure
                // message.
                ShadowToast.reset();
                amount.setText(wrong);
                activity.findViewById(R.id.carte_accueil_offre_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(wrong, activity.getString(R.string.giftcard_make_a_gift_error_amount_incorrect), ShadowToast.getTextOfLatestToast());
                assertEquals("15", amount.getText().toString());
                assertEquals(CarteAccueilFragment.class, activity.getCurrentFragment().getClass());
            }

            // Position 2 selects quantity 3, since the spinner starts at 1. At 50 each, the order
            // page totals 150.
            quantity.setSelection(2);
            amount.setText("50");
            activity.findViewById(R.id.carte_accueil_offre_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(CarteWebViewFragment.class, activity.getCurrentFragment().getClass());
            WebView shop = (WebView) activity.findViewById(R.id.carte_webview);
            // The shop URL carries the order in its query: qte, montant and the product label.
            Uri order = Uri.parse(shadowOf(shop).getLastLoadedUrl());
            assertEquals("3", order.getQueryParameter("qte"));
            assertEquals("50", order.getQueryParameter("montant"));
            assertEquals(activity.getString(R.string.menu_giftCard), order.getQueryParameter("libelleProduit"));
            // The web view's user agent must include CarteCadeauApp.
            assertTrue(shop.getSettings().getUserAgentString().contains("CarteCadeauApp"));
            // Robolectric's web view records the URL without loading it, so the page is fetched
            // from the back end separately.
            assertTrue(page(order.toString()).contains("Total : 150 €"));
        } finally {
            AppHost.stop(backend);
        }
    }

    /** The app on the gift-card screen, with no card saved yet. */
    static ContainerActivity openGiftCards() throws Exception {
        ContainerActivity activity = AppHost.launch();
        // The saved numbers outlive a test like an installed app's files: start from none
        URCache.putObject("GIFTCARDS", null);
        AppHost.openMenu(activity, "giftCard");
        assertEquals(CarteAccueilFragment.class, activity.getCurrentFragment().getClass());
        return activity;
    }

    static void addCard(ContainerActivity activity, String digits) throws Exception {
        EditText number = (EditText) activity.findViewById(R.id.carte_accueil_numero_edt);
        // Opens the add box first, because it is hidden again after a successful add.
        activity.findViewById(R.id.carte_btn_add).performClick();
        number.setText(digits);
        activity.findViewById(R.id.carte_accueil_add_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each listed card as the user reads it: number, active, validity, balance. */
    static List<List<String>> rows(ContainerActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.carte_accueil_lv);
        // Idles before reading so that pending list updates are applied.
        shadowOf(Looper.getMainLooper()).idle();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(Arrays.asList(text(row, R.id.card_number), text(row, R.id.card_active),
                    text(row, R.id.card_validity), text(row, R.id.card_solde)));
        }
        return rows;
    }

    /** A row as the list shows it (the screen may show only a few). */
    static View row(ListView list, int position) {
        // Asks the adapter for a fresh view instead of the list's child, so any position can be
        // read even if the list never laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void deleteFirst(ContainerActivity activity, int button) {
        ListView list = (ListView) activity.findViewById(R.id.carte_accueil_lv);
        row(list, 0).findViewById(R.id.card_delete_iv).performClick();
        AlertDialog dialog = AppHost.dialogOver(activity, AlertDialog.class);
        // Every delete shows the same confirmation message before the chosen button is pressed.
        assertEquals(activity.getString(R.string.giftcard_delete_message), message(dialog));
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(android.app.Dialog dialog) {
        // Reads the dialog's built-in message view through android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The page the web view shows, as the back end serves it. */
    static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer fails the test, with the URL as the message.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
