package com.pritalia.ui.fragment.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;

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
public class ServicesFragmentTest {

    @Test
    public void aSelectedServiceShowsItsDetailsAndCallsAndLeadsToItsPlace() throws Exception {
        // The backend is stopped in the finally block, so a failing assertion does not leave it
        // running for the next test.
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "services");
            ListView icons = (ListView) activity.findViewById(R.id.menu_listView);
            // The list fills only after the backend answers, so the test polls until it has rows
            // instead of reading it at once.
            AppHost.waitFor(() -> icons.getCount() > 0);
            assertEquals(Arrays.asList("Wi-Fi gratuit", "Prêt de poussettes", "Consigne", "Voiturier", "Paquets cadeaux"), names(icons));
            // With no tap yet, the title shows the first entry in the list.
            assertEquals("Wi-Fi gratuit", text(activity, R.id.titleTextView));

            // Position 3 in the list above is "Voiturier": Wi-Fi is 0, Prêt 1, Consigne 2,
            // Voiturier 3.
            shadowOf(icons).performItemClick(3);
            // Runs the UI work the click posted to the main looper, so the assertions below see
            // the updated views.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Voiturier", text(activity, R.id.titleTextView));
            assertEquals("-1", text(activity, R.id.zoneTextView));
            // The rows next to the selected one show masks: row 2, above it, shows its bottom mask
            // and row 4, below it, shows its top mask. getChildAt works here because names()
            // already populated every row.
            assertEquals(View.VISIBLE, icons.getChildAt(2).findViewById(R.id.service_icon_mask_bottom).getVisibility());
            assertEquals(View.VISIBLE, icons.getChildAt(4).findViewById(R.id.service_icon_mask_top).getVisibility());
            VideoView video = (VideoView) activity.findViewById(R.id.video_service);
            assertEquals(View.VISIBLE, video.getVisibility());
            assertEquals(backend.getBaseUrl() + "/pages/voiturier-video", shadowOf(video).getVideoURIString());
            String details = text(activity, R.id.descriptionTextView);
            for (String part : new String[]{"Horaires", "Vendredi et samedi : 10h - 20h", "Tarifs", "Gratuit pour les membres",
                    "Description", "Confiez vos clés à l'entrée Sud"}) {
                assertTrue(part, details.contains(part));
            }

            activity.findViewById(R.id.callButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the dial intent the call button started, so one click
            // yields exactly one intent to check.
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:04 72 00 04 02", dial.getDataString());

            activity.findViewById(R.id.goButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The go button swaps the current fragment for the map, and the map's arguments carry
            // the place key, name and picto flag.
            assertEquals(PrescriptorsMapFragment.class, activity.getCurrentFragment().getClass());
            Bundle place = activity.getCurrentFragment().getArguments();
            assertEquals("S004", place.getString("MAP_PLACE_KEY"));
            assertEquals("Voiturier", place.getString("MAP_PLACE_NAME"));
            assertTrue(place.getBoolean("MAP_PLACE_PICTO"));
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void theServicesAreaListsLoyaltyServicesAndAServiceWithoutPhoneCallsTheCentre() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "servicesArea");
            ListView icons = (ListView) activity.findViewById(R.id.menu_listView);
            AppHost.waitFor(() -> icons.getCount() > 0);
            // The services area shows only two of the five services.
            assertEquals(Arrays.asList("Voiturier", "Paquets cadeaux"), names(icons));

            // Position 1 is "Paquets cadeaux". The dial below gets the centre's number, not a
            // service number.
            shadowOf(icons).performItemClick(1);
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.callButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("tel:04 72 00 00 00", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            AppHost.stop(backend);
        }
    }

    /**
     * populateItems makes the ListView create a child view for every adapter item, so
     * getChildCount matches the item count. Each name is read from the row's content description,
     * not from a TextView.
     */
    private static List<String> names(ListView icons) {
        shadowOf(icons).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            names.add(icons.getChildAt(i).getContentDescription().toString());
        }
        return names;
    }

    /**
     * Throws if the id is missing or is not a TextView, so a wrong id fails the test at once.
     */
    private static String text(ContainerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
