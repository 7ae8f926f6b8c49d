// Stand-in for the ObveFen rewards server (an outside service): an in-process class that starts empty, keeps what the
// server keeps (logged actions, feed messages, user activities, geofence events and reports, order status updates,
// uploaded receipts, tracking hits, push tokens) and answers from it. Tests fill it as the server's operators would.
package com.obvefen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RewardsServer {

    /** A receipt image uploaded by a user, with the extras the app sent along. */
    public static class Upload {
        public final String receiptId;
        public final byte[] image;
        public final Map<String, String> extras;

        Upload(String receiptId, byte[] image, Map<String, String> extras) {
            this.receiptId = receiptId;
            this.image = image;
            this.extras = extras;
        }
    }

    private static RewardsServer instance;

    private final Map<String, Integer> actionCounts = new HashMap<String, Integer>();
    private final List<JSONObject> feedMessages = new ArrayList<JSONObject>();
    private final List<JSONObject> receipts = new ArrayList<JSONObject>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final Map<String, JSONArray> geofenceEvents = new LinkedHashMap<String, JSONArray>();
    private final List<JSONObject> geofenceReports = new ArrayList<JSONObject>();
    private final List<Upload> uploads = new ArrayList<Upload>();
    private final List<String> trackingHits = new ArrayList<String>();
    private final List<String> pushTokens = new ArrayList<String>();
    private String pushSenderId;

    public static synchronized RewardsServer getInstance() {
        if (instance == null) {
            instance = new RewardsServer();
        }
        return instance;
    }

    /** Empties the server (a new server: one process runs many tests). */
    public static synchronized void reset() {
        instance = new RewardsServer();
    }

    // actions

    public synchronized void logAction(String action, int count, String id) {
        Integer old = actionCounts.get(action);
        actionCounts.put(action, (old == null ? 0 : old) + count);
    }

    public synchronized int getActionCount(String action) {
        Integer count = actionCounts.get(action);
        return count == null ? 0 : count;
    }

    // feed messages

    public synchronized void addFeedMessage(JSONObject message) {
        feedMessages.add(copy(message));
    }

    public synchronized JSONArray getFeedMessages() {
        JSONArray answer = new JSONArray();
        for (JSONObject m : feedMessages) {
            answer.put(copy(m));
        }
        return answer;
    }

    // user activities: receipts and orders

    public synchronized void addReceipt(JSONObject receipt) {
        receipts.add(copy(receipt));
    }

    public synchronized void addOrder(JSONObject order) {
        orders.add(copy(order));
    }

    /** {"receipts": [...], "orders": [...]} */
    public synchronized JSONObject getUserActivities() {
        JSONArray r = new JSONArray();
        for (JSONObject o : receipts) {
            r.put(copy(o));
        }
        JSONArray o = new JSONArray();
        for (JSONObject order : orders) {
            o.put(copy(order));
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("receipts", r);
            answer.put("orders", o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    /** Sets the kept order's "state"; the data sent along is kept under "status_data". */
    public synchronized void updateOrderStatus(String orderId, String status, JSONObject data) {
        for (JSONObject order : orders) {
            if (orderId != null && orderId.equals(order.optString("id", null))) {
                try {
                    order.put("state", status);
                    order.put("status_data", data == null ? JSONObject.NULL : copy(data));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The "state" the server keeps for an order, or null when it has no such order. */
    public synchronized String getOrderStatus(String orderId) {
        for (JSONObject order : orders) {
            if (orderId != null && orderId.equals(order.optString("id", null))) {
                return order.optString("state", null);
            }
        }
        return null;
    }

    /** Keeps the upload and adds a pending receipt for it; returns the new receipt's id. */
    public synchronized String uploadReceipt(byte[] image, Map<String, String> extras) {
        String id = UUID.randomUUID().toString();
        uploads.add(new Upload(id, image, extras == null ? new HashMap<String, String>()
                : new HashMap<String, String>(extras)));
        JSONObject receipt = new JSONObject();
        try {
            receipt.put("id", id);
            receipt.put("state", "pending");
            if (extras != null && extras.get("title") != null) {
                receipt.put("name", extras.get("title"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        receipts.add(receipt);
        return id;
    }

    public synchronized List<Upload> getUploads() {
        return new ArrayList<Upload>(uploads);
    }

    // tracking

    public synchronized void hitTrackingURL(String url) {
        trackingHits.add(url);
    }

    public synchronized List<String> getTrackingHits() {
        return new ArrayList<String>(trackingHits);
    }

    // push

    /** The GCM sender id (project number) under which the server sends its pushes. */
    public synchronized void setPushSenderId(String senderId) {
        pushSenderId = senderId;
    }

    public synchronized String getPushSenderId() {
        return pushSenderId;
    }

    public synchronized void registerPushToken(String token) {
        pushTokens.add(token);
    }

    public synchronized List<String> getPushTokens() {
        return new ArrayList<String>(pushTokens);
    }

    // geofences

    /** Adds an event under an action; the event array's layout is the one GeofenceEvent reads. */
    public synchronized void addGeofenceEvent(String action, JSONArray event) {
        if (!geofenceEvents.containsKey(action)) {
            geofenceEvents.put(action, new JSONArray());
        }
        geofenceEvents.get(action).put(event);
    }

    /**
     * The events for a device at the given place: {action: [event, ...], ...}. The stand-in answers with every event it
     * keeps; the SDK keeps those within its own distance cap.
     */
    public synchronized JSONObject getGeofenceEvents(double latitude, double longitude) {
        JSONObject answer = new JSONObject();
        try {
            for (Map.Entry<String, JSONArray> e : geofenceEvents.entrySet()) {
                answer.put(e.getKey(), new JSONArray(e.getValue().toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    public synchronized void reportGeofenceEvent(String eventId, String action, String transition) {
        JSONObject report = new JSONObject();
        try {
            report.put("id", eventId);
            report.put("action", action);
            report.put("transition", transition);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        geofenceReports.add(report);
    }

    /** The triggered geofence events reported: {"id", "action", "transition"} each. */
    public synchronized List<JSONObject> getGeofenceReports() {
        return Collections.unmodifiableList(new ArrayList<JSONObject>(geofenceReports));
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
