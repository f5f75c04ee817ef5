/*
 * Stand-in for Azure Mobile Engagement's configuration (the service is retired and not served by a registry).
 */
package com.microsoft.azure.engagement;

public class EngagementConfiguration {

    private String mConnectionString;

    public void setConnectionString(String connectionString) {
        mConnectionString = connectionString;
    }
}
