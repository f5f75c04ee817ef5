/*
 * Tests the four-step sign-up form, reached from the discover page with an email the back end does
 * not know. Each test starts a MallBackend and a signed-out shell; openFormWith opens the prehome,
 * submits the email on RegisterFragment and waits for SignUpFormFragment. One test fills every
 * step and checks registration, sign-in, the stored user and the result sent back to the shell.
 * The other triggers each field's local check by leaving the field, the server's email-in-use
 * check, and the enabling rules of steps 3 and 4. Teardown stops the back end and clears the
 * static user, token and sign-in manager.
 */
package com.pritalia.ui.fragment.loyalty;

import static com.pritalia.ui.fragment.loyalty.LoyaltyFlow.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.pritalia.R;
import com.pritalia.AppHost;
import com.pritalia.datas.bean.User;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SignUpFormFragmentTest {

    /**
     * Started before each test; calls() reads the register call it received.
     */
    private MallBackend mBackend;
    private LoyaltyFlow mFlow;

    @Before
    public void startApp() throws Exception {
        mBackend = AppHost.startBackend();
        // launch() signs out first, so the form is reached without a user.
        mFlow = LoyaltyFlow.launch();
    }

    @After
    public void stopBackend() throws Exception {
        AppHost.stop(mBackend);
        LoyaltyFlow.signOut();
    }

    /** From "get my card" of the programme page to the form, a free email. */
    private void openFormWith(String email) throws Exception {
        mFlow.menu("discover");
        // Clicks the "get my card" link of the discover page, which starts the prehome for result.
        mFlow.mContainer.getCurrentFragment().getView().findViewById(R.id.fragment_discover_loyalty_get_my_card_text_view).performClick();
        mFlow.openStartedPrehome();
        mFlow.screen(RegisterFragment.class);
        mFlow.type(R.id.form_email_signup_input, email).click(R.id.form_connection_button);
        // Waits because the email check on RegisterFragment answers asynchronously.
        mFlow.screen(SignUpFormFragment.class);
    }

    @Test
    public void signUpByEmailRegistersSignsInAndGoesBackToTheAccount() throws Exception {
        openFormWith("nina.roux@example.com");
        LoyaltyFlow flow = mFlow;
        // The progress text shows the current step over four.
        assertEquals("1/4", flow.text(R.id.signup_progressbar_text));

        // Step 1 needs a gender, both names and a birth date before the big button moves on.
        flow.click(R.id.signup_form_sexe_female).type(R.id.signup_form_lastname, "Roux")
                .type(R.id.signup_form_firstname, "Nina").type(R.id.signup_form_birthday, "14/3/1995")
                .click(R.id.signup_form_bigbutton);
        // Step 2 shows the email already entered on RegisterFragment.
        assertEquals("nina.roux@example.com", flow.text(R.id.signup_form_email));
        flow.type(R.id.signup_form_password, "Secret123").click(R.id.signup_form_bigbutton);
        // Step 3 appears only after the asynchronous email check, so it is waited for.
        LoyaltyFlow.waitFor(() -> flow.view(R.id.signup_form_step3).isShown());
        // A car plate alone is enough to enable the step-3 button.
        flow.type(R.id.signup_form_car_plate, "AB-123-CD").click(R.id.signup_form3_ok);
        // Both agreements must be ticked for the big button to submit step 4.
        flow.type(R.id.signup_form_zipcode, "75011").type(R.id.signup_form_phone, "0611223344")
                .click(R.id.signup_form_accept_cgu).click(R.id.signup_form_accept_confidentiality)
                .click(R.id.signup_form_bigbutton);

        // Registration and sign-in run against the back end, so the confirmation is waited for.
        LoyaltyFlow.waitFor(() -> flow.view(R.id.signup_form_confirmation).isShown());
        LoyaltyActivity prehome = flow.mLoyalty;
        assertEquals(prehome.getString(R.string.label_congratulations), flow.text(R.id.signup_congratulations));
        assertEquals("4/4", flow.text(R.id.signup_progressbar_text));
        assertTrue(flow.view(R.id.signup_form_bigbutton).isShown());
        // The same big button is relabelled to open the card on the confirmation step.
        assertEquals(prehome.getString(R.string.discover_see_your_card_button), flow.text(R.id.signup_form_bigbutton));

        // Signed in: the customer the back end created, kept for the next start
        User user = ContainerActivity.getUser();
        assertEquals("nina.roux@example.com", user.getEmail());
        assertEquals("Roux", user.getLastName());
        // The created customer's barcode has exactly 13 digits.
        assertTrue(user.getBarCode().matches("\\d{13}"));
        // The stored user is kept in these preferences; its saved form must hold the new customer
        // id.
        assertTrue(prehome.getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE)
                .getString("com.pritalia.fidelite.SHARED_PREF_USER", "").contains(user.getCustomerId()));
        assertTrue(calls(mBackend).contains("POST /customer/register 200"));

        // Clicking the relabelled button finishes the prehome with its result.
        flow.click(R.id.signup_form_bigbutton);
        // Back to the shell, which is asked to open the account (from "get my card")
        LoyaltyFlow.finishedWith(prehome, Activity.RESULT_OK);
        // The shell is asked for the account entry even though the flow started from the discover
        // page.
        assertEquals("carrousel://menu?target=account", shadowOf(prehome).getResultIntent().getDataString());
    }

    @Test
    public void eachFieldIsCheckedWithItsMessage() throws Exception {
        openFormWith("nina.roux@example.com");
        LoyaltyFlow flow = mFlow;
        // The prehome is used to read the expected messages from resources.
        Context c = flow.mLoyalty;

        // Step 1: names and birth date
        flow.click(R.id.signup_form_sexe_male);
        // Leaving an empty field shows its "empty" message without any typing.
        flow.leave(R.id.signup_form_lastname);
        assertEquals(c.getString(R.string.prehome_form_account_name_empty), flow.error(R.id.signup_form_lastname));
        flow.leave(R.id.signup_form_firstname);
        assertEquals(c.getString(R.string.prehome_form_account_firstname_empty), flow.error(R.id.signup_form_firstname));
        flow.leave(R.id.signup_form_birthday);
        assertEquals(c.getString(R.string.prehome_form_account_birthdate_empty), flow.error(R.id.signup_form_birthday));
        // The year minus ten gives someone who is ten this year, for example January 1 of Y-10
        // when the year is Y, which triggers the legal-age hint.
        flow.type(R.id.signup_form_birthday, "1/1/" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10));
        assertEquals(c.getString(R.string.prehome_form_account_birthdate_legal_hint), flow.error(R.id.signup_form_birthday));
        flow.type(R.id.signup_form_lastname, "Roux").type(R.id.signup_form_firstname, "Nina");
        // With the birth date still in error, the big button stays disabled even once both names
        // are filled.
        assertFalse(flow.view(R.id.signup_form_bigbutton).isEnabled());
        flow.type(R.id.signup_form_birthday, "14/3/1995");
        // Typing a valid name cleared its earlier error.
        assertNull(flow.error(R.id.signup_form_lastname));
        flow.click(R.id.signup_form_bigbutton);

        // Step 2: email and password, then the email the server knows
        flow.type(R.id.signup_form_email, "").leave(R.id.signup_form_email);
        assertEquals(c.getString(R.string.prehome_form_account_email_empty), flow.error(R.id.signup_form_email));
        flow.type(R.id.signup_form_email, "nina.roux@").leave(R.id.signup_form_email);
        assertEquals(c.getString(R.string.prehome_form_account_email_error), flow.error(R.id.signup_form_email));
        flow.leave(R.id.signup_form_password);
        assertEquals(c.getString(R.string.prehome_form_account_password_empty), flow.error(R.id.signup_form_password));
        // Five characters is below the six-character minimum.
        flow.type(R.id.signup_form_password, "12345").leave(R.id.signup_form_password);
        assertEquals(c.getString(R.string.prehome_form_account_password_too_short), flow.error(R.id.signup_form_password));
        // Twenty-one characters is above the twenty-character maximum.
        flow.type(R.id.signup_form_password, "123456789012345678901").leave(R.id.signup_form_password);
        assertEquals(c.getString(R.string.prehome_form_account_password_too_long), flow.error(R.id.signup_form_password));
        // A syntactically valid but known email passes the local check and is refused only by the
        // server.
        flow.type(R.id.signup_form_password, "Secret123").type(R.id.signup_form_email, "claire.martin@example.com")
                .leave(R.id.signup_form_email).click(R.id.signup_form_bigbutton);
        // The server's refusal arrives asynchronously, so the error is waited for.
        LoyaltyFlow.waitFor(() -> flow.error(R.id.signup_form_email) != null);
        assertEquals(c.getString(R.string.prehome_form_account_email_already_used), flow.error(R.id.signup_form_email));
        // A refused email keeps the form on step 2.
        assertTrue(flow.view(R.id.signup_form_step2).isShown());

        // Step 3 wants a plate or a company from the centre's list
        flow.type(R.id.signup_form_email, "nina.roux@example.com").click(R.id.signup_form_bigbutton);
        LoyaltyFlow.waitFor(() -> flow.view(R.id.signup_form_step3).isShown());
        // With neither a plate nor a company, the step-3 button is disabled.
        assertFalse(flow.view(R.id.signup_form3_ok).isEnabled());
        // The company field suggests the centre's list, three entries here from the back end.
        assertEquals(3, ((android.widget.AutoCompleteTextView) flow.view(R.id.signup_form_worker)).getAdapter().getCount());
        // A company from the list enables the step-3 button in place of a plate.
        flow.type(R.id.signup_form_worker, "Banque Rivoire").click(R.id.signup_form3_ok);

        // Step 4: zip code, phone, and both agreements
        flow.leave(R.id.signup_form_zipcode);
        assertEquals(c.getString(R.string.prehome_form_account_zipcode_empty), flow.error(R.id.signup_form_zipcode));
        // A three-digit zip code is rejected as malformed.
        flow.type(R.id.signup_form_zipcode, "750").leave(R.id.signup_form_zipcode);
        assertEquals(c.getString(R.string.prehome_form_account_zipcode_error), flow.error(R.id.signup_form_zipcode));
        // A five-digit phone number is rejected.
        flow.type(R.id.signup_form_phone, "12345").leave(R.id.signup_form_phone);
        assertEquals(c.getString(R.string.prehome_form_account_phone_error), flow.error(R.id.signup_form_phone));
        // The phone is cleared to empty; the button later enables with it empty, so an empty phone
        // is accepted.
        flow.type(R.id.signup_form_zipcode, "75011").type(R.id.signup_form_phone, "");
        flow.click(R.id.signup_form_accept_cgu);
        // One agreement alone leaves the button disabled.
        assertFalse(flow.view(R.id.signup_form_bigbutton).isEnabled());
        flow.click(R.id.signup_form_accept_confidentiality);
        assertTrue(flow.view(R.id.signup_form_bigbutton).isEnabled());

        // The terms open from their link
        flow.click(R.id.cgu_link);
        // The terms link opens RegisterConditionsFragment inside the prehome.
        flow.screen(RegisterConditionsFragment.class);
    }
}
