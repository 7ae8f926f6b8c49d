/*
 * Forwards load, failure and dismissal events to an AdSlot as events of the
 * MULTIBANNER_INTERSTITIAL provider; MultiBannerInterstitialAd calls onAdDismissed from its
 * dialog's dismiss handler.
 */
package com.minevex.libads;

import com.minevex.libads.AdSlot.Provider;

public class MultiBannerInterstitialAdListener implements AviAdsListener{
	AdSlot adSlot;
	
	public MultiBannerInterstitialAdListener(AdSlot slot) {
		adSlot = slot;
	}
		
	public void onAdLoaded() {
		adSlot.onAdLoadedForProvider(Provider.MULTIBANNER_INTERSTITIAL);
	}
	
	public void onAdFailedToLoad() {
		adSlot.OnAdFailedToLoadForProvider(Provider.MULTIBANNER_INTERSTITIAL);
	}

	public void onAdDismissed() {
		adSlot.onAdDismissedForProvider(Provider.MULTIBANNER_INTERSTITIAL);
	}
}
