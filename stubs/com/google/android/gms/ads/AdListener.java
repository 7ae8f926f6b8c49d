// Stand-in for Google Mobile Ads (com.google.android.gms.ads, part of Google Play services), not
// served by any registry: the callbacks of a Google ad; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
