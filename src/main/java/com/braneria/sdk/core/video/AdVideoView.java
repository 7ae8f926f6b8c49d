/*
 * Extends the platform VideoView so that playback and touch activity are broadcast to every
 * registered AdVideoListener. The view registers itself as its own completion and prepared
 * listener. It wraps start, pause and seekTo so listeners are notified after the underlying call,
 * and translates touch actions in onTouchEvent. Each notification walks the shared listener list
 * in registration order.
 */
package com.braneria.sdk.core.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.util.ArrayList;

public class AdVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Created lazily on the first addListener call, so null means nobody has registered, which
     * every fire method checks. Duplicates are kept, so a listener added twice is notified twice.
     */
    private ArrayList<AdVideoListener> listeners;

    public AdVideoView(Context context) {
        super(context);
        // Registering this view as the player's completion and prepared listener is what drives
        // the onCompletion and onPrepared events. Calling setOnCompletionListener or
        // setOnPreparedListener from outside replaces it and silences those events.
        setOnCompletionListener(this);
        setOnPreparedListener(this);
    }

    @Override
    public void seekTo(int milliseconds) {
        super.seekTo(milliseconds);
        // onTimeUpdate is raised only by seeks, not during ongoing playback.
        fireOnTimeUpdate();
    }

    @Override
    public void start() {
        super.start();
        fireOnPlayEvent();
    }

    @Override
    public void pause() {
        super.pause();
        fireOnPauseEvent();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        fireOnCompletionEvent();
    }

    /**
     * Only down, move, cancel and up map to events; other actions pass through silently. The
     * return value is whatever VideoView decides, so listeners cannot consume the touch.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fireOnTouchStart();
                break;
            case MotionEvent.ACTION_MOVE:
                fireOnTouchMove();
                break;
            case MotionEvent.ACTION_CANCEL:
                fireOnTouchCancel();
                break;
            case MotionEvent.ACTION_UP:
                fireOnTouchEnd();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        fireOnPreparedEvent();
    }

    public void addListener(AdVideoListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AdVideoListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(AdVideoListener listener) {
        if (listeners != null) {
            // Removes only the first matching entry, and the list stays allocated even when it
            // becomes empty.
            listeners.remove(listener);
        }
    }

    /**
     * Each fire method iterates the ArrayList directly, so a listener that adds or removes
     * listeners inside its callback triggers a ConcurrentModificationException.
     */
    private void fireOnTimeUpdate() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onTimeUpdate();
            }
        }
    }

    private void fireOnPauseEvent() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onPause();
            }
        }

    }

    private void fireOnPlayEvent() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onPlay();
            }
        }
    }

    private void fireOnCompletionEvent() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onCompletion();
            }
        }
    }

    private void fireOnTouchStart() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onTouchStart();
            }
        }
    }

    private void fireOnTouchMove() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onTouchMove();
            }
        }
    }

    private void fireOnTouchCancel() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onTouchCancel();
            }
        }
    }

    private void fireOnTouchEnd() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onTouchEnd();
            }
        }
    }

    private void fireOnPreparedEvent() {
        if (listeners != null) {
            for (AdVideoListener listener : listeners) {
                listener.onPrepared();
            }
        }
    }
}
