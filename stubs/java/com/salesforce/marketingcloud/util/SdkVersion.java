/*
 * Stand-in for the Marketing Cloud core's version (the core is not served by a registry): the version named in the
 * User-Agent of HttpRequestTask is this stand-in's own.
 */
package com.salesforce.marketingcloud.util;

public final class SdkVersion {

    private static final String VERSION = "0.0.0-standin";

    private SdkVersion() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
