/*
 * Drives the map screen to plan a route between two shops on different floors, then steps through
 * the instruction pager with the next arrow. For every page it checks the wording, which arrows
 * are visible and the width of the progress bar. The indoor location is forgotten before launch
 * and again in the @After method, so no followed position changes the pager. The page helper finds
 * a pager child by its layout position rather than its child index.
 */
package com.renlevex.VisioSample.Blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PlanFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The route's steps in the map's instruction bar, one page per instruction when no position is followed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VgMyInstructionViewTest {

    /**
     * Assigned inside the test after the storage state is set, and stopped by stop().
     */
    private MallBackend mBackend;

    @After
    public void stop() throws Exception {
        // The positioning the map started outlives the test
        try {
            // Runs inside try so the back end below is stopped even if forgetting the location
            // throws.
            AppHost.forgetIndoorLocation();
        } finally {
            AppHost.stop(mBackend);
        }
    }

    @Test
    public void eachStepShowsItsManeuverAndTheArrowsAndProgressFollowIt() throws Exception {
        // Set before launch so the map finds external storage mounted when it loads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mBackend = AppHost.startBackend();
        AppHost.forgetIndoorLocation();
        ContainerActivity activity = AppHost.launch();
        activity.goToURL("carrousel://menu?target=map", true);
        // Waits until the fragment is the map, the floor buttons are filled and store B001
        // resolves, which together show the map data is loaded.
        AppHost.waitFor(() -> activity.getCurrentFragment() instanceof PlanFragment
                && ((ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.map_footer_floors)).getChildCount() > 0
                && ((PlanFragment) activity.getCurrentFragment()).retrieveStoreByLocation("B001") != null);
        PlanFragment map = (PlanFragment) activity.getCurrentFragment();
        // Closing before any route was shown leaves the map as it is
        map.getVgMyInstructionView().closeView();
        assertEquals(0, map.getNavigationMode());

        // From Bellerive (ground floor) to Les Pages (first floor)
        map.navigateToEmplacement(map.retrieveStoreByLocation("B101"), "B101");
        ((TextView) map.getView().findViewById(R.id.list_filter)).setText("bell");
        // Lets the "bell" filter reach the shop list before its first row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView shops = (ListView) map.getView().findViewById(R.id.stores_list_lv);
        // performItemClick needs a row view, so one is built from the adapter for position 0, the
        // first shop the filter left.
        shops.performItemClick(shops.getAdapter().getView(0, null, shops), 0, 0);
        map.getView().findViewById(R.id.go).performClick();
        // The pager exists only after the route is computed, so the test waits for it to be
        // present and shown.
        AppHost.waitFor(() -> map.getView().findViewById(R.id.navigation_pager) != null
                && map.getView().findViewById(R.id.navigation_pager).isShown());

        ViewPager steps = (ViewPager) map.getView().findViewById(R.id.navigation_pager);
        View previous = map.getView().findViewById(R.id.previous_step);
        View next = map.getView().findViewById(R.id.next_step);
        View progress = map.getView().findViewById(R.id.progressbar);
        int count = steps.getAdapter().getCount();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        List<String> texts = new ArrayList<>();
        // Page 0 is read without a click; each later page needs one next click and a wait until
        // the pager has moved to it.
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                next.performClick();
                // Copied into a local because the lambda below needs an effectively final value.
                int step = i;
                AppHost.waitFor(() -> steps.getCurrentItem() == step);
            }
            texts.add(page(steps, i).getText().toString());
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, previous.getVisibility());
            assertEquals(i == count - 1 ? View.INVISIBLE : View.VISIBLE, next.getVisibility());
            // The bar widens by one share per step, truncated to int: with a 300-pixel screen and
            // 3 pages it is 100, 200, then 300.
            assertEquals((int) (width * (i + 1f) / count), progress.getLayoutParams().width);
        }
        // Each page words its instruction: the start, the floor change, the arrival
        assertEquals(3, count);
        assertTrue(texts.get(0), texts.get(0).startsWith("Départ : Bellerive"));
        assertTrue(texts.get(1), texts.get(1).startsWith("Montez au niveau 1"));
        assertEquals("Arrivée : Librairie Les Pages", texts.get(2));
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Past the last step nothing moves
        next.performClick();
        // Idling runs anything the extra click posted, so the checks below see its full effect.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager stays on the last page and the bar stays at full width.
        assertEquals(count - 1, steps.getCurrentItem());
        assertEquals(width, progress.getLayoutParams().width);
        // A swipe back goes one step back
        steps.setCurrentItem(1);
        // Page 1 is not the last page, so the next arrow shows again once the pager has moved
        // back.
        AppHost.waitFor(() -> next.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, previous.getVisibility());
        // Two steps of three fill two thirds of the width.
        assertEquals((int) (width * 2f / count), progress.getLayoutParams().width);
    }

    /** The pager's page at this position. */
    private static TextView page(ViewPager pager, int position) throws Exception {
        // The page position sits in a private field of ViewPager.LayoutParams, so it is read by
        // reflection.
        Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
        field.setAccessible(true);
        // The pager holds only the pages near the current one, and not always in page order, so
        // the children are searched for a matching position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (field.getInt(child.getLayoutParams()) == position) {
                return (TextView) child;
            }
        }
        // Fails the test when the wanted page is not among the pager's children.
        throw new AssertionError("No page " + position);
    }
}
