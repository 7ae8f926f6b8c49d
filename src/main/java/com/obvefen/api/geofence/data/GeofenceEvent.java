package com.obvefen.api.geofence.data;

import android.location.Location;

import org.json.JSONArray;

/**
 * A geofence event from the rewards server. The server sends each event as an array:
 * [latitude, longitude, radius (m), trigger ("enter", "exit" or "dwell"), delay (s), event id].
 */
public class GeofenceEvent {

    public enum TriggerType {
        ENTER,
        EXIT,
        DWELL
    }

    /**
     * Positions in the server's event array.
     */
    private static final int LATITUDE = 0;
    private static final int LONGITUDE = 1;
    private static final int RADIUS = 2;
    private static final int TRIGGER = 3;
    private static final int DELAY = 4;
    private static final int EVENT_ID = 5;

    /** Radius used when the server gives none, in metres. */
    private static final double DEFAULT_RADIUS = 100;

    private final String action;
    private final String id;
    private final double latitude;
    private final double longitude;
    private final double radius;
    private final TriggerType triggerType;
    private final int delay;
    private float distance;

    public GeofenceEvent(String action, JSONArray event, float distance) {
        this.action = action;
        // A missing coordinate gives NaN, as org.json's optDouble does, not 0.
        this.latitude = event.optDouble(LATITUDE);
        this.longitude = event.optDouble(LONGITUDE);
        this.radius = event.optDouble(RADIUS, DEFAULT_RADIUS);
        // No delay means 0 seconds.
        this.delay = event.optInt(DELAY, 0);
        this.distance = distance;

        // isNull keeps a JSON null from being read as text. It and a missing entry become "".
        // Anything that is not exit or dwell, in any letter case, counts as ENTER.
        String trigger = event.isNull(TRIGGER) ? "" : event.optString(TRIGGER);
        if ("exit".equalsIgnoreCase(trigger)) {
            triggerType = TriggerType.EXIT;
        } else if ("dwell".equalsIgnoreCase(trigger)) {
            triggerType = TriggerType.DWELL;
        } else {
            triggerType = TriggerType.ENTER;
        }

        // The id depends only on the server's data, so the same event has the same id on every fetch. The action is
        // part of it: one place may carry events of several actions.
        if (event.isNull(EVENT_ID)) {
            // For example, action "visit" at 40.5, -73.25 gives "visit:40.5,-73.25"; the
            // coordinates print as Java doubles.
            id = action + ":" + latitude + "," + longitude;
        } else {
            id = action + ":" + event.optString(EVENT_ID);
        }
    }

    public String getID() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    /** Dwell time before a DWELL event triggers, in seconds. */
    public int getDelay() {
        return delay;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Location getLocation() {
        Location location = new Location("geofence");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
