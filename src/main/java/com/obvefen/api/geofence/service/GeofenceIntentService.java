/*
 * Handles geofence transition intents on the IntentService's worker thread. It parses each intent
 * with GeofencingEvent and logs and drops errors. It then looks up each triggering geofence's
 * request id in GeofenceManager's events-by-id map, and has the Session report each event it
 * finds, with the transition type.
 */
package com.obvefen.api.geofence.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.core.Session;
import com.obvefen.core.geofence.GeofenceErrors;
import com.obvefen.core.geofence.GeofenceManager;

/**
 * Receives the geofence transitions that Play services sends to the geofences' PendingIntent and reports the triggered
 * events to the rewards server.
 */
public class GeofenceIntentService extends IntentService {

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // A null event leaves nothing to handle, so the intent is dropped.
        if (geofencingEvent == null) {
            return;
        }
        if (geofencingEvent.hasError()) {
            Log.e("ObveFen.Geofence", "Geofence transition error: "
                    + GeofenceErrors.getErrorMessage(this, geofencingEvent.getErrorCode()));
            return;
        }
        GeofenceManager manager = GeofenceManager.getInstance(this);
        // GeofenceManager.getInstance may return null here, and the triggering list may be null;
        // in either case nothing is reported.
        if (manager == null || geofencingEvent.getTriggeringGeofences() == null) {
            return;
        }
        int transition = geofencingEvent.getGeofenceTransition();
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            // A request id with no entry in the manager's map is skipped without any log.
            GeofenceEvent event = manager.getEventsById().get(geofence.getRequestId());
            if (event != null) {
                Session.getInstance().reportGeofenceEvent(event, transition);
            }
        }
    }
}
