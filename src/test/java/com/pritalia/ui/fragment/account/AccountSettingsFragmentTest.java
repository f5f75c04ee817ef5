/*
 * Checks the settings tab of a signed-in account, and the settings shown when signed out, end to
 * end against the back end. Each test starts its own MallBackend, signs in through AccountScreens
 * and taps rows by their label. tearDown stops that back end and signs out, so the next test
 * starts with no customer and no token. Results are checked on three sides: the intents the shell
 * started, the static user and token kept by ContainerActivity, and the calls and stored customer
 * the back end reports.
 */
package com.pritalia.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class AccountSettingsFragmentTest {

    /**
     * Each test sets this before doing anything else, so tearDown can stop the back end that test
     * started.
     */
    private MallBackend mBackend;

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after a failing test as well, so a test that stops part way still leaves
        // neither a running back end nor a signed-in session.
        AppHost.stop(mBackend);
        AppHost.signOut();
    }

    /** Each profile row opens the edit screen of its part (a site account changes its password, not its newsletter). */
    @Test
    public void eachProfileRowOpensItsEditScreen() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");

        List<String> opened = new ArrayList<>();
        // Each label's row must start LoyaltyActivity with prehomeReason loyaltyEdit and a TYPE
        // extra. The TYPEs are collected in click order and compared once at the end, so a wrong
        // type or order shows up in a single message.
        for (int label : new int[]{R.string.profile_edit_details, R.string.profile_edit_contacts, R.string.profile_edit_password,
                R.string.profile_edit_licenseplate, R.string.profile_edit_company}) {
            AccountScreens.clickRow(shell, label);
            // getNextStartedActivity removes the intent from Robolectric's queue, so each pass of
            // the loop sees only the start caused by its own click.
            Intent started = shadowOf(shell).getNextStartedActivity();
            assertEquals(LoyaltyActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("loyaltyEdit", started.getStringExtra("prehomeReason"));
            opened.add(started.getStringExtra("TYPE"));
        }
        assertEquals(Arrays.asList("Details", "Contacts", "Password", "License Plate", "Company"), opened);
        // rowWith returns null when no row carries the label, which is how this checks that the
        // newsletter row is absent.
        assertNull(AppHost.rowWith(AccountScreens.settings(shell), R.id.name, shell.getString(R.string.profile_edit_newsletter)));
    }

    /** Turning the e-mail offers off is sent at once; SMS offers need a phone number. */
    @Test
    public void contactOptionsAreSentToTheBackEnd() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");

        AccountScreens.clickRow(shell, R.string.profile_how_to_contact_me);
        assertEquals(ContactOptionsFragment.class, shell.getCurrentFragment().getClass());
        CompoundButton email = (CompoundButton) shell.findViewById(R.id.toggle_email);
        assertTrue(email.isChecked());
        email.performClick();
        // The switch change is sent asynchronously. The wait therefore ends only when the local
        // user's flag is off and a successful PATCH for customer 1001 has been recorded; only then
        // is the back end read.
        AppHost.waitFor(() -> !ContainerActivity.getUser().isOptinEmail()
                && AccountScreens.calls(mBackend).contains("PATCH /customer/1001 200"));
        JsonObject saved = AccountScreens.customer(mBackend, "1001");
        assertFalse(saved.get("optinEmail").getAsBoolean());
        // SMS offers are still on, which shows the PATCH changed only the e-mail flag.
        assertTrue(saved.get("optinSMS").getAsBoolean());
    }

    /** A change the back end refuses is undone on the switch and on the customer that later changes send. */
    @Test
    public void aRefusedContactOptionIsUndone() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");

        AccountScreens.clickRow(shell, R.string.profile_how_to_contact_me);
        CompoundButton email = (CompoundButton) shell.findViewById(R.id.toggle_email);
        // Replacing the token makes the back end answer 401 to the PATCH. The wait then needs that
        // 401 call and the switch flipped back to checked.
        ContainerActivity.setToken("expired");
        email.performClick();
        AppHost.waitFor(() -> AccountScreens.calls(mBackend).contains("PATCH /customer/1001 401") && email.isChecked());
        // The in-memory user is restored as well, so a later change does not resend the refused
        // value.
        assertTrue(ContainerActivity.getUser().isOptinEmail());
    }

    /** A question goes by e-mail to the centre, with the app's, libraries' and device's details. */
    @Test
    public void aQuestionIsMailedToTheCentreWithTheAppDetails() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");

        AccountScreens.clickRow(shell, R.string.about_questions);
        // The centre also answers by chat: the customer picks e-mail
        AlertDialog choice = AppHost.dialogOver(shell, AlertDialog.class);
        // Item 0 of the choice dialog's list is taken as the e-mail option.
        shadowOf(choice).clickOnItem(0);
        AccountScreens.idle();

        // The mail intent is wrapped in a chooser. The ACTION_SENDTO intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString(), mail.getData().toString().startsWith("mailto:"));
        // The body text doubles as the failure message, so a failing run prints the whole body
        // that lacked the expected string.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("5.6.1"));
    }

    /** Signing out forgets the customer, her session and her saved preferences, and opens the shell again. */
    @Test
    public void signingOutForgetsTheCustomer() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");
        Context app = RuntimeEnvironment.getApplication();
        // A value is written to appPreferences first, so the emptiness check after signing out
        // proves the store was cleared and not simply never written.
        app.getSharedPreferences("appPreferences", Context.MODE_PRIVATE).edit().putBoolean("locationEmulation", true).commit();

        AccountScreens.clickRow(shell, R.string.label_logout);
        // Signing out asks for confirmation first; the positive button confirms it.
        AppHost.dialogOver(shell, AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountScreens.idle();

        assertNull(ContainerActivity.getUser());
        assertNull(ContainerActivity.getToken());
        SharedPreferences saved = app.getSharedPreferences(Const.FID_SHARED_PREF, Context.MODE_PRIVATE);
        assertFalse(saved.contains(Const.FID_SHARED_PREF_USER));
        assertFalse(saved.contains(Const.FID_SHARED_PREF_AUTHORIZATION));
        assertTrue(app.getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getAll().isEmpty());
        // Instead of staying on the account, the shell finishes and starts a fresh
        // ContainerActivity.
        assertTrue(shell.isFinishing());
        assertEquals(ContainerActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        // The device stops getting the customer's pushes
        AppHost.waitFor(() -> AccountScreens.calls(mBackend).contains("PATCH /customer/1001 200"));
    }

    /** Signed out, the settings button shows the app's details. */
    @Test
    public void signedOutTheSettingsShowTheAppDetails() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AppHost.launch();

        // With no one signed in, the settings menu item opens AboutSettingsFragment directly.
        shadowOf(shell).clickMenuItem(R.id.actionbar_settings);
        AccountScreens.idle();
        assertEquals(AboutSettingsFragment.class, shell.getCurrentFragment().getClass());
        ListView details = (ListView) shell.findViewById(R.id.settingsList);
        // measure(0, 0) passes unspecified measure specs. layout then fixes the list at 1080 by
        // 8000 so its rows are built and AppHost.texts can read them.
        details.measure(0, 0);
        details.layout(0, 0, 1080, 8000);
        boolean version = false;
        for (String text : AppHost.texts(details, R.id.name)) {
            // One row containing the expected text is enough. If none does, the list of all row
            // texts becomes the failure message.
            version |= text.contains("5.6.1");
        }
        assertTrue(AppHost.texts(details, R.id.name).toString(), version);
    }
}
