/*
 * Checks DateUtils' conversions between the date picker's numbers, the dd/MM/yyyy form text and
 * the server's timestamp at midnight UTC. It also checks the countdown text to the next screening,
 * which is built from the movies_hour and movies_minutes strings.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pritalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void birthDateGoesFromPickerToServerAndBack() {
        // The picker gives a 0-based month
        assertEquals("05/03/2021", DateUtils.formatDate(5, 2, 2021));
        // Form text to server: 5 March 2021 becomes midnight with a "Z" suffix, and
        // reverseFormatDate turns it back.
        assertEquals("2021-03-05T00:00:00.000Z", DateUtils.formatDate("05/03/2021"));
        assertEquals("05/03/2021", DateUtils.reverseFormatDate("2021-03-05T00:00:00.000Z"));
        // The picker opens on {day, 1-based month, year}
        assertArrayEquals(new int[]{5, 3, 2021}, DateUtils.getDateValues("05/03/2021"));
        // A null date from the server reads as an empty string rather than failing.
        assertEquals("", DateUtils.reverseFormatDate(null));
    }

    @Test
    public void timeToNextScreeningShowsHoursThenMinutes() {
        Context context = RuntimeEnvironment.getApplication();
        String h = context.getString(R.string.movies_hour);
        String min = context.getString(R.string.movies_minutes);
        // Each target adds 30 seconds so that time passing before the call cannot drop a minute:
        // 125 min 30 s reads as 2 h 5 min.
        long now = System.currentTimeMillis();

        assertEquals("2" + h + " 5" + min, DateUtils.getTimeInTheFuture(context, new Date(now + (125 * 60 + 30) * 1000L)));
        // Exactly 2 h 30 s shows the hours alone; trim removes any space left where the minutes
        // would go.
        assertEquals("2" + h, DateUtils.getTimeInTheFuture(context, new Date(now + (120 * 60 + 30) * 1000L)).trim());
        // Under a minute still reads as one minute
        assertEquals("1" + min, DateUtils.getTimeInTheFuture(context, new Date(now + 30 * 1000L)));
    }
}
