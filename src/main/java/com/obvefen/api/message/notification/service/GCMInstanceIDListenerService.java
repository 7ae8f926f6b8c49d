package com.obvefen.api.message.notification.service;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.obvefen.core.push.PushRegistration;

/**
 * Listens for registration token refreshing, in order to update the ObveFen Servers
 * with the new token
 */
public class GCMInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = "ObveFen.InstanceID";

    /**
     * Called if Google has refreshed the instance token. We need to keep our server updated
     * with any new token information. The refresh method does that for us in a service context
     */
    @Override
    public void onTokenRefresh() {
        // Play services calls this when the instance ID token changes. PushRegistration then
        // passes the new token on to the server.
        PushRegistration.refreshToken();
    }
}
