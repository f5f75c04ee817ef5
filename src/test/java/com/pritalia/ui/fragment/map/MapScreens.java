/*
 * Shared setup and polling for the map-screen tests. start mounts storage, starts the mall back
 * end and clears indoor positioning before the activity is launched; stop clears positioning again
 * and always stops the back end. shown waits until the activity's current fragment has the
 * requested type and passes a readiness check. walk advances the main looper's clock in 100 ms
 * steps until a condition holds. Tests call start before launching and stop in their teardown.
 */
package com.pritalia.ui.fragment.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * What the tests of the map screens share: the back end up with the indoor positioning of an
 * earlier test ended, the map screen once it is ready, and the positioning replay played on.
 */
public final class MapScreens {

    private MapScreens() {
    }

    /** The back end, before the app is launched: call stop in the test's end. */
    public static MallBackend start() throws Exception {
        // The map is installed on the device's shared storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MallBackend backend = AppHost.startBackend();
        // Cleared after the back end is up, so a launch never picks up positioning left by an
        // earlier test.
        AppHost.forgetIndoorLocation();
        return backend;
    }

    public static void stop(MallBackend backend) throws Exception {
        // The positioning the map started (its replay, the last fix and alert) outlives the test
        try {
            AppHost.forgetIndoorLocation();
        } finally {
            // In finally so the back end stops even when clearing the positioning throws.
            AppHost.stop(backend);
        }
    }

    /** The activity's map screen of this type, once ready holds for it. */
    public static <T extends PlanFragment> T shown(ContainerActivity activity, Class<T> type, Predicate<T> ready) throws Exception {
        // Type and readiness are checked on the same poll, and the cast runs only once isInstance
        // holds, so another fragment in front just keeps the wait going.
        AppHost.waitFor(() -> type.isInstance(activity.getCurrentFragment()) && ready.test(type.cast(activity.getCurrentFragment())));
        // The fragment is read again rather than taken from the poll; if it was replaced after the
        // wait, this cast throws.
        return type.cast(activity.getCurrentFragment());
    }

    /** Whether the map's floor panel has its buttons. */
    public static boolean floorsListed(PlanFragment map) {
        // False while the fragment has no view yet, so it can be polled right after a navigation;
        // a view without the floor panel gives a NullPointerException.
        return map.getView() != null && ((ViewGroup) map.getView().findViewById(R.id.map_footer_floors)).getChildCount() > 0;
    }

    /**
     * Runs the app's clock (the positioning replay's delays) by tenths of a second, each followed
     * by afterEach, until the condition holds; fails after that many steps.
     */
    public static void walk(int steps, Callable<Boolean> condition, Runnable afterEach) throws Exception {
        // The condition is checked before every step, so no step runs when it already holds; with
        // 300 steps the clock moves at most 30 seconds.
        for (int i = 0; i < steps && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            afterEach.run();
        }
        // Checked once more after the loop, so the step that made it true still passes; otherwise
        // the test fails here.
        assertTrue(condition.call());
    }
}
