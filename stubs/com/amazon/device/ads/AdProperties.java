// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), not served by any registry:
// the properties of a loaded ad handed to AdListener.onAdLoaded.
package com.amazon.device.ads;

public class AdProperties {
}
