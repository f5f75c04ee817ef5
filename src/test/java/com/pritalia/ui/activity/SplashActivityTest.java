/*
 * Robolectric tests that a tapped notification opens the screen it names. One test routes a push
 * bundle through the push library's listener and core service, which post a notification. The
 * other has the SmartPark notification manager post its parking welcome. In both cases the
 * notification's content intent must target the splash, and launching with that intent must leave
 * the shell on the expected fragment. The SmartPark test also reads the recorded analytics events
 * to check that the opening was counted exactly once.
 */
package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pritalia.AppHost;
import com.pritalia.analytics.AnalyticsTest;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.fragment.cinemas.MovieListFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.salesforce.marketingcloud.MCService;
import com.salesforce.marketingcloud.messages.push.MCGcmListenerService;
import com.telmeno.smartparksample.smartpark.SPNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class SplashActivityTest {

    @Test
    public void aPushWithAnOpenDirectLinkOpensTheScreenItNames() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Bundle push = new Bundle();
            push.putString("alert", "This week at the cinema");
            // The "_od" value is the link the notification opens when tapped; "alert" is its text.
            push.putString("_od", "carrousel://menu?target=movies");

            // GCM hands the push to the listener, which passes it to the core's service
            Robolectric.setupService(MCGcmListenerService.class).onMessageReceived("carrousel-sender", push);
            // The listener does not post the notification itself; it starts the core service with
            // an intent, which the test replays because Robolectric does not run started services.
            Intent toCore = shadowOf(app).getNextStartedService();
            // startCommand receives flags 0 and start id 1; running the command is what posts the
            // notification.
            Robolectric.buildService(MCService.class, toCore).create().startCommand(0, 1);

            // Launching with the tap's intent goes through the splash, which passes the link on so
            // the shell opens the movie list instead of the home page.
            ContainerActivity shell = AppHost.launch(tap(lastNotification()));
            assertEquals(MovieListFragment.class, shell.getCurrentFragment().getClass());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void theSmartParkNotificationOpensSmartParkAndIsCountedOpened() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            // SmartPark posts its welcome while the app runs
            AppHost.launch();
            // The app is already running here, so the welcome is posted while it runs and not from
            // a push.
            new SPNotificationManager(RuntimeEnvironment.getApplication()).notifyEnterParking("P1");

            ContainerActivity shell = AppHost.launch(tap(lastNotification()));
            assertEquals(SmartParkFragment.class, shell.getCurrentFragment().getClass());
            // The fragment learns from its arguments that it was opened from a notification.
            assertTrue(shell.getCurrentFragment().getArguments().getBoolean(ContainerActivity.EXTRA_OPEN_FROM_NOTIFICATION));
            // The welcome push left no suggested spot, which names the push opened
            List<String> opened = new ArrayList<>();
            for (Map<String, String> event : AnalyticsTest.firebaseEvents("trackEvent")) {
                if ("smart park push opened".equals(event.get("eventLabel"))) {
                    opened.add(event.get("eventAction"));
                }
            }
            // Exactly one opening is recorded, and its action names the welcome push.
            assertEquals(Collections.singletonList("push_push welcome"), opened);
        } finally {
            AppHost.stop(backend);
        }
    }

    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Takes the most recently posted notification; with none posted, get(-1) throws.
        return posted.get(posted.size() - 1);
    }

    /** The intent a tap on the notification starts; it must open the splash. */
    private static Intent tap(Notification notification) {
        // The saved intent is the one the notification's PendingIntent would send on a tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
