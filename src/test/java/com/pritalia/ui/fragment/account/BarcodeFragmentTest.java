/*
 * Follows a loyalty offer from the offers list to its full-screen barcode and back, checking which
 * code is shown and that leaving burns the offer. The test signs in, opens the offers menu and
 * waits for the store's row to appear. It then opens the offer's detail and confirms the offer's
 * own dialog, after which the barcode screen is shown. The screen qualifier fixes the device size
 * the views are laid out for.
 */
package com.pritalia.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.fragment.offers.OffersListFragment;
import com.pritalia.ui.utils.BarCodeEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class BarcodeFragmentTest {

    private MallBackend mBackend;

    @After
    public void tearDown() throws Exception {
        AppHost.stop(mBackend);
        AppHost.signOut();
    }

    /** A loyalty offer's own barcode, full screen with its help; leaving it burns the offer once confirmed. */
    @Test
    public void aLoyaltyOfferShowsItsOwnBarcodeAndBurnsWhenLeft() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AppHost.launchSignedIn(mBackend, "claire.martin@example.com", "Carrousel1");
        AppHost.openMenu(shell, "offers");
        // The list fills only after the back end answers, so the wait covers both the fragment and
        // the store's row. The row is looked up again to click it.
        AppHost.waitFor(() -> shell.getCurrentFragment() instanceof OffersListFragment
                && AppHost.rowWith((ViewGroup) shell.findViewById(R.id.offers_recyclerview), R.id.offer_store, "Parfumerie Lumière") != null);
        AppHost.rowWith((ViewGroup) shell.findViewById(R.id.offers_recyclerview), R.id.offer_store, "Parfumerie Lumière").performClick();
        // isShown is true only when the button and all its parents are visible, so the wait ends
        // only when the button can really be tapped.
        AppHost.waitFor(() -> shell.getCurrentFragment() instanceof OffersDetailFragment && shell.findViewById(R.id.loyalty_button).isShown());
        shell.findViewById(R.id.loyalty_button).performClick();
        AccountScreens.idle();
        // The offer's own question comes first
        AppHost.dialogOver(shell, android.support.v7.app.AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountScreens.idle();

        // Confirming the support-library dialog leads to BarcodeFragment, with its help text
        // visible.
        assertEquals(BarcodeFragment.class, shell.getCurrentFragment().getClass());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.fragment_barcode_help_text_view).getVisibility());
        // The offer's code (13 digits: EAN-13), not the customer's card
        assertEquals(new BarCodeEncoder("2900000012349", BarCodeEncoder.SymbologyType.EAN13).getEncodedCode(),
                AccountScreens.text(shell, R.id.fragment_barcode_horizontal_barcode_text_view));

        // Back does not leave straight away. It raises a platform AlertDialog whose message must
        // be the burn warning.
        shell.onBackPressed();
        AccountScreens.idle();
        AlertDialog leave = AppHost.dialogOver(shell, AlertDialog.class);
        assertEquals(shell.getString(R.string.offers_burn_back_dialog_desc), String.valueOf(Shadow.<ShadowAlertDialog>extract(leave).getMessage()));
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountScreens.idle();
        // Confirming that dialog marks the offer as burned in OfferPreferencesHelper, which is
        // read here over the app's own context.
        assertTrue(new OfferPreferencesHelper(RuntimeEnvironment.getApplication()).isOfferBurned("o-lumiere-fidelite"));
    }
}
