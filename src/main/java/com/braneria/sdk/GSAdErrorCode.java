package com.braneria.sdk;

/**
 * Why an ad could not be fetched.
 */
public enum GSAdErrorCode {
    /** The request had no app id. */
    INVALID_APP_ID,
    /** The ad server had no ad for the request. */
    NO_INVENTORY
}
