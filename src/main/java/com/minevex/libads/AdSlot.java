/*
 * Callback interface that ad listeners use to tell a slot that an ad loaded, failed or was
 * dismissed, tagged with the provider.
 */
package com.minevex.libads;

public interface AdSlot {
  /**
   * AdUtils maps each constant to a numeric string code.
   */
  public enum Provider {
    NONE, AMAZON, GOOGLE,
    AMAZON_ASSOC, MILLENIAL_MEDIA, SMAATO, MULTIBANNER_INTERSTITIAL,
    NEXAGE, HOUSE_ADS, AERSERV, MILLENIAL_MEDIA2, VUNGLE, FLURRY,
    STARTAPP, OGURY, FAN, FAN2, CONVERSANT, WEBADS
  }

  public void onAdLoadedForProvider(Provider provider);
  public void OnAdFailedToLoadForProvider(Provider provider);
  public void onAdDismissedForProvider(Provider provider);
}
