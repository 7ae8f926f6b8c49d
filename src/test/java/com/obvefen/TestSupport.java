package com.obvefen;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvefen.api.message.feed.ui.ActivityFeedActivity;
import com.obvefen.core.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the rewards SDK tests: waiting for the session's server requests, and feed entries as the server sends them. */
public final class TestSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Lets the session's server requests made so far finish (the app's start fetches too, maybe from the
     * last test's server), then runs the main looper until the condition holds (at most 5 s).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The session's request executor sits in a private static field, so it is read by
        // reflection. An empty task is then awaited on it for at most 5 s.
        Field worker = Session.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((ExecutorService) worker.get(null)).submit(() -> { }).get(5, TimeUnit.SECONDS);
        // The deadline is wall-clock time. Each pass idles the main looper so results posted from
        // the worker are delivered before the condition is checked.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Pause between polls so the worker thread gets time to finish.
            Thread.sleep(10);
        }
        // fail throws, so a condition that never holds ends the test here.
        fail("timed out");
    }

    /** The feed screen's pull-to-refresh layout. */
    public static SwipeRefreshLayout swipe(ActivityFeedActivity feed) {
        // The refresh layout must be the first child of the content view.
        return (SwipeRefreshLayout) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The feed screen's list of rows. */
    public static ListView rows(ActivityFeedActivity feed) {
        // Returns the refresh layout's first ListView child.
        SwipeRefreshLayout swipe = swipe(feed);
        for (int i = 0; ; i++) {
            if (swipe.getChildAt(i) instanceof ListView) {
                return (ListView) swipe.getChildAt(i);
            }
        }
    }

    /** A feed entry: template {type internal_feed, message {...}, action {type, url, tracking_urls, event_meta_data}}. */
    public static JSONObject feedMessage(String id, String header, String actionType, String url) throws JSONException {
        // group_id becomes the message ID and event_meta_data its payloads. The campaign and
        // tracking URL are built from id, so each id gives distinct values.
        return new JSONObject().put("group_id", id).put("campaign_id", "camp-" + id)
                .put("start_date", "2016-05-01").put("end_date", "2016-06-01")
                .put("template", new JSONObject().put("type", "internal_feed")
                        .put("message", new JSONObject().put("header", header).put("subheader", "sub " + header)
                                .put("description", "about " + header))
                        .put("action", new JSONObject().put("type", actionType).put("url", url)
                                .put("tracking_urls", new org.json.JSONArray().put("https://t.example.com/" + id))
                                .put("event_meta_data", new JSONObject().put("offer", id))));
    }
}
