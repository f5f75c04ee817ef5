/*
 * Drives the account screens from the test side: it starts the back end, signs in and opens the
 * account, switches to the settings tab and taps a row by its label, then reads back what the back
 * end holds. openAccount must run first, because settings, clickRow and openEdit all find views in
 * the shell it returns. openEdit builds on clickRow and reads the activity start that the click
 * recorded. customer and calls query the same MallBackend the shell talks to, so a test can check
 * what a tap actually sent. Every UI step ends with idle, so posted work has run before any
 * assertion.
 */
package com.pritalia.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the account tests do as the customer: open the account from the shell, pick a settings row. */
final class AccountScreens {

    private AccountScreens() {
    }

    static MallBackend start() throws Exception {
        return AppHost.startBackend();
    }

    /** The customer signed in, on her account (the shell's profile link), its card drawn. */
    static ContainerActivity openAccount(MallBackend backend, String email, String password) throws Exception {
        ContainerActivity shell = AppHost.launchSignedIn(backend, email, password);
        shell.goToURL("carrousel://menu?target=account", true);
        // The card is filled only after the back end answers, so this waits for both the account
        // fragment and a non-empty card name. Waiting on the fragment type alone would let tests
        // read an empty card.
        AppHost.waitFor(() -> shell.getCurrentFragment() instanceof AccountFragment
                && shell.findViewById(R.id.card_name) != null && text(shell, R.id.card_name).length() > 0);
        return shell;
    }

    /** The settings tab of the open account, with its list laid out. */
    static ListView settings(ContainerActivity shell) {
        ((ViewPager) shell.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the pager is the settings tab. Idling lets the pager attach that page before
        // the list is looked up.
        idle();
        ListView list = (ListView) shell.findViewById(R.id.settingsList);
        // Lays the list out at a fixed 1080 by 8000 pixels so that every row gets a view. A
        // ListView only builds the rows that fit, and a row that was never built could not be
        // found by its label.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** Taps the settings row with this label. */
    static void clickRow(ContainerActivity shell, int label) {
        ListView list = settings(shell);
        // Matches the text of each row's R.id.name view against the string of the label resource.
        View row = AppHost.rowWith(list, R.id.name, shell.getString(label));
        assertNotNull("no row " + shell.getString(label), row);
        // performItemClick is given the adapter position and item id as well as the view, so the
        // list's listener gets the same arguments a real tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The edit screen a settings row opened, as the system starts it. */
    static LoyaltyActivity openEdit(ContainerActivity shell, int label) throws Exception {
        clickRow(shell, label);
        // Under Robolectric the click only records the intent and does not run the new activity.
        // The LoyaltyActivity is therefore built from that intent here, as the system would start
        // it.
        Intent started = shadowOf(shell).getNextStartedActivity();
        assertEquals(LoyaltyActivity.class.getName(), started.getComponent().getClassName());
        LoyaltyActivity edit = Robolectric.buildActivity(LoyaltyActivity.class, started).setup().get();
        AppHost.waitFor(() -> edit.getCurrentFragment() instanceof EditProfileFragment);
        return edit;
    }

    /** The customer as the back end now holds it. */
    static JsonObject customer(MallBackend backend, String customerId) throws Exception {
        // Reads the customer straight from the back end with the app's current token, so the
        // result reflects what the app sent rather than its local copy. The payload sits under the
        // response key.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + "/ws/v2/customer/" + customerId).openConnection();
        connection.setRequestProperty("Authorization", ContainerActivity.getToken());
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("response");
        }
    }

    /** The orchestrator calls the back end answered, as "METHOD /path status". */
    static List<String> calls(MallBackend backend) {
        List<String> calls = new ArrayList<>();
        // Each received orchestrator call is reduced to one string such as PATCH /customer/1001
        // 200, so tests can check both a call and its status with contains.
        for (JsonObject call : backend.getReceived("orchestrator")) {
            calls.add(call.get("method").getAsString() + " " + call.get("path").getAsString() + " " + call.get("status").getAsString());
        }
        return calls;
    }

    static String text(ContainerActivity shell, int id) {
        return ((TextView) shell.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs the tasks queued on the main looper. The taps here post work, and an assertion made
        // before this would still see the state from before the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
