package com.obvefen.core.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obvefen.util.PlayServicesChecker;
import com.obvefen.api.geofence.GeofenceListener;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.geofence.service.GeofenceIntentService;
import com.obvefen.json.JsonData;
import com.obvefen.core.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Core geofence manager for geofence service and intent service
 */
public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback, LocationListener {

    /**
     * Instance of GeofenceManger
     */
    private static GeofenceManager instance;

    /**
     * Application context
     */
    private Context context;

    /**
     * Google api client
     */
    private GoogleApiClient apiClient;

    /**
     * Pending intent for geofence intent service
     */
    private PendingIntent pendingIntent;

    /**
     * Geofence listener for advanced developer
     */
    private GeofenceListener listener;

    /**
     * Service started and running
     */
    private boolean started;

    /**
     * Geofence objects list to be added into Play Service
     */
    private List<Geofence> geofences = new ArrayList<Geofence>();

    /**
     * Geofence event list returned from server. With event size cap
     */
    private List<GeofenceEvent> events = new ArrayList<GeofenceEvent>();

    /**
     * Events currently registered as geofences, keyed by id
     */
    private Map<String, GeofenceEvent> eventsById = new HashMap<String, GeofenceEvent>();

    /**
     * Latest location fetched
     */
    private Location lastLocation;

    /**
     * Last location of fetching geofence events from server
     */
    private Location lastFetchLocation;

    /**
     * Last location of  refreshing geofence events distances
     */
    private Location lastRefreshLocation;

    /**
     * Last fetch time, when sending request to get geofence events from server
     */
    private Long lastFetchTime = 0l;

    /**
     * Current toggle of GeofenceResults
     */
    private boolean resultToggled;

    /**
     * Average distance of current events
     */
    private float averageDistance;

    /**
     * Farthest distance of current events
     */
    private float farthestDistance;

    /**
     * Reused holder for the event coordinates in computeDistance; it is overwritten on every call
     * and carries no state between calls.
     */
    private Location destLocation;

    /**
     * Cap on how many of the nearest events are registered with Play Services and handed to the
     * listener; init only replaces it with a positive value, so zero or a negative argument keeps
     * 50.
     */
    private int maxEvents = 50;

    /**
     * Set once when the service first starts and used only to log elapsed milliseconds in debug
     * messages.
     */
    private long startTime;

    /**
     * Get an instance of geofence manager
     *
     * @param context: Context
     * @return instance of Geofence Manager
     */
    public static GeofenceManager getInstance(Context context) {
        // Returns null without creating a singleton when Play Services are missing, so callers
        // must check the result before use.
        if (!PlayServicesChecker.isGooglePlayServicesAvailable(context)) {
            if (Log.isLoggable("ObveFen", Log.ERROR)) {
                Log.e("ObveFen", "ObveFen Geofence feature needs Google Play Services, please make sure "
                        + "Google Play Services are in the dependency!");
            }
            return null;
        }

        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    /**
     * Start the Geofence Service, connect to Google Api Client
     */
    public void startGeofenceService(Context context, GeofenceListener geofenceListener, int maxEvents) {

        // Init runs only on the first start; later calls with a different listener or maxEvents
        // keep the first values until stopGeofenceService resets the state.
        if (!started) {
            init(context, geofenceListener, maxEvents);
            started = true;
            startTime = System.currentTimeMillis();
            if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
                Log.d("ObveFen.Geofence", "Geofence service started! ");
            }
        }

        if (apiClient == null) {
            createClient();
        }

        // On a repeat start with a live connection, existing geofences are re-registered in place;
        // otherwise connecting leads to onConnected, which begins location updates and the first
        // fetch.
        if (apiClient.isConnected()) {
            if (!geofences.isEmpty()) {
                removeGeofences();
                addGeofences();
            }
        } else {
            connectClient();
        }
        notifyServiceStarted();
    }

    /**
     * Disconnect the Google Api Client, stop Geofence Service
     */
    public void stopGeofenceService() {
        // Nothing happens unless the client is connected, so a stop before the connection
        // completes leaves started true and the singleton in place.
        if (apiClient != null && apiClient.isConnected()) {
            removeGeofences();
            disconnectClient();
            started = false;
            notifyServiceStopped();
            // Clearing the singleton makes the next getInstance build a fresh manager with empty
            // event lists.
            instance = null;
        }
    }

    /**
     * This function is to check if the Geofence Manager is available
     *
     * @return if the service is started and running
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Reduced event list for developer
     *
     * @return truncated events available to developer
     */
    public List<GeofenceEvent> getEvents() {
        // Returns a subList view rather than a copy when trimming, so it reflects the backing list
        // until updateEvents replaces it.
        return events.size() > maxEvents ? events.subList(0, maxEvents) : events;
    }

    /**
     * Events currently registered as geofences, keyed by id
     *
     * @return the event pool
     */
    public Map<String, GeofenceEvent> getEventsById() {
        return eventsById;
    }

    /**
     * In service latest location
     *
     * @return lastLocation
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Initialise the manager
     */
    private void init(Context context, GeofenceListener geofenceListener, int maxEvents) {
        this.context = context.getApplicationContext();
        // Clearing it makes getGeofenceIntent build the PendingIntent again against the new
        // application context.
        pendingIntent = null;
        this.listener = geofenceListener;
        if (maxEvents > 0) {
            this.maxEvents = maxEvents;
        }
    }

    /**
     * Connect to Google Play Service
     */
    private void connectClient() {
        apiClient.connect();
    }

    /**
     * Disconnect from Google Play Service
     */
    private void disconnectClient() {
        apiClient.disconnect();
    }

    /**
     * Task that generate events into a sorted list, parse JSON data
     */
    private class EventsFetchTask extends AsyncTask<JsonData, Integer, List<GeofenceEvent>> {

        @Override
        protected List<GeofenceEvent> doInBackground(JsonData... params) {
            return parseInBackground(params);
        }

        @Override
        protected void onPostExecute(List<GeofenceEvent> eventList) {
            deliverEvents(eventList);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onProgress(progress);
        }

        /**
         * Runs on the background thread, so it must not touch views; parseEvents reads
         * lastLocation, which the main thread can change meanwhile.
         */
        protected List<GeofenceEvent> parseInBackground(JsonData... params) {
            return parseEvents(params[0]);
        }

        protected void onProgress(Integer... progress) {
        }

        /**
         * Runs on the main thread, so updateEvents and the listener callbacks always run there.
         */
        protected void deliverEvents(List<GeofenceEvent> eventList) {
            updateEvents(eventList);
        }
    }


    /**
     * Callback when geofence event response is received by server
     *
     * @param data Json Data object
     */
    public void onEventsResponse(JsonData data) {

        if (context != null) {
            synchronized (this) {
                // Resetting the throttle time lets the next location change fetch again right
                // away, without waiting out the one-minute window.
                lastFetchTime = 0l;
            }
            if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
                long currentTime = System.currentTimeMillis();
                Log.d("ObveFen.Geofence", String.format("Events list response received from server. "
                        + "Interval from service started: %d ms", currentTime - startTime));
            }

            // Parsing and distance computation run off the main thread; the sorted result is
            // applied in onPostExecute.
            new EventsFetchTask().execute(data);
        }
    }


    /**
     * Generate events list with the response data from server
     *
     * @param data JsonData
     * @return unsorted, unsized events list
     */
    private List<GeofenceEvent> parseEvents(JsonData data) {

        List<GeofenceEvent> eventList = new ArrayList<GeofenceEvent>();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String action = keys.next();
                // Each top-level key is an action name whose value is an array of events; an event
                // is itself an array whose first two entries are latitude and longitude.
                JSONArray actionArray = (JSONArray) data.get(action);
                if (actionArray != null) {
                    for (int i = 0; i < actionArray.length(); i++) {
                        JSONArray event = actionArray.optJSONArray(i);
                        float distance = computeDistance(event);

                        // An event that is not an array gets the cap distance from computeDistance
                        // and fails isWithinDistance anyway; the null check keeps it out of the
                        // GeofenceEvent constructor.
                        if (event != null && isWithinDistance(distance)) {
                            eventList.add(new GeofenceEvent(action, event, distance));
                        }
                    }
                }
            }

            if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
                long currentTime = System.currentTimeMillis();
                Log.d("ObveFen.Geofence", String.format("All geofence events within distance generated, size: %d. "
                        + "Interval from service started: %d ms", eventList.size(), currentTime - startTime));
            }
        }
        return eventList;
    }

    /**
     * Update geofence events and set new geofences in Google Api Service Client
     */
    private void updateEvents(List<GeofenceEvent> eventList) {

        // Sorting nearest first is what makes both subList truncations keep the closest events and
        // makes the last element the farthest.
        Collections.sort(eventList, new DistanceComparator());

        // cap the event size in memory to 1000
        if (eventList.size() > 1000) {
            // The subList view is copied into a new list at once, so later changes to the caller's
            // list cannot affect events.
            eventList = eventList.subList(0, 1000);
        }
        events = new ArrayList<GeofenceEvent>();
        events.addAll(eventList);

        if (!events.isEmpty()) {
            // With an empty list, farthestDistance keeps its previous value rather than dropping
            // to zero.
            farthestDistance = events.get(events.size() - 1).getDistance();
        }

        if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
            long currentTime = System.currentTimeMillis();
            Log.d("ObveFen.Geofence", String.format("Sorted events list generated! Farthest distance: %f m. Interval from "
                    + "service started: %d ms", farthestDistance, currentTime - startTime));
        }

        updateGeofences(eventList);
    }

    /**
     * Get event pool and add nearing/far away events
     */
    private void updateGeofences(List<GeofenceEvent> eventList) {
        if (apiClient != null) {

            // truncate geofence event for geofence request to be added into Play Service
            if (eventList.size() > maxEvents) {
                eventList = eventList.subList(0, maxEvents);
            }

            if (!eventList.isEmpty()) {
                Set<String> geofenceIds = new HashSet<String>();
                // Int accumulator: each step truncates the running sum, e.g. 120.7 + 80.6 gives
                // 200 rather than 201.3.
                int distance = 0;
                for (GeofenceEvent event : eventList) {
                    String id = event.getID();
                    // Events already registered keep their original Geofence object, so a known id
                    // is not rebuilt even if its data changed.
                    if (!eventsById.containsKey(id)) {
                        geofences.add(toGeofence(event));
                        eventsById.put(id, event);
                    }
                    geofenceIds.add(id);
                    distance = (int) (event.getDistance() + distance);
                }

                // Drops every geofence whose id is no longer among the nearest maxEvents, keeping
                // geofences and eventsById in step.
                Iterator<Geofence> i = geofences.iterator();
                while (i.hasNext()) {
                    String geofenceId = i.next().getRequestId();
                    if (!geofenceIds.contains(geofenceId)) {
                        i.remove();
                        eventsById.remove(geofenceId);
                    }
                }

                // Integer division happens before the float assignment, e.g. 250 over 3 events
                // gives 83.0, not 83.33.
                averageDistance = distance / eventList.size();
            }

            if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
                long currentTime = System.currentTimeMillis();
                Log.d("ObveFen.Geofence", String.format("In service geofence events list updated! size: %d, average "
                        + "distance: %f m. Interval from service started: %d ms", geofences.size(), averageDistance,
                        currentTime - startTime));
            }

            // The full set is removed through the shared PendingIntent and then added again, since
            // registration is done per intent rather than per id. When eventList is empty nothing
            // is pruned, so the old geofences stay registered.
            if (!geofences.isEmpty()) {
                removeGeofences();
                addGeofences();
            }

            notifyEventsUpdated();
        }
    }

    /**
     * Check if the event is within SDK cap distance(1000 Miles). No need to add it to geofence request if far enough
     *
     * @param distance of event computed
     * @return if the event is close enough to be added into Play Service client
     */
    private boolean isWithinDistance(float distance) {
        // 1.609E6 metres is about 1000 miles; it is strictly less than, so an event returned at
        // the cap distance is always excluded.
        return distance < 1.609E6f;
    }

    /**
     * Compute distance to event from latest fetched location
     *
     * @param event Json Array
     */
    private float computeDistance(JSONArray event) {
        if (lastLocation == null || event == null) {
            // Without a known location every event gets the cap distance and is filtered out, so a
            // fetch before the first fix yields an empty list.
            return 1.609E6f;
        } else {
            destLocation = new Location("dest");
            destLocation.setLatitude(event.optDouble(0));
            destLocation.setLongitude(event.optDouble(1));
            return destLocation.distanceTo(lastLocation);
        }
    }

    /**
     * Check if the current location is far enough from last location for request event list to fetch
     *
     * @param location: current location
     * @return if the current location is far enough from last fetch location
     */
    private boolean isMovedForFetch(Location location) {
        // The refetch threshold is half the farthest cached event, e.g. 40 km away once the
        // farthest event is at 80 km; it is never true before the first fetch location is set.
        return (lastFetchLocation != null) && (location.distanceTo(lastFetchLocation)) > (farthestDistance / 2);

    }

    /**
     * Request events list from server, at most once a minute
     *
     * @param location location to be fetched
     */
    private void fetchEvents(Location location) {
        synchronized (this) {
            long newFetchTime = System.currentTimeMillis();
            // Any request within 60 s of the last one is dropped; a zero time means no request is
            // in flight or the last one has been answered.
            if (lastFetchTime != 0 && (newFetchTime - lastFetchTime < 60 * 1000)) {
                return;
            } else {
                lastFetchTime = newFetchTime;
            }
        }

        Session.getInstance().fetchGeofenceEvents();
    }

    /**
     * Check if current location is far enough to refresh distance in memory events(not geofencing)
     *
     * @param location: current location
     * @return if the current location is far enough from last refresh location
     */
    private boolean isMovedForRefresh(Location location) {
        // Threshold is half the average event distance, at most 200 m, e.g. an average of 300 m
        // gives 150 m.
        return (lastRefreshLocation != null) && (location.distanceTo(lastRefreshLocation)) > (Math.min(averageDistance / 2, 200));
    }

    /**
     * Recalculate and update distance of in memory events list
     *
     * @param location updated location
     */
    private void refreshEventDistances(Location location) {
        List<GeofenceEvent> eventList = new ArrayList<GeofenceEvent>();
        for (GeofenceEvent event : events) {
            // Distances are updated in place on the shared event objects, which also changes
            // objects already handed to the listener.
            event.setDistance(location.distanceTo(event.getLocation()));
        }
        // A copy is passed because updateEvents sorts and truncates its argument.
        eventList.addAll(events);
        updateEvents(eventList);
    }


    /**
     * Build an instance of GoogleApiClient
     */
    private synchronized void createClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Request location updates
     */
    private void startLocationUpdates() {
        LocationRequest request = new LocationRequest();
        // Updates every 10 s, accepted as often as every 5 s, at high accuracy; each one can
        // trigger a fetch or refresh in onLocationChanged.
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
            long currentTime = System.currentTimeMillis();
            Log.d("ObveFen.Geofence", String.format("Connected to GoogleApiClient. "
                    + "Interval from service started: %d ms", currentTime - startTime));
        }
        // May be null when no fix is cached; distances then stay at the cap until the first update
        // arrives.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
            long currentTime = System.currentTimeMillis();
            Log.d("ObveFen.Geofence", String.format("Connection failed: ConnectionResult.getErrorCode() = %d. "
                    + "Interval from service started: %d ms", result.getErrorCode(), currentTime - startTime));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
            long currentTime = System.currentTimeMillis();
            Log.d("ObveFen.Geofence", String.format("GoogleApiClient service is suspended. Interval from service "
                    + "started: %d ms", currentTime - startTime));
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        if (location == null) {
            Log.e("ObveFen.Geofence", "Location is null");
            return;
        }

        lastLocation = location;

        if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
            long currentTime = System.currentTimeMillis();
            Log.d("ObveFen.Geofence", String.format("OnLocationChanged: latitude: %f, longitude %f. Interval from "
                    + "service started: %d ms", location.getLatitude(), location.getLongitude(), currentTime - startTime));
        }

        if (events.isEmpty()) {
            if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
                Log.d("ObveFen.Geofence", "Geofence events list is empty! Fetch started.");
            }
            fetchEvents(location);
            // Both anchors are set even if fetchEvents was throttled, so the movement checks
            // measure from here afterwards.
            lastFetchLocation = location;
            lastRefreshLocation = location;
        } else {
            if (isMovedForFetch(location)) {
                if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
                    Log.d("ObveFen.Geofence", "Moved far enough from last fetch location! Starting places fetch request.");
                }
                fetchEvents(location);
                lastFetchLocation = location;
            }

            if (isMovedForRefresh(location)) {
                if (Log.isLoggable("ObveFen.Geofence", Log.DEBUG)) {
                    Log.d("ObveFen.Geofence", "Moved far enough from last refresh geofence events location! Updating "
                            + "in service geofence events.");
                }
                refreshEventDistances(location);
                lastRefreshLocation = location;
            }
        }
    }

    /**
     * Build a Geofencing Request
     */
    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Entry triggering makes a device already inside a fence fire at once on registration,
        // even for exit or dwell fences.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);

        return builder.build();
    }

    /**
     * Add the request geofences
     */
    private void addGeofences() {
        if (!apiClient.isConnected()) {
            if (Log.isLoggable("ObveFen.Geofence", Log.ERROR)) {
                Log.e("ObveFen.Geofence", "Google Api Client is not connected.");
            }
        } else {
            try {
                PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(
                        apiClient,
                        buildGeofencingRequest(),
                        getGeofenceIntent()
                );
                // Both add and remove report to onResult, so each successful call flips
                // resultToggled.
                result.setResultCallback(this);
            } catch (SecurityException e) {
                handlePermissionError(e);
            }
        }
    }

    /**
     * Remove previously added geofences
     */
    private void removeGeofences() {
        if (!apiClient.isConnected()) {
            if (Log.isLoggable("ObveFen.Geofence", Log.ERROR)) {
                Log.e("ObveFen.Geofence", "Google Api Client is not connected.");
            }
        } else {
            try {
                PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(
                        apiClient,
                        getGeofenceIntent()
                );
                result.setResultCallback(this);
            } catch (SecurityException e) {
                handlePermissionError(e);
            }
        }
    }

    /**
     * Handle the Security Exception
     */
    private void handlePermissionError(SecurityException exception) {
        if (Log.isLoggable("ObveFen.Geofence", Log.ERROR)) {
            Log.e("ObveFen.Geofence", "Invalid location permission. You need to use ACCESS_FINE_LOCATION with "
                    + "geofences", exception);
        }
        notifyError();
    }

    @Override
    public void onResult(Result result) {
        onStatusResult((Status) result);
    }

    /**
     * Update service state based on geofence intent
     */
    public void onStatusResult(Status status) {
        if (status.isSuccess()) {
            // Only the parity of successful add and remove calls is kept; it is not read within
            // this class.
            resultToggled = !resultToggled;
        } else {
            String errorMessage = GeofenceErrors.getErrorMessage(context, status.getStatusCode());
            if (Log.isLoggable("ObveFen.Geofence", Log.ERROR)) {
                Log.e("ObveFen.Geofence", "Error on handling geofence intent: " + errorMessage);
            }
            notifyError();
        }
    }

    /**
     * Get a PendingIntent to send when a geofence transition is triggered
     *
     * @return A PendingIntent for the GeofenceIntentService
     */
    private PendingIntent getGeofenceIntent() {

        if (pendingIntent != null) {
            return pendingIntent;
        } else {
            Intent intent = new Intent(context, GeofenceIntentService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent identity every
            // time, which lets removeGeofences clear what an earlier addGeofences registered.
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Create a Geofence from a geofence event
     */
    private Geofence toGeofence(GeofenceEvent event) {
        String id = event.getID();
        GeofenceEvent.TriggerType triggerType = event.getTriggerType();

        Geofence.Builder builder = new Geofence.Builder();
        builder.setRequestId(id)
                .setCircularRegion(
                        event.getLatitude(), event.getLongitude(), (float) event.getRadius())
                .setLoiteringDelay(event.getDelay() * 1000)
                .setExpirationDuration(43200000L);

        switch (triggerType) {
            case EXIT:
                builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT);
                break;

            case DWELL:
                builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL);
                break;

            // Any trigger type other than exit or dwell is registered as an enter fence.
            default:
                builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
                break;

        }

        return builder.build();
    }

    /**
     * Notify the listener that the events list is updated
     */
    private void notifyEventsUpdated() {
        if (listener != null) {
            listener.onGeofenceEventsUpdated(getEvents());
        }
    }

    /**
     * Notify service is started
     */
    private void notifyServiceStarted() {
        if (listener != null) {
            listener.onGeofenceServiceStarted();
        }
    }

    /**
     * Notify service is stopped
     */
    private void notifyServiceStopped() {
        if (listener != null) {
            listener.onGeofenceServiceStopped();
        }
    }

    /**
     * Notify the listener of a geofencing error
     */
    private void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * Distance comparator class comparing geofence event
     */
    private class DistanceComparator implements Comparator<GeofenceEvent> {
        @Override
        public int compare(GeofenceEvent lhs, GeofenceEvent rhs) {
            return compareDistance(lhs, rhs);
        }

        public int compareDistance(GeofenceEvent lhs, GeofenceEvent rhs) {
            // Float.compare orders NaN after all numbers and treats -0.0 as less than 0.0, which
            // keeps the sort consistent.
            return Float.compare(lhs.getDistance(), rhs.getDistance());
        }
    }
}
