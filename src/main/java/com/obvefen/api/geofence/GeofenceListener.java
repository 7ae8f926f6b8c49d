package com.obvefen.api.geofence;

import com.obvefen.api.geofence.data.GeofenceEvent;

import java.util.List;

/**
 * Hears the geofence service's state and its nearest events.
 */
public interface GeofenceListener {
    void onGeofenceEventsUpdated(List<GeofenceEvent> events);

    void onGeofenceServiceStarted();

    void onGeofenceServiceStopped();

    void onError();
}
