// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), not served by any registry:
// an ad object handed to AdListener callbacks.
package com.amazon.device.ads;

public interface Ad {
}
