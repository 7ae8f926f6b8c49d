/*
 * Downloads an XML ad configuration, reads this app's entry and a "default" entry with Jsoup, and
 * pushes banner and interstitial provider orders, ids and flags into the parent ad controller.
 * fetchApplyConfigAndSetupAds starts a BackgroundTask with the URL. doMainTask downloads and
 * parses the document, merges missing ids from the default entry, and stores the outcome in
 * adConfig and isInitFinished. postExecuteTask reads those two fields, applies the config only on
 * success, and then always asks the parent to set up ads. setTestMode or setConfigFileUrl must be
 * called before fetching, or they do not change which URL is read.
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

public class TwoBannersAndInterstitialConfigOld implements BackgroundTaskParentInterface {
    /**
     * Test and production defaults; setTestMode picks one of them and overwrites whatever URL was
     * set before.
     */
    public static String TEST_CFG_FILE_URL = "https://www.adconfig.example/appconfig_test.xml?format=xml";
    public static String PROD_CFG_FILE_URL = "https://www.adconfig.example/appconfig_v004.xml?format=xml";

    String configFileUrl = PROD_CFG_FILE_URL;

    public boolean testMode = false;
    /**
     * Set only when doMainTask finishes parsing without an exception; postExecuteTask uses it to
     * decide whether to call applyConfig.
     */
    boolean isInitFinished = false;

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
    static String XML_POINTS1_TAG = "point1";
    static String XML_POINTS2_TAG = "point2";
    TwoMultiBannersAndInterstitialGeneric parent;
    String packageName;
    BackgroundTask fetcher;
    TwoBannersAndInterstitialAdConfig adConfig;



    /**
     * Parsed settings for one app element. The int fields use -1 to mean the attribute was absent
     * or unparsable, and vertical1/vertical2 use 0 for the same purpose, so applyConfig can leave
     * the parent's own values in place.
     */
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
        /**
         * Filled from the point1 attribute and perkEnabled from point2; applyConfig does not read
         * either one.
         */
        int obvefenEnabled = -1;
        int perkEnabled = -1;
        int interstitialEnabled = -1;

        HashMap<AdSlot.Provider, String> id1hash = new HashMap<AdSlot.Provider, String>();
        HashMap<AdSlot.Provider, String> id2hash = new HashMap<AdSlot.Provider, String>();
        HashMap<AdSlot.Provider, String> idihash = new HashMap<AdSlot.Provider, String>();

        /**
         * Only the id maps are completed from the default config; orders and flags stay as this
         * config parsed them. Returns this, so the call's result can be assigned directly. A null
         * default leaves everything unchanged.
         */
        TwoBannersAndInterstitialAdConfig mergeConfigs(TwoBannersAndInterstitialAdConfig defaultconfig) {
            if (defaultconfig != null) {
                mergeHash(providerOrder1, id1hash, defaultconfig.id1hash);
                mergeHash(providerOrder2, id2hash, defaultconfig.id2hash);
                mergeHash(providerOrderi, idihash, defaultconfig.idihash);
            }
            return this;
        }

        // fills ids missing for ordered providers from the default config
        void mergeHash(AdSlot.Provider[] order, HashMap<AdSlot.Provider, String> app, HashMap<AdSlot.Provider, String> def) {
            // An id the app entry already has is never replaced, and only providers named in that
            // slot's order are copied. If order1 is "a,b" and the app only has an id for a, b's id
            // comes from the default entry.
            if (order != null && app != null && def != null) {
                for (int i = 0; i < order.length; i++) {
                    AdSlot.Provider p = order[i];
                    if (app.get(p) == null) {
                        String id = def.get(p);
                        if (id != null) app.put(p, id);
                    }
                }
            }
        }
    }







    /**
     * adConfig starts as an empty config whose overrideCode is false, so applyConfig does nothing
     * until a fetch succeeds.
     */
    TwoBannersAndInterstitialConfigOld(TwoMultiBannersAndInterstitialGeneric parent, String pkg) {
        this.parent = parent;
        packageName = pkg;
        adConfig = new TwoBannersAndInterstitialAdConfig();
    }

    void setTestMode(boolean enabled) {
        testMode = enabled;
        if (enabled) configFileUrl = TEST_CFG_FILE_URL;
        else configFileUrl = PROD_CFG_FILE_URL;
    }

    String getConfigFileUrl() {
        return configFileUrl;
    }

    public void setConfigFileUrl(String file) {
        // A null argument is ignored and the current URL is kept.
        if (file != null) configFileUrl = file;
    }

    public void fetchApplyConfigAndSetupAds() {
        String url = getConfigFileUrl();
        // The URL travels inside Args and is read back as the first argument in doMainTask.
        fetcher = BackgroundTask.startBackgroundTask(this, new Args(url));
    }


    /**
     * Returns null when no app element has a name attribute equal to appName; doMainTask relies on
     * that to fall back to the default entry.
     */
    public TwoBannersAndInterstitialAdConfig getAdConfig(Document doc, String appName) {
        // return order1, order2, keys
        TwoBannersAndInterstitialAdConfig adcfg = new TwoBannersAndInterstitialAdConfig();
        // Only the first matching app element is used, so any later duplicates with the same name
        // are ignored.
        Element app = doc.select("app[" + XML_APP_NAME_TAG + "=" + appName + "]").first();
        if (app != null) {
            Elements providers = app.children();
            for (Element p : providers) {
                if (p != null && !p.equals("")) {
                    String tagName = p.tagName();
                    if (tagName != null && tagName.equalsIgnoreCase(XML_PROVIDER_NAME_TAG)) {
                        String name = p.attr(XML_APP_NAME_TAG);
                        String id1 = p.attr(XML_ID1_TAG);
                        // An empty id1 becomes null so that no entry is stored for it. id2 and idi
                        // fall back to id1; for example, a provider with only id1="A" gets "A" in
                        // all three maps.
                        if (id1.equals("")) id1 = null;
                        String id2 = p.attr(XML_ID2_TAG);
                        if (id2 == null || id2.equals("")) id2 = id1;
                        String idi = p.attr(XML_IDi_TAG);
                        if (idi == null || idi.equals("")) idi = id1;
                        // Providers whose name AdUtils cannot map are skipped, so their ids are
                        // dropped.
                        AdSlot.Provider pr = AdUtils.getProviderFromXmlName(name.trim());
                        if (pr != null) {
                            if (id1 != null) adcfg.id1hash.put(pr, id1.trim());
                            if (id2 != null) adcfg.id2hash.put(pr, id2.trim());
                            if (idi != null) adcfg.idihash.put(pr, idi.trim());
                        }
                    }
                }
            }
            String overrideCode = app.attr(XML_OVERRIDECODE_TAG);
            try {
                // A missing attribute yields "" and makes parseInt throw, which is swallowed, so
                // overrideCode stays false. Only the value 1 turns it on.
                int code = Integer.parseInt(overrideCode.trim());
                adcfg.overrideCode = code == 1;
            } catch (Exception e) {
            }
            // processProviderOrder never returns null, which lets applyConfig read .length without
            // checks.
            adcfg.providerOrder1 = processProviderOrder(app.attr(XML_ORDER1_TAG));
            adcfg.providerOrder2 = processProviderOrder(app.attr(XML_ORDER2_TAG));
            adcfg.providerOrderi = processProviderOrder(app.attr(XML_ORDERi_TAG));
            String sVertical1 = app.attr(XML_VERTICAL1_TAG);
            // Each numeric attribute is parsed the same way: an absent value keeps the sentinel,
            // and an unparsable one prints a stack trace and also keeps it.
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
            return adcfg;
        } else return null;
    }

    /**
     * Splits a comma list and keeps recognised providers in their listed order. For example, "a, x
     * ,b" with x unknown gives a 3-slot scratch array, count 2, and a result of [a, b]. Null or
     * empty input gives an empty array.
     */
    AdSlot.Provider[] processProviderOrder(String order) {
        AdSlot.Provider realProviderOrder[];
        if (order != null && !order.equals("")) {
            String[] sOrder = order.split(",");
            AdSlot.Provider providerOrder[] = new AdSlot.Provider[sOrder.length];
            int count = 0;
            for (int i = 0; i < sOrder.length; i++) {
                String sp = sOrder[i].trim();
                AdSlot.Provider prov = AdUtils.getProviderFromXmlName(sp);
                if (prov != null) providerOrder[count++] = prov;
            }
            realProviderOrder = new AdSlot.Provider[count];
            for (int i = 0; i < count; i++) realProviderOrder[i] = providerOrder[i];
            return realProviderOrder;
        } else {
            return new AdSlot.Provider[0];
        }
    }

    public void applyConfig() {
        // Nothing is pushed unless the XML set overrideCode to 1. A null adConfig, for example
        // when neither entry was found, also skips everything.
        if (parent != null && adConfig != null && adConfig.overrideCode == true) {
            // The order is set before the ids. Ids are sent only for providers in that order, and
            // providers without an id keep whatever id the parent already has.
            parent.setProviderOrder(adConfig.providerOrder1);
            for (int i = 0; i < adConfig.providerOrder1.length; i++) {
                AdSlot.Provider p = adConfig.providerOrder1[i];
                String id = adConfig.id1hash.get(p);
                if (id != null) parent.setProviderId(p, id);
            }

            parent.setProviderOrder2(adConfig.providerOrder2);
            for (int i = 0; i < adConfig.providerOrder2.length; i++) {
                AdSlot.Provider p = adConfig.providerOrder2[i];
                String id = adConfig.id2hash.get(p);
                if (id != null) parent.setProviderId2(p, id);
            }

            parent.setInterstitialProviderOrder(adConfig.providerOrderi);
            for (int i = 0; i < adConfig.providerOrderi.length; i++) {
                AdSlot.Provider p = adConfig.providerOrderi[i];
                String id = adConfig.idihash.get(p);
                if (id != null) parent.setInterstitialProviderId(p, id);
            }

            if (adConfig.vertical1 != 0) parent.setVerticalAdLayers(adConfig.vertical1);
            if (adConfig.vertical2 != 0) parent.setVerticalAdLayers2(adConfig.vertical2);
            // Any nonzero value enables the slot; for example, 2 counts as true.
            if (adConfig.slot1Enabled != -1) parent.setAdSlot1Enabled(adConfig.slot1Enabled == 0 ? false : true);
            if (adConfig.slot2Enabled != -1) parent.setAdSlot2Enabled(adConfig.slot2Enabled == 0 ? false : true);
            if (adConfig.interstitialEnabled != -1) parent.setInterstitialEnabled(adConfig.interstitialEnabled == 0 ? false : true);
            if (adConfig.refresh != -1) parent.setMaxWaitForBannerRefresh(adConfig.refresh);

        }
    }





    @Override
    public void preExecuteTask() {
    }

    @Override
    public Result doMainTask(Args... args) {
        // Only the first Args is used, and its object must be the URL String.
        Args arg = args[0];
        String url = (String) arg.getObject();
        try {
            Document doc = Jsoup.connect(url).get();
            TwoBannersAndInterstitialAdConfig appconfig = getAdConfig(doc, packageName);
            TwoBannersAndInterstitialAdConfig defaultconfig = getAdConfig(doc, "default");
            // If the app entry is missing, the default entry is used as-is. It may itself be null,
            // which leaves isInitFinished true but makes applyConfig a no-op.
            if (appconfig == null) {
                adConfig = defaultconfig;
            } else {
                adConfig = appconfig.mergeConfigs(defaultconfig);
            }
            isInitFinished = true;
        } catch (Exception e) {
            // A download or parse failure leaves adConfig as it was and isInitFinished false; it
            // is only logged.
            Log.d("TwoBannersAndInterstitialConfig", "Exception: " + e.getMessage());
        }
        return new Result(null);
    }

    @Override
    public void updateProgress(Progress... progress) {
    }

    @Override
    public void postExecuteTask(Result result) {
        if (isInitFinished) applyConfig();
        // Ads are set up whether or not the config loaded, so a failed fetch still ends with the
        // parent's built-in settings.
        parent.setupAds(true);
    }
}
