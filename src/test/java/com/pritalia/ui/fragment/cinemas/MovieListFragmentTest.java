/*
 * Opens the movie list from the menu against a started back end and checks the order of its rows,
 * then the footer's call and directions buttons. rowTexts reads one label per row, so the expected
 * list mixes the cinema's name, the section headers and the movie titles in display order. The
 * call button is checked through the intent it starts, and the map button through the fragment it
 * brings to the front and that fragment's argument.
 */
package com.pritalia.ui.fragment.cinemas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MovieListFragmentTest {

    @Test
    public void listShowsTheCinemaThenReleasesThenStillShowingWithCallAndDirections() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            // Telephony is declared as a device feature before the activity is launched, and the
            // footer's call button is then expected to start a dial intent.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "movies");
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
            AppHost.waitFor(() -> list.getAdapter() != null);

            // The movies with a showing still to come: new ones first, the one with only past showings left out
            assertEquals(Arrays.asList("Ciné Carrousel", activity.getString(R.string.movies_releases), "Le Phare des Brumes",
                    "Course contre la nuit", activity.getString(R.string.movies_still_shown), "Les Vacances de Pablo", "Aurore boréale"),
                    rowTexts(list));

            activity.findViewById(R.id.footer_phone_button).performClick();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:04 72 00 03 01", dial.getData().toString());

            activity.findViewById(R.id.footer_map_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PrescriptorsMapFragment.class, activity.getCurrentFragment().getClass());
            // The map fragment is opened with E101 in its MAP_PLACE_KEY argument.
            assertEquals("E101", activity.getCurrentFragment().getArguments().getString("MAP_PLACE_KEY"));
        } finally {
            AppHost.stop(backend);
        }
    }

    /** The first text of each row: the cinema's name, a section title or a movie's title. */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Each position is scrolled to and laid out at 480 by 800 so its view holder exists. The
        // ids are tried in order and the first present one gives the row's text; a row with none
        // of them adds nothing, which shortens the list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            int[] ids = {R.id.movie_cinema_name, R.id.movie_header_title, R.id.titleTextView};
            for (int id : ids) {
                TextView text = (TextView) row.findViewById(id);
                if (text != null) {
                    texts.add(text.getText().toString());
                    break;
                }
            }
        }
        return texts;
    }
}
