/*
 * Follows the Engagement agent's current activity name as the user goes from the home screen to
 * the movie list and then leaves the app, with a back end started and stopped around the run.
 */
package com.pritalia.ui.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Instrumentation;

import com.microsoft.azure.engagement.EngagementAgent;
import com.pritalia.AppHost;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class URFragmentTest {

    @Test
    public void eachScreenIsAnEngagementActivityWhileItIsResumed() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            EngagementAgent agent = EngagementAgent.getInstance(activity);
            // The launched home screen reports under the name HomePage.
            assertEquals("HomePage", agent.getCurrentActivity());

            AppHost.openMenu(activity, "movies");
            assertEquals("Movie list", agent.getCurrentActivity());

            // The user leaves the app
            new Instrumentation().callActivityOnPause(activity);
            // Pausing the activity clears the agent's current activity, so a paused screen is no
            // longer reported.
            assertNull(agent.getCurrentActivity());
        } finally {
            AppHost.stop(backend);
        }
    }
}
