/*
 * Holds one promoted app: its package name, display name, icon URL and rating.
 */
package com.minevex.libads;

public class HouseAppInfo {
	public String pkgName;
	public String appName;
	public String iconUrl;
	public float rating;
	
	/**
	 * This form sets the rating to 4.0.
	 */
	public HouseAppInfo(String pkgName, String appName, String iconUrl) {
		this(pkgName, appName, iconUrl, 4.0f);
	}
	
	public HouseAppInfo(String pkgName, String appName, String iconUrl, float rating) {
		// new String throws on null, so all three strings must be non-null.
		this.pkgName = new String(pkgName);
		this.appName = new String(appName);
		this.iconUrl = new String(iconUrl);
		this.rating = rating;
	}
	
}
