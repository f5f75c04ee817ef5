/*
 * Stand-in for Fabric (crash reporting host, not served by a registry): remembers the kits it was started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(Kit[] kits) {
        mKits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric(kits);
        return sInstance;
    }
}
