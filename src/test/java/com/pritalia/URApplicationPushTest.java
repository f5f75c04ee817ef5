/*
 * Checks the app's push set-up through its logs. The first test reads the bundled config for the
 * ids the app should log, then lets the lazily created application start. The second test waits
 * for the served config, which has no salesforce section, and calls initNotificationsSDK again to
 * see it decline.
 */
package com.pritalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.microsoft.azure.engagement.EngagementAgent;
import com.pritalia.datas.Centre;
import com.pritalia.standin.MallBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it
@LazyApplication(LazyLoad.ON)
public class URApplicationPushTest {

    @Test
    public void theBundledConfigStartsMarketingCloudWithCloudPagesOffAndTheEngagementAgent() throws Exception {
        // The bundled config is read from source, so the expected app and sender ids follow
        // whatever the asset holds.
        JSONObject bundled = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/config.json")), StandardCharsets.UTF_8));
        JSONObject push = bundled.getJSONObject("salesforce").getJSONObject("android");

        // A new process: no agent yet (the stand-in's singleton outlives earlier tests' starts)
        Field agent = EngagementAgent.class.getDeclaredField("sInstance");
        agent.setAccessible(true);
        agent.set(null, null);
        // Under LazyApplication the app is created here, so its start-up runs after the agent
        // singleton has been cleared.
        URApplication app = (URApplication) RuntimeEnvironment.getApplication();

        // Exactly one start log is expected, with the bundled appId and gcmSenderId separated by a
        // comma. A second initialisation would make the count 2.
        assertEquals(1, logs("URApplication", "Initiate SalesForce: " + push.getString("appId") + ", " + push.getString("gcmSenderId")).size());
        // The app's set-up has no cloud-page switch, so the core makes the disabled cloud-page manager
        assertEquals(1, logs("MCCloudPageMessageManag", "CloudPages are disabled.").size());
        // getInstance now returns the agent made during this start, since the earlier one was
        // cleared above.
        assertTrue(EngagementAgent.getInstance(app).isInitialized());
    }

    @Test
    public void withoutASalesforceSectionTheSetUpOnlyLogsWhy() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            URApplication app = (URApplication) RuntimeEnvironment.getApplication();
            // The served config (it names a search host) has no push section
            AppHost.waitFor(() -> Centre.getInstance().getConfig().getHostSearch() != null);
            assertNull(Centre.getInstance().getConfig().getSalesForce());
            // Clearing the log drops the start-up's own push messages, so the counts below see
            // only the explicit call.
            ShadowLog.clear();

            app.initNotificationsSDK();

            assertEquals(1, logs("URApplication", "Cannot initiate SalesForce because the config ").size());
            // This matches by prefix, so it would catch the success message with any ids. Its
            // absence shows that no set-up ran.
            assertTrue(logs("URApplication", "Initiate SalesForce").isEmpty());
        } finally {
            AppHost.stop(backend);
        }
    }

    /** The messages logged under this tag that start with this text. */
    private static List<String> logs(String tag, String start) {
        List<String> found = new ArrayList<>();
        // The tag must match exactly as logged, such as the 23-character MCCloudPageMessageManag.
        // Messages are then filtered by their start.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
