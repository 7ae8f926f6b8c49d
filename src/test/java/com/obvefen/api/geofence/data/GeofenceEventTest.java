/*
 * Checks how GeofenceEvent reads a server array of latitude, longitude and optional radius,
 * trigger type and delay. The ID comes from the event name and the coordinates alone: the float
 * constructor argument and the radius leave it unchanged, while another name or latitude changes
 * it. When only the coordinates are sent, the trigger defaults to ENTER, the radius to 100 and the
 * delay to 0.
 */
package com.obvefen.api.geofence.data;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class GeofenceEventTest {

    @Test
    public void idsFollowTheServersEventAndTriggersDefaultToEnter() throws Exception {
        String museum = "[40.7794, -73.9632, 80, \"DWELL\", 120, 17]";
        GeofenceEvent first = new GeofenceEvent("visit", new JSONArray(museum), 300f);
        GeofenceEvent again = new GeofenceEvent("visit", new JSONArray(museum), 20f);
        assertEquals(first.getID(), again.getID());
        assertNotEquals(first.getID(), new GeofenceEvent("leave", new JSONArray(museum), 300f).getID());
        assertEquals(GeofenceEvent.TriggerType.DWELL, first.getTriggerType());
        assertEquals(120, first.getDelay());

        GeofenceEvent bare = new GeofenceEvent("visit", new JSONArray("[40.1, -73.2]"), 0f);
        assertEquals(bare.getID(), new GeofenceEvent("visit", new JSONArray("[40.1, -73.2, 50]"), 9f).getID());
        assertNotEquals(bare.getID(), new GeofenceEvent("visit", new JSONArray("[40.2, -73.2]"), 0f).getID());
        assertEquals(GeofenceEvent.TriggerType.ENTER, bare.getTriggerType());
        assertEquals(100.0, bare.getRadius(), 0.0);
        assertEquals(0, bare.getDelay());
    }
}
