/*
 * Checks the movie detail screen in two ways. One goes through the app against a started back end,
 * opening a movie from the menu's list. The other needs no back end: it builds a Movie from JSON
 * and places its detail fragment directly. The assertions read the title, language, credits and
 * description line, the showtimes grouped by day in the detail and in the day picker dialog, the
 * calendar intent made from a chosen showtime, and the trailer intents. Showtimes are built
 * relative to the current clock with day(), so expected texts are formatted from the same Date
 * values instead of being written out.
 */
package com.pritalia.ui.fragment.cinemas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Movie;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.VideoFullscreenActivity;
import com.pritalia.ui.utils.DateUtils;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MovieDetailFragmentTest {

    @Test
    public void detailShowsTheMovieAndThePickedDaysShowtimesAndAddsOneToTheCalendar() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            openMovie(activity, "Le Phare des Brumes");

            assertEquals("LE PHARE DES BRUMES", text(activity, R.id.titleTextView));
            assertEquals("VF", text(activity, R.id.movie_language));
            assertEquals("De : Claire Aubert", text(activity, R.id.authorTextView));
            assertEquals("Avec : Jules Marchand, Inès Roussel", text(activity, R.id.actorsTextView));
            // The 118-minute duration is written as hours and minutes, and the same 118 gives the
            // event's end below.
            assertEquals("1h 58min - Drame - 2024 - France", text(activity, R.id.descriTextView));

            // The day picker lists the days still to come; its last one is in three days, at 20:45
            activity.findViewById(R.id.calendarLayout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ScheduleDialogFragment picker = find(activity, ScheduleDialogFragment.class);
            Spinner days = (Spinner) picker.getView().findViewById(R.id.dayspinner);
            // The last entry of the day spinner is the latest day with showings, and selecting it
            // updates both the picker and the detail screen behind it.
            days.setSelection(days.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            Date last = day(3, 20, 45);
            assertEquals(Arrays.asList("20:45"), hours((ViewGroup) picker.getView().findViewById(R.id.schedulesContainer)));
            assertEquals(new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault()).format(last), text(activity, R.id.calendarToday));
            // The detail fragment's own showtime list follows the picker's selection, so it shows
            // the same single time.
            assertEquals(Arrays.asList("20:45"), hours((ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.schedulesContainer)));

            // A showtime goes to the calendar as an event of the movie's length at the centre
            ((ViewGroup) picker.getView().findViewById(R.id.schedulesContainer)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Picking a showtime opens a confirmation dialog, and its positive button is what
            // starts the calendar intent.
            AppHost.dialogOver(activity, android.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent event = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_EDIT, event.getAction());
            assertEquals("vnd.android.cursor.item/event", event.getType());
            assertEquals(last.getTime(), event.getLongExtra("beginTime", 0));
            // The end is the start plus the movie's length: 118 minutes times 60000 ms, so a 20:45
            // start ends at 22:43.
            assertEquals(last.getTime() + 118 * 60000L, event.getLongExtra("endTime", 0));
            assertEquals("Le Phare des Brumes", event.getStringExtra("title"));
            assertEquals(activity.getString(R.string.pritalia_app_name) + ", " + Centre.getInstance().getInfos().getAddress(),
                    event.getStringExtra("eventLocation"));
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void aYouTubeTrailerOpensOutsideAndAnyOtherPlaysFullScreen() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            openMovie(activity, "Le Phare des Brumes");
            activity.findViewById(R.id.videoWebViewOverlay).performClick();
            Intent youTube = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, youTube.getAction());
            assertEquals("https://www.youtube.com/watch?v=standin01", youTube.getDataString());

            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            // A trailer that is not a YouTube link goes to the in-app full-screen player, with the
            // trailer address in the videoURL extra.
            openMovie(activity, "Course contre la nuit");
            activity.findViewById(R.id.videoWebViewOverlay).performClick();
            Intent fullScreen = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoFullscreenActivity.class.getName(), fullScreen.getComponent().getClassName());
            String trailer = backend.getBaseUrl() + "/pages/course-trailer";
            assertEquals(trailer, fullScreen.getStringExtra("videoURL"));

            // Building the player from the captured intent shows it hands that same address to its
            // VideoView.
            VideoFullscreenActivity player = Robolectric.buildActivity(VideoFullscreenActivity.class, fullScreen).setup().get();
            assertEquals(trailer, shadowOf((VideoView) player.findViewById(R.id.video_fullscreen_view)).getVideoURIString());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void showtimesAreGroupedByDayInTimeOrderAndTheNextScreeningIsTodaysFirstStillToCome() throws Exception {
        // No back end is started here: show() passes movies built in memory, so nothing depends on
        // served data.
        ContainerActivity activity = AppHost.launch();

        // Nothing left today: the first day to come is shown, its showtimes in time order
        show(activity, movie(90, "Drame", "2024", "France", day(2, 9, 0), day(1, 18, 0), day(-1, 20, 0), day(1, 10, 0)));
        assertEquals("", text(activity, R.id.nextTextView));
        assertEquals(Arrays.asList("10:00", "18:00"), hours((ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.schedulesContainer)));
        activity.findViewById(R.id.calendarLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner days = (Spinner) find(activity, ScheduleDialogFragment.class).getView().findViewById(R.id.dayspinner);
        List<String> dayNames = new ArrayList<>();
        for (int i = 0; i < days.getCount(); i++) {
            dayNames.add(((TextView) days.getAdapter().getView(i, null, days)).getText().toString());
        }
        // The spinner names the first day with the tomorrow string and later days by full weekday
        // and date, so two entries remain once yesterday is dropped.
        assertEquals(Arrays.asList(activity.getString(R.string.movies_tomorrow), new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault()).format(day(2, 9, 0))), dayNames);

        // Showtimes later today: the next screening is the first of them, and today is shown
        Calendar now = Calendar.getInstance();
        // Both extra showtimes must fall before midnight: at 21:59, two hours on is 23:59. Later
        // in the evening the test is skipped rather than failed.
        Assume.assumeTrue("needs two showtimes left today", now.get(Calendar.HOUR_OF_DAY) < 22);
        Date inAnHour = new Date(now.getTimeInMillis() + 3600000L);
        Date inTwoHours = new Date(now.getTimeInMillis() + 7200000L);
        show(activity, movie(90, "Drame", "2024", "France", inTwoHours, day(1, 10, 0), inAnHour));
        // The next screening is the earliest showtime still to come today, one hour ahead, phrased
        // by DateUtils.getTimeInTheFuture. Tomorrow's 10:00 is not part of today's list.
        assertEquals(activity.getString(R.string.movies_next_screening_with_param, DateUtils.getTimeInTheFuture(activity, inAnHour)),
                text(activity, R.id.nextTextView));
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
        assertEquals(Arrays.asList(hour.format(inAnHour), hour.format(inTwoHours)), hours((ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.schedulesContainer)));
    }

    @Test
    public void durationReadsInHoursAndMinutesOnlyAboveAnHourAndMissingDetailsAreLeftOut() throws Exception {
        ContainerActivity activity = AppHost.launch();
        // 135 minutes is above an hour and reads 2h 15min, while exactly 60 stays 60min. With
        // category, year and country absent, only the minutes remain, followed by three spaces.
        show(activity, movie(135, "Drame", "2024", "France", day(1, 10, 0)));
        assertEquals("2h 15min - Drame - 2024 - France", text(activity, R.id.descriTextView));
        show(activity, movie(60, "Drame", "2024", "France", day(1, 10, 0)));
        assertEquals("60min - Drame - 2024 - France", text(activity, R.id.descriTextView));
        show(activity, movie(45, null, null, null, day(1, 10, 0)));
        assertEquals("45min   ", text(activity, R.id.descriTextView));
    }

    /** Opens the movie list from the menu, then the movie's row. */
    private static void openMovie(ContainerActivity activity, String name) throws Exception {
        AppHost.openMenu(activity, "movies");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getAdapter() != null);
        // Scrolling to each position and forcing a 480 by 800 measure and layout makes the
        // RecyclerView bind that row, so findViewHolderForAdapterPosition returns a holder. Rows
        // without a title view are passed over, and the test fails when no row carries the name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = (TextView) row.findViewById(R.id.titleTextView);
            if (title != null && name.equals(title.getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No row for " + name);
    }

    /** Opens the detail of a movie as the movie list does. */
    private static void show(ContainerActivity activity, Movie movie) {
        MovieDetailFragment fragment = new MovieDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("MOVIE_KEY", movie);
        fragment.setArguments(args);
        activity.changeMainFragment(fragment, true, true);
        // Idling lets the fragment transaction and view creation finish before any text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the Movie by parsing hand-made JSON with Gson, so the bean is filled through its
     * field names. Showtimes become strings in the yyyyMMdd'T'HHmmss pattern in the default time
     * zone; for example, day(1, 10, 0) becomes tomorrow's date followed by T100000. A null
     * category drops the category, year and country keys together, which is how the
     * missing-details case is built.
     */
    private static Movie movie(int duration, String category, String year, String country, Date... showtimes) {
        SimpleDateFormat served = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
        List<String> schedules = new ArrayList<>();
        for (Date showtime : showtimes) {
            schedules.add(served.format(showtime));
        }
        StringBuilder movie = new StringBuilder("{\"id\":\"m\",\"name\":\"Film\",\"duration\":").append(duration);
        if (category != null) {
            movie.append(",\"category\":\"").append(category).append("\",\"releaseYear\":\"").append(year)
                    .append("\",\"productionCountry\":\"").append(country).append('"');
        }
        movie.append(",\"schedules\":").append(new Gson().toJson(schedules)).append('}');
        return new Gson().fromJson(movie.toString(), Movie.class);
    }

    /** A time of the day so many days from today. */
    private static Date day(int days, int hour, int minute) {
        // Adds whole days to now, so a negative count gives a past day. Seconds and milliseconds
        // are cleared so a time compares exactly with the calendar intent's beginTime.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    private static <T extends Fragment> T find(ContainerActivity activity, Class<T> type) {
        // Returns the first fragment of the given type that the support manager holds, such as the
        // picker dialog, and fails the test if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private static String text(ContainerActivity activity, int id) {
        // Reads within the current fragment's view rather than the whole activity, so the detail
        // screen is the one checked.
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    private static List<String> hours(ViewGroup container) {
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each showtime child holds its time in hourTxt, and the list keeps the children's
            // order, which the tests take as display order.
            hours.add(((TextView) container.getChildAt(i).findViewById(R.id.hourTxt)).getText().toString());
        }
        return hours;
    }
}
