/*
 * Plays an ad video full screen inside a host FrameLayout and then restores the layout.
 * setActivity must run first: it creates the AdVideoView and registers this object as its
 * listener. setRootLayout then records the frame and its first child. play, callable from
 * JavaScript, posts work that empties the frame, adds the video view, a close button and a media
 * controller, and starts playback. The close button, completion and player errors all lead to
 * closeVideo, which restores the saved child only when videoStartedPlaying is set; videoStarted
 * reports that same flag to JavaScript.
 */
package com.braneria.sdk.core.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.Log;
import com.braneria.sdk.core.UiThreadHandler;
import com.braneria.sdk.utils.Base64;

import java.io.IOException;

public class FullscreenAdVideoController extends AdVideoController implements MediaPlayer.OnErrorListener {
    /**
     * Top and right margin, in pixels, between the frame's corner and the close button.
     */
    private static final int CLOSE_INDICATOR_MARGIN = 20;
    private FrameLayout frame;
    /**
     * The frame's child at index 0 when setRootLayout ran; it is the only view put back after the
     * video is removed.
     */
    private View childFrame;
    private Activity activity;
    /**
     * Set right after start() is called and cleared by removeVideoView, so it records that
     * playback was requested, not that frames are showing.
     */
    private boolean videoStartedPlaying = false;
    /**
     * Base64 text that createCloseButtonBitmap decodes into image bytes; changing it changes the
     * close button's image.
     */
    private static final String CLOSE_INDICATOR_GRAPHICS_ENCODED_STRING =
            "iVBORw0KGgoAAAANSUhEUgAAABoAAAAaCAYAAACpSkzOAAACiklEQVRIS72W7ZHaMBCG5Qbu6ADz" +
            "H8ZOARCoAFOBSQVABUAFQAWxK8BUAIECwAP/gQ5IGiD77mk94kNnk8nczmhstNI+3g+tcNQXiZPH" +
            "uV6vLq1p0who4B0DctIjoefCcRz8tooVpAFD2tnN+xitj+g5tgGfgggS0Iho0zuMxHGskiRRu91O" +
            "nU4fH+66rvJ9XwVBoMIw5Dna85v2dGnAyxt5ANFiePATqxaLher3+5lxm2eATqdT1W4jwiw/CAYP" +
            "M7kBwRPSzKEdDAa8+RXBR00mE9nSMT3LQMgJjR3C9S8QsS4wHUZfcmaC4GqIcCHuIqPRiD27XC5P" +
            "nSuVSqrX66nxeJzpkU8dxhg5g4JBusKOeK9UKllOABkOh1wErVbrAQbIcrnkogAI6yHI2fHI5tgk" +
            "vBJQnyYmqK5ulz+ABYZWq5XyPO8BZkLSNFXNZvPmQ6IokmocEGgqoBXZ/d7pdLiMTXkGg148eQaB" +
            "HuGfz7mufhGoKaATTZTNsNlg+/2eVbVaTdkg0COc2+0WryiwbwK6YoYmbry5h202G1WtVnn6cDio" +
            "er1uLRKsodzzWrL7YZkmCoHW6zV7AoFnjUbjZVBu6CQn8AQCz2zVeBe6lPzxCxXDfeJhyFaNEm5b" +
            "MVjL21Zdn5U+YLbydklnPbC26jJhhQ6sLoiIniHOEc6TSJEWhP4mXQH7rC1Ig9BUkbi3/9RU/5At" +
            "76Gpalh2TeArZ7NZ5lmRl0LXhBgyLz6EAN7JrWqDoYniHjK6/ucXnwHDVY4W/yYVBOj5fOazI+ek" +
            "XC6zcWnEtAfhCgtd5QYMlThCgRQJG62Jsf6lPyemYX1XIXcYJRqe1qf0xG2Idp/YAGIr939dQW9y" +
            "l/0F6RW6KsJWKyYAAAAASUVORK5CYII=";

    public FullscreenAdVideoController(AdModel ad) {
        super(ad);
    }

    /**
     * Adds a tappable close button at the top right of the frame, and does nothing when no frame
     * is set. It is called after the video view is added, so the button, as the later child of the
     * FrameLayout, is drawn above the video.
     */
    private void displayVideoCloseButton() {
            if (frame != null) {


                // add close symbol
                final ImageButton imageButton = new ImageButton(activity);
                imageButton.setImageBitmap(createCloseButtonBitmap());
                imageButton.setPadding(0, 0, 0, 0);
                imageButton.setBackgroundDrawable(null);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        closeVideo();
                    }
                });

                frame.post(new Runnable() {
                    @Override
                    public void run() {
                        //Post in the parent's message queue to make sure the parent
                        //lays out its children before we call getHitRect()
                        Rect delegateArea = new Rect();
                        imageButton.getHitRect(delegateArea);
                        // Widens the touch area 15 pixels past the button's right and bottom
                        // edges; because the button is pinned top right, the extra width on the
                        // right falls into its 20-pixel margin.
                        delegateArea.right += 15;
                        delegateArea.bottom += 15;
                        // Each play call sets a new delegate on the frame, replacing the previous
                        // one.
                        frame.setTouchDelegate(new TouchDelegate(delegateArea, imageButton));
                    }

                });

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT);
                flp.topMargin = CLOSE_INDICATOR_MARGIN;
                flp.rightMargin = CLOSE_INDICATOR_MARGIN;
                frame.addView(imageButton, flp);
            }
    }

    /**
     * Decodes the embedded image and scales it by screen density so it keeps the same physical
     * size; at density 2.0 the result has twice the source width and height in pixels. Needs
     * activity to be set.
     */
    private Bitmap createCloseButtonBitmap() {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        byte[] decodedString = new byte[0];
        try {


            decodedString = Base64.decode(CLOSE_INDICATOR_GRAPHICS_ENCODED_STRING);
        } catch (IOException e1) {
            //The base64 data is embedded, so decoding is not expected to fail

        }
        Bitmap  bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                decodedString.length);

        float scaleRatio = metrics.density;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        // The filter flag set to true smooths the enlarged pixels rather than repeating them.
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }


    /**
     * Common exit for the close button, onCompletion and onError; onVideoExit runs before the view
     * is torn down.
     */
    public void closeVideo() {
        onVideoExit();
        removeVideoView();
    }

    @Override
    @JavascriptInterface
    public void play(final String url) {


        // JavaScript bridge methods are called off the UI thread, so all view work is posted
        // rather than done here.
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                // Also removes the child saved by setRootLayout, so the video view fills the frame
                // alone.
                frame.removeAllViews();
                // Routes player errors to onError, which closes the video.
                videoView.setOnErrorListener(FullscreenAdVideoController.this);
                frame.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));


                    displayVideoCloseButton();


                // A new controller on each call supplies play, pause and seek controls tied to the
                // current activity.
                MediaController mc = new MediaController(activity);
                videoView.setMediaController(mc);

               videoView.setVideoURI(Uri.parse(url));

                // Player state is read right after setVideoURI and before start, and only when
                // debug logging is on.
                if (Log.isLoggable(android.util.Log.DEBUG)) {
                    Log.e("videoView: getCurrentTime:" + getCurrentTime() + " canPause:" + canPause() + " canSeekBackward:"
                            + canSeekBackward() +" canSeekForward:" + canSeekForward()  +" getBufferPercentage:" + getBufferPercentage()
                            + " isPlaying:" + isPlaying() +" getDuration:" + getDuration());
                }

                videoView.requestFocus();
                videoView.start();
                videoStartedPlaying = true;
            }
        });





    }

    @JavascriptInterface
    public boolean videoStarted(){
        return videoStartedPlaying;
    }

    /**
     * Must run before play: it creates the video view that play and the other methods use and
     * subscribes this controller to its events.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;

        //set videoview
        videoView = new AdVideoView(activity);
        videoView.addListener(this);
    }

    public void setRootLayout(FrameLayout frame) {
        this.frame = frame;
        // Saves the frame's current first child so removeVideoView can put it back.
        childFrame = frame.getChildAt(0);

    }

    public void removeVideoView() {

        // Skipped when play never ran or the video was already removed, so the saved child is not
        // added a second time.
        if (videoStartedPlaying) {
            videoView.stopPlayback();
            videoStartedPlaying = false;
            frame.removeAllViews();
            frame.addView(childFrame);
        }
    }

    /**
     * Stops a playing video first. After this the fields are null, so later callbacks must check
     * videoView, as onCompletion does.
     */
    public void clearReferences(){
        removeVideoView();
        videoView.removeListener(this);
        videoView = null;
        activity = null;
        frame = null;
        childFrame = null;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();

        // Closing is posted; by the time it runs, clearReferences may have nulled videoView, which
        // the check covers.
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                if (videoView != null) closeVideo();
            }
        });
    }

    /**
     * Handle media-player-generated error.
     * *
     * @param mp The mediaplayer instance.
     * @param w The error type received.
     * @param e The extra error info as MediaPlayer.* int.
     */
    @Override
    public boolean onError(MediaPlayer mp, int w, int e) {
        // received an error - just log it in the error log
        // decode errors anyway
        MediaPlayerErrorCode what = MediaPlayerErrorCode.toEnum(w);
        // The extra code goes through the same table; any value not listed becomes UNEXPECTED.
        MediaPlayerErrorCode extra = MediaPlayerErrorCode.toEnum(e);

        Log.e("onError(): video cannot be played: what=" + what.name() + ", extra=" + extra.name());

        closeVideo();

        // Returning true reports the error to the player as handled.
        return true;
    }
}
