// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), not served by any registry:
// the banner view. No ad server is reachable, so a load answers "no ad" through the listener
// unless a test set answerLoaded; the answer is posted to the main thread.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    /** Only a test sets this: loads then answer "loaded". */
    public static boolean answerLoaded = false;

    private final AdSize adSize;
    private int timeout;
    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
    }

    public void setTimeout(int timeoutMillis) {
        timeout = timeoutMillis;
    }

    public void setListener(AdListener adListener) {
        listener = adListener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        final boolean loaded = answerLoaded;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (loaded) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                } else {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad"));
                }
            }
        });
        return true;
    }
}
