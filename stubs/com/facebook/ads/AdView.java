// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), not served by any registry:
// the banner view. No ad server is reachable, so a load answers "no ad" (AdError.NO_FILL) through
// the listener unless a test set answerLoaded; the answer is posted to the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    /** Only a test sets this: loads then answer "loaded". */
    public static boolean answerLoaded = false;

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        final boolean loaded = answerLoaded;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null || destroyed) return;
                if (loaded) {
                    adListener.onAdLoaded(AdView.this);
                } else {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
