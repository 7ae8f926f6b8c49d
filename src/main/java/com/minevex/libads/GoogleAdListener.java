/*
 * Passes Google ads callbacks to one AdSlot as GOOGLE provider events: load, load failure and
 * close.
 */
package com.minevex.libads;

import com.google.android.gms.ads.AdListener;

public class GoogleAdListener extends AdListener implements AviAdsListener {

	AdSlot adSlot = null;
	
	public GoogleAdListener(AdSlot adSlot) {
		this.adSlot = adSlot;
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		adSlot.OnAdFailedToLoadForProvider(AdSlot.Provider.GOOGLE);
	}
	
	@Override
	public void onAdLoaded() {
		adSlot.onAdLoadedForProvider(AdSlot.Provider.GOOGLE);
	}

	@Override
	public void onAdClosed() {
		adSlot.onAdDismissedForProvider(AdSlot.Provider.GOOGLE);
	}
}
