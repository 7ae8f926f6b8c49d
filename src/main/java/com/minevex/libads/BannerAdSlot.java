/*
 * Shows one banner ad in a wrapper layout by walking a priority chain of ad providers, falling
 * back to the next provider when one fails and switching back when a higher-ranked one loads.
 * setProviderOrder turns an array into a list and a next-provider map that starts from the NONE
 * sentinel. setupAds then creates each provider's ad object with its id from setProviderId and
 * puts the first existing view in the layout. refreshAds requests ads, and the listener callbacks
 * swap views through currentlyLoadedProvider while counting calls, loads and failures for
 * analytics. Ids and setAdLayout must be set before setupAds.
 */
package com.minevex.libads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.minevex.utils.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braneria.sdk.GSMediumRectangleAdView;
import com.braneria.sdk.GSMobileBannerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class BannerAdSlot implements AdSlot {
	
	/**
	 * AUTO lets each SDK choose its own size (Amazon SIZE_AUTO, Google SMART_BANNER, Facebook
	 * BANNER_HEIGHT_50); the other values map to fixed sizes.
	 */
	public enum BannerSize{
		AUTO,
		BANNER,
		MREC,
		LEADERBOARD
	}
	/**
	 * Chain used when setProviderOrder gets a null or empty array, or when setupAds runs with no
	 * order set.
	 */
	static final Provider [] defaultProviderOrder = { Provider.AMAZON, Provider.GOOGLE, Provider.AMAZON_ASSOC, Provider.HOUSE_ADS };
	
	/* wrapper layout */
	LinearLayout adLayout;
	
	/* Custom Listeners */
	ConversantAdListener conversantAdListener;
	AmazonAdListener amznAdListener;
	GoogleAdListener googAdListener;
	FANAdListener fanAdListener;
	FANAdListener fanAdListener2;

	AdView adview;
	AdLayout amznadview;
	AmazonAssociatesBannerAd amznassoc;
	com.facebook.ads.AdView fanadview;
	com.facebook.ads.AdView fanadview2;
	GSMobileBannerAdView conversantadview;
	GSMediumRectangleAdView conversantmrecadview;
	HouseBannerAd houseadview;
	WebBannerAd webadview;
	
	/**
	 * Provider whose view is currently in adLayout; stays null if setupAds found no view.
	 */
	Provider currentlyLoadedProvider;
	
	/* Order of ad providers */
	ArrayList<Provider>  providers;
	
	/* Map from provider to next provider */
	HashMap<Provider, Provider> nextProviderMap;
	
	/* Map from a provider to its id */
	HashMap<Provider, String> providerIdMap;
	
	/* Parent activity */
	Activity parentActivity;

	/* Map of provider to the percentage of ad requests it serves; the rest pass thru to the next provider in order */
	/* represented as a value between 0 and 100 */
	HashMap<Provider, Integer> providerPassThruMap;
	
	public String GOOG_BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	public String AMZN_ID = "YOUR_AMAZON_APP_KEY";
	/**
	 * Passed to AdLayout.setTimeout when the Amazon view is created, so changing it after setupAds
	 * has no effect.
	 */
	public int AMZN_AD_TIMEOUT = 10000;
	public int AERSERV_TIMEOUT = 10000;
	public int SMAATO_PUBLISHER_ID = 0;
	public String HOUSEADS_BANNER_ID = "1";
	
	BannerSize bannerSize;
	Location lastLocation;

    /**
     * Width and height pair, in the same dp units as the AdUtils constants.
     */
    private class InternalBannerDims{
        public InternalBannerDims(int w, int h) {
            this.width = w;
            this.height = h;
        }

        int width;
        int height;
    }

    /**
     * Returns leaderboard dimensions when the screen is wide enough for them, otherwise banner
     * dimensions.
     */
    public InternalBannerDims getMaxAdSizeForBannerAd(Context ctxt){
        int w = AdUtils.BANNER_WIDTH;
        int h = AdUtils.BANNER_HEIGHT;
        if(canFit(ctxt, AdUtils.LEADERBOARD_WIDHT)){
            w = AdUtils.LEADERBOARD_WIDHT;
            h = AdUtils.LEADERBOARD_HEIGHT;
        }

        return new InternalBannerDims(w ,h);
    }

    /**
     * Compares the screen width in pixels with the ad width converted from dp using the display
     * density; for example, 728 dp at density 2.0 needs at least 1456 px.
     */
    protected static boolean canFit(Context ctxt, int adWidth){
        // Convert the ad width to pixels.
        int adWidthPx =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, ctxt.getResources().getDisplayMetrics());

        // Get the device width.
        DisplayMetrics metrics = ctxt.getResources().getDisplayMetrics();
        return metrics.widthPixels >= adWidthPx;
    }

    // return the width in dp of specified ad size.
    public static int getWidth(BannerSize size){
        // AUTO, and also null, fall through to the banner width; getHeight below follows the same
        // mapping.
        return ((size == BannerSize.BANNER)? AdUtils.BANNER_WIDTH :
                (size == BannerSize.MREC)? AdUtils.MREC_WIDTH :
                        ((size == BannerSize.LEADERBOARD)? AdUtils.LEADERBOARD_WIDHT : AdUtils.BANNER_WIDTH));
    }


    // return the height in dp of specified ad size.
    public static int getHeight(BannerSize size){
        return ((size == BannerSize.BANNER)? AdUtils.BANNER_HEIGHT :
                (size == BannerSize.MREC)? AdUtils.MREC_HEIGHT :
                        ((size == BannerSize.LEADERBOARD)? AdUtils.LEADERBOARD_HEIGHT : AdUtils.BANNER_HEIGHT));
    }

	public BannerAdSlot(Activity activity){
		this(activity, BannerSize.AUTO);
	}

	/**
	 * The activity is stored first because LocationFinder is given parentActivity; providers stays
	 * null until setProviderOrder or setupAds fills it.
	 */
	public BannerAdSlot(Activity activity, BannerSize size){
		setParentActivity(activity);
		rand = new Random();
		bannerSize = size;
		providerIdMap = new HashMap<Provider, String>();
		providerPassThruMap = new HashMap<Provider, Integer>();
		providerCalledCountMap = new HashMap<Provider, Integer>();
		providerLoadedCountMap = new HashMap<Provider, Integer>();
		providerFailedCountMap = new HashMap<Provider, Integer>();
		lastLocation = LocationFinder.getInstance(parentActivity).getLocation();
	}
	
	/**
	 * Checks the enabled location providers from last to first and returns the first non-null last
	 * known fix, or null if there is none or no LocationManager.
	 */
	private Location getLastLocation(){
		Location ll = null;
		LocationManager locationManager = (LocationManager)parentActivity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			List<String> providers = locationManager.getProviders(true);
			for (int i=providers.size()-1; i>=0; i--) {
				ll = locationManager.getLastKnownLocation(providers.get(i));
				if (ll != null) break;
			}
		}
		return ll;
	}

	/**
	 * A null id is ignored and leaves any earlier id in place; an AMAZON id is also copied to
	 * AMAZON_ASSOC, so setting AMAZON_ASSOC must come after AMAZON to override it.
	 */
	public void setProviderId(Provider p, String id){
		if(id != null){
			providerIdMap.put(p, new String(id));
			/* Automatically set the id for amazon AND amazon associates */
			if(p == Provider.AMAZON){
				providerIdMap.put(Provider.AMAZON_ASSOC, id);
			}
		}
	}
	
	public String getProviderId(Provider p){
		return providerIdMap.get(p);
	}
	
	private void setParentActivity(Activity activity){
		parentActivity = activity;
	}
	
	/**
	 * Centering keeps narrower ad views in the middle of a wider layout.
	 */
	public void setAdLayout(LinearLayout adlayout){
		adLayout = adlayout;
        if(adLayout != null) {
            adLayout.setGravity(Gravity.CENTER);
        }
	}
	
	
	/**
	 * Example: [AMAZON, GOOGLE, HOUSE_ADS] yields NONE→AMAZON, AMAZON→GOOGLE, GOOGLE→HOUSE_ADS,
	 * HOUSE_ADS→NONE, and the list keeps the same order for ranking; a repeated provider keeps
	 * only its last next-entry.
	 */
	public void setProviderOrder(Provider[] order){
		if(order == null || order.length == 0){
			setProviderOrder(defaultProviderOrder);
			return;
		}
		
		providers = new ArrayList<Provider>();
		nextProviderMap = new HashMap<Provider, Provider>();
		

		nextProviderMap.put(Provider.NONE, order[0]);
		providers.add(order[0]);
		for(int i = 0; i < order.length-1; i++){
			providers.add(order[i+1]);
			nextProviderMap.put(order[i], order[i+1]);
		}
		
		/* Add none as the next guy after the last in chain */
		nextProviderMap.put(order[order.length-1], Provider.NONE);
		
	}
	
	/**
	 * Keeps the caller's map itself, so later changes to it take effect; null keeps the current
	 * map.
	 */
	public void setProviderPassThru(HashMap<Provider, Integer> pptmap){
		if(pptmap != null){
			providerPassThruMap = pptmap;
		}
	}
	
	/**
	 * Returns null for NONE, for providers whose ad object was never created, and for a Conversant
	 * size that made no view; callers treat null as "skip this provider".
	 */
	View getViewForProvider(Provider p){
		View pv = null;
		switch(p){
			case AMAZON:
				pv = amznadview;
				break;
			case GOOGLE:
				pv = adview;
				break;
			case AMAZON_ASSOC:
				pv = amznassoc.getView();
				break;
			case HOUSE_ADS:
				if(houseadview != null){
					pv = houseadview.getView();				
				}
				break;
			case FAN:
				pv = fanadview;
				break;
			case FAN2:
				pv = fanadview2;
				break;
			case CONVERSANT:
				pv = (conversantadview != null)? conversantadview: conversantmrecadview;	
				break;
			case WEBADS:
				if(webadview != null){
					pv = webadview.getView();				
				}
				break;
			default:
				break;
		}
		
		return pv;
	}

	/**
	 * Creates one object for each provider in the chain, so every id must be set before this runs.
	 */
	private void createAdObjects(){
		
		for(Provider p: providers){		
			createAdObjectForProvider(p);
		}
	}
	
	private void createAdObjectForProvider(Provider p){
		// The id is null for a provider that was never given one.
		String id = providerIdMap.get(p);

		switch(p){

	
			case AMAZON:
				amznAdListener = new AmazonAdListener(this);
				// The app key is set on the SDK globally, not on this view.
				AdRegistration.setAppKey(id);	
				
				AdSize amznadsize = AdSize.SIZE_AUTO;
				if(bannerSize == BannerSize.BANNER){
					amznadsize = AdSize.SIZE_320x50;
				}
				else if(bannerSize == BannerSize.MREC){
					amznadsize = AdSize.SIZE_300x250;
				}
				else if(bannerSize == BannerSize.LEADERBOARD){
					amznadsize = AdSize.SIZE_728x90;
				}
				
				amznadview = new AdLayout(parentActivity, amznadsize);
				amznadview.setTimeout(AMZN_AD_TIMEOUT);
				amznadview.setListener(amznAdListener);
				break;
		case GOOGLE:
				googAdListener = new GoogleAdListener(this);
				com.google.android.gms.ads.AdSize googadsize = com.google.android.gms.ads.AdSize.SMART_BANNER;
				if(bannerSize == BannerSize.BANNER){
					googadsize = com.google.android.gms.ads.AdSize.BANNER;
				}
				else if(bannerSize == BannerSize.MREC){
					googadsize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
				}
				else if(bannerSize == BannerSize.LEADERBOARD){
					googadsize = com.google.android.gms.ads.AdSize.LEADERBOARD;
				}

				adview = new com.google.android.gms.ads.AdView(parentActivity);
				adview.setAdSize(googadsize);
				adview.setAdUnitId(id);
				adview.setAdListener(googAdListener);
				break;
		case AMAZON_ASSOC:			
				amznassoc = new AmazonAssociatesBannerAd(parentActivity, id, bannerSize, new AmazonAssociatesAdListener(this));
				break;
		case HOUSE_ADS:
				houseadview = new HouseBannerAd(parentActivity, id, bannerSize);
				houseadview.setListener(new HouseAdListener(this));
				break;
		case FAN:
		{
			fanAdListener = new FANAdListener(this);	
			com.facebook.ads.AdSize fbadsize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
			if(bannerSize == BannerSize.BANNER){
				fbadsize = com.facebook.ads.AdSize.BANNER_320_50;
			}
			else if(bannerSize == BannerSize.MREC){
				fbadsize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
			}
			else if(bannerSize == BannerSize.LEADERBOARD){ 
				fbadsize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
			}

			fanadview = new com.facebook.ads.AdView(parentActivity, id, fbadsize);
			fanadview.setAdListener(fanAdListener);			
			break;
		}
		case FAN2:
		{
			fanAdListener2 = new FANAdListener(this);	
			// Built like FAN, but its listener also gets setProvider2, which the FAN listener does
			// not.
			fanAdListener2.setProvider2();
			com.facebook.ads.AdSize fbadsize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
			if(bannerSize == BannerSize.BANNER){
				fbadsize = com.facebook.ads.AdSize.BANNER_320_50;
			}
			else if(bannerSize == BannerSize.MREC){
				fbadsize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
			}
			else if(bannerSize == BannerSize.LEADERBOARD){ 
				fbadsize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
			}
			fanadview2 = new com.facebook.ads.AdView(parentActivity, id, fbadsize);
			fanadview2.setAdListener(fanAdListener2);	
			break;
		}
		case CONVERSANT:
				conversantAdListener = new ConversantAdListener(this);
				// Only BANNER and MREC create a view; for AUTO or LEADERBOARD both stay null, and
				// the chain skips Conversant.
				if(bannerSize == BannerSize.BANNER){
					conversantadview = new GSMobileBannerAdView(parentActivity,id);
					conversantadview.addListener(conversantAdListener);
				}
				else if(bannerSize == BannerSize.MREC){
					conversantmrecadview = new GSMediumRectangleAdView(parentActivity,id);
					conversantmrecadview.addListener(conversantAdListener);
				}
				break;
		case WEBADS:
				webadview = new WebBannerAd(parentActivity, id, bannerSize);
				webadview.setListener(new WebAdListener(this));
				break;       
		default:
				break;
		}
	}
	
	
	/**
	 * Creates the ad objects and shows the first provider in the chain that has a view, but does
	 * not request an ad; refreshAds must follow.
	 */
	public void setupAds(){
		Provider provider;
		View pv;
		
		if(providers == null || providers.size() == 0){
			setProviderOrder(defaultProviderOrder);
		}
		
		createAdObjects();
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 	LinearLayout.LayoutParams.WRAP_CONTENT);

		/* Start with the first provider from our chain */
		provider = Provider.NONE;
		
		// Example: with size AUTO and chain CONVERSANT→GOOGLE, Conversant has no view, so the loop
		// moves on and GOOGLE is shown; if no provider has a view, the loop stops at NONE with pv
		// null and nothing is added.
		do{
			provider = nextProviderMap.get(provider);
			pv = getViewForProvider(provider);
		}while(provider != Provider.NONE && pv == null);
		
		
		if(pv != null){
			adLayout.addView(pv, layoutParams);
			currentlyLoadedProvider = provider;
			
		}
	}
	
	/**
	 * Created in the constructor and used only for the pass-thru draws.
	 */
	Random rand;
	
	/**
	 * When the shown provider is already first in the chain, it is requested once; otherwise both
	 * are, so a later load of the first provider can take the slot back through
	 * onAdLoadedForProvider.
	 */
	public void refreshAds(){
		/* Refresh the currently shown provider and the first provider in the chain. */
		
		Provider np = nextProviderMap.get(Provider.NONE);
		if(currentlyLoadedProvider != np){
			refreshProviderAd(currentlyLoadedProvider);
		}
		refreshProviderAd(np);
	}
	
	/**
	 * Null or NONE is ignored, which also covers refreshAds before any view was shown.
	 */
	public void refreshProviderAd(Provider p){
		if(p == null || p == Provider.NONE) return;
		
		/* Get the pass through value; if none has been set, always request the ad */
		Integer pt = providerPassThruMap.get(p);
		if(pt != null){
			/* generate random number from 0 to 99; if not below pt, pass thru to the next provider */
			if(rand.nextInt(100) >= pt){
				// fromtimer = true keeps the skip out of the failure count.
				OnAdFailedToLoadForProvider(p, true);
				return;
			}
		}
		
		/* Update the location before each ad request */
		lastLocation = LocationFinder.getInstance(parentActivity).getLocation();
		
		// Counted only when a request is actually made, after the pass-thru check.
		updateProviderCalledCount(p);
	    
		switch(p){
			case AMAZON:
				AdTargetingOptions amzntargetOptions = new AdTargetingOptions();
				/* Set the geo location if available */
				amzntargetOptions.enableGeoLocation(true);
				amznadview.loadAd(amzntargetOptions);
				break;
	        case GOOGLE: 
				AdRequest.Builder adBuilder = new AdRequest.Builder();
				/* Set the geo location if available */
				if(lastLocation != null){
					adBuilder.setLocation(lastLocation);
				}
				adview.loadAd(adBuilder.build());
				break;
	        case AMAZON_ASSOC:
				amznassoc.refresh();
				break;
			case HOUSE_ADS:
				if(houseadview != null){
					houseadview.refreshAd();
				}
				break;
	        case FAN:
				fanadview.loadAd();
				break;
	        case FAN2:
				fanadview2.loadAd();
				break;
	        case CONVERSANT:
				if(conversantadview != null){
					conversantadview.refresh();
				}else if(conversantmrecadview != null){
					conversantmrecadview.refresh();
				}
				break;
			case WEBADS:
				if(webadview != null){
					webadview.refreshAd();
				}
				break;		
	        default:
	        	break;
		}
	}
	
	@Override
	public void OnAdFailedToLoadForProvider(Provider p){
		OnAdFailedToLoadForProvider(p, false);
	}
	
	/**
	 * Fails over to the next provider: the view is swapped only if p is the one shown and both
	 * views exist, then the next provider is requested. That request may fail or pass through in
	 * turn, stepping down the chain until a provider's next is NONE. A provider outside the chain
	 * gets a null next, which refreshProviderAd ignores.
	 */
	public synchronized void OnAdFailedToLoadForProvider(Provider p, boolean fromtimer){
		if(!fromtimer){
			updateProviderFailedCount(p);
		}
			
		Provider np = nextProviderMap.get(p);
		if(np != Provider.NONE){
			// Remove View and add again
			if(currentlyLoadedProvider == p){
				View pv = getViewForProvider(p);
				View npv = getViewForProvider(np);
				if(pv != null && npv != null){
					adLayout.removeView(pv);
					adLayout.addView(npv);
					currentlyLoadedProvider = np;
				}
			}
			//now make the Ad request for next provider
			refreshProviderAd(np);
		}
		return;
	}
	    
	@Override
	public synchronized void onAdLoadedForProvider(Provider p){
		
		// When a new provider is loaded and is a better ad
		updateProviderLoadedCount(p);
		
		// Ranks by position in providers. Example: with [AMAZON, GOOGLE], GOOGLE shown and AMAZON
		// loading, 0 < 1 swaps the views; a lower-ranked load leaves the shown view alone. With
		// nothing shown, indexOf gives -1 and no swap happens.
		if(providers.indexOf(p) < providers.indexOf(currentlyLoadedProvider)){
			if(p != currentlyLoadedProvider){
				View cpv = getViewForProvider(currentlyLoadedProvider);
				View pv = getViewForProvider(p);
				if(cpv != null && pv != null){
					adLayout.removeView(cpv);
					adLayout.addView(pv);
					currentlyLoadedProvider = p;
				}
			}
		}
	}
	
	/**
	 * Dismissals do not change which provider is shown.
	 */
	@Override
	public synchronized void onAdDismissedForProvider(Provider p){
		// Do nothing
	}

	///////////////////////////////////// ANALYTICS Portion /////////////////////////////////////////////////
	HashMap<Provider, Integer> providerCalledCountMap;
	/**
	 * These maps hold per-provider counts not yet reported, reset to 0 after each report.
	 */
	HashMap<Provider, Integer> providerLoadedCountMap;
	HashMap<Provider, Integer> providerFailedCountMap;
	
	/**
	 * True while running; onDestroy clears it so the next updates flush partial counts instead of
	 * adding to them.
	 */
	public boolean incrementProviderCounts = true;
	
	private void updateProviderCalledCount(Provider p){	 
		updateProviderCount(p, "AdCalled", providerCalledCountMap);
	}
    
	private void updateProviderLoadedCount(Provider p){
		updateProviderCount(p, "AdLoaded", providerLoadedCountMap);	 
	}
		    
	private void updateProviderFailedCount(Provider p){
		updateProviderCount(p, "AdFailed", providerFailedCountMap);
	}

	private static final int REPORTING_STEP = 20;

	/**
	 * Example while incrementing: the 20th call sends "<name>_AdCalled" with the provider id (or
	 * "null") and value 20, then resets to 0. While flushing, a nonzero count such as 7 is sent as
	 * 7, and a zero count sends nothing. Without a tracker the count keeps growing and is never
	 * reset. A provider with no XML name is never reported.
	 */
	private void updateProviderCount(Provider p, String action, HashMap<Provider, Integer> countMap){
		Integer count = countMap.get(p);
			
		if(count == null) 
			count = new Integer(0);
			
		if(incrementProviderCounts){
			count++;
		}

		GoogleAnalyticsTracker gat = GoogleAnalyticsTracker.getInstance();
		if(gat != null && count != 0){

			/* If we are not incrementing and Had an earlier count we should send it now. */
			if(!incrementProviderCounts || (incrementProviderCounts == true && count % REPORTING_STEP == 0)){

				String pname = AdUtils.getXmlNameForProvider(p);
				
				if(pname == null){
					return;
				}
				/* Send the count to the ga tracker */
				String actionName = new String(pname + "_" + action);
				String label = providerIdMap.get(p);
				if(label == null){
					 label = new String("null");
				}
				gat.trackEvent(actionName, label, (incrementProviderCounts)?REPORTING_STEP:count);
				count = 0;
			}
		}
		countMap.put(p, count);
	}
		
	/**
	 * Only acts when a tracker exists; each provider's three counts are sent through
	 * updateProviderCount.
	 */
	private void sendProviderCounts(){
		GoogleAnalyticsTracker gat = GoogleAnalyticsTracker.getInstance();
		if(gat != null){
			for(Provider p:providers){
				updateProviderCalledCount(p);
				updateProviderLoadedCount(p);
				updateProviderFailedCount(p);	
			}
		}
	}	
	
	/**
	 * Turns counting back on and resumes the Google, Amazon Associates and house views; other
	 * providers are not forwarded the resume.
	 */
	public void onResume(){
		incrementProviderCounts = true;
		if(adview != null){
			adview.resume();
		}
        if(amznassoc != null){
            amznassoc.resume();
        }
		if(houseadview != null){
			houseadview.resume();
		}
	}
	
    public void onPause(){
    	if(adview != null){
			adview.pause();
    	}
        if(amznassoc != null){
            amznassoc.pause();
        }
    	if(houseadview != null){
			houseadview.pause();
    	}

    }
    
    public void onStop(){
    }

    /**
     * The flag is cleared before sendProviderCounts so the counts are flushed as-is; the views
     * that have a destroy step here are destroyed afterwards.
     */
    public void onDestroy(){
    	incrementProviderCounts = false;
		
    	sendProviderCounts();
    	
    	if(adview != null){
			adview.destroy();
    	}

		if(fanadview != null){
			fanadview.destroy();
		}
		if(fanadview2 != null){
			fanadview2.destroy();
		}

        if(amznassoc != null){
            amznassoc.destroy();
        }
        
    	if(houseadview != null){
			houseadview.destroy();
    	}
		if(webadview != null){
			webadview.destroy();
		}
    }
}
