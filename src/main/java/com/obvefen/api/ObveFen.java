package com.obvefen.api;

import android.net.Uri;

import com.obvefen.api.message.MessageManager;
import com.obvefen.core.Session;

/**
 * The rewards SDK's public facade.
 */
public class ObveFen {

    /**
     * The SDK's screens that presentActivity opens.
     */
    public enum ActivityType {
        /** The rewards portal: its pages are the rewards server's. */
        PORTAL
    }

    private static ObveFen instance;

    private final MessageManager messageManager = new MessageManager();

    /**
     * Synchronized so that concurrent first calls share one instance and one MessageManager.
     */
    public static synchronized ObveFen getInstance() {
        if (instance == null) {
            instance = new ObveFen();
        }
        return instance;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Opens a page of the given screen with an ACTION_VIEW intent.
     *
     * @param type the screen
     * @param url  the page; null or "" is the portal's own page
     * @return true when the page was opened
     */
    public boolean presentActivity(ActivityType type, String url) {
        // Null and "" both open PORTAL_URL; any other text is parsed as given.
        String page = (url == null || url.isEmpty()) ? Session.PORTAL_URL : url;
        // False when the session has no screen or application to start from, or when nothing
        // handles the URI.
        return Session.getInstance().startViewActivity(Uri.parse(page));
    }
}
