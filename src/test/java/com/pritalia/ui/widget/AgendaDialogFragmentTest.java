package com.pritalia.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.news.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h3000dp")
public class AgendaDialogFragmentTest {

    @Test
    public void remindMeAddsTheComingEventToTheCalendar() throws Exception {
        // Started first because the lazily loaded application is created only when launch asks for
        // it, and it must find the back end already running.
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "timeline");
            // The news rows arrive after the fragment is shown, so the wait needs both the
            // fragment type and at least one child in the list.
            AppHost.waitFor(() -> activity.getCurrentFragment() instanceof NewsFragment
                    && ((ViewGroup) activity.findViewById(R.id.actus_listView)).getChildCount() > 0);
            ViewGroup event = (ViewGroup) AppHost.rowWith((ViewGroup) activity.findViewById(R.id.actus_listView),
                    R.id.actu_item_txtTitle, "La chasse au trésor du Carrousel");
            TextView remindMe = (TextView) event.findViewById(R.id.actu_item_button_1);
            assertEquals("Me le rappeler", remindMe.getText().toString());

            assertTrue(remindMe.performClick());
            // The click posts its work to the main looper; idling runs it so dialogOver finds the
            // dialog.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = AppHost.dialogOver(activity, AlertDialog.class);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Robolectric records started activities instead of launching them, so the calendar
            // intent is read back here.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_EDIT, intent.getAction());
            assertEquals("vnd.android.cursor.item/event", intent.getType());
            assertEquals("La chasse au trésor du Carrousel", intent.getStringExtra("title"));
            // data: tomorrow from 14:00, put in the calendar for two hours
            long start = LocalDate.now().plusDays(1).atTime(14, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            assertEquals(start, intent.getLongExtra("beginTime", 0));
            // The end lies two hours after the start, that is 2 × 3,600,000 = 7,200,000 ms later.
            assertEquals(start + 2 * 3600 * 1000L, intent.getLongExtra("endTime", 0));
            // The default is true, so a missing allDay extra fails the assertion as well as a
            // wrong one.
            assertFalse(intent.getBooleanExtra("allDay", true));
            assertEquals("Carrousel, 1 place du Carrousel, 69002 Lyon", intent.getStringExtra("eventLocation"));
        } finally {
            AppHost.stop(backend);
        }
    }
}
