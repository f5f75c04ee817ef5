/*
 * Opens offers from the offers list and checks what the detail shows and where its buttons lead,
 * first signed out, then signed in. open() waits until the list holds a row for the store and
 * clicks it with OffersListFragmentTest.click. It then waits until the detail names that store.
 * tearDown stops the back end started by each test and signs out.
 */
package com.pritalia.ui.fragment.offers;

import static com.pritalia.ui.fragment.offers.OffersListFragmentTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.bean.Offer;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.account.BarcodeFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class OffersDetailFragmentTest {

    private MallBackend mBackend;

    @After
    public void tearDown() throws Exception {
        AppHost.stop(mBackend);
        AppHost.signOut();
    }

    @Test
    public void detailShowsTheOfferLeadsToItsStoreOnTheMapAndAsksToSignInForALoyaltyOffer() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = AppHost.launch();

        open(activity, "Bellerive");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // The expected text is built from today's date: the offer runs from five days back to
        // twenty days ahead, in dd/MM/yyyy.
        assertEquals("Valable du " + LocalDate.now().minusDays(5).format(day) + " au " + LocalDate.now().plusDays(20).format(day),
                text(activity, R.id.offer_validity));
        assertEquals("-30 %", text(activity, R.id.offer_sticker));
        assertEquals("Les soldes d'hiver", text(activity, R.id.offer_commercial));
        // An offer for all without a barcode has nothing to show at the till
        assertEquals(View.GONE, activity.findViewById(R.id.loyalty_button).getVisibility());
        // The geolocation button opens the map on the store's place, passed under MAP_PLACE_KEY.
        click(activity.findViewById(R.id.offer_geoloc));
        assertEquals(PrescriptorsMapFragment.class, activity.getCurrentFragment().getClass());
        assertEquals("B001", activity.getCurrentFragment().getArguments().getString("MAP_PLACE_KEY"));

        open(activity, "Parfumerie Lumière");
        assertEquals("Fidélité", text(activity, R.id.offer_eligibility));
        assertEquals("Inscrivez-vous pour profiter de cette offre", text(activity, R.id.loyalty_button));
        // Signed out, a tap on the loyalty button hides it and leaves the sign-in button. That
        // button starts LoyaltyActivity with the login reason and the offer origin, read from the
        // next started intent.
        click(activity.findViewById(R.id.loyalty_button));
        assertEquals(View.GONE, activity.findViewById(R.id.loyalty_button).getVisibility());
        click(activity.findViewById(R.id.fragment_offers_detail_sign_in_button));
        Intent signIn = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoyaltyActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("prehomeLogin", signIn.getStringExtra("prehomeReason"));
        assertEquals("fromOffer", signIn.getStringExtra("ORIGIN"));
    }

    @Test
    public void aSignedInCustomerGetsTheBarcodeOfALoyaltyOfferAndTheMembersLinkOfAWebOne() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = AppHost.launchSignedIn(mBackend, "claire.martin@example.com", "Carrousel1");

        // The barcode burns: the customer confirms first
        open(activity, "Parfumerie Lumière");
        assertEquals("Afficher ma carte de fidélité", text(activity, R.id.loyalty_button));
        click(activity.findViewById(R.id.loyalty_button));
        // The dialog must be accepted before the barcode screen opens, and that screen carries the
        // offer as its arg_offer argument.
        AlertDialog burn = AppHost.dialogOver(activity, AlertDialog.class);
        click(burn.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(BarcodeFragment.class, activity.getCurrentFragment().getClass());
        assertEquals("o-lumiere-fidelite", ((Offer) activity.getCurrentFragment().getArguments().getSerializable("arg_offer")).getId());

        open(activity, "L'Atelier de Jeanne");
        click(activity.findViewById(R.id.loyalty_button));
        assertEquals(WebViewFragment.class, activity.getCurrentFragment().getClass());
        Uri link = Uri.parse(activity.getCurrentFragment().getArguments().getString("URL"));
        // The link is compared with its query cleared, and then each customer parameter is read by
        // name, so the order of the parameters does not matter.
        assertEquals(mBackend.getBaseUrl() + "/pages/atelier-club", link.buildUpon().clearQuery().build().toString());
        assertEquals("1001", link.getQueryParameter("customerId"));
        assertEquals("claire.martin@example.com", link.getQueryParameter("email"));
        assertEquals("Claire", link.getQueryParameter("firstname"));
        assertEquals("Martin", link.getQueryParameter("lastname"));
    }

    /** An offer that comes without a commercial operation still shows, and its barcode opens. */
    @Test
    public void anOfferWithoutACommercialOperationShowsAndOpensItsBarcode() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = AppHost.launch();

        open(activity, "Bellerive");
        // An offer with no commercial operation, empty teaser and content, and a barcode is parsed
        // here. It is loaded into the detail already shown, replacing the one opened from the
        // list.
        Offer offer = new Gson().fromJson("{\"id\":\"o-bellerive-30\",\"storeName\":\"Bellerive\",\"teaser\":\"\","
                + "\"content\":\"\",\"barcode\":\"2900000012349\",\"eligibility\":{\"code\":0}}", Offer.class);
        ((OffersDetailFragment) activity.getCurrentFragment()).loadOffer(offer);
        assertEquals(View.GONE, activity.findViewById(R.id.offer_commercial).getVisibility());
        click(activity.findViewById(R.id.loyalty_button));
        assertEquals(BarcodeFragment.class, activity.getCurrentFragment().getClass());
    }

    /** Opens the offer of this store from the offers list. */
    private static void open(ContainerActivity activity, String store) throws Exception {
        AppHost.openMenu(activity, "offers");
        // Both conditions are needed: the rows fill in after the list fragment appears.
        AppHost.waitFor(() -> activity.getCurrentFragment() instanceof OffersListFragment
                && AppHost.rowWith((ViewGroup) activity.findViewById(R.id.offers_recyclerview), R.id.offer_store, store) != null);
        click(AppHost.rowWith((ViewGroup) activity.findViewById(R.id.offers_recyclerview), R.id.offer_store, store));
        AppHost.waitFor(() -> activity.getCurrentFragment() instanceof OffersDetailFragment
                && store.equals(text(activity, R.id.offer_store)));
        // The bookmark button must be visible on every opened offer.
        assertTrue(activity.findViewById(R.id.offer_bookmark).isShown());
    }

    private static String text(ContainerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
