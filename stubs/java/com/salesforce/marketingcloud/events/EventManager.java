/*
 * Stand-in for the Marketing Cloud core's event manager (the core is not served by a registry).
 * CloudPageMessageManager.createManager hands it to CloudPageMessageManagerImpl where that takes its
 * AlarmScheduler, so this stand-in is one: the scheduler of the events that fetch cloud pages.
 */
package com.salesforce.marketingcloud.events;

import com.salesforce.marketingcloud.alarms.AlarmScheduler;

public class EventManager extends AlarmScheduler {
}
