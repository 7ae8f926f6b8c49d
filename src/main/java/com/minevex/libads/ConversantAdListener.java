/*
 * Relays the Conversant SDK's callbacks for CONVERSANT to an AdSlot: a fetched ad reports a load,
 * a failed fetch a failure, and a dismissal a dismissal, while clicks, expansion, collapse and
 * resize do nothing.
 */
package com.minevex.libads;

import com.braneria.sdk.GSAd;
import com.braneria.sdk.GSAdErrorCode;
import com.braneria.sdk.GSAdListener;

public class ConversantAdListener implements GSAdListener, AviAdsListener {
 
		AdSlot adSlot;
		
		public ConversantAdListener(AdSlot slot){
			adSlot = slot;
		}	
		
		
		@Override
		public void onAdClickthrough(GSAd arg0) {
			
		}

		@Override
		public void onAdCollapse(GSAd arg0) {
		}

		@Override
		public void onAdDismissal(GSAd arg0) {
			adSlot.onAdDismissedForProvider(AdSlot.Provider.CONVERSANT);
		}

		@Override
		public void onAdExpansion(GSAd arg0) {
		}

		@Override
		public void onAdResize(GSAd arg0, int arg1, int arg2, int arg3, int arg4) {
		}

		@Override
		public void onFailedToFetchAd(GSAd arg0, GSAdErrorCode arg1) {
			// The error code is not passed on, so every fetch failure advances the slot to its
			// next provider alike.
			adSlot.OnAdFailedToLoadForProvider(AdSlot.Provider.CONVERSANT);
			
		}

		@Override
		public void onFetchedAd(GSAd arg0) {
			adSlot.onAdLoadedForProvider(AdSlot.Provider.CONVERSANT);
		}

		
	}
