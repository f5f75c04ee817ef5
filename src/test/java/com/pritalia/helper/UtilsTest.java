/*
 * Checks three Utils helpers under Robolectric. The first reads connectivity from a shadowed
 * ConnectivityManager, the second reads a file path that does not exist, and the third checks a
 * date range whose end has passed. No test starts a back end; each needs only the application
 * context.
 */
package com.pritalia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// Utils needs no app start: a plain Application keeps this test apart from URApplication
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void internetConnectionFollowsTheActiveNetwork() {
        // The first assertion relies on the active network that Robolectric reports by default
        // counting as connected, before anything is shadowed.
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(Utils.isInternetConnected(context));

        // A network that exists but is DISCONNECTED must read as offline. This case is kept apart
        // from having no active network at all (null), which is checked next.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utils.isInternetConnected(context));

        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(Utils.isInternetConnected(context));
    }

    @Test
    public void aMissingFileReadsAsNull() {
        assertNull(Utils.convertFileToString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.kml").getPath()));
    }

    @Test
    public void aRangeThatEndedYesterdayStaysEndedAndTheEndDateIsLeftAsItWas() {
        // Thirty-six hours back puts the end a day and a half in the past, so the range has surely
        // ended whatever the current hour.
        Date end = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(36));
        long endTime = end.getTime();
        assertFalse(Utils.isNowBetweenDates(null, end));
        // Two calls and then a getTime comparison: this checks that the call leaves the caller's
        // Date unchanged, so a second call answers like the first.
        assertFalse(Utils.isNowBetweenDates(null, end));
        assertEquals(endTime, end.getTime());
    }
}
