package com.braneria.sdk.core;

/**
 * The SDK's log, under one tag. Levels are android.util.Log's (Log.DEBUG = 3, ...). A message is
 * logged as it is; a null message is logged as "null".
 */
public final class Log {

    static final String TAG = "BraneriaSDK";

    private Log() {}

    public static void d(String message) {
        // String.valueOf turns a null message into "null", so every call logs a line.
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    /**
     * Checks the level set for TAG, the one tag all SDK messages use.
     */
    public static boolean isLoggable(int level) {
        return android.util.Log.isLoggable(TAG, level);
    }
}
