/*
 * Callbacks through which HouseAdsConfig delivers the title and apps, then asks for ad setup.
 */
package com.minevex.libads;

import java.util.ArrayList;

public interface HouseAdsConfigInterface {
	public void setTitle(String title);
	public void setupApps(ArrayList<HouseAppInfo> appInfos);
	public void setupAds(boolean atInit);
}
