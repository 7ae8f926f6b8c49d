// Stand-in for Google Play services' com.google.android.gms.location.GeofencingApi (not served by any registry).
// It keeps the geofences registered per PendingIntent, as Play services does; transitions reach the PendingIntent as
// described in the GeofencingEvent stand-in.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private final Map<PendingIntent, List<Geofence>> registered = new HashMap<PendingIntent, List<Geofence>>();

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        if (!registered.containsKey(pendingIntent)) {
            registered.put(pendingIntent, new ArrayList<Geofence>());
        }
        // A request id that is already registered is appended again, whereas Play services
        // replaces the earlier geofence.
        registered.get(pendingIntent).addAll(request.getGeofences());
        return new PendingResult<Status>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        registered.remove(pendingIntent);
        return new PendingResult<Status>(new Status(0));
    }
}
