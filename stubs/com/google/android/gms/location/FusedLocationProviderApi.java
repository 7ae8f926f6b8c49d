// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (not served by any
// registry). It hands on to Android's own LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Updates go straight to LocationManager's GPS provider, not a fused provider, and are kept per
 * client so that removeAll can drop them.
 */
public class FusedLocationProviderApi {

    private final Map<GoogleApiClient, List<android.location.LocationListener>> requests =
            new HashMap<GoogleApiClient, List<android.location.LocationListener>>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the device's providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        android.location.LocationListener l = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // The priority and fastest interval are dropped here. Updates come on the main looper, not
        // on the caller's looper as in Play services.
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, l,
                Looper.getMainLooper());
        synchronized (requests) {
            if (!requests.containsKey(client)) {
                requests.put(client, new ArrayList<android.location.LocationListener>());
            }
            requests.get(client).add(l);
        }
    }

    /** Called by the client when it disconnects. */
    public void removeAll(GoogleApiClient client) {
        List<android.location.LocationListener> ls;
        synchronized (requests) {
            ls = requests.remove(client);
        }
        if (ls != null) {
            for (android.location.LocationListener l : ls) {
                manager(client).removeUpdates(l);
            }
        }
    }
}
