// Stand-in for the Gigya sign-in service SDK's GSSocializeEventListener
// (com.gigya.socialize.android.event), which no registry serves: told of logins, logouts and
// connections.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSSocializeEventListener {

    void onLogin(String provider, GSObject user, Object context);

    void onLogout(Object context);

    void onConnectionAdded(String provider, GSObject user, Object context);

    void onConnectionRemoved(String provider, Object context);
}
