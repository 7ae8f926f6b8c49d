package com.obvefen.api;

import android.app.Activity;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.core.Session;

/**
 * Base of the SDK's screens: reports its start and stop to the session, and hears the session's message updates.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onStart() {
        // Reported after super.onStart(). The session's lifecycle callbacks report the same start,
        // and its identity set makes the second add harmless.
        super.onStart();
        Session.getInstance().activityStarted(this);
    }

    @Override
    protected void onStop() {
        // Removing a screen that was already removed does nothing, so this call and the lifecycle
        // callback may both report the stop.
        super.onStop();
        Session.getInstance().activityStopped(this);
    }

    /**
     * Called by the session on the UI thread when it has fetched the messages again, while this screen is in front.
     *
     * @param obveFen     the SDK
     * @param messageData the message that changed, or null when the whole list did
     */
    public void onMessageUpdated(ObveFen obveFen, MessageData messageData) {
    }
}
