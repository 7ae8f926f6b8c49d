package com.braneria.sdk;

/**
 * Callbacks of an ad's life; all are called on the main thread.
 */
public interface GSAdListener {

    void onAdClickthrough(GSAd ad);

    void onAdCollapse(GSAd ad);

    void onAdDismissal(GSAd ad);

    void onAdExpansion(GSAd ad);

    /**
     * x, y, width and height are those of the AdPosition the page resized to, unconverted.
     */
    void onAdResize(GSAd ad, int x, int y, int width, int height);

    void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode);

    void onFetchedAd(GSAd ad);
}
