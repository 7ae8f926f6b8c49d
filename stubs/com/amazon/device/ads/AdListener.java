// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), not served by any registry:
// the callbacks of an Amazon ad.
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
