// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), not served by any registry:
// the callbacks of an ad.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
