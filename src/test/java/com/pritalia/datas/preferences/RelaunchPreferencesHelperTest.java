/*
 * Steps RelaunchPreferencesHelper through the openings of the notification question. Each
 * checkNotificationPermission counts one opening and, from the count and the stored flags, decides
 * whether the question shows and whether it comes with the welcome.
 */
package com.pritalia.datas.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelaunchPreferencesHelperTest {

    /** The notification question: the first opening welcomes; after a refusal, every sixth opening asks again. */
    @Test
    public void afterARefusalTheQuestionComesBackOnTheSixthOpening() {
        RelaunchPreferencesHelper prefs = new RelaunchPreferencesHelper(RuntimeEnvironment.getApplication());
        // With fresh preferences, the first check shows the question with the welcome.
        prefs.checkNotificationPermission();
        assertTrue(prefs.getNotificationDisplayOpening());
        assertTrue(prefs.getNotificationDisplayWelcome());

        // Dismissed, as the question counts it
        prefs.setNotificationDisplayOpening(false);
        // The count is 1 after the refusal. Each check then counts one opening, giving 2 to 5 in
        // the loop and 6 at the check after it.
        prefs.incrementNotificationNbOpening();
        for (int opening = 2; opening <= 5; opening++) {
            prefs.checkNotificationPermission();
            assertFalse("opening " + opening, prefs.getNotificationDisplayOpening());
        }
        prefs.checkNotificationPermission();
        assertTrue(prefs.getNotificationDisplayOpening());
        // Asked again without the welcome
        assertFalse(prefs.getNotificationDisplayWelcome());
        assertEquals(6, prefs.getNotificationNbOpening());

        // Allowed: the next opening is a first one again
        prefs.resetNotificationPreferences();
        prefs.checkNotificationPermission();
        assertTrue(prefs.getNotificationDisplayWelcome());
    }
}
