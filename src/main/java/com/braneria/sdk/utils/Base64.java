package com.braneria.sdk.utils;

import java.io.IOException;

/**
 * Decodes Base64 text such as the images embedded in the SDK.
 */
public class Base64 {

    private Base64() {}

    /**
     * Decodes standard Base64 (line breaks allowed); text that is not Base64 throws IOException.
     */
    public static byte[] decode(String encoded) throws IOException {
        try {
            return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Callers handle a single checked exception: the IllegalArgumentException from
            // android.util.Base64 becomes an IOException.
            throw new IOException("Bad Base64 input: " + e.getMessage());
        }
    }
}
