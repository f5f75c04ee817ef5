/*
 * Drives the gift-card detail screen end to end against a locally started back end. A card is
 * added on the card list, its row is opened, and the detail's masked number, balance, operation
 * history and activation alert are read back from the views. The card-list helpers of
 * CarteAccueilFragmentTest open the screen, add cards and reach rows, while the private helpers
 * here read the history rows and find the alert. Every step that posts work to the main thread is
 * followed by an idle of the main looper, and the back end is stopped in finally whatever the
 * assertions do.
 */
package com.pritalia.ui.fragment.cartecadeau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarteDetailFragmentTest {

    @Test
    public void aCardShowsItsLast90DaysThenOlderWindowsOnMoreAndABlockedCardAsksForActivation() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = CarteAccueilFragmentTest.openGiftCards();
            CarteAccueilFragmentTest.addCard(activity, "6280001234567890");
            AppHost.waitFor(() -> CarteAccueilFragmentTest.rows(activity).size() == 1);
            open(activity, 0);

            // The number is masked, keeping the first six and last three digits and grouping by
            // four, so 6280001234567890 reads 6280 00XX XXXX X890.
            assertEquals("6280 00XX XXXX X890", text(activity.findViewById(android.R.id.content), R.id.card_number));
            assertEquals("19,10 €", text(activity.findViewById(android.R.id.content), R.id.card_solde));
            assertNull("an active card", activationAlert(activity));
            // Operations of the last 90 days, newest first
            AppHost.waitFor(() -> history(activity).size() == 3);
            assertEquals(Arrays.asList("Achat Salon de thé Margaux|-6,50 €", "Achat Pizzeria Vesuvio|-18,00 €",
                    "Achat Librairie Les Pages|-21,50 €"), history(activity));

            // "More" goes on back in time, window after window, each operation once
            View more = activity.findViewById(R.id.carte_detail_plus);
            assertEquals(View.VISIBLE, more.getVisibility());
            more.performClick();
            // Waiting for the oldest expected operation proves at least one older window was
            // fetched. The half second and the idle then let any further loads land before
            // duplicates are counted.
            AppHost.waitFor(() -> history(activity).contains("Achat Bellerive|-34,90 €"));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> all = history(activity);
            // Comparing the list size with its set size fails on any operation shown twice, and
            // the message prints the whole list.
            assertEquals(all.toString(), all.size(), new HashSet<>(all).size());
            assertEquals(Arrays.asList("Achat Salon de thé Margaux|-6,50 €", "Achat Pizzeria Vesuvio|-18,00 €",
                    "Achat Librairie Les Pages|-21,50 €", "Achat Bellerive|-34,90 €"), all.subList(0, 4));
            // After the older windows have loaded, the More button is expected to be gone.
            assertEquals(View.GONE, more.getVisibility());

            // A blocked card
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            CarteAccueilFragmentTest.addCard(activity, "6280009876543210");
            AppHost.waitFor(() -> CarteAccueilFragmentTest.rows(activity).size() == 2);
            // Card row order is not assumed: the row whose first text ends in 210 is the blocked
            // card added just above.
            int blocked = CarteAccueilFragmentTest.rows(activity).get(0).get(0).endsWith("210") ? 0 : 1;
            open(activity, blocked);
            assertTrue(activationAlert(activity).isShowing());
        } finally {
            AppHost.stop(backend);
        }
    }

    /**
     * Scans every dialog shown so far for one with a message view whose text is the activation
     * prompt. It returns null when none matches, which is how an active card is asserted.
     */
    private static Dialog activationAlert(ContainerActivity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(android.R.id.message) != null && activity.getString(R.string.giftcard_action_activate_your_card_comment)
                    .equals(CarteAccueilFragmentTest.message(dialog))) {
                return dialog;
            }
        }
        return null;
    }

    private static void open(ContainerActivity activity, int position) {
        ListView cards = (ListView) activity.findViewById(R.id.carte_accueil_lv);
        // The position is passed as both the position and the id of the click, and the detail
        // fragment must then be current.
        cards.performItemClick(CarteAccueilFragmentTest.row(cards, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CarteDetailFragment.class, activity.getCurrentFragment().getClass());
    }

    /** The history rows as the user reads them: label and amount. */
    private static List<String> history(ContainerActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.carte_detail_lv);
        // Idling first applies pending adapter updates, so the count and rows read below are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = CarteAccueilFragmentTest.row(list, i);
            rows.add(text(row, R.id.card_history_label) + "|" + text(row, R.id.card_history_amount));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
