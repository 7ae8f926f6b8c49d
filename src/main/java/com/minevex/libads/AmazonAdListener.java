/*
 * Adapts Amazon ad SDK callbacks to the AdSlot interface, reporting each event as the AMAZON
 * provider.
 */
package com.minevex.libads;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

public class AmazonAdListener implements AdListener, AviAdsListener {
  AdSlot adSlot;

  public AmazonAdListener(AdSlot adSlot) {
    this.adSlot = adSlot;
  }

  /**
   * Collapse and expand events are ignored, since AdSlot has no callback for them.
   */
  @Override
  public void onAdCollapsed(Ad arg0) {
  }

  @Override
  public void onAdDismissed(Ad arg0) {
    adSlot.onAdDismissedForProvider(AdSlot.Provider.AMAZON);
  }

  @Override
  public void onAdExpanded(Ad arg0) {
  }

  @Override
  public void onAdFailedToLoad(Ad arg0, AdError arg1) {
    adSlot.OnAdFailedToLoadForProvider(AdSlot.Provider.AMAZON);
  }

  @Override
  public void onAdLoaded(Ad arg0, AdProperties arg1) {
    adSlot.onAdLoadedForProvider(AdSlot.Provider.AMAZON);
  }
}
