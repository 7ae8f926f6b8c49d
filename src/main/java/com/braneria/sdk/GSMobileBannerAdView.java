/*
 * A 320x50-dip banner: the constructor wraps a mobile-banner AdModel for the app id, and refresh()
 * and addListener() pass straight to that model.
 */
package com.braneria.sdk;

import android.content.Context;

import com.braneria.adserver.AdServer;
import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.AdView;

/**
 * A 320x50 banner: refresh() fetches an ad page for the app id and shows it.
 */
public class GSMobileBannerAdView extends AdView {

    public GSMobileBannerAdView(Context context, String appId) {
        super(context, new AdModel(context, appId, AdServer.Format.MOBILE_BANNER),
                dipToPixels(context, 320), dipToPixels(context, 50));
    }

    /**
     * Rounds dips times density to whole pixels: 50 dips at density 1.5 gives 75, and at 2.75
     * gives 137.5, which rounds to 138.
     */
    static int dipToPixels(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public void addListener(GSAdListener listener) {
        adModel.addListener(listener);
    }

    public void refresh() {
        adModel.refresh();
    }
}
