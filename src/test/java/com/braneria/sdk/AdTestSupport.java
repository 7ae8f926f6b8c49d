/*
 * Gives the tests a bounded wait that keeps the main looper running, and a listener that records
 * each ad callback as text in the order it arrives.
 */
package com.braneria.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the SDK's tests: a bounded wait on background work and a recording listener. */
public final class AdTestSupport {

    /**
     * Only static members and a nested class are used, so no instance is made.
     */
    private AdTestSupport() {}

    /** Runs the main looper until the condition holds, for at most 5 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with a 10 ms sleep each make the roughly 5 second limit, not counting
        // the time spent idling and checking.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks queued on the main looper, so callbacks posted from background work
            // can change the condition before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only after 500 checks that all returned false.
        fail("timed out");
    }

    /**
     * Tests compare events.toString() to strings such as "[fetched]", so each entry's wording and
     * order matter.
     */
    public static class RecordingListener implements GSAdListener {
        public final List<String> events = new ArrayList<String>();
        /**
         * Holds the code of the most recent failure and is overwritten on each onFailedToFetchAd.
         */
        public GSAdErrorCode errorCode;

        @Override public void onAdClickthrough(GSAd ad) { events.add("clickthrough"); }
        @Override public void onAdCollapse(GSAd ad) { events.add("collapse"); }
        @Override public void onAdDismissal(GSAd ad) { events.add("dismissal"); }
        @Override public void onAdExpansion(GSAd ad) { events.add("expansion"); }
        /**
         * Only width and height are recorded; for example, w 200 and h 80 give "resize 200x80".
         */
        @Override public void onAdResize(GSAd ad, int x, int y, int w, int h) { events.add("resize " + w + "x" + h); }
        @Override public void onFailedToFetchAd(GSAd ad, GSAdErrorCode code) { errorCode = code; events.add("failed"); }
        @Override public void onFetchedAd(GSAd ad) { events.add("fetched"); }
    }
}
