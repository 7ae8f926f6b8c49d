package com.braneria.sdk.core;

import android.content.Context;
import android.view.ViewGroup;

import com.braneria.sdk.GSFullscreenAd;

/**
 * Shows a full-screen ad's web view over the whole screen.
 */
public class FullscreenAdView extends AdView {

    public FullscreenAdView(Context context, GSFullscreenAd ad) {
        // MATCH_PARENT on both sides fills the parent, so centring has no effect.
        super(context, ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
