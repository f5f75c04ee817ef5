/*
 * Drives the sign-in screen of the loyalty prehome through LoyaltyFlow, with a MallBackend started
 * before each test. Setup opens the account menu entry while signed out. It checks that the shell
 * started the prehome with the "prehomeLogin" reason, then waits for LoginFragment. Teardown stops
 * the back end and clears the static user, token and sign-in manager, so the next test starts
 * signed out. The tests cover email sign-in, refused sign-ins with the password length rule, the
 * forgotten-password screen and Facebook sign-in from a device account. They read outcomes from
 * the activity result, ContainerActivity's statics and the back end's recorded calls and logs.
 */
package com.pritalia.ui.fragment.loyalty;

import static com.pritalia.ui.fragment.loyalty.LoyaltyFlow.calls;
import static com.pritalia.ui.fragment.loyalty.LoyaltyFlow.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.utils.GigyaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoginFragmentTest {

    /**
     * Started anew for each test; calls() and logs() read what it received during that test.
     */
    private MallBackend mBackend;
    /**
     * Set up in openSignIn, so its mLoyalty is already the prehome showing LoginFragment when a
     * test begins.
     */
    private LoyaltyFlow mFlow;

    @Before
    public void openSignIn() throws Exception {
        mBackend = AppHost.startBackend();
        // Signed out, the account entry of the menu asks to sign in first
        mFlow = LoyaltyFlow.launch().menu("account");
        // Skips any other activity the shell started and builds the prehome from the intent it
        // started for result; mStarted is only set from here on.
        mFlow.openStartedPrehome();
        // Reads mStarted, which openStartedPrehome has just filled, so this check must come after
        // it.
        assertEquals("prehomeLogin", mFlow.mStarted.intent.getStringExtra("prehomeReason"));
        mFlow.screen(LoginFragment.class);
    }

    @After
    public void stopBackend() throws Exception {
        AppHost.stop(mBackend);
        // Clears the static user, token and GigyaManager instance, which outlive the test because
        // tests share one process.
        LoyaltyFlow.signOut();
    }

    @Test
    public void signInByEmailAndPasswordOpensTheAccountWithBothSessions() throws Exception {
        // Kept before the click so the wait and the result checks read this activity.
        LoyaltyActivity prehome = mFlow.mLoyalty;
        mFlow.type(R.id.form_email_login_input, "claire.martin@example.com").type(R.id.form_password_login_input, "Carrousel1")
                .click(R.id.form_connection_button);
        // Sign-in answers asynchronously; the wait polls until the prehome has called finish.
        AppHost.waitFor(prehome::isFinishing);

        // Asserts both that the prehome is finishing and that the shadow recorded RESULT_OK.
        LoyaltyFlow.finishedWith(prehome, Activity.RESULT_OK);
        // The result asks the shell for the account entry, the same target the setup opened while
        // signed out.
        assertEquals("carrousel://menu?target=account", shadowOf(prehome).getResultIntent().getDataString());
        assertEquals("Claire Martin", ContainerActivity.getUser().getFullName());
        // The followed events of the news and the map need the sign-in service session as well
        assertEquals(200, LoyaltyFlow.followedEventsStatus(mBackend, "1001", ContainerActivity.getToken(),
                GigyaManager.getInstance(prehome).getSessionToken()));
        // The log can arrive after the prehome finished, hence the wait; each entry reads as code,
        // customer id and email.
        AppHost.waitFor(() -> logs(mBackend).contains("220 1001 claire.martin@example.com"));
    }

    @Test
    public void aRefusedSignInShowsTheLoginErrorUnderTheEmail() throws Exception {
        // Read from resources so the comparison follows the app's own string rather than a fixed
        // text.
        String refused = mFlow.mLoyalty.getString(R.string.prehome_form_login_error);
        // Wrong password
        mFlow.type(R.id.form_email_login_input, "claire.martin@example.com").type(R.id.form_password_login_input, "Carrousel2")
                .click(R.id.form_connection_button);
        // String.valueOf turns a missing error into "null", so the wait goes on until the refusal
        // text is set.
        AppHost.waitFor(() -> refused.equals(String.valueOf(mFlow.error(R.id.form_email_login_input))));
        // calls() formats each recorded call as method, path and status, so this matches the
        // refused login call by its recorded status.
        assertTrue(calls(mBackend).contains("POST /customer/login 403042"));
        // An account that signs in with Facebook has no password
        mFlow.type(R.id.form_email_login_input, "hugo.bernard@example.com").click(R.id.form_connection_button);
        AppHost.waitFor(() -> refused.equals(String.valueOf(mFlow.error(R.id.form_email_login_input))));
        assertTrue(calls(mBackend).contains("POST /customer/login 409"));

        // After both refusals the prehome stays open and no user is stored.
        assertFalse(mFlow.mLoyalty.isFinishing());
        assertNull(ContainerActivity.getUser());
        // A password outside 6 to 20 characters is not sent
        mFlow.type(R.id.form_password_login_input, "12345");
        // Five characters is below the six-character minimum, so the button stays disabled;
        // click() would fail on a disabled view, so this is checked with view().
        assertFalse(mFlow.view(R.id.form_connection_button).isEnabled());
    }

    @Test
    public void forgottenPasswordAsksTheSignInServiceForAResetMail() throws Exception {
        // The same id is the link on the login screen and the send button on the
        // forgotten-password screen.
        mFlow.click(R.id.form_password_forgotten);
        mFlow.screen(ForgottenPasswordFragment.class);
        mFlow.type(R.id.form_email_forgotten, "claire.martin@").click(R.id.form_password_forgotten);
        // The incomplete address is rejected on the device, so no wait is needed before reading
        // the error.
        assertEquals(View.VISIBLE, mFlow.view(R.id.form_error_forgotten).getVisibility());
        assertEquals(mFlow.mLoyalty.getString(R.string.prehome_form_account_email_error), mFlow.text(R.id.form_error_forgotten));

        // An address with no account
        String noAccount = mFlow.mLoyalty.getString(R.string.gigya_error_email_does_not_exist);
        mFlow.type(R.id.form_email_forgotten, "personne@example.com").click(R.id.form_password_forgotten);
        // An unknown address is only known after the sign-in service replies, so its message is
        // waited for.
        AppHost.waitFor(() -> noAccount.equals(mFlow.text(R.id.form_error_forgotten)));

        mFlow.type(R.id.form_email_forgotten, "claire.martin@example.com").click(R.id.form_password_forgotten);
        // dialog() waits past any progress dialog to the confirmation.
        AlertDialog sent = mFlow.dialog();
        assertEquals(mFlow.mLoyalty.getString(R.string.prehome_forgotten_password_dialog_message), LoyaltyFlow.message(sent));
        // The neutral button closes the confirmation and leads back to the login screen.
        LoyaltyFlow.press(sent, DialogInterface.BUTTON_NEUTRAL);
        mFlow.screen(LoginFragment.class);
    }

    @Test
    public void signInWithFacebookUsesTheDeviceAccountAndLogsTheCustomer() throws Exception {
        // Registered before the click, so the Facebook button finds an account of this type on the
        // device.
        LoyaltyFlow.deviceAccount("com.facebook.auth.login", "hugo.bernard@example.com");
        LoyaltyActivity prehome = mFlow.mLoyalty;
        mFlow.click(R.id.form_facebook_button);
        AppHost.waitFor(prehome::isFinishing);

        LoyaltyFlow.finishedWith(prehome, Activity.RESULT_OK);
        // The customer id the back end holds for this account is stored on the user.
        assertEquals("1002", ContainerActivity.getUser().getCustomerId());
        assertTrue(calls(mBackend).contains("POST /customer/socialConnect/login 200"));
        // The success log carries the customer id, then the email
        AppHost.waitFor(() -> logs(mBackend).contains("221 1002 hugo.bernard@example.com"));
    }
}
