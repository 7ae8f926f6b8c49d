// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), not served by any registry:
// targeting options of an ad request.
package com.amazon.device.ads;

public class AdTargetingOptions {
    private boolean geoLocationEnabled = false;

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        geoLocationEnabled = enable;
        return this;
    }
}
