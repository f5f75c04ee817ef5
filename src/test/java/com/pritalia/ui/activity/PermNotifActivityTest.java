/*
 * Robolectric tests of the notification permission prompt that the shell starts when notifications
 * are off. Each test disables notifications through the shadowed NotificationManager before the
 * first launch. It builds PermNotifActivity from the intent the launch started, then drives the
 * allow and dismiss buttons and the settings screen's result. The results are checked on the
 * activity and in the "userPreferences" shared preferences, where the prompt keeps its counts.
 */
package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class PermNotifActivityTest {

    /**
     * Notifications off: the first opening asks; allow opens the app's notification settings, and
     * coming back with them still off keeps the question; dismiss counts a refusal, and the next
     * opening does not ask.
     */
    @Test
    public void theFirstOpeningAsksAndADismissIsCountedAsARefusal() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Notifications must be off before the launch, because the launch is what decides
            // whether to start the prompt.
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            AppHost.launch();
            // The launch only records the intent; the test builds and sets up the prompt from it
            // to drive its buttons.
            PermNotifActivity prompt = Robolectric.buildActivity(PermNotifActivity.class, nextPrompt()).setup().get();
            assertEquals(prompt.getString(R.string.tutorial_permission_notification_welcome),
                    ((TextView) prompt.findViewById(R.id.welcome_perm_opening)).getText().toString());

            prompt.findViewById(R.id.allow_btn_perm_opening).performClick();
            ShadowActivity.IntentForResult settings = shadowOf(prompt).getNextStartedActivityForResult();
            // Allow starts the system's per-app notification settings for a result, not a
            // permission request.
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.intent.getAction());
            // The settings intent names the app through the "app_package" extra.
            assertEquals(app.getPackageName(), settings.intent.getStringExtra("app_package"));
            // Coming back with notifications still disabled leaves the prompt open, whatever
            // result code the settings return.
            shadowOf(prompt).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertFalse(prompt.isFinishing());

            // One click at a time: the buttons take the next once the main thread has run
            shadowOf(Looper.getMainLooper()).idle();
            prompt.findViewById(R.id.dismiss_btn_perm_opening).performClick();
            // Dismiss closes the prompt at once, without opening the settings.
            assertTrue(prompt.isFinishing());
            SharedPreferences counts = app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            // NotifDisplayOpening set to false is what stops later launches from asking. The
            // default of true makes the assertion fail if the key was never written.
            assertFalse(counts.getBoolean("NotifDisplayOpening", true));
            // The refusal is counted, so the count goes from 0 to 1.
            assertEquals(1, counts.getInt("NotifNbOpenings", 0));

            AppHost.launch();
            // A second launch in the same run starts no prompt, because of the flag written above.
            assertNull(nextPromptOrNull());
        } finally {
            AppHost.stop(backend);
        }
    }

    /** Allowed in the settings: the question closes and its counts start over. */
    @Test
    public void notificationsTurnedOnInTheSettingsCloseTheQuestion() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            shadowOf(notifications).setNotificationsEnabled(false);
            AppHost.launch();
            PermNotifActivity prompt = Robolectric.buildActivity(PermNotifActivity.class, nextPrompt()).setup().get();

            prompt.findViewById(R.id.allow_btn_perm_opening).performClick();
            ShadowActivity.IntentForResult settings = shadowOf(prompt).getNextStartedActivityForResult();
            // Notifications are enabled before the result arrives, so the check made on return
            // sees them on.
            shadowOf(notifications).setNotificationsEnabled(true);
            shadowOf(prompt).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            // With notifications on, the returning result closes the prompt by itself.
            assertTrue(prompt.isFinishing());
            // The NotifFirstRun key is removed, not reset, which is how the counts start over.
            assertFalse(app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).contains("NotifFirstRun"));
        } finally {
            AppHost.stop(backend);
        }
    }

    /** The question the last launch opened over the shell. */
    private static Intent nextPrompt() {
        Intent prompt = nextPromptOrNull();
        // Comparing class names instead of asserting non-null makes a missing prompt fail with a
        // message that shows null in place of the expected name.
        assertEquals(PermNotifActivity.class.getName(), prompt == null ? null : prompt.getComponent().getClassName());
        return prompt;
    }

    private static Intent nextPromptOrNull() {
        // Returns the first intent started alongside the shell that targets the prompt, or null
        // when there is none.
        for (Intent started : AppHost.startedWithShell()) {
            if (PermNotifActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
