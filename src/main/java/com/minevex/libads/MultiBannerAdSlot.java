/*
 * Fills a host LinearLayout with a grid of standard banner ad slots sized to the screen width, and
 * passes lifecycle calls on to every slot. Configuration (provider ids, provider order,
 * pass-through map, row count) is gathered first and applied when setup builds the grid. Setup
 * sizes rows from the display and creates one BannerAdSlot per cell, handing each the shared id
 * map, the current provider order and the pass-through map. The order is rotated after each cell,
 * so the next cell receives an order that starts one provider later. refreshAds rebuilds the grid
 * only when the screen width has changed.
 */
package com.minevex.libads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.minevex.libads.AdSlot.Provider;
import com.minevex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MultiBannerAdSlot {
	enum OptoMode { AD_NUM, AD_SIZE };
	
	Activity parentActivity;
	LinearLayout topLayout;
	LinearLayout parentAdLayout;
	ArrayList<BannerAdSlot> bannerAdSlots;
	/**
	 * Provider to id; every entry is copied into each slot at setup, so ids set afterwards reach
	 * slots only on the next setup.
	 */
	HashMap<Provider,String> providerIdMap;
	/**
	 * Last seen display size in pixels; it is zero until findDimensions first runs, which makes
	 * that first call report a change.
	 */
	int totalWidth =0;
	int totalHeight =0;
	/**
	 * Number of rows; 0 lets setup pick it from the width, and the picked value then stays for
	 * later rebuilds until changed.
	 */
	int verticalAdLayers = 0;
	static final Provider[] defaultProviderOrder = new Provider[] {Provider.AMAZON, Provider.GOOGLE, Provider.AMAZON_ASSOC};
	/**
	 * Order set through setProviderOrder; setup copies it into providers, so each build rotates
	 * from this order.
	 */
	Provider[] originalProviders = defaultProviderOrder;
	Provider[]providers = defaultProviderOrder;
	/**
	 * Handed to every slot; setProviderPassThru stores the caller's map itself, so later edits to
	 * that map are seen here.
	 */
	HashMap<Provider, Integer>providerPassthru;
	
	MultiBannerAdSlot(Activity parent) {
		parentActivity = parent;
		bannerAdSlots = new ArrayList<BannerAdSlot>();
		providerIdMap = new HashMap<Provider, String>();
		providerPassthru = new HashMap<Provider, Integer>();
		setupDefaultProviderIds();
	}
	/**
	 * GONE rather than INVISIBLE, so a disabled ad area takes no space; with no layout set the
	 * call has no effect.
	 */
	public void setEnabled(boolean enabled) {
		int visible;
		if(enabled) {
			visible=LinearLayout.VISIBLE;
		} else {
			visible=LinearLayout.GONE;
		}
		if(parentAdLayout != null) {
			parentAdLayout.setVisibility(visible);
		}
	}
	
	/**
	 * The constructor runs this; setProviderId then overwrites single entries.
	 */
	public void setupDefaultProviderIds() {
		providerIdMap.put(Provider.AMAZON, 			"YOUR_AMAZON_APP_KEY");
		providerIdMap.put(Provider.GOOGLE, 			"YOUR_ADMOB_BANNER_AD_UNIT_ID");

		providerIdMap.put(Provider.AMAZON_ASSOC, 	"YOUR_AMAZON_APP_KEY");
		providerIdMap.put(Provider.MILLENIAL_MEDIA, "YOUR_MILLENNIAL_MEDIA_APID");
		providerIdMap.put(Provider.SMAATO, 			"YOUR_SMAATO_AD_SPACE_ID");
		providerIdMap.put(Provider.NEXAGE, 			"banner");
		providerIdMap.put(Provider.HOUSE_ADS, 		"banner1");
		providerIdMap.put(Provider.AERSERV, 		"YOUR_AERSERV_PLACEMENT_ID");
		providerIdMap.put(Provider.MILLENIAL_MEDIA2,"YOUR_MILLENNIAL_MEDIA_APID");
		providerIdMap.put(Provider.FLURRY,			"genericbanner");
		providerIdMap.put(Provider.STARTAPP,		"YOUR_STARTAPP_APP_ID");
	}
	
	public void setAdLayout(LinearLayout adLayout) {
		parentAdLayout = adLayout;
	}

	/**
	 * Must run after setAdLayout, since parentAdLayout is dereferenced without a null check. Each
	 * call destroys the slots of the previous grid before building the new one.
	 */
	public void setup() {
		// Records the current width, so the row and column counts below use it.
		findDimensions();
		// Each old slot gets onDestroy before the list drops it.
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.onDestroy();
		}
		bannerAdSlots.clear();
		// A fresh copy, so a rebuild starts from the configured order and not from where the last
		// build's rotation stopped.
		providers = new Provider[originalProviders.length];
		for(int i=0;i<originalProviders.length;i++) {
			providers[i] = originalProviders[i];
		}
		
		topLayout = new LinearLayout(parentActivity);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setGravity(Gravity.CENTER);

		// Automatic choice: two rows when the screen is wider than a leaderboard, else one.
		// Example: if the leaderboard converts to 1170 px, a 1440 px screen gets 2 rows and a 1080
		// px screen gets 1.
		if(verticalAdLayers == 0) {
			if(totalWidth > Utils.dpToPixel(AdUtils.LEADERBOARD_WIDHT, parentActivity)) {
				verticalAdLayers=2;
			} else {
				verticalAdLayers=1;
			}
		}
		
		for(int i=0;i<verticalAdLayers;++i) {
			LinearLayout hLayout = new LinearLayout(parentActivity);
			hLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			topLayoutParams.gravity = Gravity.CENTER;
			hLayout.setLayoutParams(topLayoutParams);
			hLayout.setGravity(Gravity.CENTER);
			setupHorizontalLayout(hLayout);
			topLayout.addView(hLayout, topLayoutParams);
		}
		
		
		// Existing children are removed, so a repeated setup replaces the previous grid instead of
		// adding a second one below it.
		parentAdLayout.removeAllViews();
		LinearLayout.LayoutParams lPars = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		lPars.gravity = Gravity.CENTER;
		
		parentAdLayout.addView(topLayout, lPars);
		
	}
	
	public void setupHorizontalLayout(LinearLayout hLayout) {
		BannerAdSlot.BannerSize bSize;
		// Integer division gives the whole number of banners that fit across. Example: 1080 px
		// wide with a banner converting to 480 px gives 2 slots; a screen narrower than one banner
		// gives 0, and the row stays empty.
		int totalBannerAds = totalWidth / Utils.dpToPixel(AdUtils.BANNER_WIDTH, parentActivity);
		for(int i=0;i<totalBannerAds;++i) {
			LinearLayout.LayoutParams lParams;
			if(i != totalBannerAds-1) {
				bSize = BannerAdSlot.BannerSize.BANNER;
				lParams = new LinearLayout.LayoutParams(
						Utils.dpToPixel(AdUtils.BANNER_WIDTH, parentActivity),
						Utils.dpToPixel(AdUtils.BANNER_HEIGHT, parentActivity));
			} else {
				bSize = BannerAdSlot.BannerSize.BANNER;
				lParams = new LinearLayout.LayoutParams(
						Utils.dpToPixel(AdUtils.BANNER_WIDTH, parentActivity),
						Utils.dpToPixel(AdUtils.BANNER_HEIGHT, parentActivity));
			}
			LinearLayout ll2 = new LinearLayout(parentActivity);
			hLayout.addView(ll2, lParams);
			
			BannerAdSlot slot = new BannerAdSlot(parentActivity, bSize);
			setupBannerAdSlot(slot, ll2);
			bannerAdSlots.add(slot);
			// With AMAZON, GOOGLE, AMAZON_ASSOC, the order after the first cell starts with GOOGLE
			// and after the second with AMAZON_ASSOC.
			leftRotateProviders();
		}
	}
	
	/**
	 * Copies every id-map entry into the slot, then gives it the current order and the
	 * pass-through map.
	 */
	public void setupBannerAdSlot(BannerAdSlot slot, LinearLayout ll2) {
		slot.setAdLayout(ll2);
		Iterator<Entry<Provider, String>>it = providerIdMap.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<Provider, String> pairs = it.next();
	        slot.setProviderId(pairs.getKey(), pairs.getValue());
	    }
		slot.setProviderOrder(providers);
		slot.setProviderPassThru(providerPassthru);
	}

	/**
	 * Null ids are ignored; the id reaches slots created by the next setup.
	 */
	public void setProviderId(Provider provider, String id) {
		if(id != null){
			providerIdMap.put(provider, new String(id));
		}
	}
	
	/**
	 * Copies the array, so later edits by the caller have no effect; null is ignored, and the new
	 * order is used from the next setup on.
	 */
	public void setProviderOrder(Provider[] plist) {
		if(plist != null){
			originalProviders = new Provider[plist.length];
			for(int i=0;i<plist.length;++i) {
				originalProviders[i] = plist[i];
			}
		}
	}
	
	public void setProviderPassThru(HashMap<Provider, Integer> pList) {
		if(pList != null) {
			providerPassthru = pList;
		}
	}
	
	public void setupAds() {
		setup();
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.setupAds();
		}
	}
	
	/**
	 * A width change, such as a rotation, rebuilds everything through setupAds; setup's own
	 * findDimensions then sees no change. Every slot, new or old, is refreshed afterwards.
	 */
	public void refreshAds() {
		boolean changed = findDimensions();
		if(changed) {
			setupAds();
		}
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.refreshAds();
		}
	}

	public void onResume() {
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.onResume();
		}		
	}
	
	public void onPause() {
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.onPause();
		}		
	}
	
	public void onStop() {
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.onStop();
		}		
	}

	public void onDestroy() {
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.onDestroy();
		}		
	}
	
	public void setVerticalAdLayers(int ads) {
		verticalAdLayers = ads;
	}
	
	/**
	 * Adds to the current value, so from 0 the next setup gets 1 row instead of the automatic
	 * choice.
	 */
	public void addVerticalAdLayer() {
		verticalAdLayers++;
	}
	
	// Rotate so each new slot starts with a different provider
	synchronized public void leftRotateProviders() {
		// A null or empty order is left alone.
		if(providers != null && providers.length != 0) {
			Provider temp = providers[0];
			for(int i=1;i<providers.length;i++) {
				providers[i-1] = providers[i];
			}
			providers[providers.length-1] = temp;
		}
	}
	
	/**
	 * Only width is compared; a change in height alone is not recorded and returns false.
	 */
	public boolean findDimensions() {
		boolean changed = false;
		DisplayMetrics displayMetrics = parentActivity.getResources().getDisplayMetrics();
        if(displayMetrics.widthPixels != totalWidth) {
          totalWidth = displayMetrics.widthPixels;
          totalHeight = displayMetrics.heightPixels;
          changed = true;
        }
        return changed;
	}
	
	/**
	 * Returns BANNER_HEIGHT when the request is at least that much, else 0; the comparison uses
	 * the raw AdUtils value with no pixel conversion.
	 */
	public int canUtilizeHeight(int expectedHeight) {
		int output = 0;
		if(expectedHeight >= AdUtils.BANNER_HEIGHT) {
			output = AdUtils.BANNER_HEIGHT;
		}
		return output;
	}
}
