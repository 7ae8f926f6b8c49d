// Stand-in for the Braneria (Conversant) ad server, which the SDK asks over the network for an ad
// page. In-process: it starts empty, keeps the ad pages the ad network put in, and answers each
// ad request from them.
package com.braneria.adserver;

import java.util.HashMap;
import java.util.Map;

public final class AdServer {

    /** The ad sizes the server serves: 320x50 banner, 300x250 medium rectangle, full screen. */
    public enum Format {
        MOBILE_BANNER, MEDIUM_RECTANGLE, FULLSCREEN
    }

    private static final AdServer INSTANCE = new AdServer();

    private final Map<String, String> pages = new HashMap<String, String>();

    private AdServer() {
    }

    public static AdServer getInstance() {
        return INSTANCE;
    }

    /** Puts in the ad page served to the app id for that format (replacing any earlier one). */
    public synchronized void putAd(String appId, Format format, String page) {
        pages.put(key(appId, format), page);
    }

    /** Takes the ad page for the app id and format out of the inventory. */
    public synchronized void removeAd(String appId, Format format) {
        pages.remove(key(appId, format));
    }

    /** Empties the inventory. */
    public synchronized void clear() {
        pages.clear();
    }

    /** Answers an ad request: the ad page held for the app id and format, or null for no ad. */
    public synchronized String requestAd(String appId, Format format) {
        return pages.get(key(appId, format));
    }

    private static String key(String appId, Format format) {
        return appId + "/" + format;
    }
}
