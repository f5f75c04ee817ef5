package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.fragment.loyalty.LoyaltyFlow;
import com.pritalia.ui.fragment.loyalty.RegisterFragment;
import com.pritalia.ui.fragment.loyalty.SignUpFormFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoyaltyActivityTest {

    /** A Facebook sign-up left at the form: the close cross asks first, then the unfinished account goes. */
    @Test
    public void closingAnUnfinishedSignUpAsksThenDeletesItsAccount() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            // Registering a device account of this type lets the sign-up form fill in its email,
            // which the assertions below read back.
            LoyaltyFlow.deviceAccount("com.facebook.auth.login", "zoe.blanc@example.com");
            // The link on the discovery page starts the prehome activity instead of replacing a
            // fragment, so openStartedPrehome builds it from the started intent.
            LoyaltyFlow flow = LoyaltyFlow.launch().menu("discover").clickInShell(R.id.fragment_discover_loyalty_get_my_card_text_view);
            LoyaltyActivity prehome = flow.openStartedPrehome();
            flow.screen(RegisterFragment.class);
            flow.click(R.id.form_facebook_button);
            flow.screen(SignUpFormFragment.class);
            TextView email = (TextView) prehome.getCurrentFragment().getView().findViewById(R.id.signup_form_email);
            assertEquals("zoe.blanc@example.com", email.getText().toString());
            // The prefilled email cannot be focused, so the user cannot edit it.
            assertFalse(email.isFocusable());

            // "No" keeps the form
            shadowOf(prehome).clickMenuItem(R.id.actionbar_cancel);
            AlertDialog ask = AppHost.dialogOver(prehome, AlertDialog.class);
            assertEquals(prehome.getString(R.string.prehome_stop_inscription),
                    String.valueOf(shadowOf(ask).getMessage()));
            // The negative button only dismisses the dialog: the form stays and the activity keeps
            // running.
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertTrue(prehome.getCurrentFragment() instanceof SignUpFormFragment);
            assertFalse(prehome.isFinishing());

            shadowOf(prehome).clickMenuItem(R.id.actionbar_cancel);
            // The positive button ends the sign-up: the activity finishes with RESULT_CANCELED and
            // no user is kept.
            AppHost.dialogOver(prehome, AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(prehome.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(prehome).getResultCode());
            assertNull(ContainerActivity.getUser());
            // The delete request runs in the background, so the test polls the recorded calls
            // until it appears.
            AppHost.waitFor(() -> deleted(backend));
        } finally {
            AppHost.stop(backend);
            // Signing out in finally means the next test does not start signed in, even if this
            // one failed.
            LoyaltyFlow.signOut();
        }
    }

    /** The account the sign-in service made for the sign-up was deleted (204). */
    private static boolean deleted(MallBackend backend) {
        for (String call : LoyaltyFlow.calls(backend)) {
            // Each recorded call reads as method, path and status. The \w+ part accepts any single
            // word of letters, digits or underscores, so "DELETE /customer/1/delete/ab12 204"
            // matches, while a call ending in 404 does not.
            if (call.matches("DELETE /customer/1/delete/\\w+ 204")) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
