/*
 * Maps a Play Services geofencing status code to a short English message, which the geofence
 * manager writes to its error log when adding or removing geofences fails.
 */
package com.obvefen.core.geofence;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;

public class GeofenceErrors {
    public static String getErrorMessage(Context context, int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                errorMessage = "Geofence not available.";
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                errorMessage = "Too many geofences.";
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                errorMessage = "Too many pending intents.";
                break;
            // Any code not matched above falls through to "Unknown" instead of throwing.
            default:
                errorMessage = "Unknown";
                break;
        }
        return errorMessage;
    }
}
