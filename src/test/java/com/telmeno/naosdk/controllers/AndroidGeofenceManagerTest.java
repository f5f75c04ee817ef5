/*
 * Checks that AndroidGeofenceManager.toGeofence turns a GeofencePDB into a Play Services Geofence
 * with the site name as its request id, and that it gives null for a circle whose radius is not
 * above zero.
 */
package com.telmeno.naosdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.location.Geofence;
import com.telmeno.naosdk.api.GeofencePDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidGeofenceManagerTest {

    @Test
    public void siteGeofenceBecomesANeverExpiringEnterExitCircle() {
        Geofence geofence = AndroidGeofenceManager.toGeofence(new GeofencePDB("mall_entrance", 48.901234, 2.345678, 250f));
        assertEquals("mall_entrance", geofence.getRequestId());
        // Play Services prints the circle as centre, radius, transitions and the expiry time (-1: never)
        String text = geofence.toString();
        // A transitions value of 3 is enter (1) and exit (2) together.
        assertTrue(text, text.contains("id:mall_entrance transitions:3 48.901234, 2.345678 250m"));
        assertTrue(text, text.endsWith("@-1]"));

        // A radius of exactly zero already gives null, so only a strictly positive radius yields a
        // geofence.
        assertNull(AndroidGeofenceManager.toGeofence(new GeofencePDB("empty", 48.9, 2.3, 0f)));
        assertNull(AndroidGeofenceManager.toGeofence(new GeofencePDB("broken", 48.9, 2.3, -5f)));
    }
}
