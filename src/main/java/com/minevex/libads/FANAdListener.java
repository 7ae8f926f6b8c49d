/*
 * Passes com.facebook.ads banner and interstitial callbacks to one AdSlot. Each event is tagged
 * with this listener's provider, which is FAN unless setProvider2 has switched it to FAN2.
 */
package com.minevex.libads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;

public class FANAdListener implements AdListener, InterstitialAdListener, AviAdsListener {

	AdSlot.Provider provider = AdSlot.Provider.FAN;
	AdSlot adSlot = null;
	
	public FANAdListener(AdSlot adSlot) {
		this.adSlot = adSlot;
	}
	
	public void setProvider2() { provider = AdSlot.Provider.FAN2; }
	
	@Override
	public void onAdClicked(Ad arg0) { }

	@Override
	public void onAdLoaded(Ad arg0) {
		adSlot.onAdLoadedForProvider(provider);
	}

	@Override
	public void onError(Ad arg0, AdError arg1) {
		adSlot.OnAdFailedToLoadForProvider(provider);
	}

	@Override
	public void onInterstitialDismissed(Ad arg0) {
		// After an interstitial is dismissed, the slot is first asked to load the next ad for the
		// same provider and is then told of the dismissal. Slots that are not InterstitialAdSlot
		// get neither call.
		if (adSlot instanceof InterstitialAdSlot) {
			((InterstitialAdSlot)adSlot).loadAdForProvider(provider);
			adSlot.onAdDismissedForProvider(provider);
		}
	}

	@Override
	public void onInterstitialDisplayed(Ad arg0) { }
}
