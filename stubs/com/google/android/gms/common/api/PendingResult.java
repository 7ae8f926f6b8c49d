// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (not served by any registry).
// The stand-in's calls finish at once, so the result is known when this is made.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Runs the callback at once on the caller's thread; Play services uses the main thread.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
