/*
 * Callbacks for video playback and touch events, one argument-free method per event, so listeners
 * get no event details.
 */
package com.braneria.sdk.core.video;

public interface AdVideoListener {

    void onPrepared();

    void onTouchEnd();

    void onTouchMove();

    void onTouchStart();

    void onCompletion();

    void onPlay();

    void onPause();

    void onTimeUpdate();

    void onTouchCancel();

    void onVideoExit();
}
