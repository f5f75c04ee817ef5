/*
 * Robolectric tests that drive the news timeline of ContainerActivity against a MallBackend
 * started inside each test. They check which news rows are listed and in what order, how the
 * category filter dialog narrows them, whether a news detail opens on its video or its image, and
 * where an event's participate button leads. Each test must start the backend before launching the
 * app. It then calls timeline(), which opens the menu entry only when needed and waits for rows.
 * The helpers let the main looper run before reading views, because list and dialog updates are
 * posted rather than applied at once.
 */
package com.pritalia.ui.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
// A screen tall enough for the whole timeline
@Config(qualifiers = "w360dp-h3000dp")
public class NewsFragmentTest {

    /**
     * Titles of the five hot news in the backend data; rows are found and compared by these exact
     * strings.
     */
    private static final String EVENT = "La chasse au trésor du Carrousel";
    private static final String NIGHT = "Nocturne shopping";
    private static final String OPENING = "Maison Lin ouvre ses portes";
    private static final String WORKSHOPS = "Ateliers créatifs pour les enfants";
    private static final String SHOW = "Défilé de mode";

    /**
     * Set by each test when it starts the backend; tearDown stops whatever it holds.
     */
    private MallBackend mBackend;

    @After
    public void tearDown() throws Exception {
        // Stopping the backend and then signing out keeps the signed-in session of one test from
        // carrying into the next.
        AppHost.stop(mBackend);
        AppHost.signOut();
    }

    @Test
    public void timelineListsTheHotNewsAndFiltersThemByCategory() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = timeline(AppHost.launch());

        // Hot news not over yet, newest first (the loyalty news is not hot, the summer sales are over)
        assertEquals(Arrays.asList(EVENT, NIGHT, OPENING, WORKSHOPS, SHOW), rows(activity));
        // Each call taps the multi spinner again and returns a new dialog; the ticks made earlier
        // are still set in it.
        AlertDialog filter = openFilter(activity);
        assertEquals(Arrays.asList("Tout", "Événement", "Bons plans", "Nouveautés", "Vie du centre"), AppHost.choices(filter));
        // tick toggles the checkbox with this label; choices() above gives the labels in the order
        // the dialog lists them.
        AppHost.tick(filter, "Vie du centre");
        validate(filter);
        assertEquals(Arrays.asList(WORKSHOPS, SHOW), rows(activity));

        filter = openFilter(activity);
        AppHost.tick(filter, "Tout");
        validate(filter);
        // Ticking "Tout" brings back all five hot news, whatever was ticked before.
        assertEquals(5, rows(activity).size());
    }

    @Test
    public void severalCategoriesOrEveryOneShowTheirNewsByCategory() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = timeline(AppHost.launch());

        // Filtered lists come ordered by category: deals, mall life, what's new, events
        AlertDialog filter = openFilter(activity);
        AppHost.tick(filter, "Vie du centre");
        AppHost.tick(filter, "Bons plans");
        validate(filter);
        // Deals come before mall life here: NIGHT first, then WORKSHOPS and SHOW, whatever their
        // dates.
        assertEquals(Arrays.asList(NIGHT, WORKSHOPS, SHOW), rows(activity));

        // Every category ticked but "all" is the same as "all"
        filter = openFilter(activity);
        // The earlier ticks on mall life and deals are kept, so these two ticks leave all four
        // categories set.
        AppHost.tick(filter, "Événement");
        AppHost.tick(filter, "Nouveautés");
        validate(filter);
        // Same five news as unfiltered but grouped by category: the deal NIGHT, the two mall-life
        // news, OPENING, then EVENT last, where the unfiltered timeline had EVENT first.
        assertEquals(Arrays.asList(NIGHT, WORKSHOPS, SHOW, OPENING, EVENT), rows(activity));
    }

    @Test
    public void aNewsOpensOnItsVideoOrElseOnItsImage() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = timeline(AppHost.launch());

        // OPENING has no video, so the image view shows and the web view is hidden.
        open(activity, OPENING);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.visual_news).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_news).getVisibility());
        assertEquals("Découvrez le linge de maison en lin lavé et la vaisselle artisanale.",
                ((TextView) activity.findViewById(R.id.content_news)).getText().toString().trim());

        activity.onBackPressed();
        // Back leaves NewsFragment current, so timeline() skips the menu and only waits for the
        // rows to come back.
        timeline(activity);
        open(activity, SHOW);
        WebView video = (WebView) activity.findViewById(R.id.video_news);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.visual_news).getVisibility());
        // The video page URL is built on the backend's base URL, so it follows whatever address
        // the backend was started on.
        assertEquals(mBackend.getBaseUrl() + "/pages/defile-video", shadowOf(video).getLastLoadedUrl());
    }

    @Test
    public void aSignedInCustomerParticipatesInAnEventUnderWay() throws Exception {
        // The treasure hunt started an hour ago
        mBackend = AppHost.startBackend(AppHost.dataWith("carrousel/news.json",
                "\"validityFrom\": \"@+1 14:00\", \"validityTo\": \"@+1 18:00\"", "\"validityFrom\": \"@-1\", \"validityTo\": \"@+1 18:00\""));
        // Signs in as the customer whose id 1001 followedEventsAsked looks for in the request
        // path.
        ContainerActivity activity = timeline(AppHost.launchSignedIn(mBackend, "claire.martin@example.com", "Carrousel1"));

        View event = row(activity, EVENT);
        TextView participate = (TextView) event.findViewById(R.id.actu_item_button_1);
        assertEquals("Je participe", participate.getText().toString());
        assertTrue(participate.performClick());
        // The map appears only after the backend has answered, so the test polls the recorded
        // calls rather than checking the fragment at once.
        AppHost.waitFor(() -> followedEventsAsked(mBackend));
        assertEquals(PrescriptorsMapFragment.class, activity.getCurrentFragment().getClass());
    }

    /** Whether the customer's followed events were asked for, as the signed-in customer. */
    private static boolean followedEventsAsked(MallBackend backend) {
        // Scans the calls the backend recorded under "orchestrator"; it is true only for the
        // customer's geolocated events path with a 200 status, and false when no such call was
        // made.
        for (JsonObject call : backend.getReceived("orchestrator")) {
            if (call.get("path").getAsString().equals("/customer/1001/geolocatedEvent") && call.get("status").getAsInt() == 200) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also used outside this class within the package. Returns only once NewsFragment is current
     * and the list has at least one child, because the rows load after the fragment appears.
     */
    static ContainerActivity timeline(ContainerActivity activity) throws Exception {
        if (!(activity.getCurrentFragment() instanceof NewsFragment)) {
            AppHost.openMenu(activity, "timeline");
        }
        AppHost.waitFor(() -> activity.getCurrentFragment() instanceof NewsFragment
                && ((ViewGroup) activity.findViewById(R.id.actus_listView)).getChildCount() > 0);
        return activity;
    }

    static View row(ContainerActivity activity, String title) {
        // Returns the list child whose title view reads this title. This works only for rows that
        // are laid out, which the tall screen in @Config ensures for the whole timeline.
        return AppHost.rowWith((ViewGroup) activity.findViewById(R.id.actus_listView), R.id.actu_item_txtTitle, title);
    }

    private static void open(ContainerActivity activity, String title) throws Exception {
        assertTrue(row(activity, title).performClick());
        // Waiting for the detail title to match keeps the test from reading views left over from a
        // detail opened earlier.
        AppHost.waitFor(() -> activity.getCurrentFragment() instanceof NewsDetailFragment
                && title.equals(((TextView) activity.findViewById(R.id.title_news)).getText().toString()));
    }

    private static List<String> rows(ContainerActivity activity) {
        // Lets pending main-looper work run so the list reflects the last filter before its titles
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return AppHost.texts(activity.findViewById(R.id.actus_listView), R.id.actu_item_txtTitle);
    }

    private static AlertDialog openFilter(ContainerActivity activity) {
        assertTrue(activity.findViewById(R.id.multi_spinner).performClick());
        // The filter dialog opened by the spinner tap is looked up over the activity as a platform
        // AlertDialog.
        return AppHost.dialogOver(activity, AlertDialog.class);
    }

    private static void validate(AlertDialog dialog) {
        // The positive button applies the ticks; the idle that follows lets the list refresh
        // before the next read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
