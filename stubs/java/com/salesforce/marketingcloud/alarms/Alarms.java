/*
 * Stand-in for the Marketing Cloud core's alarm names (the core is not served by a registry): the operations an
 * AlarmScheduler runs.
 */
package com.salesforce.marketingcloud.alarms;

public final class Alarms {

    private Alarms() {
    }

    public enum Operation {
        FETCH_CLOUDPAGE_MESSAGES
    }
}
