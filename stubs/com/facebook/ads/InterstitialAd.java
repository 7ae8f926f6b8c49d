// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), not served by any registry:
// the full-screen interstitial. No ad server is reachable, so a load answers "no ad"
// (AdError.NO_FILL) through the listener unless a test set answerLoaded; the answer is posted to
// the main thread. show() puts the loaded ad on screen as a plain dialog whose closing reports
// onInterstitialDismissed.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    /** Only a test sets this: loads then answer "loaded". */
    public static boolean answerLoaded = false;

    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded = false;
    private boolean destroyed = false;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        final boolean answer = answerLoaded;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null || destroyed) return;
                loaded = answer;
                if (answer) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Audience Network interstitial");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) adListener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        if (adListener != null) adListener.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
