/*
 * Runs full-screen ads under Robolectric, from fetch to GSFullscreenActivity and back.
 * GSFullscreenAd.display hands the ad to the activity through the static adToDisplay field and
 * starts the activity, which the tests then build from the recorded intent. The tests check
 * orientation and close messages between the activity and the page, failure when there is no
 * inventory, a single display per fetch, and the camera path that saves a picture to MediaStore.
 * The static field is reset around each test because it outlives any one activity.
 */
package com.braneria.sdk;

import static com.braneria.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.braneria.adserver.AdServer;
import com.braneria.sdk.AdTestSupport.RecordingListener;
import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.AdWebView;
import com.braneria.sdk.core.FullscreenAdView;
import com.braneria.sdk.core.camera.CameraPreview;
import com.braneria.sdk.core.jsinterface.MraidCommandInterface;
import com.minevex.libads.AdSlot;
import com.minevex.libads.InterstitialAdSlot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class GSFullscreenAdTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        AdServer.getInstance().clear();
        // adToDisplay is static and shared by every test, so it is cleared both before and after
        // each one.
        GSFullscreenAd.adToDisplay = null;
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        GSFullscreenAd.adToDisplay = null;
    }

    @Test
    public void interstitialSlotShowsTheAdFullScreenAndThePagesCloseFinishesIt() throws Exception {
        AdServer.getInstance().putAd("app2", AdServer.Format.FULLSCREEN, "<html><body>Full</body></html>");
        InterstitialAdSlot slot = new InterstitialAdSlot(activity);
        slot.setProviderId(AdSlot.Provider.CONVERSANT, "app2");
        slot.setProviderOrder(new AdSlot.Provider[] {AdSlot.Provider.CONVERSANT});
        slot.setupAds();
        // The slot is expected to start GSFullscreenActivity once the ad is fetched, and the test
        // waits for that start.
        slot.startAutoShow(0);
        // peek leaves the recorded intent in place, and getNextStartedActivity below takes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GSFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        // display stores the ad in the static field for the activity to read.
        GSFullscreenAd ad = GSFullscreenAd.adToDisplay;
        RecordingListener listener = new RecordingListener();
        // Added after the fetch, so this listener sees only the events that follow, such as
        // dismissal.
        ad.addListener(listener);

        // setup takes the activity through create, start and resume using the same intent the ad
        // sent.
        ActivityController<GSFullscreenActivity> controller =
                Robolectric.buildActivity(GSFullscreenActivity.class, intent).setup();
        AdWebView webView = ad.getWebView();
        assertTrue(webView.getParent() instanceof FullscreenAdView);
        // While the activity is being set up, the page is told the current rotation, 0 here.
        assertEquals("EventHandler.broadcastEvent('orientationchange', 0);", shadowOf(webView).getLastEvaluatedJavascript());

        // Turning the screen goes to the page.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Copies the current configuration and switches it to landscape; with the display already
        // rotated, the page should now get 90.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals("EventHandler.broadcastEvent('orientationchange', 90);", shadowOf(webView).getLastEvaluatedJavascript());

        // Back asks the page to close; the page's close through the bridge finishes the screen.
        controller.get().onBackPressed();
        assertEquals("mraid.close();", shadowOf(webView).getLastEvaluatedJavascript());
        // Back alone does not finish the activity; the page decides by closing.
        assertFalse(controller.get().isFinishing());
        MraidCommandInterface bridge =
                (MraidCommandInterface) shadowOf(webView).getJavascriptInterface(AdModel.MRAID_BRIDGE_NAME);
        // Calls the bridge directly, as the page's script would.
        bridge.close();
        // The close is posted to the main looper, so the activity finishes only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());

        // Destroying the activity is expected to clear the static field, report dismissal and
        // leave the ad not ready, so it must be fetched again before the next display.
        controller.pause().stop().destroy();
        assertNull(GSFullscreenAd.adToDisplay);
        assertTrue(listener.events.contains("dismissal"));
        assertFalse(ad.isReady());
    }

    @Test
    public void noAdMeansNothingToDisplay() throws Exception {
        // A bare ad with no slot, for app2, which has no page yet because setUp cleared the
        // server.
        GSFullscreenAd ad = new GSFullscreenAd(activity, "app2");
        RecordingListener listener = new RecordingListener();
        ad.addListener(listener);
        // Nothing has been fetched, so display refuses.
        assertFalse(ad.display());

        ad.refresh();
        waitFor(() -> !listener.events.isEmpty());
        // With no page for app2 and the full-screen format, the fetch fails with NO_INVENTORY and
        // the ad stays unready.
        assertEquals(GSAdErrorCode.NO_INVENTORY, listener.errorCode);
        assertFalse(ad.isReady());
        assertFalse(ad.display());
        // A refused display starts no activity and leaves the static field empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(GSFullscreenAd.adToDisplay);

        // A fetched ad is shown once at a time.
        AdServer.getInstance().putAd("app2", AdServer.Format.FULLSCREEN, "<html></html>");
        ad.refresh();
        waitFor(ad::isReady);
        // The first display succeeds and hands this ad over through the static field.
        assertTrue(ad.display());
        assertSame(ad, GSFullscreenAd.adToDisplay);
        // A second display before any refresh fails, so exactly one activity start is recorded
        // below.
        assertFalse(ad.display());
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void cameraAdSavesTheCompositePictureAndTellsThePage() throws Exception {
        AdServer.getInstance().putAd("app2", AdServer.Format.FULLSCREEN, "<html><body>Camera</body></html>");
        GSFullscreenAd ad = new GSFullscreenAd(activity, "app2");
        ad.refresh();
        waitFor(ad::isReady);
        assertTrue(ad.display());
        ActivityController<GSFullscreenActivity> controller = Robolectric.buildActivity(
                GSFullscreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        GSFullscreenActivity screen = controller.get();

        // The page's camera calls end in these two activity methods.
        screen.openCameraPreview(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview is expected to have opened camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The preview is added somewhere inside the window, so the decor view tree is searched for
        // it.
        View preview = findView(screen.getWindow().getDecorView(), CameraPreview.class);
        // The preview fills the screen, in pixels.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, preview.getLayoutParams().width);
        assertEquals(screen.getResources().getDisplayMetrics().heightPixels, preview.getLayoutParams().height);
        // The composite is expected to be inserted into external images in MediaStore, and the
        // page told imageSaved.
        screen.takeScreenshot();

        ContentResolver resolver = app.getContentResolver();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(resolver).getInsertStatements().get(0).getUri());
        assertEquals("EventHandler.broadcastEvent(\"imageSaved\");", shadowOf(ad.getWebView()).getLastEvaluatedJavascript());
        controller.pause().stop().destroy(); // stops the autofocus timer
    }

    /**
     * Searches depth-first in pre-order, returning the first view of the type, which may be the
     * given view itself, or null when none matches.
     */
    private static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
