// Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService (not served by any registry).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the instance-id service has replaced this app's tokens. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
