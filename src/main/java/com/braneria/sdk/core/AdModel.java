package com.braneria.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braneria.adserver.AdServer;
import com.braneria.sdk.GSAd;
import com.braneria.sdk.GSAdErrorCode;
import com.braneria.sdk.GSAdListener;
import com.braneria.sdk.core.cta.AbstractClickToAction;
import com.braneria.sdk.core.cta.ClickToActionFactory;
import com.braneria.sdk.core.jsinterface.MraidCommandInterface;
import com.braneria.sdk.core.mraid.AdPosition;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad: its web view with the MRAID bridge, its fetch from the ad server, and the events it
 * sends to its listeners and to the page (through the page's EventHandler.broadcastEvent).
 * Must be made on the main thread.
 */
public class AdModel implements GSAd {

    /** Name under which the page finds the MRAID bridge. */
    public static final String MRAID_BRIDGE_NAME = "mraidBridge";

    private final Context applicationContext;
    protected Context activityContext;
    private final String appId;
    private final AdServer.Format format;
    private final AdWebView webView;
    private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();
    private boolean expanded;
    /** Set once the user did something with the ad: clicked through, expanded it or the page closed it. */
    protected boolean interaction;

    public AdModel(Context context, String appId, AdServer.Format format) {
        // Runs first, as refresh() and execJavascript post through UiThreadHandler.
        UiThreadHandler.initialize();
        // The application context outlives any activity, so it is kept for the ad's whole life.
        this.applicationContext = context.getApplicationContext();
        // Only an activity can host dialogs; any other context leaves this null until a subclass
        // sets one.
        this.activityContext = (context instanceof Activity) ? context : null;
        this.appId = appId;
        this.format = format;
        this.webView = new AdWebView(context);
        // createMraidBridge() is overridable and runs inside this constructor, before subclass
        // fields are set; an override must not rely on them there.
        webView.addJavascriptInterface(createMraidBridge(), MRAID_BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page starts is treated as a click; returning true keeps the
                // web view on the ad page.
                onClickthrough(url);
                return true;
            }
        });
    }

    protected MraidCommandInterface createMraidBridge() {
        return new MraidCommandInterface(this);
    }

    /** Puts a fresh bridge on the web view, so the next showing starts from the default state. */
    protected void resetMraidBridge() {
        // An injected object reaches the page only after its next load, so the new bridge serves
        // the next page loaded.
        webView.removeJavascriptInterface(MRAID_BRIDGE_NAME);
        webView.addJavascriptInterface(createMraidBridge(), MRAID_BRIDGE_NAME);
    }

    public void addListener(GSAdListener listener) {
        listeners.add(listener);
    }

    /**
     * Asks the ad server for an ad of this format for the app id off the main thread; back on the
     * main thread the page is loaded and listeners get onFetchedAd, or onFailedToFetchAd.
     */
    public void refresh() {
        // A missing or empty app id fails without a network call. The failure is still posted, so
        // listeners always hear of it on the main thread after refresh() returns.
        if (appId == null || appId.length() == 0) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAdResponse(null, GSAdErrorCode.INVALID_APP_ID);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, hence its own thread. A null page means no ad.
                final String page = AdServer.getInstance().requestAd(appId, format);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every null page from the server is reported as NO_INVENTORY.
                        onAdResponse(page, GSAdErrorCode.NO_INVENTORY);
                    }
                });
            }
        }).start();
    }

    protected void onAdResponse(String page, GSAdErrorCode errorIfNone) {
        if (page == null) {
            Log.d("No ad for " + appId + " (" + format + "): " + errorIfNone);
            // Listeners are called on a copy, so one of them may add listeners without breaking
            // the loop.
            for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
                l.onFailedToFetchAd(this, errorIfNone);
            }
            return;
        }
        // With a null base URL the page's origin is about:blank.
        webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
        for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
            l.onFetchedAd(this);
        }
    }

    private void onClickthrough(String url) {
        // Set before listeners run, so they already see the interaction.
        interaction = true;
        for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
            l.onAdClickthrough(this);
        }
        // A URL no action handles gives null; then only the listeners hear of the click.
        AbstractClickToAction action = ClickToActionFactory.make(url);
        if (action != null) {
            action.perform(this);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The activity the ad is shown in, or null when there is none (dialogs need one). */
    public Context getActivityContext() {
        return activityContext;
    }

    public AdWebView getWebView() {
        return webView;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded) {
            interaction = true;
        }
    }

    private void broadcast(String event, Object... args) {
        // Strings are JSON-quoted, so quotes or line breaks in them cannot break the script; other
        // values go in as String.valueOf. Example: broadcast("stateChange", "expanded") runs
        // EventHandler.broadcastEvent("stateChange", "expanded");
        StringBuilder sb = new StringBuilder("EventHandler.broadcastEvent(").append(JSONObject.quote(event));
        for (Object arg : args) {
            sb.append(", ").append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        webView.execJavascript(sb.append(");").toString());
    }

    /** Tells the page that its MRAID call failed. */
    public void fireMraidError(String message, String action) {
        // A null message becomes the string "null"; a null action goes in as the bare JavaScript
        // null.
        broadcast("error", String.valueOf(message), action);
    }

    public void fireImageSaved() {
        broadcast("imageSaved");
    }

    public void fireAdExpansion() {
        // The page hears of the state change before the app's listeners.
        broadcast("stateChange", "expanded");
        for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
            l.onAdExpansion(this);
        }
    }

    public void fireAdCollapse() {
        broadcast("stateChange", "default");
        for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
            l.onAdCollapse(this);
        }
    }

    public void fireAdResize(AdPosition position) {
        broadcast("stateChange", "resized");
        for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
            l.onAdResize(this, position.getX(), position.getY(), position.getWidth(), position.getHeight());
        }
    }

    protected void fireAdDismissal() {
        for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
            l.onAdDismissal(this);
        }
    }

    /**
     * Stops motion updates to the page. This SDK registers no accelerometer listener of its own,
     * so there is nothing to stop; the screen's teardown calls it in its fixed order.
     */
    public void stopAccelerometer() {
    }

    /** A click URL no app could open: the page is told through its error event. */
    public void onClickthroughFailure() {
        fireMraidError("No application can open the link", "open");
    }
}
