/*
 * Forwards web banner and interstitial events to one AdSlot, tagging each with the WEBADS
 * provider. Banner and interstitial loads share one slot callback, as do both kinds of failure.
 */
package com.minevex.libads;

public class WebAdListener implements AviAdsListener {
    AdSlot adslot;

    WebAdListener(AdSlot slot) {
        adslot = slot;
    }

    public void onAdLoaded(WebBannerAd ad) {
        adslot.onAdLoadedForProvider(AdSlot.Provider.WEBADS);
    }

    public void onAdFailedToLoad(WebBannerAd ad) {
        adslot.OnAdFailedToLoadForProvider(AdSlot.Provider.WEBADS);
    }

    public void onInterstitialLoaded(WebInterstitialAd ad) {
        adslot.onAdLoadedForProvider(AdSlot.Provider.WEBADS);
    }

    public void onInterstitialFailedToLoad(WebInterstitialAd ad) {
        adslot.OnAdFailedToLoadForProvider(AdSlot.Provider.WEBADS);
    }

    /**
     * Only interstitials report a dismissal.
     */
    public void onAdDismissed(WebInterstitialAd ad) {
        adslot.onAdDismissedForProvider(AdSlot.Provider.WEBADS);
    }
}
