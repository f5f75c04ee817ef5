/*
 * Checks where the application takes its language conf and config when it starts. The first source
 * is a running MallBackend, the second is the SharedPreferences cache once the back end is down,
 * and the third is the files bundled in the app when nothing is cached. LazyApplication delays
 * onCreate until the application is first asked for, so the back end must be started before that
 * call. Later starts are run by calling onCreate again under a new locale qualifier, on the same
 * storage and the same Centre singleton.
 */
package com.pritalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritalia.datas.Centre;
import com.pritalia.standin.MallBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class URApplicationTest {

    /**
     * These are the expected app locales. FRENCH is the only language in the bundled conf, and
     * ENGLISH can only be picked once the served languages, which hold en-GB, are cached.
     */
    private static final Locale FRENCH = new Locale("fr", "FR");
    private static final Locale ENGLISH = new Locale("en", "GB");

    @Test
    public void startTakesConfFromTheBackEndThenFromTheCacheThenFromTheBundledFiles() throws Exception {
        MallBackend backend = AppHost.startBackend();
        URApplication app;
        SharedPreferences cache;
        try {
            // First start on an English device: the bundled languages conf only has French
            app = (URApplication) RuntimeEnvironment.getApplication();
            // This is checked before anything is awaited from the back end, so the locale still
            // comes from the bundled conf.
            assertEquals(FRENCH, appLocale(app));

            cache = app.getSharedPreferences("com.pritalia.carrousel", Context.MODE_PRIVATE);
            // Waits until Centre holds the served config and links and the served languages are in
            // the cache. Stopping the back end before this would leave the later starts nothing
            // cached to read.
            AppHost.waitFor(() -> servedConf() && Centre.getInstance().getLinks() != null
                    && cache.getString("languages", "").contains("en-GB"));
        } finally {
            AppHost.stop(backend);
        }

        // Next start, back end down: the conf cached from the back end, whose languages the
        // device locale picks from
        coldStart(app, "fr-rCA");
        // fr-CA has no exact tag in the cached languages, so its language picks fr-FR. In the same
        // way, en-US below picks en-GB.
        assertEquals(FRENCH, appLocale(app));
        coldStart(app, "en-rUS");
        assertEquals(ENGLISH, appLocale(app));
        // Right after onCreate the host search is still null, and the wait on the next line shows
        // that the cached served config replaces the bundled one afterwards.
        assertNull("the bundled config is set first", Centre.getInstance().getConfig().getHostSearch());
        AppHost.waitFor(URApplicationTest::servedConf);

        // Back end down and nothing cached: the bundled files, which are then cached
        cache.edit().clear().commit();
        coldStart(app, "en-rUS");
        assertEquals(FRENCH, appLocale(app));
        // The back end is stopped and the cache is cleared, so these keys can only be written from
        // the bundled files.
        AppHost.waitFor(() -> cache.contains("config_5.6.1") && cache.contains("infos"));
        assertNull(Centre.getInstance().getConfig().getHostSearch());
        assertNotNull(Centre.getInstance().getInfos().getAddress());
        assertNull(Centre.getInstance().getInfos().getEmail());
        // The languages cached now come from the bundled conf, which has no en-GB.
        assertFalse(cache.getString("languages", "").contains("en-GB"));
    }

    /** Only the served config names a product search host, only the served infos an e-mail. */
    private static boolean servedConf() {
        return Centre.getInstance().getConfig().getHostSearch() != null && Centre.getInstance().getInfos().getEmail() != null;
    }

    /** A later start of the same install: a new process on a device with this locale, same storage. */
    private static void coldStart(URApplication app, String deviceLocale) {
        // The qualifier is set before onCreate so the locale choice runs against the new device
        // locale.
        RuntimeEnvironment.setQualifiers(deviceLocale);
        app.onCreate();
    }

    private static Locale appLocale(URApplication app) {
        return app.getResources().getConfiguration().locale;
    }
}
