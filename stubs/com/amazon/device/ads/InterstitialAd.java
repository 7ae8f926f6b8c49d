// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), not served by any registry:
// the full-screen interstitial. No ad server is reachable, so a load answers "no ad" through the
// listener unless a test set answerLoaded; the answer is posted to the main thread. showAd() puts
// the loaded ad on screen as a plain dialog whose closing reports onAdDismissed.
package com.amazon.device.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    /** Only a test sets this: loads then answer "loaded". */
    public static boolean answerLoaded = false;

    private final Activity activity;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AdListener adListener) {
        listener = adListener;
    }

    public boolean loadAd() {
        final boolean answer = answerLoaded;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = answer;
                if (listener == null) return;
                if (answer) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                } else {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError("No ad"));
                }
            }
        });
        return true;
    }

    public boolean showAd() {
        if (!loaded) return false;
        loaded = false;
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Amazon interstitial");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onAdDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        return true;
    }
}
