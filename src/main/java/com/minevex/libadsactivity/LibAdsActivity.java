/*
 * Base activity whose onCreate runs the subclass hooks in a fixed order: content view, then ad
 * layouts, then ad manager setup, then onCreateMain and notification scheduling. The ad manager it
 * builds takes its ids from LibConstants and receives the activity's lifecycle calls and refresh
 * requests. Achievements reach the rewards session only while OBVEFEN_ENABLED is set; events go to
 * the Perk tracker.
 */
package com.minevex.libadsactivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.libads.AdSlot;
import com.minevex.libads.TwoMultiBannersAndInterstitialGeneric;
import com.minevex.libfindapp.LibConstants;
import com.obvefen.core.Session;
import com.perk.PerkManager;
import com.vpoints.VPointsManager;

/**
 * Base of the app's screens: owns the ad manager that fills the two banner areas and shows the
 * interstitials, and hands the game's achievements to the rewards services.
 */
public class LibAdsActivity extends Activity implements TwoMultiBannersAndInterstitialGeneric.AdClient {

	protected LinearLayout adLayout = null;
	protected LinearLayout adLayout2 = null;
	protected LibAdsActivity localAdsActivity = null;
	protected VPointsManager vpm = null;
	protected TextView vPointsNotifCountTextView = null;

	TwoMultiBannersAndInterstitialGeneric adManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localAdsActivity = this;
		setVPointsEnabled(true);
		// The content view must be set before setupAdLayouts, whose subclass versions look up the
		// ad layouts by id and would find nothing otherwise.
		onCreateSetContentView();
		setupAdLayouts();

		adManager = new TwoMultiBannersAndInterstitialGeneric(this);
		adManager.setAdClient(this);
		adManager.setAmazonId(LibConstants.AMZN_ID);
		adManager.setGoogleBannerId(LibConstants.GOOG_TOP_AD_UNIT_ID);
		adManager.setGoogleBannerId2(LibConstants.GOOG_BOTTOM_AD_UNIT_ID);
		adManager.setGoogleInterstitialId(LibConstants.GOOG_INTERSTITIAL_AD_UNIT_ID);
		// The value follows the code:id,code:id form the multi-banner interstitial reads for its
		// MREC slots, here a single pair.
		adManager.setInterstitialProviderId(AdSlot.Provider.MULTIBANNER_INTERSTITIAL,
				"2:" + LibConstants.GOOG_MED_RECT_AD_UNIT_ID);
		adManager.setGoogleTopDominant(LibConstants.USE_GOOG_DOMINANT_POSITION);
		adManager.setAdLayout(adLayout);
		adManager.setAdLayout2(adLayout2);
		// A subclass that leaves a layout null gets that banner slot switched off rather than
		// filled.
		if (adLayout == null) {
			adManager.setAdSlot1Enabled(false);
		}
		if (adLayout2 == null) {
			adManager.setAdSlot2Enabled(false);
		}
		// The config's end calls setupAds(true).
		adManager.initConfigFromServer(getPackageName());

		onCreateMain();
		scheduleNotificationMessages();
	}

	protected void onCreateSetContentView() {
	}

	protected void setupAdLayouts() {
	}

	public void onCreateMain() {
	}

	public void scheduleNotificationMessages() {
	}

	public TwoMultiBannersAndInterstitialGeneric getAdManager() {
		return adManager;
	}

	public void refreshAds() {
		adManager.refreshAds();
	}

	public void refreshIntersitialAd() {
		adManager.refreshIntersitialAd();
	}

	public void showAutoInterstitials(int count) {
		adManager.startAutoShow(count);
	}

	public void presentObveFenAchv(String action) {
		if (LibConstants.OBVEFEN_ENABLED) {
			Session.getInstance().logAction(action, 1, null);
		}
	}

	public void presentPerkEvent(String eventKey) {
		PerkManager.trackEvent(this, eventKey);
	}

	public void updateVPointsNotifCount(int count) {
		if (vPointsNotifCountTextView != null) {
			vPointsNotifCountTextView.setText(String.valueOf(count));
		}
	}

	@Override
	public void setVPointsEnabled(boolean set) {
		// Enabling again keeps the existing manager instead of building a second one; disabling
		// drops it.
		if (set && vpm == null) {
			vpm = new VPointsManager(this);
		} else if (!set) {
			vpm = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adManager is only built in onCreate, so these lifecycle calls assume onCreate has run.
		adManager.onResume();
	}

	@Override
	protected void onPause() {
		// Ads pause before the activity itself pauses, mirroring onResume, where they resume only
		// after it has.
		adManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		adManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		adManager.onDestroy(this);
		super.onDestroy();
	}
}
