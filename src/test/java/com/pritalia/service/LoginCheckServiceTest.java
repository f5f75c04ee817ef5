/*
 * Covers the recurring automatic sign-in. After a signed-in launch against MallBackend, the app
 * starts LoginCheckService, and one run of its timer task must log an automatic sign-in, call the
 * orchestrator's automatic login, and swap the shell's token for a new one that is also saved in
 * preferences. The timer task is run directly through reflection instead of waiting out the
 * interval. The finally block destroys the service, stops the back end and signs out, so a failure
 * does not leave the static user or token behind for later tests.
 */
package com.pritalia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class LoginCheckServiceTest {

    /**
     * Signed in, the app starts the check; each half-hour it logs the automatic sign-in and tells
     * the shell, which signs the customer in again with the sign-in service's session.
     */
    @Test
    public void everyHalfHourTheCustomerIsSignedInAgain() throws Exception {
        MallBackend backend = AppHost.startBackend();
        // Stays null until the service is built, so finally only destroys a service that was
        // created.
        ServiceController<LoginCheckService> check = null;
        try {
            Application app = RuntimeEnvironment.getApplication();
            ContainerActivity shell = AppHost.launchSignedIn(backend, "claire.martin@example.com", "Carrousel1");
            // Kept so the test can prove the tick replaced the token.
            String firstToken = ContainerActivity.getToken();
            Intent started = null;
            // Drains every started-service intent the shadow recorded, keeping the last one aimed
            // at LoginCheckService and skipping other services.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (LoginCheckService.class.getName().equals(service.getComponent().getClassName())) {
                    started = service;
                }
            }
            assertNotNull("the check was not started", started);
            // Pins the interval to 30 minutes, which is what one call to halfHourTick represents.
            assertEquals(TimeUnit.MINUTES.toMillis(30), LoginCheckService.SERVICE_INTERVAL);

            // Built from the intent the app started, so the service sees the same extras.
            check = Robolectric.buildService(LoginCheckService.class, started).create();
            halfHourTick(check.get());
            // Waits for both the new token and the log entry, because the sign-in completes
            // asynchronously.
            AppHost.waitFor(() -> !firstToken.equals(ContainerActivity.getToken()) && logged(backend));
            assertTrue(backend.getReceived("orchestrator").toString().contains("/customer/automatic/login"));
            assertEquals("1001", ContainerActivity.getUser().getCustomerId());
            // The new token is also saved under Const.FID_SHARED_PREF_AUTHORIZATION and must equal
            // the one held in memory.
            assertEquals(ContainerActivity.getToken(), app.getSharedPreferences(Const.FID_SHARED_PREF, Context.MODE_PRIVATE)
                    .getString(Const.FID_SHARED_PREF_AUTHORIZATION, null));
        } finally {
            if (check != null) {
                check.destroy();
            }
            AppHost.stop(backend);
            AppHost.signOut();
        }
    }

    /** What the service's timer runs every interval (the test does not wait half an hour). */
    private static void halfHourTick(LoginCheckService service) throws Exception {
        // The task class is loaded by its binary name. Its constructor takes the enclosing
        // service, as a non-static inner class's constructor does.
        Class<?> task = Class.forName(LoginCheckService.class.getName() + "$AutomaticRecurrentLoginTask");
        java.lang.reflect.Constructor<?> constructor = task.getDeclaredConstructor(LoginCheckService.class);
        constructor.setAccessible(true);
        ((TimerTask) constructor.newInstance(service)).run();
    }

    private static boolean logged(MallBackend backend) {
        for (JsonObject log : backend.getReceived("logger")) {
            // An entry counts only if it has code "ASI2" and this account's email. The has check
            // skips entries that carry no email.
            if ("ASI2".equals(log.get("code").getAsString()) && log.has("email")
                    && "claire.martin@example.com".equals(log.get("email").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
