package com.obvefen.core.push;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.obvefen.core.Session;

import java.io.IOException;

/**
 * Registers this device's push token with the rewards server.
 */
public class PushRegistration {

    /**
     * Takes the current token for the rewards server's sender from the instance-id service and sends it to the server.
     * Does nothing before the session has started or while the server names no sender.
     */
    public static void refreshToken() {
        Session session = Session.getInstance();
        Context context = session.getApplicationContext();
        String senderId = session.getPushSenderId();
        // Both are null before the session starts or when the server names no sender, so no token
        // is requested then.
        if (context == null || senderId == null) {
            return;
        }
        try {
            // getToken does network work and blocks, so this must not be called on the main
            // thread.
            String token = InstanceID.getInstance(context).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            session.sendPushToken(token);
        } catch (IOException e) {
            // A failed fetch is only logged. Nothing here retries.
            Log.e("ObveFen.Push", "Could not get a push token", e);
        }
    }
}
