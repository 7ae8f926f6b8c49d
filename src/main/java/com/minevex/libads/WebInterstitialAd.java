/*
 * Builds a dialog ad: a transparent, untitled dialog holding a right-aligned close cross above a
 * 320 by 480 dp WebView that loads the interstitial page. setup() rebuilds the whole dialog and
 * starts the page load on each call, and isReady gates show(). loadNewAd() rebuilds and reports a
 * load to the listener straight away. The cross dismisses the dialog and reports the dismissal,
 * WebView load errors are reported as failures, and location and the advertising ID captured at
 * construction go into the page query.
 */
package com.minevex.libads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minevex.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

public class WebInterstitialAd {
    Activity parentActivity;
    String title;
    WebInterstitialAd localAd;
    Dialog parentDialog;
    LinearLayout topLayout;
    int totalWidth = 0;
    int totalHeight = 0;
    WebAdListener mListener = null;
    /**
     * False while setup() rebuilds the dialog; show() displays nothing until it is true.
     */
    boolean isReady = false;
    Random rand;
    /**
     * Empty until the ID lookup started in the constructor calls back; setup() uses whatever value
     * it holds at that moment.
     */
    String gaid = "";
    String loc = "";

    public WebInterstitialAd(Activity activity) {
        parentActivity = activity;
        localAd = this;
        title = new String("Awesome mPoint Apps !");
        rand = new Random();
        Utils.AddressData ad = Utils.getAddressData(parentActivity);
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
    }

    public void setListener(WebAdListener mListener) {
        this.mListener = mListener;
    }

    public void setupApps(ArrayList<HouseAppInfo> appList) {

    }

    /**
     * Null or empty titles are ignored, and the previous title is kept.
     */
    public void setTitle(String newTitle) {
        if (newTitle != null && !newTitle.equals("")) {
            this.title = new String(newTitle);
        }
    }

    public void setupNew() {

    }

    /**
     * Each call replaces parentDialog and topLayout and starts a fresh page load; isReady is set
     * only at the end, so if any step throws, show() keeps doing nothing.
     */
    public void setup() {
        isReady = false;
        findDimensions();
        parentDialog = new Dialog(parentActivity);
        parentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        parentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Final copy captured by the close listener, so a cross from an earlier setup dismisses
        // its own dialog even after parentDialog is replaced.
        final Dialog dialog = parentDialog;

        topLayout = new LinearLayout(parentActivity);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setGravity(Gravity.CENTER);
        topLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        LinearLayout imgContainerLayout = new LinearLayout(parentActivity);
        imgContainerLayout.setGravity(Gravity.RIGHT);
        ImageView imgView = new ImageView(parentActivity);
        imgView.setImageResource(R.drawable.cross);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (mListener != null) {
                    mListener.onAdDismissed(localAd);
                }
            }
        });
        imgContainerLayout.addView(imgView);
        LinearLayout.LayoutParams lli = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lli.gravity = Gravity.RIGHT;
        imgContainerLayout.setLayoutParams(lli);
        topLayout.addView(imgContainerLayout, lli);

        WebView webview = new WebView(parentActivity);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.onInterstitialFailedToLoad(WebInterstitialAd.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView, unlike the banner, which sends
                // non-matching links to an external activity.
                view.loadUrl(url);
                return true;
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        String url = "https://ads.vendor.example/int.html";
        String pkgName = parentActivity.getApplication().getPackageName();
        int cbint = rand.nextInt(100000000);
        // The query carries the package, advertising ID, location and a random cb from 0 to
        // 99999999, so each setup requests a distinct URL.
        String adurl = url + "?a=" + pkgName + "&did=" + gaid + "&loc=" + loc + "&cb=" + cbint;
        webview.loadUrl(adurl);
        webview.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Fixed 320 by 480 dp size, converted to pixels for the current density.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Utils.dpToPixel(320, parentActivity), Utils.dpToPixel(480, parentActivity));
        llp.gravity = Gravity.CENTER;
        topLayout.addView(webview, llp);

        parentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        parentDialog.setContentView(topLayout);
        // Back presses also close the dialog, but only the cross reports onAdDismissed to the
        // listener.
        parentDialog.setCancelable(true);
        isReady = true;
    }

    public void setupAds() {
        setup();
    }

    public boolean isReady() {
        return isReady;
    }

    public void show() {
        if (isReady() == true) {
            if (parentDialog != null) {
                parentDialog.show();
            }
        }
    }

    /**
     * The load is reported right after setup starts the page load, before the page finishes; a
     * later WebView error still reaches onInterstitialFailedToLoad.
     */
    public void loadNewAd() {
        setupAds();
        if (mListener != null) {
            mListener.onInterstitialLoaded(this);
        }
    }

    /**
     * Returns true only when the screen width differs from the stored one, so the first call, with
     * 0 stored, returns true. Example: rotating from 1080 to 1920 px wide returns true and stores
     * both sides. Height is updated only together with a width change.
     */
    public boolean findDimensions() {
        boolean ret = false;
        DisplayMetrics metrics = parentActivity.getResources().getDisplayMetrics();
        if (metrics.widthPixels != totalWidth) {
            totalWidth = metrics.widthPixels; // gets the width of screen in pixels
            totalHeight = metrics.heightPixels;
            ret = true;
        }
        return ret;
    }
}
