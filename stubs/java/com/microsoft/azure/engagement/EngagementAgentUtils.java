/*
 * Stand-in for Azure Mobile Engagement's helpers (the service is retired and not served by a registry).
 */
package com.microsoft.azure.engagement;

import android.content.Context;

public final class EngagementAgentUtils {

    private EngagementAgentUtils() {
    }

    /** The stand-in runs no dedicated process: the app always runs in its own. */
    public static boolean isInDedicatedEngagementProcess(Context context) {
        return false;
    }

    /** The activity name reported to the service: the class's simple name without an "Activity" or "Fragment" end. */
    public static String buildEngagementActivityName(Class<?> activityClass) {
        String name = activityClass.getSimpleName();
        for (String suffix : new String[]{"Activity", "Fragment"}) {
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }
}
