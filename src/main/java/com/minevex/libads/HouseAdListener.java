/*
 * Reports house-ad banner and interstitial events to one AdSlot, always under HOUSE_ADS. The ad
 * object passed in is ignored, so banner and interstitial loads and failures reach the slot
 * through the same two calls.
 */
package com.minevex.libads;

public class HouseAdListener implements com.minevex.libads.AviAdsListener {

	AdSlot adslot = null;
	HouseAdListener(AdSlot adslot) {
		this.adslot = adslot;
	}
	
	public void onAdLoaded(HouseBannerAd houseAdView) {
		adslot.onAdLoadedForProvider(AdSlot.Provider.HOUSE_ADS);
	}
	public void onAdFailedToLoad(HouseBannerAd houseAdView) {
		adslot.OnAdFailedToLoadForProvider(AdSlot.Provider.HOUSE_ADS);
	}
	public void onInterstitialLoaded(HouseInterstitialAd houseIntAd) {
		adslot.onAdLoadedForProvider(AdSlot.Provider.HOUSE_ADS);
	}
	public void onInterstitialFailedToLoad(HouseInterstitialAd houseIntAd) {
		adslot.OnAdFailedToLoadForProvider(AdSlot.Provider.HOUSE_ADS);
	}
	public void onAdDismissed(HouseInterstitialAd houseIntAd) {
		adslot.onAdDismissedForProvider(AdSlot.Provider.HOUSE_ADS);
	}
}
