package com.braneria.sdk.utils;

import android.os.Looper;

public class ThreadUtil {

    private ThreadUtil() {}

    /**
     * True when called on the main (UI) thread, where views may be changed.
     */
    public static boolean isUiThread() {
        // Compares against the main looper's thread, so it can be called from any thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
