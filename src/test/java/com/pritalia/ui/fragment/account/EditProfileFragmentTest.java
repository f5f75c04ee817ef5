/*
 * Drives the account edit screens end to end. Each test starts the back end, signs a customer in,
 * opens one edit section through AccountScreens and types into fields with type(), which fires the
 * field's focus-loss check. Errors are read from the enclosing TextInputLayout. A save counts as
 * done once the edit activity is finishing. The test then reads the customer record held by the
 * back end and, for identity, the profile the sign-in service returns. mBackend is shared with
 * tearDown, which stops the back end and signs out so the next test starts signed out.
 */
package com.pritalia.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSAPI;
import com.google.gson.JsonObject;
import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class EditProfileFragmentTest {

    /**
     * Set by each test as soon as its back end is up, so tearDown can stop that same back end
     * after a failing assertion.
     */
    private MallBackend mBackend;

    @After
    public void tearDown() throws Exception {
        AppHost.stop(mBackend);
        AppHost.signOut();
    }

    /** Identity: each field is checked as it is left; the change goes to the sign-in service, then to the back end. */
    @Test
    public void identityIsCheckedThenSentToTheSignInServiceAndTheBackEnd() throws Exception {
        // The back end starts before anything asks for the app, because LazyApplication defers the
        // app start until first use.
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");
        LoyaltyActivity edit = AccountScreens.openEdit(shell, R.string.profile_edit_details);
        assertEquals("Martin", text(edit, R.id.signup_form_lastname));
        assertEquals("21/06/1988", text(edit, R.id.signup_form_birthday));

        // An empty last name is refused when the field is left, and the save button stays disabled
        // while any field holds an error.
        type(edit, R.id.signup_form_lastname, "");
        assertEquals(edit.getString(R.string.prehome_form_account_name_empty), error(edit, R.id.signup_form_lastname));
        assertFalse(view(edit, R.id.editprofile_bigbutton).isEnabled());
        type(edit, R.id.signup_form_lastname, "Martin-Roux");
        // 1 January of the current year minus ten gives a ten-year-old, which the form refuses
        // with its legal-age hint.
        type(edit, R.id.signup_form_birthday, "01/01/" + (Calendar.getInstance().get(Calendar.YEAR) - 10));
        assertEquals(edit.getString(R.string.prehome_form_account_birthdate_legal_hint), error(edit, R.id.signup_form_birthday));
        type(edit, R.id.signup_form_birthday, "21/06/1988");

        // Saving happens only after both fields hold valid values again. The wait ends when the
        // edit activity starts finishing after a successful save.
        view(edit, R.id.editprofile_bigbutton).performClick();
        AppHost.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.patch_profile_success), ShadowToast.getTextOfLatestToast());
        // The new name must reach three places: the user cached in ContainerActivity, the back-end
        // record of customer 1001, and the sign-in service profile.
        assertEquals("Martin-Roux", ContainerActivity.getUser().getLastName());
        assertEquals("Martin-Roux", AccountScreens.customer(mBackend, "1001").get("lastName").getAsString());
        assertEquals("Martin-Roux", signInServiceProfile().getString("lastName"));
    }

    /** Contacts: a wrong zip code or phone is refused; without a phone the SMS offers stop. */
    @Test
    public void contactsAreCheckedAndTheSmsOffersFollowThePhone() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");
        LoyaltyActivity edit = AccountScreens.openEdit(shell, R.string.profile_edit_contacts);
        // The centre asks for the address too
        assertEquals(View.VISIBLE, ((View) view(edit, R.id.form_address).getParent().getParent()).getVisibility());

        // A four-digit zip code and a two-digit phone are each refused on leaving the field.
        type(edit, R.id.form_zipcode, "7501");
        assertEquals(edit.getString(R.string.prehome_form_account_zipcode_error), error(edit, R.id.form_zipcode));
        type(edit, R.id.form_phone, "12");
        assertEquals(edit.getString(R.string.prehome_form_account_phone_error), error(edit, R.id.form_phone));
        assertFalse(view(edit, R.id.editprofile_bigbutton).isEnabled());
        type(edit, R.id.form_zipcode, "75012");
        // An emptied phone is accepted where a short one is not. The saved record then has
        // optinSMS false while optinEmail stays true.
        type(edit, R.id.form_phone, "");
        type(edit, R.id.form_city, "Paris");

        view(edit, R.id.editprofile_bigbutton).performClick();
        AppHost.waitFor(edit::isFinishing);
        JsonObject saved = AccountScreens.customer(mBackend, "1001");
        assertEquals("75012", saved.get("cityCode").getAsString());
        assertEquals("Paris", saved.get("city").getAsString());
        assertFalse(saved.get("optinSMS").getAsBoolean());
        assertTrue(saved.get("optinEmail").getAsBoolean());
    }

    /**
     * Password: a wrong current password is told; the right one changes it at the sign-in service,
     * then the customer is signed in again with the new one, which from then on is the only one.
     */
    @Test
    public void aWrongCurrentPasswordIsToldAndAChangeSignsTheCustomerInAgainWithTheNewOne() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");
        // The session token is kept to show that a password change yields a different one.
        String firstToken = ContainerActivity.getToken();
        LoyaltyActivity edit = AccountScreens.openEdit(shell, R.string.profile_edit_password);
        assertEquals("claire.martin@example.com", text(edit, R.id.form_email));

        // Five characters is below the minimum, so the new-password field shows the too-short
        // error.
        type(edit, R.id.form_new_password, "12345");
        assertEquals(edit.getString(R.string.prehome_form_account_password_too_short), error(edit, R.id.form_new_password));
        type(edit, R.id.form_old_password, "Mauvais99");
        type(edit, R.id.form_new_password, "Satin2025");
        view(edit, R.id.editprofile_bigbutton).performClick();
        // The wrong current password is only known once the server answers. The test waits for the
        // error on the old-password field, then checks the screen stayed open.
        AppHost.waitFor(() -> edit.getString(R.string.profile_password_incorrect).equals(error(edit, R.id.form_old_password)));
        assertFalse(edit.isFinishing());

        type(edit, R.id.form_old_password, "Carrousel1");
        view(edit, R.id.editprofile_bigbutton).performClick();
        AppHost.waitFor(edit::isFinishing);
        // The new token must differ from the first and must be the one stored in the FID shared
        // preferences, so a restart uses the new session.
        assertNotEquals(firstToken, ContainerActivity.getToken());
        assertEquals(ContainerActivity.getToken(), RuntimeEnvironment.getApplication()
                .getSharedPreferences(Const.FID_SHARED_PREF, Context.MODE_PRIVATE).getString(Const.FID_SHARED_PREF_AUTHORIZATION, null));
        // Signing in again shows which password is live: the new one gets status 200, and the old
        // one gets 403042 instead.
        assertEquals(200, signInStatus("Satin2025"));
        assertEquals(403042, signInStatus("Carrousel1"));
    }

    /** Licence plate and company: saved when changed; a listed company makes the card a company member's. */
    @Test
    public void plateAndCompanyAreSavedAndTheCardShowsTheCompany() throws Exception {
        mBackend = AccountScreens.start();
        ContainerActivity shell = AccountScreens.openAccount(mBackend, "claire.martin@example.com", "Carrousel1");

        LoyaltyActivity plate = AccountScreens.openEdit(shell, R.string.profile_edit_licenseplate);
        // A save the back end refuses is not kept: the plate can be sent again
        String token = ContainerActivity.getToken();
        // A bad token makes the back end answer the PATCH with 401. The test waits until that call
        // shows in the back end's call log, then checks the plate did not reach the cached user.
        ContainerActivity.setToken("expired");
        type(plate, R.id.signup_form_car_plate, "AB-123-CD");
        view(plate, R.id.editprofile_bigbutton).performClick();
        AppHost.waitFor(() -> AccountScreens.calls(mBackend).contains("PATCH /customer/1001 401"));
        assertNotEquals("AB-123-CD", ContainerActivity.getUser().getRegistrationNumber());
        // With the real token back, the same screen sends the plate again without retyping it.
        ContainerActivity.setToken(token);
        view(plate, R.id.editprofile_bigbutton).performClick();
        AppHost.waitFor(plate::isFinishing);

        LoyaltyActivity company = AccountScreens.openEdit(shell, R.string.profile_edit_company);
        // The company screen opens with saving disabled. Its suggestions adapter arrives
        // asynchronously, so typing waits until it is set.
        assertFalse(view(company, R.id.editprofile_bigbutton).isEnabled());
        AppHost.waitFor(() -> ((AutoCompleteTextView) view(company, R.id.signup_form_worker)).getAdapter() != null);
        type(company, R.id.signup_form_worker, "Banque Rivoire");
        view(company, R.id.editprofile_bigbutton).performClick();
        AppHost.waitFor(company::isFinishing);

        JsonObject saved = AccountScreens.customer(mBackend, "1001");
        assertEquals("AB-123-CD", saved.get("registrationNumber").getAsString());
        assertEquals("Banque Rivoire", saved.get("companyName").getAsString());
        // Picking a company from the list sets vip true and hasOtherCompany false on the saved
        // customer.
        assertTrue(saved.get("vip").getAsBoolean());
        assertFalse(saved.get("hasOtherCompany").getAsBoolean());

        // Reopening the account menu through the deep link redraws the card, which then names the
        // company.
        shell.goToURL("carrousel://menu?target=account", true);
        AppHost.waitFor(() -> "Banque Rivoire".equals(AccountScreens.text(shell, R.id.card_store)));
        assertEquals(View.VISIBLE, shell.findViewById(R.id.card_store).getVisibility());
    }

    /** The profile the sign-in service holds for the signed-in session. */
    private static JSONObject signInServiceProfile() throws Exception {
        // A one-element array lets the callback lambda hand the response out; the test polls until
        // it is set and requires error code 0.
        GSResponse[] answer = new GSResponse[1];
        GSAPI.getInstance().sendRequest("accounts.getAccountInfo", new GSObject(), true,
                (method, response, context) -> answer[0] = response, null);
        AppHost.waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].getErrorCode());
        // The response data is turned into JSON text and parsed again to reach the nested profile
        // object.
        return new JSONObject(answer[0].getData().toJsonString()).getJSONObject("profile");
    }

    /** The status the back end answers to the customer's email sign-in with this password. */
    private int signInStatus(String password) throws Exception {
        // The back end's answer is JSON, and only its status field is read.
        return AppHost.emailLogin(mBackend, "claire.martin@example.com", password).get("status").getAsInt();
    }

    private static View view(LoyaltyActivity edit, int id) {
        // Lookups go through the current fragment's view, so ids resolve on the screen now shown
        // and not on views elsewhere in the activity.
        return edit.getCurrentFragment().getView().findViewById(id);
    }

    private static String text(LoyaltyActivity edit, int id) {
        return ((TextView) view(edit, id)).getText().toString();
    }

    /** Types into a field and leaves it, which checks it. */
    private static void type(LoyaltyActivity edit, int id, String text) {
        // Focus is taken first so that the focus-loss call below matches a real leave. The
        // listener is called directly because setting text alone runs no check. idle then lets
        // posted work finish before the caller asserts.
        EditText field = (EditText) view(edit, id);
        field.requestFocus();
        field.setText(text);
        field.getOnFocusChangeListener().onFocusChange(field, false);
        AccountScreens.idle();
    }

    private static String error(LoyaltyActivity edit, int id) {
        // The error sits on the TextInputLayout two parents above the field; null means the field
        // has no error.
        CharSequence error = ((TextInputLayout) view(edit, id).getParent().getParent()).getError();
        return error == null ? null : error.toString();
    }
}
