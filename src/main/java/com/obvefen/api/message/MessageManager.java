package com.obvefen.api.message;

import android.app.Activity;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.core.Session;

import java.util.List;

/**
 * <p>The MessageManager class is used as entry point for the ObveFen SDK's MessageManager interface implemented in ObveFen core.</p>
 */
public class MessageManager {

    /**
     * Holds no state. Every method forwards to Session.getSession(), so any instance behaves the
     * same as any other.
     */
    public MessageManager() {
    }

    /**
     * Retrieves the current list of messages that can be used to display an Activity Feed in an app.
     *
     * @return A list of message data containing the messages.
     */
    public List<MessageData> getMessagesList() {
        return Session.getSession().getMessagesList();
    }

    /**
     * Refreshes/re-downloads messages from ObveFen.
     *
     * @return {@code true} if refreshMessagesList triggered.
     */
    public boolean refreshMessagesList() {
        return Session.getSession().refreshMessagesList();
    }

    /**
     * Triggers a message's action in ObveFen.
     * @param messageId The id of the message.
     */
    public void executeMessageAction(String messageId) {
        // Without an index, -1 is passed on. Session decides which action that selects.
        executeMessageAction(messageId, -1);
    }

    /**
     * Triggers a message's action in ObveFen.
     * @param messageId The id of the message.
     * @param index The index of the action to trigger.
     */
    public void executeMessageAction(String messageId, int index) {
        Session.getSession().executeMessageAction(messageId, index);
    }

    /**
     * Triggers a push in-app message.
     * @param pushMessageData The message data.
     */
    public void executePendingNotification(MessageData pushMessageData) {
        // Push messages always pass -1 as the action index. This overload gives no way to pick
        // one.
        Session.getSession().executePendingNotification(pushMessageData, -1);
    }

    /**
     * Start the ActivityFeedActivity.
     * @param activity The calling activity to make the new activity hierarchical under.
     */
    public void startActivityFeedActivity(Activity activity) {
        Session.getSession().startActivityFeedActivity(activity);
    }

}
