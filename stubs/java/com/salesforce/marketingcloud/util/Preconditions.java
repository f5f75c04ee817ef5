/*
 * Stand-in for the Marketing Cloud core's argument checks used by the network and cloud-page classes (the core is not
 * served by a registry).
 */
package com.salesforce.marketingcloud.util;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
