/*
 * Wraps a ContainerActivity shell and the LoyaltyActivity it starts, so tests can act as the user.
 * They launch signed out, open a menu entry and pick up the started prehome, then type, click and
 * wait on its current fragment. Every action ends with idle(), which runs the main looper's queued
 * work so the next check sees its effect; slower back-end work is waited for with AppHost.waitFor.
 * mStarted keeps the intent the prehome was started with, which reopenPrehome and returnToShell
 * reuse, so openStartedPrehome must run first. Static helpers turn the back end's recorded
 * orchestrator calls and logger entries into strings and check finished activities.
 */
package com.pritalia.ui.fragment.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pritalia.AppHost;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What the loyalty tests do as the user: open the prehome from the shell, type, click, wait. */
public final class LoyaltyFlow {

    /**
     * The shell launched once per flow; it is never replaced.
     */
    public final ContainerActivity mContainer;
    /**
     * Null until openStartedPrehome; replaced by each reopenPrehome, so lambdas read it afresh
     * rather than keeping an old instance.
     */
    public LoyaltyActivity mLoyalty;
    /**
     * Package-private so tests can read the start intent's extras, such as the prehome reason.
     */
    ShadowActivity.IntentForResult mStarted;

    private LoyaltyFlow(ContainerActivity container) {
        mContainer = container;
    }

    /** The app launched as from its icon (the back end must be up). */
    public static LoyaltyFlow launch() throws Exception {
        // Signs out before launching so no user, token or sign-in manager from an earlier test
        // reaches this shell.
        signOut();
        return new LoyaltyFlow(AppHost.launch());
    }

    /**
     * What ends with the install a test ends (tests share one process): the signed-in user, and the
     * sign-in manager with the preferences of the install it met first.
     */
    public static void signOut() throws Exception {
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
        // The private static instance is reset by reflection, so the next GigyaManager.getInstance
        // builds a new manager against the current install's preferences.
        java.lang.reflect.Field manager = com.pritalia.ui.utils.GigyaManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Opens a menu entry of the shell as its home button does. */
    public LoyaltyFlow menu(String target) {
        mContainer.goToURL("carrousel://menu?target=" + target, true);
        // Runs the navigation the URL queued, so the started activities can be read right after.
        idle();
        return this;
    }

    /** The prehome the shell (or one of its screens) has just asked for, now started. */
    public LoyaltyActivity openStartedPrehome() {
        // Other activities the shell started on the way (itself again, the permission screens) are passed over
        do {
            // Each call consumes one started-for-result entry; when the queue runs out the
            // assertion fails instead of looping.
            mStarted = shadowOf(mContainer).getNextStartedActivityForResult();
            assertNotNull("no prehome started", mStarted);
        } while (!LoyaltyActivity.class.getName().equals(mStarted.intent.getComponent().getClassName()));
        // setup() takes the new activity through creation to resumed, then idle() lets its first
        // fragment settle.
        mLoyalty = Robolectric.buildActivity(LoyaltyActivity.class, mStarted.intent).setup().get();
        idle();
        return mLoyalty;
    }

    /** The same prehome opened again from the start, as a new visit. */
    LoyaltyActivity reopenPrehome() {
        // Builds a fresh activity from the same start intent, so the prehome begins again at its
        // first screen.
        mLoyalty = Robolectric.buildActivity(LoyaltyActivity.class, mStarted.intent).setup().get();
        idle();
        return mLoyalty;
    }

    /** Clicks a view of the shell's current screen. */
    public LoyaltyFlow clickInShell(int id) {
        // Looks in the shell's current fragment, not the prehome, for screens such as the discover
        // page.
        mContainer.getCurrentFragment().getView().findViewById(id).performClick();
        idle();
        return this;
    }

    /** The back end's answer to the followed-events call the news and the map make for the user. */
    static int followedEventsStatus(MallBackend backend, String customerId, String authorization, String gtoken) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(backend.getBaseUrl()
                + "/ws/v2/customer/" + customerId + "/geolocatedEvent").openConnection();
        // The Authorization header takes the shell token as given, while the sign-in service
        // session goes in Gtoken with a "Bearer " prefix.
        connection.setRequestProperty("Authorization", authorization);
        connection.setRequestProperty("Gtoken", "Bearer " + gtoken);
        // HttpURLConnection throws on an error HTTP status, so only a successful answer reaches
        // the parsing; the returned value is the "status" field of the JSON body.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new com.google.gson.JsonParser().parse(new java.io.InputStreamReader(in, "UTF-8")).getAsJsonObject().get("status").getAsInt();
        }
    }

    /** Hands the prehome's result back to the shell, as the system does when it finishes. */
    void returnToShell() {
        ShadowActivity prehome = shadowOf(mLoyalty);
        // Delivers the prehome's recorded result code and intent to the shell as the reply to
        // mStarted's request.
        shadowOf(mContainer).receiveResult(mStarted.intent, prehome.getResultCode(), prehome.getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    public <T> T screen(Class<T> type) throws Exception {
        AppHost.waitFor(() -> type.isInstance(mLoyalty.getCurrentFragment()));
        return (T) mLoyalty.getCurrentFragment();
    }

    public View view(int id) {
        View view = mLoyalty.getCurrentFragment().getView().findViewById(id);
        // A missing view fails with its resource entry name, not a bare null.
        assertNotNull("no view " + mLoyalty.getResources().getResourceEntryName(id), view);
        return view;
    }

    LoyaltyFlow type(int id, String text) {
        EditText field = (EditText) view(id);
        // Focus comes first so the field's focus state is set before the text watchers run on
        // setText.
        field.requestFocus();
        field.setText(text);
        idle();
        return this;
    }

    /** Moves the focus away from a field, which checks it. */
    LoyaltyFlow leave(int id) {
        View field = view(id);
        // Calls the field's listener directly with hasFocus false, the same check a real focus
        // change would trigger.
        field.getOnFocusChangeListener().onFocusChange(field, false);
        idle();
        return this;
    }

    public LoyaltyFlow click(int id) {
        View view = view(id);
        // Clicking a disabled view fails the test with the view's name instead of going on.
        assertEquals("disabled: " + mLoyalty.getResources().getResourceEntryName(id), true, view.isEnabled());
        view.performClick();
        idle();
        return this;
    }

    /** The error under a field, from its TextInputLayout (the field's grand-parent). */
    CharSequence error(int id) {
        // Two parents up because the design TextInputLayout holds the EditText inside an inner
        // frame.
        return ((TextInputLayout) view(id).getParent().getParent()).getError();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static void idle() {
        // Runs every task queued on the main looper now, including those the last action posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets tests reach the wait through LoyaltyFlow alongside the other helpers.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition);
    }

    /** The dialog on screen, once shown. */
    AlertDialog dialog() throws Exception {
        // Not the progress shown while the back end answers
        AppHost.waitFor(() -> {
            // Only a showing AlertDialog counts; a ProgressDialog is an AlertDialog subclass and
            // is passed over.
            AlertDialog dialog = AppHost.dialogOver(mLoyalty, AlertDialog.class);
            return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
        });
        return AppHost.dialogOver(mLoyalty, AlertDialog.class);
    }

    static String message(AlertDialog dialog) {
        // The message comes from Robolectric's shadow of the dialog.
        return String.valueOf(Shadow.<org.robolectric.shadows.ShadowAlertDialog>extract(dialog).getMessage());
    }

    static void press(AlertDialog dialog, int which) {
        // The button is looked up by its DialogInterface constant, such as BUTTON_NEUTRAL.
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Alias tests can pass to press() for the positive button.
     */
    static final int YES = DialogInterface.BUTTON_POSITIVE;

    /** A provider account signed in on the device, which social sign-in uses. */
    public static void deviceAccount(String type, String email) {
        // The account is added to the application's shadow AccountManager, where the app reads
        // device accounts.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, type));
    }

    /** The orchestrator calls the back end answered, as "METHOD /path status". */
    public static List<String> calls(MallBackend backend) {
        List<String> calls = new ArrayList<>();
        // Each recorded orchestrator call gives method, path and status, for example "POST
        // /customer/register 200".
        for (JsonObject call : backend.getReceived("orchestrator")) {
            calls.add(call.get("method").getAsString() + " " + call.get("path").getAsString() + " " + call.get("status").getAsString());
        }
        return calls;
    }

    /** The codes of the logs the app sent, with their customer id and email. */
    static List<String> logs(MallBackend backend) {
        List<String> logs = new ArrayList<>();
        for (JsonObject log : backend.getReceived("logger")) {
            // A missing customerId or email is written as "-", so a record with code 220, customer
            // 1001 and no email reads "220 1001 -".
            logs.add(log.get("code").getAsString() + " " + (log.has("customerId") ? log.get("customerId").getAsString() : "-")
                    + " " + (log.has("email") ? log.get("email").getAsString() : "-"));
        }
        return logs;
    }

    static Activity finishedWith(Activity activity, int resultCode) {
        // Checks the activity has called finish before comparing the result code its shadow
        // recorded.
        assertEquals(true, activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        return activity;
    }
}
