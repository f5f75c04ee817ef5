/*
 * Checks HoraireUtils' day boundary and its elapsed-hours test against the current clock, using
 * margins wide enough to hold at any hour the test runs.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class HoraireUtilsTest {

    @Test
    public void aDayLastsUntilSixNextMorningAndPushesWaitTheirHours() {
        long now = System.currentTimeMillis();
        // An hour ago is still "today" at any time of day (the day ends at 06:00 the day after)
        assertTrue(HoraireUtils.stillToday(now - TimeUnit.HOURS.toMillis(1)));
        // 31 hours ago is past 06:00 of the following day whatever the hour was
        assertFalse(HoraireUtils.stillToday(now - TimeUnit.HOURS.toMillis(31)));

        // A 5-hour threshold is passed at 6 hours ago and not at 4; the one-hour margins keep the
        // result stable while the clock runs.
        assertTrue(HoraireUtils.wasXHoursAgo(now - TimeUnit.HOURS.toMillis(6), 5));
        assertFalse(HoraireUtils.wasXHoursAgo(now - TimeUnit.HOURS.toMillis(4), 5));
    }
}
