/*
 * Stand-in for the Marketing Cloud core's behaviors (the core is not served by a registry): app events a
 * BehaviorManager reports to its listeners.
 */
package com.salesforce.marketingcloud.behaviors;

public enum Behavior {
    BEHAVIOR_APP_FOREGROUNDED
}
