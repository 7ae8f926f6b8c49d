/*
 * Receives load results from Amazon Associates banner and interstitial ads and reports both kinds
 * to the slot as AMAZON_ASSOC, so the slot cannot tell them apart.
 */
package com.minevex.libads;

public class AmazonAssociatesAdListener {
  AdSlot adslot;
  AmazonAssociatesAdListener(AdSlot adslot) {
    this.adslot = adslot;
  }

  public void onAdLoaded(AmazonAssociatesBannerAd adView) {
    adslot.onAdLoadedForProvider(AdSlot.Provider.AMAZON_ASSOC);
  }
  public void onAdFailedToLoad(AmazonAssociatesBannerAd adView) {
    adslot.OnAdFailedToLoadForProvider(AdSlot.Provider.AMAZON_ASSOC);
  }
  public void onInterstitialLoaded(AmazonAssociatesInterstitialAd interstitialAd) {
    adslot.onAdLoadedForProvider(AdSlot.Provider.AMAZON_ASSOC);
  }
  public void onInterstitialFailedToLoad(AmazonAssociatesInterstitialAd interstitialAd) {
    adslot.OnAdFailedToLoadForProvider(AdSlot.Provider.AMAZON_ASSOC);
  }
}
