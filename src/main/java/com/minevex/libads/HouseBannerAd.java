package com.minevex.libads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.minevex.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Banner that shows one of the maker's own apps (icon, name and rating); a click opens the app's
 * store page. The apps come from the house ads config, as for HouseInterstitialAd; until the
 * config has arrived a refresh waits for it, and without a served config the built-in apps show.
 */
public class HouseBannerAd implements HouseAdsConfigInterface
{
	Activity parentActivity;
	String id;
	BannerAdSlot.BannerSize adSize;
	HouseAdListener mListener = null;
	ArrayList<HouseAppInfo> apps;
	Random rand;
	LinearLayout layout;
	HouseAdAppViews appViews = null;
	boolean isConfigDone = false;
	boolean isRefreshPending = false;
	boolean isDestroyed = false;

	public HouseBannerAd(Activity activity, String id, BannerAdSlot.BannerSize size)
	{
		parentActivity = activity;
		this.id = id;
		adSize = size;
		// The built-in apps stay until a served config replaces them, so a failed config still
		// leaves apps to show.
		apps = HouseInterstitialAd.builtInApps();
		rand = new Random();

		layout = new LinearLayout(activity);
		// An MREC stacks the icon over the name and rating; a banner puts them side by side.
		layout.setOrientation((size == BannerAdSlot.BannerSize.MREC) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);

		// Fetched once per banner; the config answers through setupApps and then setupAds.
		HouseAdsConfig cfg = new HouseAdsConfig(this, activity.getApplication().getPackageName());
		cfg.fetchApplyConfigAndSetupAds();
	}

	public void setListener(HouseAdListener listener)
	{
		mListener = listener;
	}

	@Override
	public void setupApps(ArrayList<HouseAppInfo> applist)
	{
		// A null or empty list keeps the current apps rather than leaving nothing to show.
		if (applist != null && applist.size() > 0)
			apps = applist;
	}

	/** A banner shows no title. */
	@Override
	public void setTitle(String newTitle)
	{
	}

	/**
	 * Called when the config fetch has ended, with or without a config; a refresh asked for in
	 * the meantime runs now.
	 */
	@Override
	public void setupAds(boolean atInit)
	{
		isConfigDone = true;
		// Only one pending refresh is kept, however many were asked for before the config arrived.
		if (isRefreshPending) {
			isRefreshPending = false;
			refreshAd();
		}
	}

	public View getView()
	{
		return layout;
	}

	public void refreshAd()
	{
		// After destroy() a refresh does nothing, including one still waiting for the config.
		if (isDestroyed) return;
		if (!isConfigDone) {
			isRefreshPending = true;
			return;
		}
		// Can only hold when the built-in list was empty, since setupApps stores only non-empty
		// lists.
		if (apps.size() == 0) {
			if (mListener != null) mListener.onAdFailedToLoad(this);
			return;
		}
		HouseAppInfo appinfo = apps.get(rand.nextInt(apps.size()));
		// Views are built on the first load only; later refreshes put the new app into the same
		// views, so the layout never gains extra children.
		if (appViews == null) {
			appViews = new HouseAdAppViews(parentActivity, appinfo);
			// An MREC's icon is as wide as the interstitial unit; a banner's icon is a square as
			// tall as the banner, both given in dp.
			int iconSize = Utils.dpToPixel((adSize == BannerAdSlot.BannerSize.MREC) ? AdUtils.HOUSE_INTERSTITIAL_UNIT_WIDTH
					: BannerAdSlot.getHeight(adSize), parentActivity);
			layout.addView(appViews.getIcon(), new LayoutParams(iconSize, iconSize));
			LinearLayout textLayout = new LinearLayout(parentActivity);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setGravity(Gravity.CENTER);
			textLayout.addView(appViews.getText(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textLayout.addView(appViews.getRating(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layout.addView(textLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else {
			appViews.update(parentActivity, appinfo);
		}
		if (mListener != null) mListener.onAdLoaded(this);
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
		isDestroyed = true;
		// A refresh still waiting for the config is dropped, so the destroyed banner never loads.
		isRefreshPending = false;
	}
}
