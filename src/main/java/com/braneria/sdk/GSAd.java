package com.braneria.sdk;

/**
 * An ad (banner or full screen) as handed to GSAdListener callbacks.
 */
public interface GSAd {
}
