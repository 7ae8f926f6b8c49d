/*
 * Drives the fullscreen ad's video bridge the way page script would: it loads a fullscreen ad from
 * the in-process AdServer, displays it in GSFullscreenActivity, then calls play on the JavaScript
 * interface registered under VIDEO_BRIDGE_NAME. The video view goes over the ad in the web view's
 * grandparent layout with a close button above it; closing restores the ad view, and each step is
 * reported back to the page as an EventHandler.broadcastEvent call. A second test checks the
 * mapping from MediaPlayer error codes to MediaPlayerErrorCode.
 */
package com.braneria.sdk.core.video;

import static com.braneria.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.braneria.adserver.AdServer;
import com.braneria.sdk.GSFullscreenActivity;
import com.braneria.sdk.GSFullscreenAd;
import com.braneria.sdk.core.FullscreenAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdVideoControllerTest {

    @Test
    public void pagePlaysAVideoOverTheAdAndItsCloseButtonBringsTheAdBack() throws Exception {
        // AdServer and GSFullscreenAd.adToDisplay are static, so both are reset first or an ad
        // from another test could be shown instead.
        AdServer.getInstance().clear();
        GSFullscreenAd.adToDisplay = null;
        AdServer.getInstance().putAd("app5", AdServer.Format.FULLSCREEN, "<html><body>Video ad</body></html>");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GSFullscreenAd ad = new GSFullscreenAd(activity, "app5");
        ad.refresh();
        // refresh loads asynchronously; display is only called once the ad reports ready.
        waitFor(ad::isReady);
        ad.display();
        // Robolectric records the intent display() started instead of launching it, so the
        // fullscreen activity is built from that intent here.
        ActivityController<GSFullscreenActivity> screenController = Robolectric.buildActivity(GSFullscreenActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        GSFullscreenActivity screen = screenController.get();
        // The web view's grandparent is the layout the video controller adds its views to, so its
        // children are inspected below.
        FrameLayout root = (FrameLayout) ad.getWebView().getParent().getParent();

        // The page finds the controller under this name.
        AdVideoController controller =
                (AdVideoController) shadowOf(ad.getWebView()).getJavascriptInterface(GSFullscreenAd.VIDEO_BRIDGE_NAME);
        controller.play("http://127.0.0.1/clip.mp4");
        // Runs anything play queued on the main looper before the hierarchy is read; the lookups
        // below depend on it.
        shadowOf(Looper.getMainLooper()).idle();
        // While a video plays, the video view is child 0 and the close button is child 1.
        AdVideoView videoView = (AdVideoView) root.getChildAt(0);
        assertEquals("http://127.0.0.1/clip.mp4", shadowOf(videoView).getVideoURIString());
        assertTrue(((FullscreenAdVideoController) controller).videoStarted());
        assertEquals("EventHandler.broadcastEvent('video', 'play');", shadowOf(ad.getWebView()).getLastEvaluatedJavascript());

        ((ImageButton) root.getChildAt(1)).performClick();
        // After the close click only the ad view is left, and the ad's context is still the
        // fullscreen activity.
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof FullscreenAdView);
        assertSame(screen, ad.getActivityContext());
        assertEquals("EventHandler.broadcastEvent('video', 'exit');", shadowOf(ad.getWebView()).getLastEvaluatedJavascript());

        // Leaving the screen mid-video stops it, and a late player error finds nothing to close.
        controller.play("http://127.0.0.1/clip.mp4");
        // Same play path as above, so the new video view is again child 0.
        shadowOf(Looper.getMainLooper()).idle();
        videoView = (AdVideoView) root.getChildAt(0);
        // Pausing and stopping the activity must leave the video in the STOP state.
        screenController.pause().stop();
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
        ((FullscreenAdVideoController) controller).onError(null, MediaPlayer.MEDIA_ERROR_IO, 0);
    }

    @Test
    public void mediaPlayerErrorCodesAreNamed() {
        // Known MediaPlayer codes map to same-named constants; any other code, such as 12345, maps
        // to UNEXPECTED.
        assertEquals(MediaPlayerErrorCode.MEDIA_ERROR_IO, MediaPlayerErrorCode.toEnum(MediaPlayer.MEDIA_ERROR_IO));
        assertEquals(MediaPlayerErrorCode.MEDIA_ERROR_SERVER_DIED, MediaPlayerErrorCode.toEnum(MediaPlayer.MEDIA_ERROR_SERVER_DIED));
        assertEquals(MediaPlayerErrorCode.UNEXPECTED, MediaPlayerErrorCode.toEnum(12345));
    }
}
