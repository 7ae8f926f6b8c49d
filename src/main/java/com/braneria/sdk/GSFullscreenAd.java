package com.braneria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.braneria.adserver.AdServer;
import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.UiThreadHandler;
import com.braneria.sdk.core.jsinterface.MraidCommandInterface;
import com.braneria.sdk.core.video.FullscreenAdVideoController;

/**
 * A full-screen (interstitial) ad. refresh() fetches it like a banner; display() shows it in
 * GSFullscreenActivity. The page closes it through the MRAID bridge's close(), which finishes the
 * screen; listeners then get onAdDismissal.
 */
public class GSFullscreenAd extends AdModel {

    /** Name under which the page finds the video controller. */
    public static final String VIDEO_BRIDGE_NAME = "videoController";

    /** The ad GSFullscreenActivity is to show; set by display(), cleared when the screen closes. */
    public static GSFullscreenAd adToDisplay;

    public final FullscreenAdVideoController videoController;

    private GSFullscreenActivity activity;
    private boolean ready;

    public GSFullscreenAd(Context context, String appId) {
        super(context, appId, AdServer.Format.FULLSCREEN);
        videoController = new FullscreenAdVideoController(this);
        // The page reaches this controller by the name videoController, beside the MRAID bridge in
        // the same web view.
        getWebView().addJavascriptInterface(videoController, VIDEO_BRIDGE_NAME);
    }

    /** The MRAID bridge whose close() also finishes the full-screen ad's screen. */
    @Override
    protected MraidCommandInterface createMraidBridge() {
        return new MraidCommandInterface(this) {
            @Override
            @JavascriptInterface
            public void close() {
                super.close();
                // Bridge methods run on a WebView background thread, so state changes and finish()
                // are posted to the main thread.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A close by the page counts as interaction, so hadInteraction() is true
                        // after any page close.
                        interaction = true;
                        // Null when close comes before the screen called setActivity, or after
                        // clearControllerState.
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void onAdResponse(String page, GSAdErrorCode errorIfNone) {
        // Only a delivered page makes the ad displayable; a failed refresh also clears an ad that
        // was ready before.
        ready = page != null;
        super.onAdResponse(page, errorIfNone);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the fetched ad in GSFullscreenActivity; false when no ad is ready or one is already
     * showing.
     */
    public boolean display() {
        // adToDisplay is static, so while it is set no full-screen ad of any instance can be
        // displayed.
        if (!ready || adToDisplay != null) {
            return false;
        }
        adToDisplay = this;
        // Each showing starts without interaction.
        interaction = false;
        Context context = getActivityContext() != null ? getActivityContext() : getApplicationContext();
        Intent intent = new Intent(context, GSFullscreenActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public void setActivity(GSFullscreenActivity activity) {
        this.activity = activity;
        // The shown screen also becomes the activity context, which dialogs opened for the ad
        // need.
        this.activityContext = activity;
    }

    /**
     * The screen's orientation as the page's window.orientation gives it: 0, 90, 180 or -90.
     */
    public int getOrientation() {
        // Without a screen, the application context's default display gives the rotation.
        Context context = activity != null ? activity : getApplicationContext();
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            // ROTATION_270 maps to -90, the sign window.orientation uses for that turn.
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }

    /** True once the user clicked through or expanded the ad, or the page closed it. */
    public boolean hadInteraction() {
        return interaction;
    }

    /** Asks the page to close; the page answers through the bridge's close(). */
    public void closeThroughRAC() {
        // Goes through the page so its own close handling runs; the screen is finished only from
        // the bridge's close().
        getWebView().execJavascript("mraid.close();");
    }

    /**
     * The screen is gone: drops it, gives the page a fresh bridge, uses up the ad (refresh for
     * another) and tells listeners onAdDismissal.
     */
    public void clearControllerState() {
        // State is reset before onAdDismissal goes out, so listeners already see the ad as not
        // ready.
        activity = null;
        activityContext = null;
        ready = false;
        // A fresh bridge drops any MRAID state left from this showing.
        resetMraidBridge();
        fireAdDismissal();
    }
}
