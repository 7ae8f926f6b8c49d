/*
 * Checks that the geofence manager turns the rewards server's events nearest the device into
 * geofences, capped by the count passed to startGeofenceService. It also checks that a transition
 * delivered to GeofenceIntentService is reported back to the server only for ids the manager
 * holds. The test fakes an installed Play services package, the fine location permission and an
 * enabled GPS provider, fills the singleton server, starts the service, feeds one location, and
 * then reads both the listener and the server. A second test shows getInstance answering null when
 * Play services is absent.
 */
package com.obvefen.core.geofence;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.obvefen.api.geofence.GeofenceListener;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.geofence.service.GeofenceIntentService;
import com.obvefen.server.RewardsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.obvefen.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static class Listener implements GeofenceListener {
        /**
         * Volatile because the test thread polls this field in waitUntil while the update may be
         * written from another thread.
         */
        volatile List<GeofenceEvent> events;
        boolean started;

        @Override
        public void onGeofenceEventsUpdated(List<GeofenceEvent> events) {
            // Copied so that later changes to the caller's list cannot alter what the assertions
            // read.
            this.events = new ArrayList<GeofenceEvent>(events);
        }

        @Override
        public void onGeofenceServiceStarted() {
            started = true;
        }

        @Override public void onGeofenceServiceStopped() { }

        @Override public void onError() { }
    }

    @Test
    public void nearestEventsBecomeGeofencesAndTheirTransitionsReachTheServer() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        // Without this package getInstance returns null, as the second test shows.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The server is a process-wide singleton, so it is reset first to drop events and reports
        // left by other tests.
        RewardsServer.reset();
        RewardsServer server = RewardsServer.getInstance();
        server.addGeofenceEvent("visit", new JSONArray("[40.7590, -73.9845, 150, \"enter\", 0, \"rockefeller\"]"));
        server.addGeofenceEvent("visit", new JSONArray("[40.7484, -73.9857, 100, \"dwell\", 60, \"empire\"]"));
        server.addGeofenceEvent("visit", new JSONArray("[48.8584, 2.2945, 100, \"enter\", 0, \"eiffel\"]"));
        server.addGeofenceEvent("leave", new JSONArray("[40.7527, -73.9772, 200, \"exit\", 0, \"grand-central\"]"));

        Listener listener = new Listener();
        GeofenceManager manager = GeofenceManager.getInstance(app);
        // Asks for at most 2 geofences out of the four server events.
        manager.startGeofenceService(app, listener, 2);
        assertTrue(listener.started);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // connected: following the location

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7580);
        here.setLongitude(-73.9855);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        waitUntil(() -> listener.events != null);

        // From here (40.7580, -73.9855), rockefeller lies about 0.14 km away, grand-central about
        // 0.9 km and empire about 1.1 km, while eiffel is in Paris, so with a cap of 2 the two
        // nearest remain, nearest first; each id joins the server key and the last array element
        // with a colon.
        assertEquals(2, listener.events.size());
        assertEquals("visit:rockefeller", listener.events.get(0).getID());
        assertEquals("leave:grand-central", listener.events.get(1).getID());
        assertEquals(new HashSet<String>(Arrays.asList("visit:rockefeller", "leave:grand-central")),
                manager.getEventsById().keySet());

        // visit:eiffel was never registered, so the single report expected below shows that
        // unknown ids are dropped.
        Intent transition = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS,
                        new ArrayList<String>(Arrays.asList("leave:grand-central", "visit:eiffel")));
        Robolectric.buildIntentService(GeofenceIntentService.class, transition).create().handleIntent();
        List<JSONObject> reports = server.getGeofenceReports();
        assertEquals(1, reports.size());
        assertEquals("leave:grand-central", reports.get(0).getString("id"));
        assertEquals("exit", reports.get(0).getString("transition"));

        manager.stopGeofenceService();
        // A fresh getInstance call checks that stopping leaves no events behind.
        assertTrue(GeofenceManager.getInstance(app).getEventsById().isEmpty());
    }

    @Test
    public void noManagerWithoutPlayServices() {
        // No Play services package is installed in this test's fresh Robolectric environment, so
        // no manager is made.
        assertNull(GeofenceManager.getInstance(app));
    }
}
