/*
 * Downloads an XML ad configuration on a background task, picks out the entry for this app's
 * package name and the "default" entry, and pushes the combined settings into the parent ad
 * manager before asking it to set up ads. fetchApplyConfigAndSetupAds starts the task with the
 * current URL. doMainTask fetches the document with Jsoup, builds configs through getAdConfig and
 * merges missing ids from the default entry. It records success in isInitFinished and the result
 * in adConfig. postExecuteTask reads those two fields, runs applyConfig only after a successful
 * fetch, and calls parent.setupAds(true) in every case. setTestMode and setConfigFileUrl only
 * affect fetches started after they are called.
 */
package com.minevex.libads;

import android.util.Log;

import com.minevex.backgroundtask.BackgroundTask;
import com.minevex.backgroundtask.BackgroundTaskParentInterface;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TwoBannersAndInterstitialConfigOld2 implements BackgroundTaskParentInterface {

    /**
     * These are public, static and not final, so other code may reassign them; setTestMode reads
     * whichever value they hold at the time it is called.
     */
    public static String TEST_CFG_FILE_URL = "https://www.config-host.example/appconfig_test.xml?format=xml";
    public static String PROD_CFG_FILE_URL = "https://www.config-host.example/appconfig_v004.xml?format=xml";

    /**
     * Read only when a fetch starts; setTestMode and setConfigFileUrl both write it, and whichever
     * runs last wins.
     */
    String configFileUrl = PROD_CFG_FILE_URL;

    public boolean testMode = false;
    /**
     * Set to true only inside doMainTask after the download and parse succeed; nothing in this
     * class sets it back to false, so a later failed fetch would still see true.
     */
    boolean isInitFinished = false;

    BackgroundTask fetcher;
    TwoMultiBannersAndInterstitialGeneric parent;
    String packageName;

    /**
     * The initial config has overrideCode false and null order arrays, so applyConfig returns at
     * its guard until a downloaded config replaces this one. It can also become null when neither
     * the app entry nor the default entry exists.
     */
    TwoBannersAndInterstitialAdConfig adConfig;

    TwoBannersAndInterstitialConfigOld2(TwoMultiBannersAndInterstitialGeneric parent, String pkg) {
        this.parent = parent;
        this.packageName = pkg;

        adConfig = new TwoBannersAndInterstitialAdConfig();
    }

    /**
     * Overwrites any URL given earlier to setConfigFileUrl, so call setTestMode first if both are
     * used.
     */
    void setTestMode(boolean test) {
        testMode = test;
        if(test) {
            configFileUrl = TEST_CFG_FILE_URL;
        }
        else {
            configFileUrl = PROD_CFG_FILE_URL;
        }
    }

    String getConfigFileUrl() {
        return configFileUrl;
    }

    /*----------------------------------------------------------------------------*/

    public void setConfigFileUrl(String url) {
        // A null argument is ignored and the previous URL is kept; an empty string is accepted as
        // is.
        if(url != null) {
            configFileUrl = url;
        }
    }

    /*----------------------------------------------------------------------------*/
    //Main task for downloading and applying config
    public void fetchApplyConfigAndSetupAds() {
            // The URL is captured here, so changing it after this call does not affect the fetch
            // already started.
            String url = getConfigFileUrl();
            fetcher = BackgroundTask.startBackgroundTask(this,
                    new Args(url));
    }

    //--------------------------------------------------------------------------------
    //XML tag and attribute names in the config file
    static String XML_APP_NAME_TAG = "name";
    static String XML_PROVIDER_NAME_TAG = "provider";
    static String XML_ID1_TAG = "id1";
    static String XML_ID2_TAG = "id2";
    static String XML_IDi_TAG = "idi";
    static String XML_ORDER1_TAG = "order1";
    static String XML_ORDER2_TAG = "order2";
    static String XML_ORDERi_TAG = "orderi";
    static String XML_VERTICAL1_TAG = "vertical1";
    static String XML_VERTICAL2_TAG = "vertical2";
    static String XML_OVERRIDECODE_TAG = "overridecode";
    static String XML_REFRESH_TAG = "refresh";
    static String XML_SLOT1_TAG = "slot1";
    static String XML_SLOT2_TAG = "slot2";
    static String XML_INTERSTITIAL_TAG = "sloti";
    static String XML_PASSTHRU1_TAG = "pt1";
    static String XML_PASSTHRU2_TAG = "pt2";
    static String XML_PASSTHRUi_TAG = "pti";
    static String XML_POINTS1_TAG = "point1";
    static String XML_POINTS2_TAG = "point2";
    static String XML_ORDERPT1_TAG = "op1"; //order + passthru combined
    static String XML_ORDERPT2_TAG = "op2";
    static String XML_ORDERPTi_TAG = "opi";

    //--------------------------------------------------------------------------------
    //Build the configuration for one app entry. Returns null if the app is not listed.
    public TwoBannersAndInterstitialAdConfig getAdConfig(Document doc, String appname) {
        TwoBannersAndInterstitialAdConfig adcfg = new TwoBannersAndInterstitialAdConfig();
        // Only the first app element whose name matches is used; any later duplicate entries are
        // ignored. A missing entry yields null, which doMainTask treats as "fall back to default".
        Element app = doc.select("app[name=" + appname + "]").first();

        if (app == null) {
            return null;
        }

        //--------------------------------------------------------------------------------------------
        //Initialize provider ids
        Elements providers = app.children();
        // Only direct children whose tag is provider, compared without regard to case, contribute
        // ids; other child elements are skipped.
        for (Element p: providers) {
            if (p == null || p.equals("")) {
                continue;
            }
            String tagName = p.tagName();
            if (tagName == null || !tagName.equalsIgnoreCase(XML_PROVIDER_NAME_TAG)) {
                continue;
            }

            String name = p.attr(XML_APP_NAME_TAG);
            String id1 = p.attr(XML_ID1_TAG);
            // Jsoup returns an empty string for a missing attribute, so a missing id1 becomes null
            // here. id2 and idi then fall back to id1. For example, id1="A" alone gives A to all
            // three slots, while id1="A" id2="B" gives B to slot 2 only.
            if (id1.equals("")) {
                id1 = null;
            }
            String id2 = p.attr(XML_ID2_TAG);
            if (id2 == null || id2.equals("")) {
                id2 = id1;
            }
            String idi = p.attr(XML_IDi_TAG);
            if (idi == null || idi.equals("")) {
                idi = id1;
            }
            // When the name lookup yields null, the whole provider element is dropped. If two
            // elements name the same provider, the later one overwrites the earlier ids.
            AdSlot.Provider pr = AdUtils.getProviderFromXmlName(name.trim());
            if (pr != null) {
                if (id1 != null) {
                    adcfg.id1hash.put(pr, id1.trim());
                }
                if (id2 != null) {
                    adcfg.id2hash.put(pr, id2.trim());
                }
                if (idi != null) {
                    adcfg.idihash.put(pr, idi.trim());
                }
            }
        }

        //--------------------------------------------------------------------------------------------

        String overrideCode = app.attr(XML_OVERRIDECODE_TAG);
        // overrideCode becomes true only when the attribute parses to exactly 1. A missing or
        // non-numeric value is silently ignored and leaves it false, which makes applyConfig skip
        // this config entirely.
        try {
            int code = Integer.parseInt(overrideCode.trim());
            adcfg.overrideCode = code == 1;
        } catch (Exception e) {
        }

        // A missing order attribute produces an empty array rather than null, so the loops in
        // applyConfig simply run zero times for that slot.
        adcfg.providerOrder1 = processProviderOrder(app.attr(XML_ORDER1_TAG));
        adcfg.providerOrder2 = processProviderOrder(app.attr(XML_ORDER2_TAG));
        adcfg.providerOrderi = processProviderOrder(app.attr(XML_ORDERi_TAG));

        // Zero is the "not set" value that applyConfig checks, so a failed parse keeps 0 and only
        // prints the stack trace.
        String sVertical1 = app.attr(XML_VERTICAL1_TAG);
        if (sVertical1 != null && !sVertical1.equals("")) {
            try {
                adcfg.vertical1 = Integer.parseInt(sVertical1.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String sVertical2 = app.attr(XML_VERTICAL2_TAG);
        if (sVertical2 != null && !sVertical2.equals("")) {
            try {
                adcfg.vertical2 = Integer.parseInt(sVertical2.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Slot flags keep -1 when absent or unparsable. applyConfig treats 0 as disabled and any
        // other number as enabled.
        String sSlot1 = app.attr(XML_SLOT1_TAG);
        if (sSlot1 != null && !sSlot1.equals("")) {
            try {
                adcfg.slot1Enabled = Integer.parseInt(sSlot1.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String sSlot2 = app.attr(XML_SLOT2_TAG);
        if (sSlot2 != null && !sSlot2.equals("")) {
            try {
                adcfg.slot2Enabled = Integer.parseInt(sSlot2.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String sInterstitial = app.attr(XML_INTERSTITIAL_TAG);
        if (sInterstitial != null && !sInterstitial.equals("")) {
            try {
                adcfg.interstitialEnabled = Integer.parseInt(sInterstitial.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String sRefresh = app.attr(XML_REFRESH_TAG);
        if (sRefresh != null && !sRefresh.equals("")) {
            try {
                adcfg.refresh = Integer.parseInt(sRefresh.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String sPoints1 = app.attr(XML_POINTS1_TAG);
        if (sPoints1 != null && !sPoints1.equals("")) {
            try {
                adcfg.obvefenEnabled = Integer.parseInt(sPoints1.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String sPoints2 = app.attr(XML_POINTS2_TAG);
        if (sPoints2 != null && !sPoints2.equals("")) {
            try {
                adcfg.perkEnabled = Integer.parseInt(sPoints2.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The expected format is provider:number pairs separated by commas, for example "a:3,b:5".
        // They are written straight into this config's own map.
        String sPassthru1 = app.attr(XML_PASSTHRU1_TAG);
        if (sPassthru1 != null && !sPassthru1.equals("")) {
            processPassThru(adcfg.passthru1 ,sPassthru1);
        }

        String sPassthru2 = app.attr(XML_PASSTHRU2_TAG);
        if (sPassthru2 != null && !sPassthru2.equals("")) {
            processPassThru(adcfg.passthru2 ,sPassthru2);
        }

        String sPassthrui = app.attr(XML_PASSTHRUi_TAG);
        if (sPassthrui != null && !sPassthrui.equals("")) {
            processPassThru(adcfg.passthrui, sPassthrui);
        }

        return adcfg;
    }

    //--------------------------------------------------------------------------------------
    AdSlot.Provider[] processProviderOrderAndPassThru(String orderpt, HashMap<AdSlot.Provider, Integer> passthruHash) {
        AdSlot.Provider[] realProviderOrder;
        if (orderpt != null && !orderpt.equals("")) {
            String sOrderpt[] = orderpt.split(",");
            AdSlot.Provider[] providerOrder = new AdSlot.Provider[sOrderpt.length];
            int count = 0;
            for (int i = 0; i < sOrderpt.length; i++) {
                String str[] = sOrderpt[i].split(":");
                if (str.length != 2 || str[0] == null || str[1] == null || str[0].equals("") || str[1].equals("")) {
                    continue;
                }

                String sp = str[0].trim();
                String pt = str[1].trim();
                AdSlot.Provider prov = AdUtils.getProviderFromXmlName(sp);
                if (prov != null) {
                    providerOrder[count] = prov;
                    count++;
                    Integer passthru = null;
                    try {
                        passthru = Integer.valueOf(pt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (passthru != null && passthruHash != null) {
                        passthruHash.put(prov, passthru);
                    }
                }
            }
            // The result is copied into an array of exactly count entries, so it has no trailing
            // null slots for tokens that were skipped.
            realProviderOrder = new AdSlot.Provider[count];
            for (int i = 0; i < count; i++) {
                realProviderOrder[i] = providerOrder[i];
            }
        } else {
            realProviderOrder = new AdSlot.Provider[0];
        }

        return realProviderOrder;
    }

    //--------------------------------------------------------------------------------------
    //Unknown provider names are skipped
    AdSlot.Provider[] processProviderOrder(String order) {
        AdSlot.Provider[] realProviderOrder;
        if (order != null && !order.equals("")) {
            String sOrder[] = order.split(",");
            AdSlot.Provider[] providerOrder = new AdSlot.Provider[sOrder.length];
            int count = 0;
            for (int i = 0; i < sOrder.length; i++) {
                String sp = sOrder[i].trim();
                AdSlot.Provider prov = AdUtils.getProviderFromXmlName(sp);
                if (prov != null) {
                    providerOrder[count] = prov;
                    count++;
                }
            }
            realProviderOrder = new AdSlot.Provider[count];
            for (int i = 0; i < count; i++) {
                realProviderOrder[i] = providerOrder[i];
            }
        } else {
            realProviderOrder = new AdSlot.Provider[0];
        }

        return realProviderOrder;
    }

    //--------------------------------------------------------------------------------------
    void processPassThru(HashMap<AdSlot.Provider, Integer> passthruHash, String passthruStr) {
        if (passthruHash != null) {
            String[] tokens = passthruStr.split(",");
            for (String s : tokens) {
                String str[] = s.split(":");
                if (str.length != 2 || str[0] == null || str[1] == null || str[0].equals("") || str[1].equals("")) {
                    continue;
                }

                String sp = str[0].trim();
                String pt = str[1].trim();
                AdSlot.Provider prov = AdUtils.getProviderFromXmlName(sp);
                if (prov != null) {
                    Integer passthru = null;
                    try {
                        passthru = Integer.valueOf(pt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (passthru != null) {
                        passthruHash.put(prov, passthru);
                    }
                }
            }
        }
    }

    public void applyConfig() {
        // The guard also keeps the loops below away from the null order arrays of the initial
        // config, since only a parsed config can have overrideCode set.
        if (parent == null || adConfig == null || !adConfig.overrideCode) {
            return;
        }
        // Each slot's order is set before its ids. Ids are pushed only for providers listed in
        // that slot's order, so an id with no matching order entry never reaches the parent.
        parent.setProviderOrder(adConfig.providerOrder1);
        for (int i = 0; i < adConfig.providerOrder1.length; i++) {
            AdSlot.Provider p = adConfig.providerOrder1[i];
            String id = adConfig.id1hash.get(p);
            if (id != null) {
                parent.setProviderId(p, id);
            }
        }
        parent.setProviderPassthru(adConfig.passthru1);
        parent.setProviderOrder2(adConfig.providerOrder2);
        for (int i = 0; i < adConfig.providerOrder2.length; i++) {
            AdSlot.Provider p = adConfig.providerOrder2[i];
            String id = adConfig.id2hash.get(p);
            if (id != null) {
                parent.setProviderId2(p, id);
            }
        }
        parent.setProviderPassthru2(adConfig.passthru2);
        parent.setInterstitialProviderOrder(adConfig.providerOrderi);
        for (int i = 0; i < adConfig.providerOrderi.length; i++) {
            AdSlot.Provider p = adConfig.providerOrderi[i];
            String id = adConfig.idihash.get(p);
            if (id != null) {
                parent.setInterstitialProviderId(p, id);
            }
        }
        parent.setInterstitialProviderPassthru(adConfig.passthrui);
        // 0 and -1 act as "leave the parent's value alone", so the config file cannot set vertical
        // to 0 or refresh to -1 explicitly.
        if (adConfig.vertical1 != 0) {
            parent.setVerticalAdLayers(adConfig.vertical1);
        }
        if (adConfig.vertical2 != 0) {
            parent.setVerticalAdLayers2(adConfig.vertical2);
        }
        if (adConfig.slot1Enabled != -1) {
            parent.setAdSlot1Enabled(adConfig.slot1Enabled == 0 ? false : true);
        }
        if (adConfig.slot2Enabled != -1) {
            parent.setAdSlot2Enabled(adConfig.slot2Enabled == 0 ? false : true);
        }
        if (adConfig.interstitialEnabled != -1) {
            parent.setInterstitialEnabled(adConfig.interstitialEnabled == 0 ? false : true);
        }
        if (adConfig.refresh != -1) {
            parent.setMaxWaitForBannerRefresh(adConfig.refresh);
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    //BackgroundTaskParentInterface implementation for downloading the config
    @Override
    public void preExecuteTask() {
    }

    //----------------------------------------------------------------------------------------------------------------
    @Override
    public Result doMainTask(Args[] arg) {
        // Only the first argument is used, and it must carry the URL string that
        // fetchApplyConfigAndSetupAds wrapped in Args.
        Args url_arg = arg[0];
        String url = (String) url_arg.getObject();

        try {
            // Any network or parse failure lands in the catch below. adConfig then keeps its
            // previous value, and isInitFinished is left unchanged.
            Document doc = Jsoup.connect(url).get();
            TwoBannersAndInterstitialAdConfig appconfig = getAdConfig(doc, packageName);
            TwoBannersAndInterstitialAdConfig defaultconfig = getAdConfig(doc, "default");
            // Without an app entry, the default entry alone is used, and its own overrideCode
            // decides whether anything is applied. With an app entry, only missing ids are filled
            // from the default; orders, flags and pass-through maps come solely from the app
            // entry.
            if (appconfig == null) {
                adConfig = defaultconfig;
            }
            else {
                adConfig = appconfig.mergeConfigs(defaultconfig);
            }
            isInitFinished = true;
        }
        catch(Exception e) {
            Log.d("TwoBannersAndInterstitialConfig", "Exception: " + e.getMessage());
        }
        // The result carries nothing; the outcome reaches postExecuteTask only through the
        // adConfig and isInitFinished fields.
        return new Result(null);
    }

    //----------------------------------------------------------------------------------------------------------------
    //BackgroundTaskParentInterface progress callback methods
    @Override
    public void updateProgress(Progress[] progress) {
    }


    @Override
    public void postExecuteTask(Result result) {
        if (isInitFinished) {
            applyConfig();
        }
        // Ads are set up even when the download failed, in which case the parent keeps whatever
        // settings it already had.
        parent.setupAds(true);
    }

    //---------------------------------------------------------------------------
    //Hold an AdConfig for an App with all slots
    class TwoBannersAndInterstitialAdConfig {
        AdSlot.Provider[] providerOrder1 = null;
        AdSlot.Provider[] providerOrder2 = null;
        AdSlot.Provider[] providerOrderi = null;

        boolean overrideCode = false;

        int vertical1 = 0;
        int vertical2 = 0;

        int slot1Enabled = -1;
        int slot2Enabled = -1;
        int refresh = -1;
        int obvefenEnabled = -1;
        int perkEnabled = -1;
        int interstitialEnabled = -1;

        HashMap<AdSlot.Provider, String> id1hash = new HashMap<AdSlot.Provider, String>();
        HashMap<AdSlot.Provider, String> id2hash = new HashMap<AdSlot.Provider, String>();
        HashMap<AdSlot.Provider, String> idihash = new HashMap<AdSlot.Provider, String>();

        HashMap<AdSlot.Provider, Integer> passthru1 = new HashMap<AdSlot.Provider, Integer>();
        HashMap<AdSlot.Provider, Integer> passthru2 = new HashMap<AdSlot.Provider, Integer>();
        HashMap<AdSlot.Provider, Integer> passthrui = new HashMap<AdSlot.Provider, Integer>();

        //Fill in provider ids missing from this config with those of the default config
        TwoBannersAndInterstitialAdConfig mergeConfigs(TwoBannersAndInterstitialAdConfig defaultconfig) {
            if (defaultconfig != null) {
                mergeHash(providerOrder1, id1hash, defaultconfig.id1hash);
                mergeHash(providerOrder2, id2hash, defaultconfig.id2hash);
                mergeHash(providerOrderi, idihash, defaultconfig.idihash);
            }
            return this;
        }

        /**
         * Ids already present in the app map are never overwritten, and a provider with no default
         * id is left without one.
         */
        void mergeHash(AdSlot.Provider[] order, HashMap<AdSlot.Provider, String> app, HashMap<AdSlot.Provider, String> def) {
            if (order == null || app == null || def == null) {
                return;
            }
            for (int i = 0; i < order.length; i++) {
                AdSlot.Provider p = order[i];
                if (app.get(p) == null) {
                    String id = def.get(p);
                    if (id != null) {
                        app.put(p, id);
                    }
                }
            }
        }
    }
}
