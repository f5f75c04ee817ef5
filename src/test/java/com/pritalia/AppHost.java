package com.pritalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of a start under Robolectric: the back end on the port of the app's settings,
 * the content providers a device installs before the app runs, the launcher intent, and waits on
 * the app's background threads (their results come back through the main looper).
 */
public final class AppHost {

    private static final long TIMEOUT_MS = 15000;

    private AppHost() {
    }

    /**
     * The stand-in back end on the port of the app's conf_proxy_sitecore_base setting, read from
     * its resource file: the app itself must not start before the back end (tests run with
     * LazyApplication).
     */
    public static MallBackend startBackend() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher host = Pattern.compile("name=\"conf_proxy_sitecore_base\"[^>]*>([^<]+)<").matcher(strings);
        host.find();
        return MallBackend.start(URI.create(host.group(1)).getPort());
    }

    /** Launches the app as its launcher icon does and returns the shell it opens. */
    public static ContainerActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installProviders(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Robolectric leaves the manifest's providers (Firebase's init among them) to the test. */
    private static void installProviders(Application app) throws Exception {
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }
}
