// Stand-in for Google Mobile Ads (com.google.android.gms.ads, part of Google Play services), not
// served by any registry: the banner view. No ad server is reachable, so a load answers "no ad"
// (ERROR_CODE_NO_FILL) through the listener unless a test set answerLoaded; the answer is posted
// to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** Only a test sets this: loads then answer "loaded". */
    public static boolean answerLoaded = false;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * An unset ad size or unit id passes here; the real loadAd throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        final boolean loaded = answerLoaded;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null || destroyed) return;
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
