// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), not served by any registry:
// an ad object handed to the listener callbacks.
package com.facebook.ads;

public interface Ad {
}
