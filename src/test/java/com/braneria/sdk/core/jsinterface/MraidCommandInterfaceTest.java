/*
 * Calls the MRAID bridge of a banner's web view directly, as the page's script would, and checks
 * the result in the views, listeners, started intents and scripts sent to the page. setUp places
 * the banner in the activity's content so that expand and close have real parents to move the web
 * view between. Most bridge calls post their work, so each step idles the main looper before
 * checking, and the storePicture tests wait for their background work with waitFor. Every result
 * the page sees is read back with lastScript.
 */
package com.braneria.sdk.core.jsinterface;

import static com.braneria.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.braneria.sdk.AdTestSupport.RecordingListener;
import com.braneria.sdk.GSMobileBannerAdView;
import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.AdWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MraidCommandInterfaceTest {

    private Activity activity;
    private GSMobileBannerAdView banner;
    private AdWebView webView;
    private MraidCommandInterface bridge;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty event list.
     */
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner sits in a root set as the activity's content, which gives it a window and
        // lets expand move it to android.R.id.content.
        LinearLayout root = new LinearLayout(activity);
        banner = new GSMobileBannerAdView(activity, "app3");
        banner.addListener(listener);
        root.addView(banner);
        activity.setContentView(root);
        // Lets one second of posted main-looper work run so the banner's setup completes before
        // the bridge is used.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        webView = (AdWebView) banner.getChildAt(0);
        // The page finds the bridge under this name.
        bridge = (MraidCommandInterface) shadowOf(webView).getJavascriptInterface(AdModel.MRAID_BRIDGE_NAME);
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void sizesVersionAndFeatures() throws Exception {
        float density = activity.getResources().getDisplayMetrics().density;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals("2.0", bridge.getVersion());
        // Screen sizes are given in dp, rounded up; for example, 481 px at density 1.5 is 320.67,
        // which becomes 321.
        assertEquals(Math.ceil(screenWidth / density), new JSONObject(bridge.getScreenSize()).getInt("width"), 0);
        // The maximum size here has the same width as the screen.
        assertEquals(Math.ceil(screenWidth / density), new JSONObject(bridge.getMaxSize()).getInt("width"), 0);
        JSONObject position = new JSONObject(bridge.getDefaultPosition());
        // Robolectric lays a WebView out at 0x0, so only the top-left banner's corner is known here.
        assertEquals(0, position.getInt("x"));
        assertEquals(0, position.getInt("y"));
        // Before any resize, the current position equals the default one.
        assertEquals(position.toString(), new JSONObject(bridge.getCurrentPosition()).toString());
        assertTrue(bridge.supports("inlineVideo"));
        // inlineVideo is supported and sms is not.
        assertFalse(bridge.supports("sms"));
    }

    @Test
    public void resizeExpandAndCloseMoveTheAdAndTellListenersAndPage() {
        // Sizes are given in dp and truncated to pixels; at density 2, 100 x 40 becomes 200 x 80
        // and is recorded as "resize 200x80".
        bridge.resize("{\"width\":100,\"height\":40,\"offsetX\":10,\"offsetY\":5}");
        shadowOf(Looper.getMainLooper()).idle();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (100 * density), webView.getLayoutParams().width);
        assertTrue(listener.events.contains("resize " + (int) (100 * density) + "x" + (int) (40 * density)));
        // Offsets count from the default position, so the same resize again leaves the ad in place.
        // Robolectric does not lay a WebView out, so the test moves it where layout would put it.
        int left = ((FrameLayout.LayoutParams) webView.getLayoutParams()).leftMargin;
        // Shifts the view by its left margin to stand in for the layout pass.
        webView.offsetLeftAndRight(left);
        bridge.resize("{\"width\":100,\"height\":40,\"offsetX\":10,\"offsetY\":5}");
        shadowOf(Looper.getMainLooper()).idle();
        // The left margin is unchanged, since offsets are measured from the default position and
        // not from where the view now is.
        assertEquals(left, ((FrameLayout.LayoutParams) webView.getLayoutParams()).leftMargin);
        bridge.close();
        shadowOf(Looper.getMainLooper()).idle();
        // close after a resize returns the web view to the banner and reports collapse.
        assertSame(banner, webView.getParent());
        String resized = "resize " + (int) (100 * density) + "x" + (int) (40 * density);
        assertEquals("[" + resized + ", " + resized + ", collapse]", listener.events.toString());

        // expand moves the web view into the content root and tells the page its state is now
        // expanded.
        bridge.expand();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.findViewById(android.R.id.content), webView.getParent());
        assertEquals("EventHandler.broadcastEvent(\"stateChange\", \"expanded\");", lastScript());
        bridge.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(banner, webView.getParent());
        // The expand and its close add expansion and collapse, in that order.
        assertTrue(listener.events.toString().endsWith("expansion, collapse]"));

        // A bad resize goes back to the page as an error.
        bridge.resize("{\"width\":100}");
        shadowOf(Looper.getMainLooper()).idle();
        // A resize without height or offsets is reported through the page's error event, whose
        // last argument is the action name; the script is also the assertion's message, so a
        // failure shows it.
        assertTrue(lastScript(), lastScript().startsWith("EventHandler.broadcastEvent(\"error\"") && lastScript().endsWith("\"resize\");"));
    }

    @Test
    public void orientationCalendarVideoAndToast() throws Exception {
        // "landscape" maps to SENSOR_LANDSCAPE, and the lock afterwards is expected to set
        // PORTRAIT.
        bridge.requestOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        bridge.lockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Start and end are ISO-8601 times with an offset or Z, turned into UTC epoch
        // milliseconds; the description becomes the title extra.
        bridge.createCalendarEvent("{\"description\":\"Launch party\",\"location\":\"Hall\","
                + "\"start\":\"2030-05-06T10:30+02:00\",\"end\":\"2030-05-06T12:00Z\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Launch party", calendar.getStringExtra("title"));
        assertEquals(1904286600000L, calendar.getLongExtra("beginTime", 0)); // 2030-05-06 08:30 UTC
        assertEquals(1904299200000L, calendar.getLongExtra("endTime", 0));   // 2030-05-06 12:00 UTC

        bridge.playVideo("http://127.0.0.1/clip.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("http://127.0.0.1/clip.mp4", video.getDataString());

        bridge.toast("Hello from the ad");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello from the ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePictureAfterYesSavesItAndTellsThePage() throws Exception {
        // Writes a real 4x4 PNG into the files directory so storePicture has something it can
        // decode.
        File picture = new File(activity.getFilesDir(), "ad.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        bridge.storePicture(picture.getPath());
        // storePicture asks the user first, and the dialog appears only after background work,
        // hence the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming saves the image to external images in MediaStore and tells the page
        // imageSaved.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(resolver).getInsertStatements().get(0).getUri());
        assertEquals("EventHandler.broadcastEvent(\"imageSaved\");", lastScript());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as the platform does, to null
    public void storePictureOfWhatIsNoImageGoesBackAsAnError() throws Exception {
        // A file of plain text, which the native decoder turns into null.
        File notAPicture = new File(activity.getFilesDir(), "ad.png");
        FileOutputStream out = new FileOutputStream(notAPicture);
        out.write("not an image".getBytes("UTF-8"));
        out.close();

        bridge.storePicture(notAPicture.getPath());
        // The failure arrives asynchronously, so the wait is on the page's error script, whose
        // last argument names storePicture.
        waitFor(() -> lastScript() != null && lastScript().endsWith("\"storePicture\");"));
        assertTrue(lastScript(), lastScript().startsWith("EventHandler.broadcastEvent(\"error\""));
        // An image that cannot be decoded never brings up the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
