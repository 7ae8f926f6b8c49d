package com.braneria.sdk.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The view that holds an ad's web view, centred at the given size. MRAID expand takes the web
 * view out of it and puts it back on close.
 */
public class AdView extends RelativeLayout {

    protected final AdModel adModel;

    public AdView(Context context, AdModel adModel, int width, int height) {
        super(context);
        this.adModel = adModel;
        AdWebView webView = adModel.getWebView();
        // A view can have only one parent and addView throws otherwise, so the web view is first
        // taken from any earlier holder.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(webView, lp);
    }

    /** Takes the ad's web view out of this view. */
    public void unlinkAd() {
        removeView(adModel.getWebView());
    }
}
