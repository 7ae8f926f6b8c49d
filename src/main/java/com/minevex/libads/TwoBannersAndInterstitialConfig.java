/*
 * Downloads an XML ad configuration, reads the app element whose name matches the package name and
 * the element named "default", and pushes the chosen values into the parent ad controller.
 * fetchApplyConfigAndSetupAds starts a BackgroundTask with the URL. doMainTask then fetches and
 * parses the document, stores the result in adConfig and sets isInitFinished. postExecuteTask
 * applies the config only when that flag is set, then calls parent.setupAds(true). Choose the URL
 * with setTestMode or setConfigFileUrl before fetching. Parsed settings reach the parent only when
 * the app's overridecode attribute parses to 1.
 */
package com.minevex.libads;

import android.util.Log;

import com.minevex.backgroundtask.BackgroundTask;
import com.minevex.backgroundtask.BackgroundTaskParentInterface;
import com.minevex.libads.AdSlot.Provider;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements the background task callbacks itself, so one instance both holds the configuration
 * and acts as the task parent that receives the fetch result.
 */
public class TwoBannersAndInterstitialConfig implements BackgroundTaskParentInterface {
    /**
     * Public and non-final, so other code can reassign either URL; setTestMode copies one of them
     * into configFileUrl at call time.
     */
    public static String TEST_CFG_FILE_URL = "https://www.config-host.example/appconfig_test.xml?format=xml";
    public static String PROD_CFG_FILE_URL = "https://www.config-host.example/appconfig_v004.xml?format=xml";

    /**
     * Attribute names looked up on the app element and on its provider children; each feeds one
     * field of TwoBannersAndInterstitialAdConfig.
     */
    static String XML_APP_NAME_TAG = "name";
    static String XML_PROVIDER_NAME_TAG = "provider";
    static String XML_ID1_TAG = "id1";
    static String XML_ID2_TAG = "id2";
    static String XML_IDi_TAG = "idi"; // interstitial id
    static String XML_ORDER1_TAG = "order1";
    static String XML_ORDER2_TAG = "order2";
    static String XML_ORDERi_TAG = "orderi"; // interstitial order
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
    static String XML_STITLE_TAG = "stitle";
    static String XML_SMSG_TAG = "smsg";
    static String XML_SFQ_TAG = "sfq";
    static String XML_SAPP_TAG = "sapp";
    static String XML_VPOINTS_TAG = "vpoints";

    /**
     * Stays on production until setTestMode or setConfigFileUrl changes it.
     */
    String configFileUrl = PROD_CFG_FILE_URL;
    public boolean testMode = false;
    BackgroundTask fetcher;
    /**
     * Set only when the fetch and parse finish without an exception; postExecuteTask uses it to
     * decide whether applyConfig runs.
     */
    boolean isInitFinished = false;

    TwoMultiBannersAndInterstitialGeneric parent;
    String packageName;
    /**
     * Starts as a config holding only the class defaults, so the getters return those before any
     * fetch. doMainTask replaces it, and it becomes null when neither the app element nor the
     * default element exists.
     */
    TwoBannersAndInterstitialAdConfig adConfig;

    TwoBannersAndInterstitialConfig(TwoMultiBannersAndInterstitialGeneric parent, String packageName) {
        this.parent = parent;
        this.packageName = packageName;
        adConfig = new TwoBannersAndInterstitialAdConfig();
    }

    /**
     * Overwrites any URL given earlier through setConfigFileUrl, so call order decides which URL
     * wins.
     */
    void setTestMode(boolean enable) {
        testMode = enable;
        if (enable) {
            configFileUrl = TEST_CFG_FILE_URL;
        } else {
            configFileUrl = PROD_CFG_FILE_URL;
        }
    }

    String getConfigFileUrl() {
        return configFileUrl;
    }

    /**
     * A null argument is ignored and the current URL is kept.
     */
    public void setConfigFileUrl(String url) {
        if (url != null) {
            configFileUrl = url;
        }
    }

    /**
     * The literal fallbacks apply only when adConfig is null; with a config present an unset title
     * is null and getSFreq gives 50, not 100.
     */
    public String getSTitle() {
        return adConfig != null ? adConfig.sTitle : "Message";
    }

    public String getSMsg() {
        return adConfig != null ? adConfig.sMsg : null;
    }

    public int getSFreq() {
        return adConfig != null ? adConfig.sfq : 100;
    }

    public String getSApp() {
        return adConfig != null ? adConfig.sApp : null;
    }

    /**
     * True when there is no config or vpoints is nonzero; the default 1 keeps it enabled unless
     * the XML sets vpoints to 0.
     */
    public boolean isVPointsEnabled() {
        return adConfig == null || adConfig.vpoints != 0;
    }

    /**
     * The URL is read now, so any test-mode or URL change must come before this call; doMainTask
     * receives it as the first Args object.
     */
    public void fetchApplyConfigAndSetupAds() {
        String url = getConfigFileUrl();

        fetcher = BackgroundTask.startBackgroundTask(this, new BackgroundTaskParentInterface.Args(url));
    }


    /**
     * Returns null when no app element has this name. Otherwise it returns a config in which every
     * absent or unparsable attribute keeps its class default, and all three provider orders are
     * non-null arrays.
     */
    public TwoBannersAndInterstitialAdConfig getAdConfig(Document doc, String appName) {
        TwoBannersAndInterstitialAdConfig adcfg = new TwoBannersAndInterstitialAdConfig();

        Element app = doc.select("app[name=" + appName + "]").first();
        if (app != null) {
            // get providers
            Elements providers = app.children();
            // Only direct children whose tag is "provider", in any case, are read; other children
            // are skipped.
            for (Element p : providers) {
                if (p != null && !p.equals("")) {
                    String tagName = p.tagName();
                    if (tagName != null && tagName.equalsIgnoreCase("provider")) {
                        String name = p.attr("name");

                        String id1 = p.attr(XML_ID1_TAG);
                        // Jsoup returns an empty string for a missing attribute, so empty is
                        // treated as absent here.
                        if (id1 != null && id1.equals("")) id1 = null;

                        String id2 = p.attr(XML_ID2_TAG);
                        // id2 and idi fall back to id1. For example, a provider with only id1="A"
                        // stores "A" in all three id maps; with no id1 either, nothing is stored.
                        if (id2 == null || id2.equals("")) id2 = id1;

                        String idi = p.attr(XML_IDi_TAG);
                        if (idi == null || idi.equals("")) idi = id1;

                        // A provider whose name lookup yields null is skipped entirely, ids
                        // included.
                        Provider pr = AdUtils.getProviderFromXmlName(name.trim());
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
                }
            }

            // Only the exact number 1 turns the override on. A missing attribute gives an empty
            // string, which throws in parseInt and silently leaves overrideCode false.
            String overrideCode = app.attr(XML_OVERRIDECODE_TAG);
            try {
                int code = Integer.parseInt(overrideCode.trim());
                adcfg.overrideCode = (code == 1);
            } catch (Exception e) {
            }

            // These orders may be replaced below: a non-empty pt1, pt2 or pti attribute sets the
            // matching order from its own provider list instead.
            String order1 = app.attr(XML_ORDER1_TAG);
            adcfg.providerOrder1 = processProviderOrder(order1);

            String order2 = app.attr(XML_ORDER2_TAG);
            adcfg.providerOrder2 = processProviderOrder(order2);

            String orderi = app.attr(XML_ORDERi_TAG);
            adcfg.providerOrderi = processProviderOrder(orderi);

            // A value of 0, the default, means applyConfig leaves the parent's vertical layers
            // unchanged.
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

            // A value of -1 means unset and is skipped by applyConfig; after parsing, 0 disables
            // the slot and any other number enables it.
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

            // Stays -1 unless given; any parsed value, including 0, is later passed on as the
            // maximum banner refresh wait.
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

            // When present, this replaces providerOrder1 parsed from order1. For example,
            // order1="p,q" with pt1="r:5" leaves only r in the order, if r is recognised, and
            // stores 5 for r in passthru1.
            String sPassthru1 = app.attr(XML_PASSTHRU1_TAG);
            if (sPassthru1 != null && !sPassthru1.equals("")) {
                adcfg.providerOrder1 = processProviderOrderAndPassThru(adcfg.passthru1, sPassthru1);
            }

            String sPassthru2 = app.attr(XML_PASSTHRU2_TAG);
            if (sPassthru2 != null && !sPassthru2.equals("")) {
                adcfg.providerOrder2 = processProviderOrderAndPassThru(adcfg.passthru2, sPassthru2);
            }

            String sPassthrui = app.attr(XML_PASSTHRUi_TAG);
            if (sPassthrui != null && !sPassthrui.equals("")) {
                adcfg.providerOrderi = processProviderOrderAndPassThru(adcfg.passthrui, sPassthrui);
            }

            String sTitle = app.attr(XML_STITLE_TAG);
            if (sTitle != null && !sTitle.equals("")) {
                adcfg.sTitle = sTitle;
            }
            String sMsg = app.attr(XML_SMSG_TAG);
            if (sMsg != null && !sMsg.equals("")) {
                adcfg.sMsg = sMsg;
            }
            // Parsed without trimming, unlike the other numbers. Any value that fails to parse
            // leaves the default 50 with no log.
            String sfq = app.attr(XML_SFQ_TAG);
            if (sfq != null && !sfq.equals("")) {
                try {
                    adcfg.sfq = Integer.parseInt(sfq);
                } catch (Exception e) {
                }
            }

            String sApp = app.attr(XML_SAPP_TAG);
            if (sApp != null && !sApp.equals("")) {
                adcfg.sApp = sApp;
            }

            // Setting this to 0 is what makes isVPointsEnabled return false.
            String sVpoints = app.attr(XML_VPOINTS_TAG);
            if (sVpoints != null && !sVpoints.equals("")) {
                try {
                    adcfg.vpoints = Integer.valueOf(sVpoints);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Null tells doMainTask that this app has no entry, so the default config is used
            // instead.
            adcfg = null;
        }
        return adcfg;
    }

    /**
     * Parses a comma list of "name:number" pairs. Each recognised provider is appended to the
     * order and its number is stored in passthruHash. For "p:3,q", q is dropped because it has no
     * colon, giving [p] with p→3. A recognised provider whose number does not parse still enters
     * the order but gets no passthru entry.
     */
    Provider[] processProviderOrderAndPassThru(HashMap<Provider, Integer> passthruHash, String orderpt) {
        Provider[] realProviderOrder;
        if (orderpt != null && !orderpt.equals("")) {
            String[] sOrderpt = orderpt.split(",");
            Provider[] providerOrder = new Provider[sOrderpt.length];
            int count = 0;
            for (int i = 0; i < sOrderpt.length; i++) {
                String[] parts = sOrderpt[i].split(":");

                // Exactly one colon with text on both sides is required; entries such as "p" or
                // "p:1:2" are ignored.
                if (parts.length == 2 && parts[0] != null && parts[1] != null && !parts[0].equals("") && !parts[1].equals("")) {
                    String sp = parts[0].trim();
                    String pt = parts[1].trim();

                    Provider prov = AdUtils.getProviderFromXmlName(sp);
                    if (prov != null) {
                        providerOrder[count++] = prov;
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
            }
            // Copying into an array of exactly count slots means the result never holds trailing
            // nulls, so callers can loop over its full length.
            realProviderOrder = new Provider[count];
            for (int i = 0; i < count; i++) {
                realProviderOrder[i] = providerOrder[i];
            }
        } else {
            // Empty rather than null, so the loops in applyConfig run zero times instead of
            // failing.
            realProviderOrder = new Provider[0];
        }
        return realProviderOrder;
    }

    /**
     * Turns a plain comma list into providers in the listed order. Unrecognised names are dropped
     * and duplicates are kept, so "p, x ,p" with x unknown gives [p, p].
     */
    Provider[] processProviderOrder(String order) {
        Provider[] realProviderOrder;
        if (order != null && !order.equals("")) {
            String[] sOrder = order.split(",");
            Provider[] providerOrder = new Provider[sOrder.length];
            int count = 0;
            for (int i = 0; i < sOrder.length; i++) {
                String sp = sOrder[i].trim();
                Provider prov = AdUtils.getProviderFromXmlName(sp);
                if (prov != null) {
                    providerOrder[count++] = prov;
                }
            }
            realProviderOrder = new Provider[count];
            for (int i = 0; i < count; i++) {
                realProviderOrder[i] = providerOrder[i];
            }
        } else {
            realProviderOrder = new Provider[0];
        }
        return realProviderOrder;
    }

    /**
     * Fills the map only and builds no order. passthruStr must be non-null whenever passthruHash
     * is, since it is split unconditionally; later entries for the same provider overwrite earlier
     * ones.
     */
    void processPassThru(HashMap<Provider, Integer> passthruHash, String passthruStr) {
        if (passthruHash != null) {
            String[] tokens = passthruStr.split(",");
            for (String s : tokens) {
                String[] parts = s.split(":");
                if (parts.length == 2 && parts[0] != null && parts[1] != null && !parts[0].equals("") && !parts[1].equals("")) {
                    String sp = parts[0].trim();
                    String pt = parts[1].trim();
                    Provider prov = AdUtils.getProviderFromXmlName(sp);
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
    }


    /**
     * Holds one parsed configuration. Flags and refresh use -1 for unset and the verticals use 0
     * for unset. There is one id map and one passthru map for each of banner 1, banner 2 and the
     * interstitial, all keyed by provider.
     */
    class TwoBannersAndInterstitialAdConfig {
        Provider[] providerOrder1 = null;
        Provider[] providerOrder2 = null;
        Provider[] providerOrderi = null; // interstitial
        boolean overrideCode = false;
        int vertical1 = 0;
        int vertical2 = 0;
        int slot1Enabled = -1;
        int slot2Enabled = -1;
        int refresh = -1;
        int obvefenEnabled = -1;
        int perkEnabled = -1;
        int interstitialEnabled = -1;
        String sTitle = null;
        String sMsg = null;
        int sfq = 50;
        String sApp = null;
        int vpoints = 1;
        HashMap<Provider, String> id1hash = new HashMap<>();
        HashMap<Provider, String> id2hash = new HashMap<>();
        HashMap<Provider, String> idihash = new HashMap<>();
        HashMap<Provider, Integer> passthru1 = new HashMap<>();
        HashMap<Provider, Integer> passthru2 = new HashMap<>();
        HashMap<Provider, Integer> passthrui = new HashMap<>();

        /**
         * Fills only missing ids, and only for providers in this config's own orders; orders,
         * flags, passthru values and texts are never taken from the default. For example, order1
         * [p,q] with only p in id1hash takes q's id1 from the default. Returns this for chaining.
         */
        TwoBannersAndInterstitialAdConfig mergeConfigs(TwoBannersAndInterstitialAdConfig defaultconfig) {
            // merge each provider order from defaults, if necessary
            if (defaultconfig != null) {
                mergeHash(providerOrder1, id1hash, defaultconfig.id1hash);
                mergeHash(providerOrder2, id2hash, defaultconfig.id2hash);
                mergeHash(providerOrderi, idihash, defaultconfig.idihash);
            }
            return this;
        }

        void mergeHash(Provider[] order, HashMap<Provider, String> app, HashMap<Provider, String> def) {
            String id;
            if (order != null && app != null && def != null) {
                for (int i = 0; i < order.length; i++) {
                    Provider p = order[i];
                    // A null here covers both an absent key and a key stored with null, and ids
                    // already set by the app are never overwritten.
                    if (app.get(p) == null) {
                        id = def.get(p);
                        if (id != null) {
                            app.put(p, id);
                        }
                    }
                }
            }
        }
    }


    /**
     * Does nothing unless overrideCode is set. The loops rely on non-null orders, which
     * getAdConfig guarantees; the constructor's config has null orders but overrideCode false, so
     * it never reaches them.
     */
    public void applyConfig() {
        if (parent != null && adConfig != null) {
            if (adConfig.overrideCode) {
                // The order is set before ids, and ids are pushed only for providers in the order,
                // so ids for unlisted providers stay in the map unused.
                parent.setProviderOrder(adConfig.providerOrder1);
                for (int i = 0; i < adConfig.providerOrder1.length; i++) {
                    Provider p = adConfig.providerOrder1[i];
                    String id = adConfig.id1hash.get(p);
                    if (id != null) {
                        parent.setProviderId(p, id);
                    }
                }
                // The whole passthru map is handed over, including any empty map when no pt1
                // attribute was given.
                parent.setProviderPassthru(adConfig.passthru1);

                parent.setProviderOrder2(adConfig.providerOrder2);
                for (int i = 0; i < adConfig.providerOrder2.length; i++) {
                    Provider p = adConfig.providerOrder2[i];
                    String id = adConfig.id2hash.get(p);
                    if (id != null) {
                        parent.setProviderId2(p, id);
                    }
                }
                parent.setProviderPassthru2(adConfig.passthru2);

                parent.setInterstitialProviderOrder(adConfig.providerOrderi);
                for (int i = 0; i < adConfig.providerOrderi.length; i++) {
                    Provider p = adConfig.providerOrderi[i];
                    String id = adConfig.idihash.get(p);
                    if (id != null) {
                        parent.setInterstitialProviderId(p, id);
                    }
                }
                parent.setInterstitialProviderPassthru(adConfig.passthrui);

                // Sentinel checks: unset values leave the parent's current settings untouched.
                if (adConfig.vertical1 != 0) {
                    parent.setVerticalAdLayers(adConfig.vertical1);
                }
                if (adConfig.vertical2 != 0) {
                    parent.setVerticalAdLayers2(adConfig.vertical2);
                }
                if (adConfig.slot1Enabled != -1) {
                    // Any nonzero parsed value enables the slot, so 2 behaves like 1.
                    parent.setAdSlot1Enabled((adConfig.slot1Enabled == 0) ? false : true);
                }
                if (adConfig.slot2Enabled != -1) {
                    parent.setAdSlot2Enabled((adConfig.slot2Enabled == 0) ? false : true);
                }
                if (adConfig.interstitialEnabled != -1) {
                    parent.setInterstitialEnabled((adConfig.interstitialEnabled == 0) ? false : true);
                }
                if (adConfig.refresh != -1) {
                    parent.setMaxWaitForBannerRefresh(adConfig.refresh);
                }
            }
        }
    }

    // BackgroundTaskParentInterface Interface Methods

    @Override
    public void preExecuteTask() {
    }

    @Override
    public BackgroundTaskParentInterface.Result doMainTask(BackgroundTaskParentInterface.Args[] params) {
        Object errObj = null;

        // Expects the URL as the first argument's object, as passed by
        // fetchApplyConfigAndSetupAds.
        BackgroundTaskParentInterface.Args arg = params[0];
        String url = (String) arg.getObject();
        try {
            // import into memory by fetching URL
            Document doc = Jsoup.connect(url).get();

            // select app settings
            TwoBannersAndInterstitialAdConfig appconfig = getAdConfig(doc, packageName);
            // Both entries come from the same document. If both are null, adConfig becomes null
            // and the getters fall back to their literal values.
            TwoBannersAndInterstitialAdConfig defaultconfig = getAdConfig(doc, "default");
            if (appconfig == null) {
                adConfig = defaultconfig;
            } else {
                // merge with defaultconfig, if necessary
                adConfig = appconfig.mergeConfigs(defaultconfig);
            }
            // Reached only without an exception. On a failure, adConfig keeps its previous value
            // and the returned result still carries a null error object.
            isInitFinished = true;
        } catch (Exception e) {
            // A failed fetch or parse is only logged; the task still completes normally.
            Log.d("TwoBannersAndInterstitialConfig", "Exception: " + e.getMessage());
        }
        return new BackgroundTaskParentInterface.Result(errObj);
    }

    @Override
    public void updateProgress(BackgroundTaskParentInterface.Progress[] progress) {

    }

    @Override
    public void postExecuteTask(BackgroundTaskParentInterface.Result result) {
        // setupAds(true) runs whether or not the config loaded, so after a failed fetch the ads
        // start with the parent's existing settings.
        if (isInitFinished) {
            applyConfig();
        }
        parent.setupAds(true);
    }
}
