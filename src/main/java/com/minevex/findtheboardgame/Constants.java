/*
 * Fills the static LibConstants fields with this app's Amazon and AdMob settings. Each activity
 * calls setupLibConstants before its inherited onCreate so the values are set first.
 */
package com.minevex.findtheboardgame;

import com.minevex.libfindapp.LibConstants;

public class Constants {

  static void setupLibConstants() {
    LibConstants.AMAZON_BUILD = false;
    LibConstants.AMZN_ID = "YOUR_AMAZON_APP_KEY";
    LibConstants.USE_GOOG_DOMINANT_POSITION = false;
    LibConstants.GOOG_TOP_AD_UNIT_ID = "YOUR_ADMOB_TOP_AD_UNIT_ID";
    LibConstants.GOOG_BOTTOM_AD_UNIT_ID = "YOUR_ADMOB_BOTTOM_AD_UNIT_ID";
    LibConstants.GOOG_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    LibConstants.GOOG_MED_RECT_AD_UNIT_ID = "YOUR_ADMOB_MED_RECT_AD_UNIT_ID";
  }
}
