/*
 * Lets an ad's page drive a video through the JavaScript bridge: the page calls play() and the
 * query methods, and each AdVideoListener callback comes back to the page as a named event. The
 * query methods all read videoView directly, so a subclass must set it before the page calls any
 * of them.
 */
package com.braneria.sdk.core.video;

import android.webkit.JavascriptInterface;

import com.braneria.sdk.core.AdModel;

/**
 * Plays an ad's video for its page and reports the video's events back to the page as
 * EventHandler.broadcastEvent('video', name). Subclasses create videoView and play into it.
 */
public abstract class AdVideoController implements AdVideoListener {

    protected final AdModel adModel;
    protected AdVideoView videoView;

    public AdVideoController(AdModel adModel) {
        this.adModel = adModel;
    }

    /**
     * Called by the page with the video's URL; each subclass decides how and where it plays.
     */
    @JavascriptInterface
    public abstract void play(String url);

    /**
     * Joins the name into a single-quoted JavaScript string as it is; the names passed here are
     * fixed words without quotes. execJavascript posts the script to the main thread when it is
     * called from another thread.
     */
    private void fireVideoEvent(String name) {
        adModel.getWebView().execJavascript("EventHandler.broadcastEvent('video', '" + name + "');");
    }

    @JavascriptInterface
    public int getCurrentTime() {
        return videoView.getCurrentPosition();
    }

    @JavascriptInterface
    public int getDuration() {
        return videoView.getDuration();
    }

    @JavascriptInterface
    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    @JavascriptInterface
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @JavascriptInterface
    public boolean canPause() {
        return videoView.canPause();
    }

    @JavascriptInterface
    public boolean canSeekBackward() {
        return videoView.canSeekBackward();
    }

    @JavascriptInterface
    public boolean canSeekForward() {
        return videoView.canSeekForward();
    }

    @Override
    public void onPrepared() {
        fireVideoEvent("prepared");
    }

    @Override
    public void onTouchEnd() {
        fireVideoEvent("touchend");
    }

    @Override
    public void onTouchMove() {
        fireVideoEvent("touchmove");
    }

    @Override
    public void onTouchStart() {
        fireVideoEvent("touchstart");
    }

    /**
     * The page hears completion as "ended", the HTML5 media event name, so page code can treat it
     * like a video element's event.
     */
    @Override
    public void onCompletion() {
        fireVideoEvent("ended");
    }

    @Override
    public void onPlay() {
        fireVideoEvent("play");
    }

    @Override
    public void onPause() {
        fireVideoEvent("pause");
    }

    @Override
    public void onTimeUpdate() {
        fireVideoEvent("timeupdate");
    }

    @Override
    public void onTouchCancel() {
        fireVideoEvent("touchcancel");
    }

    @Override
    public void onVideoExit() {
        fireVideoEvent("exit");
    }
}
