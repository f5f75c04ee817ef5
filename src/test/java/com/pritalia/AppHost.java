package com.pritalia;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gigya.socialize.android.GSAPI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.MapUtils;
import com.telmeno.smartparksample.smartpark.SPService;
import com.telmeno.smartparksample.smartpark.SmartPark;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The host's part of a start under Robolectric: the back end on the port of the app's settings,
 * the content providers a device installs before the app runs, the launcher intent, and waits on
 * the app's background threads (their results come back through the main looper).
 */
public final class AppHost {

    /**
     * One limit shared by every waitFor. With 20 ms sleeps, 15 s allows at most about 750 rounds
     * of looper idling.
     */
    private static final long TIMEOUT_MS = 15000;
    /**
     * Filled by the latest launch only. It is cleared when that launch starts, and
     * startedWithShell copies it out so callers cannot change it.
     */
    private static final List<Intent> sStartedWithShell = new ArrayList<>();

    private AppHost() {
    }

    /**
     * The stand-in back end on the port of the app's conf_proxy_sitecore_base setting, read from
     * its resource file: the app itself must not start before the back end (tests run with
     * LazyApplication).
     */
    public static MallBackend startBackend() throws IOException {
        return startBackend(new File(MallBackend.DEFAULT_DATA_DIR));
    }

    /** The same, serving the mall data of another folder (a test's own variant of the data). */
    public static MallBackend startBackend(File dataDir) throws IOException {
        // The path is relative to the working directory, so the file is only found when tests run
        // from the module folder.
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        // Captures the setting's text up to the next '<'. When that URL has port 8080, URI.getPort
        // gives 8080; when it has no explicit port, it gives -1.
        Matcher host = Pattern.compile("name=\"conf_proxy_sitecore_base\"[^>]*>([^<]+)<").matcher(strings);
        // When the setting is absent, find() returns false and group(1) then throws
        // IllegalStateException, which fails the test at start-up.
        host.find();
        return MallBackend.start(URI.create(host.group(1)).getPort(), dataDir);
    }

    /**
     * Ends the test's work with it, then its back end: the app's calls under way get their answers
     * and hand them to this test's screens, not to the next test's back end and screens.
     */
    public static void stop(MallBackend backend) throws Exception {
        // The wait runs first and the back end stops in finally, so a timeout still frees the port
        // for the next test.
        try {
            waitFor(() -> !callsUnderWay());
        } finally {
            backend.stop();
        }
    }

    /** Whether one of the app's background threads (its rx calls, tasks, map and sign-in threads) is at work. */
    private static boolean callsUnderWay() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // Names are matched by prefix, and 'Thread-' catches any unnamed java.lang.Thread, not
            // only the app's. A thread counts as busy only while it is RUNNABLE or BLOCKED.
            // WAITING or TIMED_WAITING threads, such as idle pool workers, do not hold up the
            // wait.
            if ((name.startsWith("RxNewThreadScheduler") || name.startsWith("AsyncTask") || name.startsWith("Thread-") || name.equals("gigya-request"))
                    && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /** The last dialog shown over this activity (not one that work of an earlier test showed over its own); null if none. */
    public static <T extends Dialog> T dialogOver(Activity activity, Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest. Each dialog's context is unwrapped through its
        // ContextWrapper bases until it is this activity or no longer a wrapper. A dialog built on
        // a theme wrapper around the activity therefore still matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context != activity && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity) {
                // The newest dialog over the activity is cast even if it is not of type. A
                // mismatch throws ClassCastException instead of moving on to an older dialog.
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /**
     * A copy of the mall data (in a new temporary folder) whose file, relative to the data folder,
     * is the original text with each target replaced by its replacement.
     */
    public static File dataWith(String file, String... targetsAndReplacements) throws IOException {
        Path from = Paths.get(MallBackend.DEFAULT_DATA_DIR);
        // Each call makes a new temporary folder, and nothing here deletes it.
        Path to = Files.createTempDirectory("mall-data");
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields each folder before its contents, so every folder exists before
            // files are copied into it. The root relativizes to an empty path and maps onto the
            // existing temp folder, which REPLACE_EXISTING allows.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path edited = to.resolve(file);
        String text = new String(Files.readAllBytes(edited), StandardCharsets.UTF_8);
        // Arguments are read in pairs. For example, ("a.json", "old", "new") replaces every "old"
        // with "new"; a last target with no replacement fails with an exception.
        for (int i = 0; i < targetsAndReplacements.length; i += 2) {
            // Each target must occur in the text as edited by the earlier pairs, so a typo in a
            // test fails loudly instead of serving unchanged data.
            if (!text.contains(targetsAndReplacements[i])) {
                throw new AssertionError(file + " has no " + targetsAndReplacements[i]);
            }
            text = text.replace(targetsAndReplacements[i], targetsAndReplacements[i + 1]);
        }
        Files.write(edited, text.getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }

    /**
     * Launches the app as a customer who signed in on an earlier run: the back end opens the
     * session, the app finds the user and token its sign-in saved, and the sign-in service holds
     * the session's token.
     */
    public static ContainerActivity launchSignedIn(MallBackend backend, String email, String password) throws Exception {
        JsonObject response = emailLogin(backend, email, password).getAsJsonObject("response");
        JsonObject session = response.getAsJsonObject("session");
        // The preferences are committed before launch so the app finds the saved user and
        // authorization on its first start. commit writes synchronously, unlike apply.
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.FID_SHARED_PREF, Context.MODE_PRIVATE).edit()
                .putString(Const.FID_SHARED_PREF_USER, response.get("customer").toString())
                .putString(Const.FID_SHARED_PREF_AUTHORIZATION, session.get("authorization").getAsString())
                .commit();
        ContainerActivity activity = launch();
        // The sign-in session is set after launch, once an activity exists to pass to
        // GigyaManager.getInstance.
        GigyaManager.getInstance(activity).setSession(session.get("gtoken").getAsString(), session.get("gsecret").getAsString());
        return activity;
    }

    /** The back end's answer (its envelope) to an email sign-in of the centre's customer. */
    public static JsonObject emailLogin(MallBackend backend, String email, String password) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("centerID", 1);
        login.addProperty("email", email);
        login.addProperty("password", password);
        login.addProperty("origin", "email");
        // setDoOutput makes this a POST. getInputStream sends the body and throws IOException on
        // an HTTP error status, which fails the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + "/ws/v2/customer/login").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(login.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Launches the app as its launcher icon does and returns the shell it opens. */
    public static ContainerActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN and LAUNCHER activity. It returns
        // null when there is none, and launch(Intent) then fails on getComponent.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Forgets the sign-in of launchSignedIn, which the app keeps in static state across tests (the
     * sign-in manager with the preferences of the install it met first among it).
     */
    public static void signOut() {
        // Clears the user and token held statically by ContainerActivity, the GSAPI session and
        // the GigyaManager singleton, so the next test sees none of this one's sign-in.
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
        GSAPI.getInstance().setSession(null);
        try {
            // A reflection failure becomes an AssertionError, since signOut declares no checked
            // exceptions.
            staticField(GigyaManager.class, "instance", null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the app with this intent (a notification's or a link's) and returns the shell it opens. */
    public static ContainerActivity launch(Intent launcher) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Providers are installed before the launcher activity is built, so the manifest's
        // providers exist when the app starts.
        installProviders(app);
        resetClickDebounce();
        // What the app started before (the map's feature-needs page over an earlier shell) is no
        // part of this launch: left queued, it would be taken for the shell this launch opens
        while (shadowOf(app).getNextStartedActivity() != null) {
            // taken off the queue
        }
        // The launcher activity is taken through create, start and resume. Robolectric only
        // records the activities it starts in the started queue and does not create them.
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        // A one-slot array lets the lambda hand the found intent back, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        sStartedWithShell.clear();
        // Polls the started queue while idling the looper. Activities other than the shell are
        // saved in order for startedWithShell, and polling continues. The first ContainerActivity
        // intent is kept in next[0] and ends the wait. If the shell never starts, waitFor times
        // out.
        waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && !ContainerActivity.class.getName().equals(started.getComponent().getClassName())) {
                sStartedWithShell.add(started);
                return false;
            }
            return (next[0] = started) != null;
        });
        // The shell is built from the exact intent the launcher sent, so its extras, for example
        // from a notification, reach it.
        ContainerActivity shell = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        // The start's calls (the served settings among them: till they come, the app runs on its bundled ones) answered
        waitFor(() -> !callsUnderWay());
        return shell;
    }

    /** What the last launch started with the shell (the notification question over it), in order. */
    public static List<Intent> startedWithShell() {
        return new ArrayList<>(sStartedWithShell);
    }

    /**
     * Opens the served menu entry of this target (e.g. "movies") as its menu button does, and
     * returns its link.
     */
    public static String openMenu(ContainerActivity activity, String target) {
        // Takes the first entry whose URL has a target query parameter equal to target. Entries
        // without a URL are skipped.
        for (Homepage.MenuItem item : Centre.getInstance().getHomepage().getListMenuItem()) {
            if (item.getUrl() != null && target.equals(Uri.parse(item.getUrl()).getQueryParameter("target"))) {
                activity.goToURL(item.getUrl(), true);
                // Idling runs whatever goToURL queued on the main looper before the link is
                // returned.
                shadowOf(Looper.getMainLooper()).idle();
                return item.getUrl();
            }
        }
        throw new AssertionError("No menu entry for " + target);
    }

    /** The texts of the shown views with this id under root, in screen order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view prunes its whole subtree, so texts under it are skipped even when
        // their own visibility is VISIBLE.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** The row of a list (its child) that shows this text in its view with this id; null if none. */
    public static View rowWith(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only direct children count as rows. For a ListView these are the views laid out now,
            // not every adapter item.
            if (texts(list.getChildAt(i), id).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The choices of a multiple-choice dialog (a list's filter), in order. */
    public static List<String> choices(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each label is the adapter item's toString, which is also what tick looks up.
            choices.add(list.getAdapter().getItem(i).toString());
        }
        return choices;
    }

    /** Ticks this choice, not ticked yet, of a multiple-choice dialog as a tap on its row does. */
    public static void tick(AlertDialog dialog, String choice) {
        ListView list = dialog.getListView();
        int position = choices(dialog).indexOf(choice);
        // The assertion keeps tick one-way, because clicking an already ticked row would untick
        // it.
        assertFalse(list.isItemChecked(position));
        // The row view comes fresh from the adapter, and position also serves as the item id
        // passed to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Ends the indoor positioning and SmartPark of an earlier test, whose singletons outlive the
     * application of that test: call it before launching the app.
     */
    public static void forgetIndoorLocation() throws Exception {
        // Reads the old singleton and nulls the field in one step, leaving it empty for the next
        // launch.
        NaoServiceProvider provider = (NaoServiceProvider) staticField(NaoServiceProvider.class, "sInstance", null);
        if (provider != null) {
            provider.disconnectBothServices();
        }
        // Only the receiver is unregistered, through the LocalBroadcastManager of the context
        // SmartPark kept. The same staticField call nulls the instance field.
        SmartPark smartPark = (SmartPark) staticField(SmartPark.class, "instance", null);
        if (smartPark != null) {
            Field context = SmartPark.class.getDeclaredField("mContext");
            Field receiver = SmartPark.class.getDeclaredField("mSmartParkEventReceiver");
            context.setAccessible(true);
            receiver.setAccessible(true);
            LocalBroadcastManager.getInstance((Context) context.get(smartPark))
                    .unregisterReceiver((BroadcastReceiver) receiver.get(smartPark));
        }
        // These remaining static fields are only nulled; nothing they held is shut down first.
        staticField(GeolocationService.class, "instance", null);
        staticField(MapUtils.class, "listFloorsWithParking", null);
        SPService.lastLocationReceived = null;
    }

    /** Reads a static field, then sets it to value. */
    private static Object staticField(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones, and a
        // wrong name throws NoSuchFieldException. setAccessible allows private fields to be read
        // and written.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper before checking, so results posted by background
        // threads are delivered first. The deadline is checked after the condition, so a condition
        // that holds in the final round still returns.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            // The short sleep gives background threads time to run between idles.
            Thread.sleep(20);
        }
    }

    /**
     * ButterKnife lets one click through until the main looper runs its re-enable task; a test that
     * ended before that would block clicks in the next one (a new process starts enabled).
     */
    private static void resetClickDebounce() throws Exception {
        // Looks up ButterKnife's internal class and static field by name, so a renamed class or
        // field fails with a reflection exception.
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Robolectric leaves the manifest's providers (Firebase's init among them) to the test. */
    private static void installProviders(Application app) throws Exception {
        // Each provider class is loaded by its manifest name and registered under its authority.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }
}
