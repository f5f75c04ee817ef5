/*
 * Follows the loyalty sign-up email step, reached from the discover screen. enter() reopens the
 * prehome, types an email on RegisterFragment and waits until another screen replaces it. Each
 * known email leads to its own screen, and the last one signs in with its password from the
 * redirect screen. After that sign-in, the followed-events call carrying the app token and the
 * sign-in service session token must answer 200. The back end is stopped and the customer signed
 * out in finally, even after a failing assertion.
 */
package com.pritalia.ui.fragment.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.utils.GigyaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RegisterFragmentTest {

    /** An email the server knows goes to the way its owner signs in, by the origin the server gives. */
    @Test
    public void anEmailInUseLeadsToTheSignInOfItsOrigin() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            LoyaltyFlow flow = LoyaltyFlow.launch().menu("discover");
            flow.clickInShell(R.id.fragment_discover_loyalty_get_my_card_text_view);
            flow.openStartedPrehome();

            enter(flow, "lea.petit@example.com");
            // An email known to the server, but unusable for this sign-up, lands on
            // TwitterRemovedFragment.
            flow.screen(TwitterRemovedFragment.class);
            // Leaving while the reset mail is asked for: the answer finds the screen gone
            flow.view(R.id.form_password_forgotten).performClick();
            // The dialog is taken before the back press so the test can wait for it to close. The
            // reset answer has then arrived before the next email is entered.
            ProgressDialog progress = AppHost.dialogOver(flow.mLoyalty, ProgressDialog.class);
            flow.mLoyalty.onBackPressed();
            AppHost.waitFor(() -> !progress.isShowing());
            enter(flow, "paul.durand@example.com");
            flow.screen(EmailInUseLoyaltycardFragment.class);
            enter(flow, "hugo.bernard@example.com");
            flow.screen(RedirectionSignupFragment.class);
            // For a social-origin account, the social sign-in shows and the password section is
            // hidden; the email account below is the reverse.
            assertEquals(View.VISIBLE, flow.view(R.id.form_facebook_container).getVisibility());
            assertEquals(View.GONE, flow.view(R.id.form_login_section).getVisibility());

            // An email account: its password signs in from there
            enter(flow, "claire.martin@example.com");
            flow.screen(RedirectionSignupFragment.class);
            assertEquals(View.GONE, flow.view(R.id.form_facebook_container).getVisibility());
            assertEquals("claire.martin@example.com", flow.text(R.id.form_email_login_input));
            // This activity instance is kept, so the finish and its result are checked on the
            // prehome that did the sign-in.
            LoyaltyActivity prehome = flow.mLoyalty;
            flow.type(R.id.form_password_login_input, "Carrousel1").click(R.id.form_connection_button);
            AppHost.waitFor(prehome::isFinishing);
            LoyaltyFlow.finishedWith(prehome, Activity.RESULT_OK);
            // Both tokens are sent together, and the back end must accept the pair with 200.
            assertEquals(200, LoyaltyFlow.followedEventsStatus(backend, "1001", ContainerActivity.getToken(),
                    GigyaManager.getInstance(prehome).getSessionToken()));
        } finally {
            AppHost.stop(backend);
            LoyaltyFlow.signOut();
        }
    }

    private static void enter(LoyaltyFlow flow, String email) throws Exception {
        flow.reopenPrehome();
        flow.screen(RegisterFragment.class);
        flow.type(R.id.form_email_signup_input, email).click(R.id.form_connection_button);
        // The wait is on the fragment change rather than on a finish, since each email here stays
        // inside the prehome, as assertFalse then confirms.
        AppHost.waitFor(() -> !(flow.mLoyalty.getCurrentFragment() instanceof RegisterFragment));
        assertFalse(flow.mLoyalty.isFinishing());
    }
}
