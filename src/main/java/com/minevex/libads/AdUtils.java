/*
 * Holds shared ad sizes and button backgrounds and converts between the numeric string codes used
 * in XML and Provider values. The two static maps are built once at class load from separate
 * methods, so they must be kept as exact inverses by hand.
 */
package com.minevex.libads;

import com.minevex.libads.AdSlot.Provider;

import java.util.HashMap;

public class AdUtils {
  public static int BANNER_WIDTH = 320, BANNER_HEIGHT = 50;
  public static int LEADERBOARD_WIDHT = 728, LEADERBOARD_HEIGHT = 90;
  public static int MREC_WIDTH = 300, MREC_HEIGHT = 250;
  /**
   * Derived from the MREC width: width 300 / 2 = 150, height 150 + 50 = 200.
   */
  public static int HOUSE_INTERSTITIAL_UNIT_WIDTH = MREC_WIDTH / 2,
      HOUSE_INTERSTITIAL_UNIT_HEIGHT = (MREC_WIDTH / 2 + 50);

  public static int[] backgroundResources = {
      R.drawable.mybeigebutton, R.drawable.mybisquebutton, R.drawable.mybluebutton,
      R.drawable.mychiffonbutton, R.drawable.mygreenbutton, R.drawable.myorangebutton,
      R.drawable.myorchidbutton, R.drawable.myrosebutton
  };

  /**
   * Declared before ProvidertoXmlMap, but neither depends on the other, so the order does not
   * matter.
   */
  static HashMap<String, AdSlot.Provider> XmlToProviderMap = createXmlToProviderMap();
  static HashMap<AdSlot.Provider, String> ProvidertoXmlMap = createProviderToXmlMap();

  static HashMap<String, AdSlot.Provider> createXmlToProviderMap() {
    HashMap<String, AdSlot.Provider> map = new HashMap<String, AdSlot.Provider>();

    // Codes "15" and "19" are not assigned, so looking them up gives null.
    map.put("0", Provider.NONE);
    map.put("1", Provider.AMAZON);
    map.put("2", Provider.GOOGLE);
    map.put("3", Provider.AMAZON_ASSOC);
    map.put("4", Provider.MILLENIAL_MEDIA);
    map.put("5", Provider.SMAATO);
    map.put("6", Provider.MULTIBANNER_INTERSTITIAL);
    map.put("7", Provider.NEXAGE);
    map.put("8", Provider.HOUSE_ADS);
    map.put("9", Provider.AERSERV);
    map.put("10", Provider.MILLENIAL_MEDIA2);
    map.put("11", Provider.VUNGLE);
    map.put("12", Provider.FLURRY);
    map.put("13", Provider.STARTAPP);
    map.put("14", Provider.OGURY);
    map.put("16", Provider.FAN);
    map.put("17", Provider.FAN2);
    map.put("18", Provider.CONVERSANT);
    map.put("20", Provider.WEBADS);

    return map;
  }

  /**
   * Must mirror createXmlToProviderMap; adding a provider in only one map breaks round trips
   * between code and Provider.
   */
  static HashMap<AdSlot.Provider, String> createProviderToXmlMap() {
    HashMap<AdSlot.Provider, String> map = new HashMap<AdSlot.Provider, String>();

    map.put(Provider.NONE, "0");
    map.put(Provider.AMAZON, "1");
    map.put(Provider.GOOGLE, "2");
    map.put(Provider.AMAZON_ASSOC, "3");
    map.put(Provider.MILLENIAL_MEDIA, "4");
    map.put(Provider.SMAATO, "5");
    map.put(Provider.MULTIBANNER_INTERSTITIAL, "6");
    map.put(Provider.NEXAGE, "7");
    map.put(Provider.HOUSE_ADS, "8");
    map.put(Provider.AERSERV, "9");
    map.put(Provider.MILLENIAL_MEDIA2, "10");
    map.put(Provider.VUNGLE, "11");
    map.put(Provider.FLURRY, "12");
    map.put(Provider.STARTAPP, "13");
    map.put(Provider.OGURY, "14");
    map.put(Provider.FAN, "16");
    map.put(Provider.FAN2, "17");
    map.put(Provider.CONVERSANT, "18");
    map.put(Provider.WEBADS, "20");

    return map;
  }

  public static String getXmlNameForProvider(AdSlot.Provider provider) {
    return ProvidertoXmlMap.get(provider);
  }

  /**
   * Returns null for any name that is not a key, including null.
   */
  public static AdSlot.Provider getProviderFromXmlName(String providerName) {
    return XmlToProviderMap.get(providerName);
  }
}
