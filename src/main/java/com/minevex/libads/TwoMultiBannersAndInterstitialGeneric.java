/*
 * Coordinates two multi-banner ad slots and one interstitial slot behind one object: setters
 * forward provider IDs, pass-through maps, orders and layouts to the matching slot, and lifecycle
 * calls reach only slots whose enabled flag is set. setupAds(true) sets up the enabled slots and
 * marks setup complete. It then replays any refresh requested earlier, because refreshAds() before
 * setup only records a pending flag. A pausable countdown timer ticks every five seconds and calls
 * refreshAds() once the banners have gone longer than the maximum wait without a refresh, while
 * refreshAds() itself throttles by the minimum interval. Optional server config drives the VPoints
 * flag and a randomly shown message dialog.
 */
package com.minevex.libads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.minevex.utils.CountDownTimerWithPause;
import com.minevex.utils.Utils;

import java.util.HashMap;
import java.util.Random;

public class TwoMultiBannersAndInterstitialGeneric {
    MultiBannerAdSlot adslot1, adslot2;
    InterstitialAdSlot interstitialAdSlot;
    /**
     * Receives the server VPoints flag in handleVPoints; while it is null that step is skipped.
     */
    AdClient adClient = null;
    /**
     * Set when refreshAds() runs before setup finishes; setupAds(true) checks it and performs that
     * refresh once setup is complete.
     */
    boolean isRefreshPending = false;
    /**
     * Gates refreshAds() and refreshIntersitialAd(); only setupAds(true) sets it.
     */
    boolean isSetupComplete = false;

    boolean isAdSlot1Enabled = true;
    boolean isAdSlot2Enabled = true;
    boolean interstitialEnabled = true;
    /**
     * Zero or negative turns off the throttle in refreshAds().
     */
    int minRefreshAdsInterval = 0;
    /**
     * Time of the last banner refresh that passed the throttle. It starts at 0, so the first
     * refresh after setup is never throttled, and MyAdTimer measures banner staleness from it.
     */
    long lastRefreshTimeInMillis = 0;
    boolean deepClean = false;    // more compute intensive cleaning after ad use

    MyAdTimer timer = null;
    long TIMER_TIME= 60 * 60 * 1000; // 1 hour
    /**
     * Tick period of the staleness check, in milliseconds.
     */
    long TIMER_CHECK_INTERVAL = 5000;
    /**
     * Staleness limit read by MyAdTimer.onTick; the constructor pushes this 20 second default
     * through setMaxWaitForBannerRefresh, which starts the timer.
     */
    long maxWaitForBannerRefreshInMillis = 20000;

    /**
     * Self reference through which MyAdTimer reads the refresh state and calls refreshAds().
     */
    TwoMultiBannersAndInterstitialGeneric local = null;

    /**
     * Null until initConfigFromServer; handleVPoints and handleSMsgApp do nothing while it is
     * null.
     */
    TwoBannersAndInterstitialConfig serverConfig = null;

    Activity parentActivity = null;

    Random rand;

    public enum AMAZON_AD_MODE {
        BOTH_AMAZON,
        BOTTOM_AMAZON,
        TOP_AMAZON,
        NO_AMAZON
    };

    public TwoMultiBannersAndInterstitialGeneric(Activity activity) {
        local = this;
        parentActivity = activity;
        rand = new Random();
        adslot1 = new MultiBannerAdSlot(activity);
        adslot2 = new MultiBannerAdSlot(activity);
        interstitialAdSlot = new InterstitialAdSlot(activity);
        // Converts the millisecond default back to seconds because the setter takes seconds and
        // multiplies by 1000; this call also creates and starts the check timer.
        setMaxWaitForBannerRefresh(maxWaitForBannerRefreshInMillis / 1000);
    }

    public void setAdClient(AdClient client) {
        adClient = client;
    }

    public void setDeepClean(boolean set) {
        deepClean = set;
    }

    // Minimum interval in seconds between two ad refreshes;
    // refreshAds() does nothing within this interval
    public void setMinRefreshAdsInterval(int interval) {
        minRefreshAdsInterval = interval;
    }

    public void setMaxWaitForBannerRefresh(long maxWaitForBannerRefreshInSecs) {
        // Example: 30 seconds becomes 30000 ms, and a tick about 35 s after the last refresh then
        // calls refreshAds().
        maxWaitForBannerRefreshInMillis = maxWaitForBannerRefreshInSecs * 1000;
        // Cancels the running timer first so a reconfiguration does not leave the old one ticking
        // against the same state.
        if (timer != null) {
            timer.cancel();
        }
        // A value of 0 starts no new timer, and onTick also ignores a limit that is not positive,
        // so the stale-banner refresh is off.
        if (maxWaitForBannerRefreshInSecs != 0) {
            timer = new MyAdTimer(TIMER_TIME, TIMER_CHECK_INTERVAL);
            timer.start();
        }
    }

    public void setAdSlot1Enabled(boolean set) {
        // The flag is kept even when the slot is null, so setup, refresh and lifecycle calls skip
        // a disabled slot.
        isAdSlot1Enabled = set;
        if (adslot1 != null) {
            adslot1.setEnabled(set);
        }
    }

    public void setAdSlot2Enabled(boolean set) {
        isAdSlot2Enabled = set;
        if (adslot2 != null) {
            adslot2.setEnabled(set);
        }
    }

    public void setInterstitialEnabled(boolean set) {
        // Only the flag changes; setup, refresh and lifecycle calls consult it to skip the
        // interstitial slot.
        interstitialEnabled = set;
    }

    public void setProviderId(AdSlot.Provider provider, String id) {
        adslot1.setProviderId(provider, id);
    }

    public void setProviderId2(AdSlot.Provider provider, String id) {
        adslot2.setProviderId(provider, id);
    }

    public void setInterstitialProviderId(AdSlot.Provider provider, String id) {
        interstitialAdSlot.setProviderId(provider, id);
    }

    public void setProviderPassthru(HashMap<AdSlot.Provider, Integer> passThruConfig) {
        adslot1.setProviderPassThru(passThruConfig);
    }

    public void setProviderPassthru2(HashMap<AdSlot.Provider, Integer> passThruConfig) {
        adslot2.setProviderPassThru(passThruConfig);
    }

    public void setInterstitialProviderPassthru(HashMap<AdSlot.Provider, Integer> passThruConfig) {
        interstitialAdSlot.setProviderPassThru(passThruConfig);
    }

    /**
     * Applies one ID to both banner slots and the interstitial, unlike the other per-provider
     * setters, each of which targets one slot.
     */
    public void setAmazonId(String id) {
        setProviderId(AdSlot.Provider.AMAZON, id);
        setProviderId2(AdSlot.Provider.AMAZON, id);
        setInterstitialProviderId(AdSlot.Provider.AMAZON, id);
    }

    public void setGoogleBannerId(String id) {
        setProviderId(AdSlot.Provider.GOOGLE, id);
    }

    public void setGoogleBannerId2(String id) {
        setProviderId2(AdSlot.Provider.GOOGLE, id);
    }

    public void setGoogleInterstitialId(String id) {
        setInterstitialProviderId(AdSlot.Provider.GOOGLE, id);
    }

    public void setMMId(String id) {
        setProviderId(AdSlot.Provider.MILLENIAL_MEDIA, id);
    }

    public void setMMId2(String id) {
        setProviderId2(AdSlot.Provider.MILLENIAL_MEDIA, id);
    }

    public void setMMInterstitialId(String id) {
        setInterstitialProviderId(AdSlot.Provider.MILLENIAL_MEDIA, id);
    }

    public void setGoogleTopDominant(boolean set) {
        return;
    }

    public void setAmazonAdMode(AMAZON_AD_MODE mode) {
        return;
    }

    public void setAdLayout(LinearLayout adLayout) {
        adslot1.setAdLayout(adLayout);
    }

    public void setAdLayout2(LinearLayout adLayout2) {
        adslot2.setAdLayout(adLayout2);
    }

    public void setProviderOrder(AdSlot.Provider[] order) {
        adslot1.setProviderOrder(order);
    }

    public void setProviderOrder2(AdSlot.Provider[] order) {
        adslot2.setProviderOrder(order);
    }

    public void setInterstitialProviderOrder(AdSlot.Provider[] order) {
        interstitialAdSlot.setProviderOrder(order);
    }

    public void setupAds() {
        setupAds(false);
    }

    /**
     * Setup runs only when delaySetup is true; with false, as setupAds() passes, the call returns
     * without touching any slot or flag. The VPoints flag reaches the client before the slots are
     * set up. isSetupComplete is set before the pending refresh is replayed so refreshAds() does
     * not just mark it pending again, and the message dialog comes last.
     */
    public void setupAds(boolean delaySetup) {
        if (delaySetup == true) {
            handleVPoints();
            if (isAdSlot1Enabled == true) {
                adslot1.setupAds();
            }
            if (isAdSlot2Enabled == true) {
                adslot2.setupAds();
            }
            if (interstitialEnabled == true) {
                interstitialAdSlot.setupAds();
            }
            isSetupComplete = true;
            if (isRefreshPending == true) {
                refreshAds();
            }
            handleSMsgApp();
        }
    }

    /**
     * Needs both the server config and a client, so setAdClient has to come before setup for the
     * flag to be applied.
     */
    public void handleVPoints() {
        if (serverConfig != null && adClient != null) {
            adClient.setVPointsEnabled(serverConfig.isVPointsEnabled());
        }
    }

    /**
     * The message shows with a probability of freq percent: nextInt(100) yields 0 to 99, so freq
     * 30 shows it for 30 of the 100 values, freq 0 or less never and 100 or more always. A null or
     * empty message suppresses it regardless.
     */
    public void handleSMsgApp() {
        boolean hasApp;
        if (serverConfig != null) {
            final String title = serverConfig.getSTitle();
            final String msg = serverConfig.getSMsg();
            final String app = serverConfig.getSApp();
            // A non-empty app name makes the buttons Get App and Later; otherwise the positive
            // label is Got it and the negative label is null.
            if (app != null && !app.equals("")) {
                hasApp = true;
            } else {
                hasApp = false;
            }
            int freq = serverConfig.getSFreq();
            if (msg != null && !msg.equals("") && rand.nextInt(100) < freq) {
                Utils.showDialogBoxMsgWithPNButtons(parentActivity,
                        title,
                        msg,
                        hasApp ? "Get App" : "Got it",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (hasApp) {
                                    Utils.showApp(false, parentActivity, app);
                                }
                            }
                        },
                        hasApp ? "Later" : null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Before setup, the request is only remembered, with no throttle check and no timestamp. After
     * setup, a refresh passes when throttling is off or enough time has passed. Example with a 30
     * second interval and a last refresh at 100000 ms: a call at 125000 ms is dropped (25000 <
     * 30000), and one at 130000 ms refreshes. The interval is multiplied as a long to avoid int
     * overflow.
     */
    public void refreshAds() {
        if (isSetupComplete == false) {
            isRefreshPending = true;
        } else {
            long curTime = System.currentTimeMillis();
            if (minRefreshAdsInterval <= 0 || (curTime - lastRefreshTimeInMillis) >= (minRefreshAdsInterval * 1000L)) {
                // Recorded before the slots refresh, so MyAdTimer measures staleness from this
                // moment.
                lastRefreshTimeInMillis = curTime;
                if (isAdSlot1Enabled == true) {
                    adslot1.refreshAds();
                }
                if (isAdSlot2Enabled == true) {
                    adslot2.refreshAds();
                }
            }
        }
    }

    /**
     * Unlike refreshAds(), a call made before setup is dropped rather than remembered, and no
     * throttle applies.
     */
    public void refreshIntersitialAd() {
        if (interstitialEnabled == true) {
            if (isSetupComplete == true) {
                interstitialAdSlot.refreshAds();
            }
        }
    }

    public void startAutoShow(int count) {
        if (interstitialAdSlot != null) {
            interstitialAdSlot.startAutoShow(count);
        }
    }

    public void onResume() {
        if (isAdSlot1Enabled == true) {
            adslot1.onResume();
        }
        if (isAdSlot2Enabled == true) {
            adslot2.onResume();
        }
        if (interstitialEnabled == true) {
            interstitialAdSlot.onResume();
        }
        // Resumes the staleness countdown paused in onPause.
        if (timer != null) {
            timer.resume();
        }
    }

    public void onPause() {
        if (isAdSlot1Enabled == true) {
            adslot1.onPause();
        }
        if (isAdSlot2Enabled == true) {
            adslot2.onPause();
        }
        if (interstitialEnabled == true) {
            interstitialAdSlot.onPause();
        }
        if (timer != null) {
            timer.pause();
        }
    }

    public void onStop() {
        if (isAdSlot1Enabled == true) {
            adslot1.onStop();
        }
        if (isAdSlot2Enabled == true) {
            adslot2.onStop();
        }
        if (interstitialEnabled == true) {
            interstitialAdSlot.onStop();
        }
        // The timer is cancelled but the reference is kept, unlike onDestroy, which also clears
        // it.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs the slot teardown, then trims the cache, and also app files when deepClean is set. Any
     * exception is printed, so a cleanup failure does not propagate to the caller.
     */
    public void onDestroy(Context context) {
        try {
            onDestroy();
            Utils.trimAndroidCache(context);
            if (deepClean == true) {
                Utils.trimAndroidFiles(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        if (isAdSlot1Enabled == true) {
            adslot1.onDestroy();
        }
        if (isAdSlot2Enabled == true) {
            adslot2.onDestroy();
        }
        if (interstitialEnabled == true) {
            interstitialAdSlot.onDestroy();
        }
        if (timer != null) {
            // Cleared so the null checks in onResume and onPause skip it afterwards.
            timer.cancel();
            timer = null;
        }
    }

    public void setVerticalAdLayers(int canAccommodate) {
        if (isAdSlot1Enabled == true) {
            adslot1.setVerticalAdLayers(canAccommodate);
        }
    }

    public void setVerticalAdLayers2(int canAccommodate) {
        if (isAdSlot2Enabled == true) {
            adslot2.setVerticalAdLayers(canAccommodate);
        }
    }

    /**
     * Callback target for the server-provided VPoints flag, registered through setAdClient.
     */
    public interface AdClient {
        void setVPointsEnabled(boolean set);
    }

    public void initConfigFromServer(String packageName) {
        initConfigFromServer(packageName, false);
    }

    public void initConfigFromServer(String packageName, boolean bTestMode) {
        initConfigFromServer(packageName, bTestMode, null);
    }

    /**
     * A non-null configUrl takes precedence, and the test-mode flag is then not applied. The
     * config object is built with this instance, and its fetch step starts last, after the URL or
     * test mode is set.
     */
    public void initConfigFromServer(String packageName, boolean bTestMode, String configUrl) {
        serverConfig = new TwoBannersAndInterstitialConfig(this, packageName);
        if (configUrl != null) {
            serverConfig.setConfigFileUrl(configUrl);
        } else {
            serverConfig.setTestMode(bTestMode);
        }
        serverConfig.fetchApplyConfigAndSetupAds();
    }

    /**
     * Staleness check driven by CountDownTimerWithPause. It ticks every TIMER_CHECK_INTERVAL over
     * TIMER_TIME, and onFinish does nothing, so the checks stop when that countdown ends.
     */
    class MyAdTimer extends CountDownTimerWithPause {
        public MyAdTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (local != null) {
                long curTime = System.currentTimeMillis();
                // Example with the 20 second default and 5 second ticks: a tick exactly 20000 ms
                // after the last refresh does not pass, because the test is strictly greater, and
                // the next tick calls refreshAds(), whose own throttle may still drop it. Before
                // setup that call only marks a refresh pending and leaves the timestamp unchanged.
                if (local.maxWaitForBannerRefreshInMillis > 0 && (curTime - local.lastRefreshTimeInMillis) > local.maxWaitForBannerRefreshInMillis) {
                    // refresh the ads
                    local.refreshAds();
                }
            }
        }
    }

    /**
     * Splits the height below aboveHeight between the slots, starting with slot 2 and alternating,
     * and each slot reports how much of the remaining height one more layer would use. Example: a
     * 1920 px screen with aboveHeight 400 leaves 1520. If every call returned 500, slot 2, slot 1
     * and slot 2 each gain a layer, leaving 20, and the loop stops once the next slot reports 0 or
     * no height is left.
     */
    public void addVerticalAdLayers(Activity activity, int aboveHeight) {
        // Alternately add vertical ad layers to adslot2 and adslot1
        // until the remaining screen height can no longer be used
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int availableHeightForThisLayer = screenHeight - aboveHeight;
        MultiBannerAdSlot thisSlot = adslot2;

        while (availableHeightForThisLayer > 0) {
            int canUtilizeHeight = thisSlot.canUtilizeHeight(availableHeightForThisLayer);
            // A zero answer ends the loop; without this check it would never end while height
            // remains.
            if (canUtilizeHeight == 0) {
                break;
            }
            availableHeightForThisLayer -= canUtilizeHeight;
            thisSlot.addVerticalAdLayer();
            if (thisSlot == adslot2) {
                thisSlot = adslot1;
            } else {
                thisSlot = adslot2;
            }
        }
    }
}
