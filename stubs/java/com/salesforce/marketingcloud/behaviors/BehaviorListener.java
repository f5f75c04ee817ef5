/*
 * Stand-in for the Marketing Cloud core's behavior callback (the core is not served by a registry).
 */
package com.salesforce.marketingcloud.behaviors;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface BehaviorListener {
    void onBehavior(@NonNull Behavior behavior, @Nullable Bundle extras);
}
