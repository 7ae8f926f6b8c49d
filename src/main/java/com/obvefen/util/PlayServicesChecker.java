package com.obvefen.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Tells whether the device has Google Play services, which the geofence feature needs.
 */
public class PlayServicesChecker {
    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any other status counts as unavailable, including one the user could resolve.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
