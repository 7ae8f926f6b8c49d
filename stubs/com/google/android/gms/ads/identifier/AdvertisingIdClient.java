// Stand-in for Google Play services' advertising id (com.google.android.gms.ads.identifier), not
// served by any registry. Play services keeps one advertising id per device; this stand-in makes
// it on the first request and keeps it for the process. Like the real call, it must not be made
// on the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static String deviceAdId;

    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (deviceAdId == null) {
            deviceAdId = UUID.randomUUID().toString();
        }
        return new Info(deviceAdId);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
