/*
 * Checks the practical-information page: the centre's name, the schedule rows built from the infos
 * the back end serves, and the exceptional-day pager with its indicator and automatic paging. The
 * second test swaps in hand-written infos for a minimal case and puts back the served ones in
 * finally, because Centre's infos are shared static state. Both wait for servedInfos first, so the
 * page is never built from the bundled infos that are set at start.
 */
package com.pritalia.ui.fragment.infosPratiques;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CenterInfosFragmentTest {

    @Test
    public void pageShowsTheOpeningHoursAndTurnsTheExceptionalDaysWithTheirIndicator() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            // Opening the page before the served infos arrive would build it from the bundled
            // infos.
            AppHost.waitFor(CenterInfosFragmentTest::servedInfos);
            AppHost.openMenu(activity, "practicalInformation");

            assertEquals("Carrousel", ((TextView) activity.findViewById(R.id.infos_noms_magasins)).getText().toString());
            // Each row is "title|content", and every content line ends with a newline.
            assertEquals(Arrays.asList("Boutiques|Du lundi au samedi : 10h - 20h\nDimanche : fermé\n", "Restaurants|Tous les jours : 11h30 - 22h30\n",
                    "Cinéma|Tous les jours : 10h - 23h30\n"), schedules(activity));

            // The exceptional days still to come, the past one left out: today's late opening first
            ViewPager pager = (ViewPager) activity.findViewById(R.id.info_pratiques_dates_exceptionnelles_pager);
            // Three pages: the past exceptional day is not among them.
            List<String> pages = pages(pager);
            assertEquals(3, pages.size());
            // The first line of page 0 is not compared. Its second line holds today's text.
            assertEquals("Nocturne ce soir jusqu'à 22h", pages.get(0).split("\n")[1]);
            assertEquals("Fermeture exceptionnelle : Jour férié\nCentre fermé", pages.get(2));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.info_pratiques_dates_exceptionnelles_indicator).getVisibility());

            // The pages turn by themselves every five seconds
            AppHost.waitFor(() -> pager.getCurrentItem() == 1);
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void anUntitledExceptionalDayReadsOpeningAndAlonePagesWithoutIndicator() throws Exception {
        MallBackend backend = AppHost.startBackend();
        // Starts as null, so if anything fails before the read below, finally sets the infos back
        // to null.
        CenterInfo served = null;
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.waitFor(CenterInfosFragmentTest::servedInfos);
            served = Centre.getInstance().getInfos();
            // One titled schedule with no details, and one unusual day that has no title and
            // closing false. That gives a single page and a row with empty content.
            Centre.getInstance().setInfos(new Gson().fromJson("{\"titledSchedules\":[{\"title\":\"Boutiques\",\"scheduleDetails\":[]}],"
                    + "\"unusualSchedules\":[{\"schedule\":\"10h - 19h\",\"closing\":false}]}", CenterInfo.class));
            AppHost.openMenu(activity, "practicalInformation");

            assertEquals(Arrays.asList("Boutiques|"), schedules(activity));
            ViewPager pager = (ViewPager) activity.findViewById(R.id.info_pratiques_dates_exceptionnelles_pager);
            // With closing false and no title, the page reads "Ouverture exceptionnelle" followed
            // by the schedule.
            assertEquals(Arrays.asList("Ouverture exceptionnelle\n10h - 19h"), pages(pager));
            // A single page gets no indicator.
            assertEquals(View.GONE, activity.findViewById(R.id.info_pratiques_dates_exceptionnelles_indicator).getVisibility());
        } finally {
            // The centre's infos are static state the next test's app would start with
            Centre.getInstance().setInfos(served);
            AppHost.stop(backend);
        }
    }

    /** Only the served infos have an e-mail (the bundled ones, set first at the start, have none). */
    private static boolean servedInfos() {
        // Both null checks are needed: the infos can be null before any are set.
        return Centre.getInstance().getInfos() != null && Centre.getInstance().getInfos().getEmail() != null;
    }

    /** Each schedule row as "title|lines". */
    private static List<String> schedules(ContainerActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.infos_pratiques_heures);
        // Under Robolectric a ListView has no child rows until populateItems lays them out from
        // its adapter.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.center_schedules_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.center_schedules_content)).getText());
        }
        return rows;
    }

    /** The text of each exceptional-day page, as its adapter builds it. */
    private static List<String> pages(ViewPager pager) {
        List<String> pages = new ArrayList<>();
        // A throwaway parent for instantiateItem. Building each page from the adapter counts every
        // page, including those the pager has not created as children.
        FrameLayout container = new FrameLayout(pager.getContext());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // trim drops the whitespace around the text, such as a trailing newline.
            pages.add(((TextView) pager.getAdapter().instantiateItem(container, i)).getText().toString().trim());
        }
        return pages;
    }
}
