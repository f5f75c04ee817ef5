/*
 * Checks the discover-loyalty screen. Its service list must match the titles in the back end's
 * stub discover.json, read in the device language. Its two links must start the prehome activity
 * with the expected extras and request codes, landing on registration or on the card scanner.
 * LoyaltyFlow launches the shell, follows each started intent and waits for screens. finally stops
 * the back end and signs out, even when an assertion fails.
 */
package com.pritalia.ui.fragment.loyalty;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DiscoverLoyaltyFragmentTest {

    @Test
    public void discoverListsTheProgrammeServicesAndOpensSignUpAndCardLinking() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            LoyaltyFlow flow = LoyaltyFlow.launch().menu("discover");
            DiscoverLoyaltyFragment screen = (DiscoverLoyaltyFragment) flow.mContainer.getCurrentFragment();
            RecyclerView list = (RecyclerView) screen.getView().findViewById(R.id.fragment_discover_loyalty_recycler_view);

            // The stub gives each service one title per language, so the expected list follows the
            // device locale.
            String language = flow.mContainer.getResources().getConfiguration().locale.getLanguage();
            List<String> served = new ArrayList<>();
            // The path is relative to the working directory the tests run in.
            for (JsonElement service : new JsonParser().parse(new InputStreamReader(Files.newInputStream(
                    Paths.get("stubs/backend/data/carrousel/discover.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
                served.add(service.getAsJsonObject().getAsJsonObject("title").get(language).getAsString());
            }
            // Waits because the list fills only after the back end answers. Only cells already
            // laid out count, so the stub's services must all fit on screen.
            AppHost.waitFor(() -> titles(list).equals(served));

            flow.clickInShell(R.id.fragment_discover_loyalty_get_my_card_text_view);
            flow.openStartedPrehome();
            // The get-card link asks for registration and uses request code 256.
            assertEquals("prehomeRegister", flow.mStarted.intent.getStringExtra("prehomeReason"));
            assertEquals(256, flow.mStarted.requestCode);
            flow.screen(RegisterFragment.class);

            flow.clickInShell(R.id.fragment_discover_loyalty_link_my_card_text_view);
            flow.openStartedPrehome();
            // The link-card link marks its origin as discover and uses request code 512.
            assertEquals("fromDiscover", flow.mStarted.intent.getStringExtra("ORIGIN"));
            assertEquals(512, flow.mStarted.requestCode);
            flow.screen(BarCodeScannerFragment.class);
        } finally {
            AppHost.stop(backend);
            LoyaltyFlow.signOut();
        }
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.cell_loyalty_service_title_text_view);
            // Children without a title view are skipped, so they do not break the comparison.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
