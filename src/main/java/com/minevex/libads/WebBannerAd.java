/*
 * Wraps a WebView banner. Construction picks a standard or 300x250 variant by size, captures the
 * device location string and starts an advertising-ID lookup. Each refresh loads the ad page with
 * the package, location, ID and a random number in the query. WebView load errors reach the
 * listener as failures, while refreshAd reports success right after starting the load. Link taps
 * are intercepted: matching ad links stay in the WebView, and others open through an external view
 * intent.
 */
package com.minevex.libads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minevex.utils.Utils;

import java.util.Random;

public class WebBannerAd {
    Activity parentActivity;
    String id;
    BannerAdSlot.BannerSize adSize;
    WebBanner banner;
    WebAdListener mListener = null;
    Random rand;
    String gaid = "";
    String loc = "";

    interface WebBanner {
        View getView();
        void refreshAd();
        void pause();
        void resume();
        void destroy();
    }

    /**
     * Shared WebView banner whose constructor reads the outer fields, so loc must be set before
     * any variant is created; url then holds the fixed query prefix that refreshAd extends.
     */
    class WebBannerCommon implements WebBanner {
        WebView webview;
        String pkgName = "default";
        String url = "https://ads.vendor.example/ads.html";

        WebBannerCommon() {
            webview = new WebView(parentActivity);
            webview.setWebViewClient(new WebViewClient() {
                // Load errors are reported as banner failures even after refreshAd has already
                // reported a load.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (mListener != null) {
                        mListener.onAdFailedToLoad(WebBannerAd.this);
                    }
                }

                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        Uri urlbaseUrl = Uri.parse(url);
                        String host = urlbaseUrl.getHost();
                        String path = urlbaseUrl.getPath();
                        // Matches against host plus path when a host is present, else against the
                        // raw URL; a link whose match text contains both checked substrings stays
                        // in this WebView.
                        String urlbase = url;
                        if (host != null) {
                            urlbase = host;
                            if (path != null) {
                                urlbase = host + "/" + path;
                            }
                        }
                        if (urlbase.contains("vendor") && urlbase.contains("ads")) {
                            view.loadUrl(url);
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            parentActivity.startActivity(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The tap is always consumed, so the WebView never navigates on its own;
                    // failures while parsing or launching are printed and the tap is dropped.
                    return true;
                }
            });
            webview.getSettings().setJavaScriptEnabled(true);
            pkgName = parentActivity.getApplication().getPackageName();
            // Example: package com.example.app with an empty loc yields the query
            // ?a=com.example.app&loc=.
            url += "?a=" + pkgName + "&loc=" + loc;
        }

        @Override
        public View getView() {
            return webview;
        }

        @Override
        public void refreshAd() {
            // A new random cb value from 0 to 99999999 on each call makes each request URL differ;
            // did stays empty until the ID lookup has answered.
            int cbint = rand.nextInt(100000000);
            String adurl = url + "&did=" + gaid + "&cb=" + cbint;
            webview.loadUrl(adurl);
        }

        @Override
        public void pause() {

        }

        @Override
        public void resume() {

        }

        @Override
        public void destroy() {
            webview.destroy();
        }
    }

    class WebStandardBanner1 extends WebBannerCommon {

    }

    class WebMRecBanner1 extends WebBannerCommon {
        WebMRecBanner1() {
            super();
            // The size parameters go after the base query and before the per-refresh did and cb
            // values.
            url +="&w=300&h=250";
        }
    }

    WebBannerAd(Activity context, String id) {
        createInstance(context, id, BannerAdSlot.BannerSize.BANNER);
    }

    WebBannerAd(Activity context, String id, BannerAdSlot.BannerSize bannerSize) {
        createInstance(context, id, bannerSize);
    }

    /**
     * A null activity leaves every field unset. Location and the Random are set before the banner
     * object is built, because its constructor reads loc and refreshAd reads rand. Sizes other
     * than MREC and BANNER leave banner null.
     */
    private void createInstance(Activity context, String id, BannerAdSlot.BannerSize bannerSize) {
        if (context != null) {
            this.parentActivity = context;
            this.id = id;
            rand = new Random();
            Utils.AddressData ad = Utils.getAddressData(parentActivity);
            // loc takes fullLocation only when the address data has a non-null loc; otherwise it
            // stays empty.
            if (ad != null) {
                if (ad.loc != null) {
                    this.loc = ad.fullLocation;
                }
            }
            Utils.getGaid(parentActivity, new Utils.UtilsClient() {
                @Override
                public void callback(String id) {
                    gaid = id;
                }
            });
            if (bannerSize == BannerAdSlot.BannerSize.MREC) {
                banner = new WebMRecBanner1();
            } else if (bannerSize == BannerAdSlot.BannerSize.BANNER) {
                banner = new WebStandardBanner1();
            }
        }
    }

    public void setListener(WebAdListener mListener) {
        this.mListener = mListener;
    }

    public View getView() {
        return banner.getView();
    }

    public void refreshAd() {
        banner.refreshAd();
        // fake onload, as there is no way to find out
        mListener.onAdLoaded(this);
    }

    public void pause() {
        banner.pause();
    }

    public void resume() {
        banner.resume();
    }

    public void destroy() {
        banner.destroy();
    }

}
