/*
 * Stand-in for the Marketing Cloud core's request manager (the core is not served by a registry).
 * CloudPageMessageManager.createManager hands it to CloudPageMessageManagerImpl where that takes its
 * BehaviorManager, so this stand-in is one: the behaviors that start requests.
 */
package com.salesforce.marketingcloud.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.salesforce.marketingcloud.behaviors.BehaviorManager;

public class RequestManager extends BehaviorManager {

    public RequestManager(@NonNull Context context) {
        super(context);
    }
}
