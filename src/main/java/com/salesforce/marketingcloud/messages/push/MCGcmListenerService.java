/*
 * Receives GCM downstream messages and forwards each data bundle to MCService by starting it with
 * a message intent, doing no processing here.
 */
package com.salesforce.marketingcloud.messages.push;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.MCService;

public final class MCGcmListenerService extends GcmListenerService {

  private static final String TAG = Logger.makeLogTag(MCGcmListenerService.class);


  @Override public void onMessageReceived(String from, Bundle data) {
    Logger.d(TAG, "onMessageReceived - %s", from);
    startService(MCService.createMessageIntent(this, data));
  }
}
