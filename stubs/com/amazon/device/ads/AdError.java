// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), not served by any registry:
// the error handed to AdListener.onAdFailedToLoad.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }
}
