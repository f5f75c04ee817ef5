package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.fragment.loyalty.RegisterFragment;
import com.pritalia.ui.fragment.loyalty.SignUpFormFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoyaltyActivityTest {

    /** A Facebook sign-up left at the form: the close cross asks first, then the unfinished account goes. */
    @Test
    public void closingAnUnfinishedSignUpAsksThenDeletesItsAccount() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account("zoe.blanc@example.com", "com.facebook.auth.login"));
            ContainerActivity.setUser(null);
            ContainerActivity container = AppHost.launch();
            container.goToURL("carrousel://menu?target=discover", true);
            idle();
            container.getCurrentFragment().getView().findViewById(R.id.fragment_discover_loyalty_get_my_card_text_view).performClick();
            Intent register = shadowOf(container).getNextStartedActivity();
            while (!LoyaltyActivity.class.getName().equals(register.getComponent().getClassName())) {
                register = shadowOf(container).getNextStartedActivity();
            }
            LoyaltyActivity prehome = Robolectric.buildActivity(LoyaltyActivity.class, register).setup().get();
            AppHost.waitFor(() -> prehome.getCurrentFragment() instanceof RegisterFragment);

            prehome.getCurrentFragment().getView().findViewById(R.id.form_facebook_button).performClick();
            AppHost.waitFor(() -> prehome.getCurrentFragment() instanceof SignUpFormFragment);
            TextView email = (TextView) prehome.getCurrentFragment().getView().findViewById(R.id.signup_form_email);
            assertEquals("zoe.blanc@example.com", email.getText().toString());
            assertFalse(email.isFocusable());

            // "No" keeps the form
            shadowOf(prehome).clickMenuItem(R.id.actionbar_cancel);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(prehome.getString(R.string.prehome_stop_inscription),
                    String.valueOf(shadowOf(ask).getMessage()));
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertTrue(prehome.getCurrentFragment() instanceof SignUpFormFragment);
            assertFalse(prehome.isFinishing());

            shadowOf(prehome).clickMenuItem(R.id.actionbar_cancel);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(prehome.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(prehome).getResultCode());
            assertNull(ContainerActivity.getUser());
            AppHost.waitFor(() -> deleted(backend));
        } finally {
            backend.stop();
        }
    }

    /** The account the sign-in service made for the sign-up was deleted (204). */
    private static boolean deleted(MallBackend backend) {
        for (JsonObject call : backend.getReceived("orchestrator")) {
            if (call.get("method").getAsString().equals("DELETE") && call.get("path").getAsString().startsWith("/customer/1/delete/")
                    && call.get("status").getAsInt() == 204) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
