package com.minevex.libfindapp;

/**
 * App-wide settings of the game library. The app's Constants fill in the ad keys before the
 * first activity's onCreate; the rewards settings keep the values given here.
 */
public class LibConstants {
	/**
	 * Plain statics read in LibAdsActivity.onCreate. Values set by the app last only as long as
	 * the process.
	 */
	public static boolean AMAZON_BUILD = false;
	public static String AMZN_ID = "";
	public static boolean USE_GOOG_DOMINANT_POSITION = false;
	public static String GOOG_TOP_AD_UNIT_ID = "";
	public static String GOOG_BOTTOM_AD_UNIT_ID = "";
	public static String GOOG_INTERSTITIAL_AD_UNIT_ID = "";
	public static String GOOG_MED_RECT_AD_UNIT_ID = "";

	public static boolean OBVEFEN_ENABLED = true;
	public static String PERKEVENT_WINNER = "winner";
}
