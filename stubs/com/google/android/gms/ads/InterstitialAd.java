// Stand-in for Google Mobile Ads (com.google.android.gms.ads, part of Google Play services), not
// served by any registry: the full-screen interstitial. No ad server is reachable, so a load
// answers "no ad" (ERROR_CODE_NO_FILL) through the listener unless a test set answerLoaded; the
// answer is posted to the main thread. show() puts the loaded ad on screen as a plain dialog whose
// closing reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    /** Only a test sets this: loads then answer "loaded". */
    public static boolean answerLoaded = false;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * An unset ad unit id passes here; the real loadAd throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        final boolean answer = answerLoaded;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = answer;
                if (adListener == null) return;
                if (answer) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Google interstitial");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) adListener.onAdClosed();
            }
        });
        dialog.show();
    }
}
