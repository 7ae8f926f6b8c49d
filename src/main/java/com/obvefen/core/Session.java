package com.obvefen.core;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.location.Geofence;
import com.obvefen.api.BaseActivity;
import com.obvefen.api.ObveFen;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.message.feed.data.FeedMessageData;
import com.obvefen.api.message.feed.ui.ActivityFeedActivity;
import com.obvefen.api.message.feed.ui.MessageFeedView;
import com.obvefen.api.message.notification.data.NotificationMessageData;
import com.obvefen.api.user.order.data.Order;
import com.obvefen.api.user.receipt.data.Receipt;
import com.obvefen.api.user.receipt.ui.ReceiptActivity;
import com.obvefen.core.geofence.GeofenceManager;
import com.obvefen.core.push.PushRegistration;
import com.obvefen.json.JsonData;
import com.obvefen.server.RewardsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The rewards SDK's client core: one session a process, started by the app's Application. It talks to the rewards
 * server, keeps the server's last answers and knows which app screen is in front.
 */
public class Session {

    private static final String TAG = "ObveFen.Session";

    /** The rewards portal's own page. */
    public static final String PORTAL_URL = "https://portal.obvefen.com/";

    /** Request code of the receipt upload screen, which ActivityFeedActivity.onActivityResult handles. */
    public static final int UPLOAD_RECEIPT_REQUEST_CODE = 2;

    /**
     * Tag of the overlay that holds in-app banners, so later banners on the same screen reuse it.
     */
    private static final String IN_APP_MESSAGE_GROUP_TAG = "com.obvefen.inappmessages";

    private static Session instance;

    /** Server requests run one at a time, in order, off the UI thread. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ObveFen.Session");
            // Daemon, so a queued request never keeps the VM from exiting.
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Volatile because the refresh methods and fetchGeofenceEvents read it without the lock.
     */
    private volatile Application application;
    /**
     * Identity set: screens are told apart by reference, not equals. This set and frontActivity
     * are guarded by the session's lock.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    private Activity frontActivity;
    /**
     * Replaced whole on the UI thread and never changed in place, so a reader may iterate a
     * reference it holds without locking.
     */
    private volatile List<MessageData> messages = Collections.emptyList();
    /**
     * Replaced whole on the worker thread after each fetch; never null.
     */
    private volatile JsonData userActivities = new JsonData(new JSONObject());
    /**
     * One callbacks object, so start can unregister exactly what it registered.
     */
    private final Lifecycle lifecycle = new Lifecycle();

    /**
     * Synchronized so that first calls from several threads create one session.
     */
    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public static Session getSession() {
        return getInstance();
    }

    /**
     * Starts the session for the app: follows the app's screens, and fetches the messages and user activities and
     * registers the push token with the rewards server.
     */
    public static void start(Application app) {
        Session session = getInstance();
        // Locks the session itself, the same lock the synchronized methods use, so a restart never
        // interleaves with screen tracking.
        synchronized (session) {
            // Starting again with the same application is a no-op: no second registration and no
            // refetch.
            if (session.application == app) {
                return;
            }
            // Switching applications drops the old application's callbacks and all state gathered
            // from it.
            if (session.application != null) {
                session.application.unregisterActivityLifecycleCallbacks(session.lifecycle);
            }
            session.application = app;
            session.startedActivities.clear();
            session.frontActivity = null;
            session.messages = Collections.emptyList();
            session.userActivities = new JsonData(new JSONObject());
        }
        // Registered outside the lock. Screens started before this are seen only from their next
        // lifecycle event.
        app.registerActivityLifecycleCallbacks(session.lifecycle);
        // Queued in this order on the single worker: messages, then user activities, then the push
        // token.
        session.refreshMessagesList();
        session.refreshUserActivities();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                PushRegistration.refreshToken();
            }
        });
    }

    /**
     * @return the application the session was started with, or null before start
     */
    public Context getApplicationContext() {
        return application;
    }

    private static RewardsServer server() {
        return RewardsServer.getInstance();
    }

    private static void postToUiThread(Runnable r) {
        // Callable from any thread: the handler is bound to the main looper, not to the caller's.
        new Handler(Looper.getMainLooper()).post(r);
    }

    // App screens

    public synchronized void activityStarted(Activity activity) {
        // The screen started last is taken as the front one until another starts or resumes.
        startedActivities.add(activity);
        frontActivity = activity;
    }

    public synchronized void activityStopped(Activity activity) {
        startedActivities.remove(activity);
        // Stopping a screen that is no longer in front keeps the current one. For example, when A
        // opens B, B starts before A stops, so B stays in front.
        if (frontActivity == activity) {
            frontActivity = null;
        }
    }

    /**
     * @return true when no app screen is started
     */
    public synchronized boolean isAppInBackground() {
        // During a switch between two screens the new one starts before the old one stops, so this
        // stays false.
        return startedActivities.isEmpty();
    }

    private synchronized Activity getFrontActivity() {
        return frontActivity;
    }

    /**
     * Opens a URL with ACTION_VIEW from the screen in front, or from the application in a new task.
     *
     * @return true when an activity was started
     */
    public boolean startViewActivity(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting from the front screen keeps the new activity in the app's task.
        Context context = getFrontActivity();
        if (context == null) {
            context = application;
            if (context == null) {
                return false;
            }
            // An Application context needs NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity opens " + uri, e);
            return false;
        }
    }

    // Tracking

    public void logAction(String action, int count, String id) {
        server().logAction(action, count, id);
    }

    /**
     * Contacts each tracking URL (through the rewards server); null sends nothing.
     */
    public void sendTrackingURLs(String[] urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Null and blank entries are skipped; the rest are sent trimmed.
            if (url != null && !url.trim().isEmpty()) {
                server().hitTrackingURL(url.trim());
            }
        }
    }

    // Messages

    public List<MessageData> getMessagesList() {
        return messages;
    }

    /**
     * Fetches the feed messages again; when they have come, the BaseActivity in front hears onMessageUpdated on the UI
     * thread.
     *
     * @return true when the fetch started (false before the session is started)
     */
    public boolean refreshMessagesList() {
        // Without an application nothing is fetched and no update follows.
        if (application == null) {
            return false;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray feed = server().getFeedMessages();
                final List<MessageData> list = new ArrayList<MessageData>();
                // Built off the UI thread. Entries that are not JSON objects are skipped.
                for (int i = 0; i < feed.length(); i++) {
                    JSONObject entry = feed.optJSONObject(i);
                    if (entry != null) {
                        list.add(new FeedMessageData(new JsonData(entry)));
                    }
                }
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the UI thread just before the front screen hears of it, so
                        // that screen reads the new list.
                        messages = Collections.unmodifiableList(list);
                        Activity front = getFrontActivity();
                        // Only a BaseActivity hears it; null means the whole list changed.
                        if (front instanceof BaseActivity) {
                            ((BaseActivity) front).onMessageUpdated(ObveFen.getInstance(), null);
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * Performs the action of the feed message with the given id.
     *
     * @param index -1 for the message's action URL, 0 or 1 for a push in-app message's action or action1
     */
    public void executeMessageAction(String messageId, int index) {
        // The enhanced for reads messages once, so a refresh during the loop does not disturb it.
        // Only the first message with the id acts, and an unknown id does nothing.
        for (MessageData message : messages) {
            if (message.getID() != null && message.getID().equals(messageId)) {
                // The tap is recorded before the action runs, even when the action turns out to
                // have no URL.
                message.notifyTapped();
                performAction(message, index);
                return;
            }
        }
    }

    /**
     * Performs the action of a message that came by push.
     */
    public void executePendingNotification(MessageData message, int index) {
        if (message != null) {
            performAction(message, index);
        }
    }

    private boolean performAction(MessageData message, int index) {
        String url = message.getActionURL();
        // An index whose action is null, or any other index, falls back to the action URL.
        if (index == 0 && message.getAction() != null) {
            url = message.getAction();
        } else if (index == 1 && message.getAction1() != null) {
            url = message.getAction1();
        }
        // The literal text "null" counts as no URL, as do null and "".
        if (url == null || url.isEmpty() || url.equals("null")) {
            return false;
        }
        // FULL_SCREEN opens the URL in the portal screen.
        if (message.getActionType() == MessageData.MessageActionType.FULL_SCREEN) {
            return ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, url);
        }
        // DEEP_LINK and EXTERNAL_LINK: the app or the browser that handles the URL opens it.
        return startViewActivity(Uri.parse(url));
    }

    public void startActivityFeedActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityFeedActivity.class));
    }

    // User activities

    /**
     * @return the user activities last fetched, {"receipts": [...], "orders": [...]}; never null
     */
    public JsonData getUserActivitiesData() {
        return userActivities;
    }

    /**
     * @return true when the fetch started (false before the session is started)
     */
    public boolean refreshUserActivities() {
        if (application == null) {
            return false;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole answer. No screen is told, so readers see it on their next
                // get.
                userActivities = new JsonData(server().getUserActivities());
            }
        });
        return true;
    }

    public List<Order> getOrders() {
        return parseOrders(userActivities);
    }

    /**
     * Builds new Order objects on every call; a missing "orders" array gives an empty list.
     */
    private static List<Order> parseOrders(JsonData data) {
        List<Order> orders = new ArrayList<Order>();
        JsonData[] entries = data.getArray("orders", JsonData.class);
        if (entries != null) {
            for (JsonData entry : entries) {
                if (entry != null) {
                    orders.add(new Order(entry));
                }
            }
        }
        return orders;
    }

    /**
     * @return the receipts last fetched; each gets the feed message with its message id as its promotion, and the
     * order named by its "order_id"
     */
    public List<Receipt> getReceipts() {
        // Read once so the orders and receipts come from the same answer, even if a refresh lands
        // meanwhile.
        JsonData data = userActivities;
        List<Order> orders = parseOrders(data);
        List<Receipt> receipts = new ArrayList<Receipt>();
        JsonData[] entries = data.getArray("receipts", JsonData.class);
        if (entries == null) {
            return receipts;
        }
        for (JsonData entry : entries) {
            if (entry == null) {
                continue;
            }
            Receipt receipt = new Receipt(entry);
            // No break: when several messages share the id, the last one wins.
            for (MessageData message : messages) {
                if (message instanceof FeedMessageData && message.getID() != null
                        && message.getID().equals(receipt.getMessageID())) {
                    receipt.setPromotion((FeedMessageData) message);
                }
            }
            // A receipt without "order_id" gets no order. With duplicate ids, the last matching
            // order wins.
            String orderId = entry.getString("order_id");
            for (Order order : orders) {
                if (orderId != null && orderId.equals(order.getID())) {
                    receipt.setOrder(order);
                }
            }
            receipts.add(receipt);
        }
        return receipts;
    }

    /**
     * Opens the receipt upload screen; the extras go to the server with the upload.
     *
     * @param forResult true to start it for result with UPLOAD_RECEIPT_REQUEST_CODE
     */
    public void startUploadReceiptActivity(Activity activity, Map<String, String> extras, boolean forResult) {
        Intent intent = new Intent(activity, ReceiptActivity.class);
        if (extras != null) {
            // Copied into a HashMap so the extra is Serializable, whatever Map the caller passed.
            intent.putExtra(ReceiptActivity.EXTRA_UPLOAD_EXTRAS, new HashMap<String, String>(extras));
        }
        if (forResult) {
            // The result reaches this activity's onActivityResult with
            // UPLOAD_RECEIPT_REQUEST_CODE.
            activity.startActivityForResult(intent, UPLOAD_RECEIPT_REQUEST_CODE);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Uploads a receipt image with the app's extras.
     *
     * @return the id the server gave the receipt
     */
    public String uploadReceipt(byte[] image, Map<String, String> extras) {
        return server().uploadReceipt(image, extras);
    }

    public void updateOrderStatus(Order order, JSONObject data) {
        server().updateOrderStatus(order.getID(), order.getStatus().name().toLowerCase(Locale.US), data);
    }

    // Push

    /**
     * Shows a push message that came while the app is in front as the in-app banner of the screen in front.
     */
    public void handleNotificationMessage(final NotificationMessageData message) {
        // Views may only be touched on the UI thread, so the banner is built there.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                Activity front = getFrontActivity();
                // No screen in front, or one going away: the message is not shown.
                if (front == null || front.isFinishing()) {
                    return;
                }
                ViewGroup content = (ViewGroup) front.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                // The banner aligns to the bottom of a RelativeLayout laid over the screen's content.
                RelativeLayout group = (RelativeLayout) content.findViewWithTag(IN_APP_MESSAGE_GROUP_TAG);
                // Created once per screen and found again by its tag, so every later banner shares
                // it. A view carrying this tag must be a RelativeLayout.
                if (group == null) {
                    group = new RelativeLayout(front);
                    group.setTag(IN_APP_MESSAGE_GROUP_TAG);
                    // The content view is a FrameLayout, so FrameLayout params lay the group over
                    // the whole screen.
                    content.addView(group, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                }
                MessageFeedView view = new MessageFeedView(front);
                view.setFeedMessageViewGroup(group);
                view.setFeedMessageData(message);
                view.present();
            }
        });
    }

    public String getPushSenderId() {
        return server().getPushSenderId();
    }

    public void sendPushToken(String token) {
        server().registerPushToken(token);
    }

    /**
     * Hands on a message parcelled into the intent that opened an activity (a tapped notification) once.
     */
    private void handOnPendingNotification(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // The class loader must be set before hasExtra, which unparcels the extras, or the
        // MessageData cannot be restored.
        intent.setExtrasClassLoader(MessageData.class.getClassLoader());
        if (!intent.hasExtra(MessageData.OBVEFEN_MESSAGE_DATA_KEY)) {
            return;
        }
        MessageData message = intent.getParcelableExtra(MessageData.OBVEFEN_MESSAGE_DATA_KEY);
        // Removed so the message runs once, not again each time this screen starts.
        intent.removeExtra(MessageData.OBVEFEN_MESSAGE_DATA_KEY);
        if (message != null) {
            ObveFen.getInstance().getMessageManager().executePendingNotification(message);
        }
    }

    // Geofences

    /**
     * Asks the server for the geofence events near GeofenceManager's last location; the answer goes to
     * GeofenceManager.onEventsResponse on the UI thread.
     */
    public void fetchGeofenceEvents() {
        Application app = application;
        if (app == null) {
            return;
        }
        final GeofenceManager manager = GeofenceManager.getInstance(app);
        // The location is taken now, on the caller's thread. With no manager or no last location,
        // nothing is fetched.
        final Location location = manager != null ? manager.getLastLocation() : null;
        if (location == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = server().getGeofenceEvents(location.getLatitude(), location.getLongitude());
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // manager was captured before queueing, so the answer goes to the manager
                        // that asked.
                        manager.onEventsResponse(new JsonData(answer));
                    }
                });
            }
        });
    }

    /**
     * Reports a triggered geofence event to the server.
     *
     * @param transition the Geofence.GEOFENCE_TRANSITION_* that triggered it
     */
    public void reportGeofenceEvent(GeofenceEvent event, int transition) {
        String name;
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                name = "enter";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                name = "exit";
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                name = "dwell";
                break;
            default:
                // Any other code is sent as its decimal text.
                name = String.valueOf(transition);
                break;
        }
        server().reportGeofenceEvent(event.getID(), event.getAction(), name);
    }

    /**
     * Follows every app screen's start and stop, and hands on a tapped notification's message.
     */
    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Every screen is tracked here, not just BaseActivity ones.
            activityStarted(activity);
            // Runs on every start; removing the extra keeps the message to one hand-on.
            handOnPendingNotification(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (Session.this) {
                // Resume also sets the front screen. For example, when a translucent screen over A
                // finishes, A resumes without starting again.
                frontActivity = activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
