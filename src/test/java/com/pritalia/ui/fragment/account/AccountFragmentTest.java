package com.pritalia.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class AccountFragmentTest {

    /**
     * Set by the test; AppHost.stop receives null if the test failed before starting it.
     */
    private MallBackend mBackend;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so no back end or signed-in user carries
        // over to the next test.
        AppHost.stop(mBackend);
        AppHost.signOut();
    }

    /** Claire's account: her card in the first tab, drawn in the barcode font, then full screen; the settings in the second. */
    @Test
    public void theAccountShowsTheCustomersCardAndBarcodeThenHerSettings() throws Exception {
        mBackend = AccountScreens.start();
        // Signs in with these credentials against the back end and leaves the shell on the account
        // screen.
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");

        TabLayout tabs = (TabLayout) shell.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        // The tabs are identified by their content descriptions, not by their visible titles.
        assertEquals("tabCard", tabs.getTabAt(0).getContentDescription());
        assertEquals("tabOptions", tabs.getTabAt(1).getContentDescription());
        assertEquals("Claire Martin", AccountScreens.text(shell, R.id.header_name));

        assertEquals("Claire Martin", AccountScreens.text(shell, R.id.card_name));
        assertEquals("N° 2900000000018", AccountScreens.text(shell, R.id.card_number));
        // Not a company member: no company line
        assertEquals(View.GONE, shell.findViewById(R.id.card_store).getVisibility());
        TextView barcode = (TextView) shell.findViewById(R.id.barcode);
        String drawn = barcode.getText().toString();
        // The font's characters for the 13 digits with their guards, not the digits themselves
        assertTrue(drawn, drawn.length() > 0 && !drawn.equals("2900000000018"));
        // The text only reads as a barcode in a font other than the default.
        assertNotEquals(Typeface.DEFAULT, barcode.getTypeface());

        ((View) barcode.getParent()).performClick();
        idle();
        assertEquals(BarcodeFragment.class, shell.getCurrentFragment().getClass());
        // The full-screen view shows the same encoded string as the card, drawn horizontally
        // first.
        assertEquals(drawn, AccountScreens.text(shell, R.id.fragment_barcode_horizontal_barcode_text_view));
        // Turned upright, and kept for the next time
        shell.findViewById(R.id.fragment_barcode_turn_button).performClick();
        idle();
        assertEquals(View.VISIBLE, shell.findViewById(R.id.fragment_barcode_barcode_text_view).getVisibility());
        assertEquals(View.GONE, shell.findViewById(R.id.fragment_barcode_horizontal_barcode_text_view).getVisibility());

        // Back returns from the barcode screen to the account tabs.
        shell.onBackPressed();
        idle();
        ((ViewPager) shell.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        ListView settings = (ListView) shell.findViewById(R.id.settingsList);
        // The settings list shows a row for editing the profile details, matched by its string
        // resource.
        assertTrue(AppHost.texts(settings, R.id.name).contains(shell.getString(R.string.profile_edit_details)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
