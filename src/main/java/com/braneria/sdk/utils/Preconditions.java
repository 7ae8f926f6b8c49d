package com.braneria.sdk.utils;

/**
 * Argument and state checks that throw with the given message when the condition is false.
 */
public class Preconditions {

    private Preconditions() {}

    /**
     * checkArgument is meant for bad parameters, checkState for calls made at the wrong time.
     */
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
