/*
 * Stand-in for the Marketing Cloud core's crypto handle (the core is not served by a registry): Storage gives it
 * out and the cloud-page classes pass it back with every message read and write. The stand-in storage keeps
 * messages as plain JSON in the app's private preferences, so the handle holds no key.
 */
package com.salesforce.marketingcloud.util;

public final class Crypto {

    public Crypto() {
    }
}
