package com.minevex.libads;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.device.ads.AdRegistration;
import com.braneria.sdk.GSFullscreenAd;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * Interstitial counterpart of BannerAdSlot: one interstitial object per provider of the chain.
 * Loading walks the chain from its first provider until one loads; refreshAds shows the ready
 * interstitial of the best-ranked provider; a closed interstitial is loaded again.
 */
public class InterstitialAdSlot implements AdSlot {

	/**
	 * Order used when setProviderOrder gets null or an empty array, or when setupAds runs with no
	 * order set.
	 */
	static final Provider [] defaultProviderOrder = { Provider.AMAZON, Provider.GOOGLE, Provider.AMAZON_ASSOC, Provider.HOUSE_ADS };

	/* Number of interstitials one auto show puts on screen */
	static final int AUTO_SHOW_MAX = 3;

	/* Custom Listeners */
	ConversantAdListener conversantAdListener;
	AmazonAdListener amznAdListener;
	GoogleAdListener googAdListener;
	FANAdListener fanAdListener;
	FANAdListener fanAdListener2;

	com.google.android.gms.ads.InterstitialAd googinterstitial;
	com.amazon.device.ads.InterstitialAd amzninterstitial;
	com.facebook.ads.InterstitialAd faninterstitial;
	com.facebook.ads.InterstitialAd faninterstitial2;
	AmazonAssociatesInterstitialAd amznassoc;
	HouseInterstitialAd houseinterstitial;
	WebInterstitialAd webinterstitial;
	MultiBannerInterstitialAd multibannerinterstitial;
	GSFullscreenAd conversantinterstitial;

	/* Order of ad providers */
	ArrayList<Provider> providers;

	/* Map from provider to next provider */
	HashMap<Provider, Provider> nextProviderMap;

	/* Map from a provider to its id */
	HashMap<Provider, String> providerIdMap;

	/* Map of provider to the percentage of ad requests it serves; the rest pass thru to the next provider in order */
	HashMap<Provider, Integer> providerPassThruMap;

	/* Providers whose interstitial is loaded and not yet shown */
	HashSet<Provider> loadedProviders;

	/* Provider whose interstitial is on screen, null when none is */
	Provider showingProvider;

	/* Interstitials shown by the running auto show; -1 when none runs */
	int autoShowCount = -1;

	Activity parentActivity;
	Random rand;

	/**
	 * providers and nextProviderMap stay null until setProviderOrder or setupAds runs, and loadAds
	 * does nothing before then.
	 */
	public InterstitialAdSlot(Activity activity){
		parentActivity = activity;
		rand = new Random();
		providerIdMap = new HashMap<Provider, String>();
		providerPassThruMap = new HashMap<Provider, Integer>();
		loadedProviders = new HashSet<Provider>();
	}

	/**
	 * A null id is ignored and keeps the id set before. Setting AMAZON also sets AMAZON_ASSOC, so
	 * an AMAZON_ASSOC id must be set after the AMAZON one to stick.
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

	/**
	 * Builds the chain as links keyed by provider. For example, {AMAZON, GOOGLE} gives
	 * NONE→AMAZON, AMAZON→GOOGLE and GOOGLE→NONE. A provider listed twice keeps the link from its
	 * last place.
	 */
	public void setProviderOrder(Provider[] order){
		if(order == null || order.length == 0){
			setProviderOrder(defaultProviderOrder);
			return;
		}

		providers = new ArrayList<Provider>();
		nextProviderMap = new HashMap<Provider, Provider>();

		/* NONE is the chain head, and the next guy after the last in chain */
		nextProviderMap.put(Provider.NONE, order[0]);
		providers.add(order[0]);
		for(int i = 0; i < order.length-1; i++){
			providers.add(order[i+1]);
			nextProviderMap.put(order[i], order[i+1]);
		}
		nextProviderMap.put(order[order.length-1], Provider.NONE);
	}

	/**
	 * The map is kept as given, not copied. A provider missing from it is always requested.
	 */
	public void setProviderPassThru(HashMap<Provider, Integer> pptmap){
		if(pptmap != null){
			providerPassThruMap = pptmap;
		}
	}

	/**
	 * Creates the ad object and listener for p from the id given to setProviderId.
	 * loadAdForProvider and showAdForProvider call these objects directly, so only providers in
	 * the order may reach them.
	 */
	private void createAdObjectForProvider(Provider p){
		String id = providerIdMap.get(p);

		switch(p){
			case AMAZON:
				amznAdListener = new AmazonAdListener(this);
				AdRegistration.setAppKey(id);
				amzninterstitial = new com.amazon.device.ads.InterstitialAd(parentActivity);
				amzninterstitial.setListener(amznAdListener);
				break;
			case GOOGLE:
				googAdListener = new GoogleAdListener(this);
				googinterstitial = new com.google.android.gms.ads.InterstitialAd(parentActivity);
				googinterstitial.setAdUnitId(id);
				googinterstitial.setAdListener(googAdListener);
				break;
			case AMAZON_ASSOC:
				amznassoc = new AmazonAssociatesInterstitialAd(parentActivity, id, new AmazonAssociatesAdListener(this));
				break;
			case HOUSE_ADS:
				houseinterstitial = new HouseInterstitialAd(parentActivity);
				houseinterstitial.setListener(new HouseAdListener(this));
				/* Fetches the house ads config; its end builds the dialog from the fetched apps */
				houseinterstitial.setupAds();
				break;
			case WEBADS:
				webinterstitial = new WebInterstitialAd(parentActivity);
				webinterstitial.setListener(new WebAdListener(this));
				break;
			case MULTIBANNER_INTERSTITIAL:
				multibannerinterstitial = new MultiBannerInterstitialAd(parentActivity, new MultiBannerInterstitialAdListener(this));
				/* "code:id,code:id" of the MREC slots */
				multibannerinterstitial.setId(id);
				break;
			case FAN:
				fanAdListener = new FANAdListener(this);
				faninterstitial = new com.facebook.ads.InterstitialAd(parentActivity, id);
				faninterstitial.setAdListener(fanAdListener);
				break;
			case FAN2:
				fanAdListener2 = new FANAdListener(this);
				fanAdListener2.setProvider2();
				faninterstitial2 = new com.facebook.ads.InterstitialAd(parentActivity, id);
				faninterstitial2.setAdListener(fanAdListener2);
				break;
			case CONVERSANT:
				conversantAdListener = new ConversantAdListener(this);
				conversantinterstitial = new GSFullscreenAd(parentActivity, id);
				conversantinterstitial.addListener(conversantAdListener);
				break;
			default:
				break;
		}
	}

	/**
	 * Creates the objects of every provider in the order, then starts loading at the head of the
	 * chain.
	 */
	public void setupAds(){
		if(providers == null || providers.size() == 0){
			setProviderOrder(defaultProviderOrder);
		}
		for(Provider p: providers){
			createAdObjectForProvider(p);
		}
		loadAds();
	}

	/* Load from the first provider in the chain; a failure moves the load down the chain */
	private void loadAds(){
		if(nextProviderMap != null){
			loadAdForProvider(nextProviderMap.get(Provider.NONE));
		}
	}

	/**
	 * An interstitial still waiting to be shown is not loaded again: the load stops there.
	 */
	public void loadAdForProvider(Provider p){
		if(p == null || p == Provider.NONE || loadedProviders.contains(p)) return;

		/* Get the pass through value; if none has been set, always request the ad */
		Integer pt = providerPassThruMap.get(p);
		// pt is a percentage. With 30, nextInt(100) is below 30 in 30 of 100 calls; the other
		// calls skip this provider as if it had failed, and the next one is tried. 0 always skips,
		// and 100 or more always requests.
		if(pt != null && rand.nextInt(100) >= pt){
			OnAdFailedToLoadForProvider(p);
			return;
		}

		switch(p){
			case AMAZON:
				amzninterstitial.loadAd();
				break;
			case GOOGLE:
				googinterstitial.loadAd(new AdRequest.Builder().build());
				break;
			case AMAZON_ASSOC:
				amznassoc.loadAd();
				break;
			case HOUSE_ADS:
				houseinterstitial.loadNewAd();
				break;
			case WEBADS:
				webinterstitial.loadNewAd();
				break;
			case MULTIBANNER_INTERSTITIAL:
				/* It reports no load: once set up it is ready, and each show refreshes its banners */
				if(!multibannerinterstitial.isReady()){
					multibannerinterstitial.setupAds();
				}
				onAdLoadedForProvider(p);
				break;
			case FAN:
				faninterstitial.loadAd();
				break;
			case FAN2:
				faninterstitial2.loadAd();
				break;
			case CONVERSANT:
				/* Not while it shows: the fetch would reload the page on screen; its close loads it */
				if(p != showingProvider){
					conversantinterstitial.refresh();
				}
				break;
			default:
				/* A provider without an interstitial here passes the load on */
				OnAdFailedToLoadForProvider(p);
				break;
		}
	}

	/**
	 * Rank comes from the order in providers, not from when the ads loaded. Returns null when
	 * nothing is loaded or no order is set.
	 */
	private Provider getBestLoadedProvider(){
		if(providers != null){
			for(Provider p: providers){
				if(loadedProviders.contains(p)){
					return p;
				}
			}
		}
		return null;
	}

	private void showAdForProvider(Provider p){
		// Taken out of loadedProviders before showing, so neither refreshAds nor auto show picks
		// the same interstitial twice.
		loadedProviders.remove(p);
		// Stays set until onAdDismissedForProvider for this provider, which blocks autoShowNext
		// meanwhile.
		showingProvider = p;
		switch(p){
			case AMAZON:
				amzninterstitial.showAd();
				break;
			case GOOGLE:
				googinterstitial.show();
				break;
			case AMAZON_ASSOC:
				amznassoc.showAd();
				/* The associates interstitial reports no close: its dialog's dismissal does */
				amznassoc.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onAdDismissedForProvider(Provider.AMAZON_ASSOC);
					}
				});
				break;
			case HOUSE_ADS:
				houseinterstitial.show();
				houseinterstitial.parentDialog.setOnCancelListener(closeOnCancel(p));
				break;
			case WEBADS:
				webinterstitial.show();
				webinterstitial.parentDialog.setOnCancelListener(closeOnCancel(p));
				break;
			case MULTIBANNER_INTERSTITIAL:
				multibannerinterstitial.show();
				break;
			case FAN:
				faninterstitial.show();
				break;
			case FAN2:
				faninterstitial2.show();
				break;
			case CONVERSANT:
				conversantinterstitial.display();
				break;
			default:
				break;
		}
	}

	/* The house and web dialogs report a close from their close icon only; Back cancels them */
	private DialogInterface.OnCancelListener closeOnCancel(final Provider p){
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onAdDismissedForProvider(p);
			}
		};
	}

	/**
	 * Shows the loaded interstitial of the best-ranked provider and loads the next one from the
	 * head of the chain, so a better-ranked provider gets its chance again.
	 */
	public void refreshAds(){
		Provider p = getBestLoadedProvider();
		if(p != null){
			showAdForProvider(p);
		}
		// The walk stops at the first provider still holding an unshown interstitial, because
		// loadAdForProvider neither loads it nor moves on.
		loadAds();
	}

	/**
	 * Shows interstitials one after another, each when the one before is closed, until
	 * AUTO_SHOW_MAX are shown; count is the number already shown.
	 */
	public void startAutoShow(int count){
		/* Started from a press on the app's screen, so no interstitial is on it */
		showingProvider = null;
		// A negative count starts no auto show, so only the load below runs.
		autoShowCount = count;
		autoShowNext();
		if(showingProvider == null){
			/* Nothing loaded: the next load shows */
			loadAds();
		}
	}

	private void autoShowNext(){
		// Called after every load and close. While an interstitial is on screen it waits for that
		// one's close. For example, started with 1, it shows at most two more before resetting to
		// -1.
		if(autoShowCount < 0 || showingProvider != null) return;
		if(autoShowCount >= AUTO_SHOW_MAX){
			autoShowCount = -1;
			return;
		}
		Provider p = getBestLoadedProvider();
		if(p != null){
			// Counted when shown, not when closed.
			autoShowCount++;
			showAdForProvider(p);
		}
	}

	@Override
	public synchronized void OnAdFailedToLoadForProvider(Provider p){
		Provider np = nextProviderMap.get(p);
		// A failure of the last provider ends the walk, since its successor is NONE.
		if(np != null && np != Provider.NONE){
			loadAdForProvider(np);
		}
	}

	@Override
	public synchronized void onAdLoadedForProvider(Provider p){
		// A provider already listed changes nothing, because this is a set.
		loadedProviders.add(p);
		autoShowNext();
	}

	@Override
	public synchronized void onAdDismissedForProvider(Provider p){
		// A close from a provider other than the one on screen leaves showingProvider as it is.
		if(p == showingProvider){
			showingProvider = null;
		}
		/* The close used up the one full-screen ad, whatever fetch listed it while it showed */
		if(p == Provider.CONVERSANT){
			loadedProviders.remove(p);
		}
		/* FANAdListener loads FAN again itself */
		if(p != Provider.FAN && p != Provider.FAN2){
			// Only the closed provider is loaded again. The rest of the chain is tried only if
			// this load fails.
			loadAdForProvider(p);
		}
		autoShowNext();
	}

	/**
	 * Only the multi-banner's banner slots take lifecycle calls here.
	 */
	public void onResume(){
		if(multibannerinterstitial != null){
			for(BannerAdSlot slot: multibannerinterstitial.bannerAdSlots){
				slot.onResume();
			}
		}
	}

	public void onPause(){
		if(multibannerinterstitial != null){
			for(BannerAdSlot slot: multibannerinterstitial.bannerAdSlots){
				slot.onPause();
			}
		}
	}

	public void onStop(){
	}

	/**
	 * Releases the FAN interstitials and the multi-banner's banner slots.
	 */
	public void onDestroy(){
		if(faninterstitial != null){
			faninterstitial.destroy();
		}
		if(faninterstitial2 != null){
			faninterstitial2.destroy();
		}
		if(multibannerinterstitial != null){
			for(BannerAdSlot slot: multibannerinterstitial.bannerAdSlots){
				slot.onDestroy();
			}
		}
	}
}
