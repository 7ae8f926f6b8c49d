/*
 * Shows a dialog holding a grid of medium-rectangle ad slots sized from the display, with a close
 * image above it. The default id map, or setId, configures providers and their order. setupAds
 * builds the dialog and starts every slot; after that isReady reports true and show can display
 * it. Each slot gets the shared id map and a provider order that is rotated after each cell.
 * Dismissing the dialog reports onAdDismissed to the listener, whether the close image or
 * cancelling the dialog dismissed it.
 */
package com.minevex.libads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minevex.libads.AdSlot.Provider;
import com.minevex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MultiBannerInterstitialAd {
	enum OptoMode { AD_NUM, AD_SIZE };
	
	Activity parentActivity;
	/**
	 * Told when the dialog is dismissed; null is allowed.
	 */
	MultiBannerInterstitialAdListener listener;
	LinearLayout topLayout;
	ArrayList<BannerAdSlot> bannerAdSlots;
	HashMap<Provider,String> providerIdMap;
	int totalWidth =0;
	int totalHeight =0;
	/**
	 * Set at the end of setup; show does nothing before then.
	 */
	boolean isReady = false;
	/**
	 * 0 lets setup derive the row count from the screen height; once derived, that value stays for
	 * later builds.
	 */
	int verticalAdLayers = 0;
	static final Provider[] defaultProviderOrder = new Provider[] {Provider.AMAZON, Provider.GOOGLE, Provider.AMAZON_ASSOC};
	/**
	 * Configured order, filled by setId; setup copies it, so rotation starts from it on every
	 * build.
	 */
	Provider[] originalProviders = defaultProviderOrder;
	Provider[]providers = defaultProviderOrder;
	/**
	 * Rebuilt by each setup; show displays whichever instance is current.
	 */
	Dialog parentDialog;
	
	public MultiBannerInterstitialAd(Activity parent, MultiBannerInterstitialAdListener l) {
		parentActivity = parent;
		listener = l;
		bannerAdSlots = new ArrayList<BannerAdSlot>();
		providerIdMap = new HashMap<Provider, String>();
		setupDefaultProviderIds();
	}
	
	/**
	 * setId replaces these entries and falls back to them for tokens whose id is blank.
	 */
	public void setupDefaultProviderIds() {
		providerIdMap.put(Provider.AMAZON, "YOUR_AMAZON_APP_KEY");
		providerIdMap.put(Provider.AMAZON_ASSOC, "YOUR_AMAZON_APP_KEY");
		providerIdMap.put(Provider.GOOGLE, "YOUR_ADMOB_MREC_AD_UNIT_ID");
		providerIdMap.put(Provider.MILLENIAL_MEDIA, "YOUR_MILLENNIAL_MEDIA_APID");
		providerIdMap.put(Provider.SMAATO, "YOUR_SMAATO_AD_SPACE_ID");
	}
	
	public void setup() {
		findDimensions();
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.onDestroy();
		}
		bannerAdSlots.clear();
		providers = new Provider[originalProviders.length];
		for(int i=0;i<originalProviders.length;i++) {
			providers[i] = originalProviders[i];
		}
		
		// A new Dialog for each setup; it is not cancelable while it is built and becomes
		// cancelable at the end.
		parentDialog = new Dialog(parentActivity);
		parentDialog.setCancelable(false);
		parentDialog.setCanceledOnTouchOutside(false);
		parentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // The click handler holds this reference, so it dismisses this dialog even after a later
	    // setup replaces parentDialog.
	    final Dialog parentDialogRef = parentDialog;
		// Runs on every dismissal, whether from the close image or from cancelling.
		parentDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(listener != null) {
					listener.onAdDismissed();
				}
			}
		});
		
		topLayout = new LinearLayout(parentActivity);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setGravity(Gravity.CENTER);

		//Add close image
		LinearLayout imgLayout = new LinearLayout(parentActivity);
		imgLayout.setGravity(Gravity.RIGHT);
		ImageView iv = new ImageView(parentActivity);
		// Tapping the image dismisses the dialog, which fires the dismiss listener above.
		iv.setImageResource(R.drawable.discard);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(parentDialogRef != null) {
					parentDialogRef.dismiss();
				}
			}
		});
		imgLayout.addView(iv);
		LinearLayout.LayoutParams lPars = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		lPars.gravity = Gravity.RIGHT;
		imgLayout.setLayoutParams(lPars);
		topLayout.addView(imgLayout, lPars);
		
		
		// Automatic row count: the screen height minus 100 dp, divided by one rectangle's height.
		// Example: a 1920 px screen, with 100 dp as 300 px and a rectangle as 750 px, gives 1620 /
		// 750 = 2 rows; a result of 0 or less builds no rows.
		if(verticalAdLayers == 0) {
			int h = totalHeight - Utils.dpToPixel(100, parentActivity);
			verticalAdLayers = h / Utils.dpToPixel(AdUtils.MREC_HEIGHT, parentActivity);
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
		
		lPars = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		lPars.gravity = Gravity.CENTER;
		
		// Keeps the soft keyboard hidden while the dialog is open.
		parentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		parentDialog.setContentView(topLayout);
		parentDialog.setCancelable(true);
		isReady = true;
		
	}
	
	public void setupHorizontalLayout(LinearLayout hLayout) {
		BannerAdSlot.BannerSize bSize;
		// Columns that fit across; for example, 1080 px with a rectangle converting to 900 px
		// gives 1.
		int totalBannerAds = totalWidth / Utils.dpToPixel(AdUtils.MREC_WIDTH, parentActivity);
		for(int i=0;i<totalBannerAds;++i) {
			LinearLayout.LayoutParams lParams;
			if(i != totalBannerAds-1) {
				bSize = BannerAdSlot.BannerSize.MREC;
				lParams = new LinearLayout.LayoutParams(
						Utils.dpToPixel(AdUtils.MREC_WIDTH, parentActivity),
						Utils.dpToPixel(AdUtils.MREC_HEIGHT, parentActivity));
			} else {
				bSize = BannerAdSlot.BannerSize.MREC;
				lParams = new LinearLayout.LayoutParams(
						Utils.dpToPixel(AdUtils.MREC_WIDTH, parentActivity),
						Utils.dpToPixel(AdUtils.MREC_HEIGHT, parentActivity));
			}
			LinearLayout ll2 = new LinearLayout(parentActivity);
			hLayout.addView(ll2, lParams);
			
			BannerAdSlot slot = new BannerAdSlot(parentActivity, bSize);
			setupBannerAdSlot(slot, ll2);
			bannerAdSlots.add(slot);
			leftRotateProviders();
		}
	}
	
	/**
	 * Unlike the banner grid, no pass-through map is handed to the slot here.
	 */
	public void setupBannerAdSlot(BannerAdSlot slot, LinearLayout ll2) {
		slot.setAdLayout(ll2);
		Iterator<Entry<Provider, String>> it = providerIdMap.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<Provider, String> pairs = it.next();
	        slot.setProviderId(pairs.getKey(), pairs.getValue());
	    }
		slot.setProviderOrder(providers);
	}
	
	// Parses "provider:id,provider:id,..." into the provider order and id map
	public void setId(String ids) {
		// Null or empty input leaves the configuration as it is; input of only whitespace passes
		// this test and ends with an empty order.
		if(ids != null && !ids.equals("")) {
			ids = ids.trim();
			String[] tokens = ids.split(",");
	 		originalProviders = new Provider[tokens.length];
			int provIdx = 0;
			for(int i=0;i<tokens.length;i++) {
				// Tokens without exactly one colon are skipped, including ids that contain a colon
				// and "name:" with nothing after it, since split drops trailing empty strings.
				String[] a_tokens = tokens[i].split(":");
				if(a_tokens.length == 2) {
					String prov = a_tokens[0].trim();
					String idd = a_tokens[1].trim();
					Provider provider;
		        	// Unrecognized provider names are skipped.
		        	if((provider = AdUtils.getProviderFromXmlName(prov)) == null) {
		        		continue;
		        	}
		        	// A blank id, as in "name: ", falls back to the id already in the map; a
		        	// provider with no id either way is left out of the order.
		        	if(idd == null || idd.equals("")) {
		        		idd = providerIdMap.get(provider);
		        	}
		        	if(idd != null && !idd.equals("")) {
		        		originalProviders[provIdx++] = provider;
		        		providerIdMap.put(provider, idd);
		        	}
				}
			}
			// Trims the array to the providers kept. Example: three tokens with one unknown name
			// fill 2 places of a length-3 array, which are copied into a length-2 array.
			if(originalProviders.length != provIdx) {
	 			Provider[] tmp = originalProviders;
	 			originalProviders = new Provider[provIdx];
	 			for(int i=0;i<provIdx;i++) {
	 				originalProviders[i] = tmp[i];
	 			}
	 		}
		}
	}
	
	/**
	 * Builds setId's format from a list and a map: null if either is null, otherwise "name:id"
	 * entries joined by commas. Null providers and providers without an id are skipped, so with no
	 * usable entries the result is "".
	 */
	public String createId(ArrayList<Provider>providers, HashMap<Provider,String>idMap) {
		String ids = null;
		if (providers != null && idMap != null) {
			ids = new String("");
			for (int i = 0; i < providers.size(); i++) {
				Provider prov = providers.get(i);
				if(prov != null) {
					String id = idMap.get(prov);
					if (id != null) {
						ids += AdUtils.getXmlNameForProvider(prov) + ":" + id + ",";
					}
				}
			}
			// Drops the comma added after the last entry.
			if (!ids.equals("")) {
				ids = ids.substring(0, ids.length() - 1);
			}
		}
		return ids;
	}
	
	/**
	 * A null id is ignored; otherwise the string is copied into the map.
	 */
	private void setSubProviderId(Provider provider, String id) {
		if(id != null){
			providerIdMap.put(provider, new String(id));
		}
	}
	
	/**
	 * Copies the list into the configured order; null is ignored.
	 */
	private void setProviderOrder(Provider[] plist) {
		if(plist != null){
			originalProviders = new Provider[plist.length];
			for(int i=0;i<plist.length;++i) {
				originalProviders[i] = plist[i];
			}
		}
	}
	
	
	/**
	 * setup builds the dialog, then each new slot starts loading.
	 */
	public void setupAds() {
		setup();
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.setupAds();
		}
	}
	
	public boolean isReady() {
		return isReady;
	}
	
	/**
	 * Does nothing until setupAds has run. The ads are refreshed before the dialog is shown, so
	 * the dialog that a width change rebuilds via setup is the one shown.
	 */
	public void show() {
		if(isReady()) {
			refreshAds();
			if(parentDialog != null) {
				parentDialog.show();
			}
		}
	}
	
	/**
	 * A width change rebuilds the dialog and its slots.
	 */
	private void refreshAds() {
		boolean changed = findDimensions();
		if(changed) {
			setupAds();
		}
		for (BannerAdSlot slot : bannerAdSlots) {
			slot.refreshAds();
		}
	}
	
	/**
	 * A positive value replaces the height-based row count; 0 brings the automatic count back at
	 * the next setup.
	 */
	public void setVerticalAdLayers(int ads) {
		verticalAdLayers = ads;
	}
	
	/**
	 * Adds to the current value, so from 0 the next setup gets 1 row instead of the automatic
	 * count.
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
	 * Only width changes count; the stored height is updated only together with the width, and the
	 * first call reports a change unless the width is 0.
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
	
}
