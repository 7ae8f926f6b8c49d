package com.braneria.sdk;

import android.content.Context;

import com.braneria.adserver.AdServer;
import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.AdView;

/**
 * A 300x250 medium rectangle: refresh() fetches an ad page for the app id and shows it.
 */
public class GSMediumRectangleAdView extends AdView {

    public GSMediumRectangleAdView(Context context, String appId) {
        // 300x250 dips become pixels for this device; example: density 2.0 gives 600x500.
        super(context, new AdModel(context, appId, AdServer.Format.MEDIUM_RECTANGLE),
                GSMobileBannerAdView.dipToPixels(context, 300), GSMobileBannerAdView.dipToPixels(context, 250));
    }

    public void addListener(GSAdListener listener) {
        adModel.addListener(listener);
    }

    public void refresh() {
        adModel.refresh();
    }
}
