package com.pritalia.ui.fragment.smartart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
// The number badges are drawn into bitmaps
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartArtFragmentTest {

    @Test
    public void theWalkListsThePiecesInTheirOrderWithTheirNumberAndAPieceShowsItsTextPlaysItsGuideAndOpensTheMap() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "smartArt");
            assertEquals(SmartArtFragment.class, activity.getCurrentFragment().getClass());
            ListView list = (ListView) activity.findViewById(R.id.smartart_list);
            // The adapter is set only once the back end's data is in, so the loop below waits for
            // it.
            AppHost.waitFor(() -> list.getAdapter() != null);

            // Served in another order, listed by their walk number, each with its number badge
            List<String> titles = new ArrayList<>();
            Bitmap background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.artwork_number_bg);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Calling getView with a null convertView builds a fresh row for every position,
                // so the check does not depend on which rows are laid out on screen.
                View row = list.getAdapter().getView(i, null, list);
                titles.add(((TextView) row.findViewById(R.id.smartart_item_title)).getText().toString());
                Bitmap badge = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.smartart_item_art_number)).getDrawable()).getBitmap();
                // Position i must carry badge i+1. Row 0, for example, must match the background
                // with "1" cut out.
                assertTrue("badge " + (i + 1), badge.sameAs(ImageUtils.cutStringFromBitmap(background, String.valueOf(i + 1))));
                // The badge must not also match the next number, so the sameAs check cannot pass
                // for every badge alike.
                assertFalse(badge.sameAs(ImageUtils.cutStringFromBitmap(background, String.valueOf(i + 2))));
            }
            assertEquals(Arrays.asList("Vitrail des saisons", "La Fontaine aux oiseaux", "Mobile suspendu"), titles);

            // The second piece: header and text
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
            // Waits for both the fragment swap and the inflated details view; the fragment can be
            // current before its views exist.
            AppHost.waitFor(() -> activity.getCurrentFragment() instanceof SmartArtDetailsFragment
                    && activity.findViewById(R.id.smartart_details_title) != null);
            assertEquals("La Fontaine aux oiseaux", text(activity, R.id.smartart_details_title));
            assertEquals("Mila Garnier", text(activity, R.id.smartart_details_artist));
            assertEquals("Lyon", text(activity, R.id.smartart_details_birthplace));
            assertTrue(text(activity, R.id.smartart_details_content).startsWith("Bronze patiné, 2019."));

            // The audio guide: the device streams the back end's 2 s file
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.getBaseUrl() + "/audio/art-fontaine.wav"),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.smartart_details_footer).getVisibility());
            SeekBar seekBar = (SeekBar) activity.findViewById(R.id.smartart_details_seekbar);
            // The seek bar stays disabled until playback has started.
            assertFalse(seekBar.isEnabled());
            activity.findViewById(R.id.smartart_details_play_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After play, the bar is enabled and its maximum equals the file's duration in
            // milliseconds.
            assertTrue(seekBar.isEnabled());
            assertEquals(2000, seekBar.getMax());
            // Dragged to the middle, the guide goes on from there
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
            // Advancing the main looper 500 ms lets playback go on from the seek point, so
            // progress reaches at least 1000 + 500 = 1500. The message shows the actual progress
            // on failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(String.valueOf(seekBar.getProgress()), seekBar.getProgress() >= 1500);
            // Pause holds the position
            activity.findViewById(R.id.smartart_details_play_button).performClick();
            int paused = seekBar.getProgress();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(paused, seekBar.getProgress());

            // The map shows the piece's place
            activity.findViewById(R.id.smartart_details_map_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PrescriptorsMapFragment.class, activity.getCurrentFragment().getClass());
            // The map opens on the piece's own place key and name.
            assertEquals("A001", activity.getCurrentFragment().getArguments().getString("MAP_PLACE_KEY"));
            assertEquals("La Fontaine aux oiseaux", activity.getCurrentFragment().getArguments().getString("MAP_PLACE_NAME"));
        } finally {
            AppHost.stop(backend);
        }
    }

    /**
     * Throws if the id is missing or is not a TextView.
     */
    private static String text(ContainerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
