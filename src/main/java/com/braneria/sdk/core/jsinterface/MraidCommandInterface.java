/*
 * Bridges MRAID 2.0 calls from ad JavaScript to Android views. Methods marked @JavascriptInterface
 * are called by the page; most post their work to the UI thread through UiThreadHandler and report
 * failures back with adModel.fireMraidError. Expand and resize move the ad's web view out of its
 * host layout into the activity content view and leave a placeholder behind, and adState records
 * which change is active so close can undo the right one. Positions are measured in pixels from
 * the view tree and converted to density-independent units before being returned as JSON. The
 * default position is captured lazily on first need and cleared by close.
 */
package com.braneria.sdk.core.jsinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.AdView;
import com.braneria.sdk.core.AdWebView;
import com.braneria.sdk.core.DeviceInfo;
import com.braneria.sdk.core.Log;
import com.braneria.sdk.core.UiThreadHandler;
import com.braneria.sdk.core.mraid.AdDimension;
import com.braneria.sdk.core.mraid.AdPosition;
import com.braneria.sdk.core.mraid.CalendarEventIntent;
import com.braneria.sdk.core.mraid.JsCalendarEvent;
import com.braneria.sdk.core.mraid.JsResizeProperty;
import com.braneria.sdk.utils.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

public class MraidCommandInterface {

    /**
     * Capability names the page may pass to supports; toString returns the exact lowercase or
     * camel-case string that is compared, so matching is case-sensitive.
     */
    public enum Feature {
        SMS("sms"),
        TEL("tel"),
        CALENDAR("calendar"),
        STORE_PICTURE("storePicture"),
        INLINE_VIDEO("inlineVideo");

        final String name;
        private Feature(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Layout state of the ad. In the shown code DEFAULT, RESIZED, EXPANDED and HIDDEN are
     * assigned; expand, resize and close all branch on it.
     */
    public enum MraidAdState {
        DEFAULT,
        LOADING,
        HIDDEN,
        RESIZED,
        EXPANDED,
    }

    /**
     * First child of the content view, saved by doExpand while the web view takes its place, and
     * put back by undoExpand.
     */
    private View rootView;
    /**
     * Layout params of rootView saved before it is detached, so undoExpand can re-add it with its
     * original sizing.
     */
    private ViewGroup.LayoutParams rootViewLayoutParams;
    /**
     * Empty frame put into the web view's old slot during resize so the host layout keeps the ad's
     * width and height while the ad floats above it.
     */
    public FrameLayout webViewPlaceHolder;
    /**
     * Host AdView the web view was taken from during expand; non-null only while expanded, which
     * undoExpand checks before restoring.
     */
    private AdView webViewParent;
    /**
     * Empty frame holding the web view's slot inside webViewParent while expanded.
     */
    private FrameLayout placeHolder;
    /**
     * Child index of the web view inside webViewParent, where undoExpand puts it back.
     */
    private int placeholderViewIndex;
    /**
     * Pixel position and size of the ad in its normal slot. It is null until lazyInitAdPosition
     * fills it, and close resets it so the next expand or resize measures again.
     */
    private AdPosition adDefaultPosition;

    private MraidAdState adState = MraidAdState.DEFAULT;
    private AdModel adModel;

    /**
     * Main content saved by wrapAdViewWithFrameLayout; during resize it is moved under
     * resizePlaceHolder and restored by undoResize.
     */
    private ViewGroup mainContentView;
    /**
     * Full-screen frame holding the main content and then the resized web view on top, added to
     * the content root while RESIZED.
     */
    private FrameLayout resizePlaceHolder;
    /**
     * Original parent of the web view during resize, with webViewIndex giving its slot there.
     */
    private ViewGroup webViewContainer;
    private int webViewIndex;
    private boolean orientationLocked;

    public MraidCommandInterface(final AdModel adModel) {
        this.adModel = adModel;
    }

    /**
     * Sums getLeft up the parent chain until the parent is the root view, giving the x offset from
     * the root. Example: view at 10 inside a parent at 40 whose parent is the root gives 50. A
     * detached view makes the cast fail, which getCurrentAdPosition and lazyInitAdPosition catch
     * and turn into the origin.
     */
    private int getLeftMargin(View v) {
        if (v.getParent() == v.getRootView()) {
            return v.getLeft();
        }
        return v.getLeft() + getLeftMargin((View) v.getParent());
    }

    /**
     * Same walk as getLeftMargin for the vertical axis, summing getTop of every ancestor below the
     * root.
     */
    private int getTopMargin(View v) {
        if (v.getParent() == v.getRootView()) {
            return v.getTop();
        }
        return v.getTop() + getTopMargin((View) v.getParent());
    }

    /**
     * Copies in 512-byte chunks until read returns -1. Any IOException becomes a RuntimeException
     * carrying only the message; neither stream is closed here.
     */
    private void copyStream(InputStream input, OutputStream output) {
        try {
            byte[] buf = new byte[512];
            while (true) {
                int count = input.read(buf, 0, 512);
                if (count == -1) {
                    break;
                }
                output.write(buf, 0, count);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Name suffixes, compared against the lower-cased file name, that mark a path as a local
     * image.
     */
    private final String[] IMAGE_EXTENSIONS = {"jpg", "png", "gif", "jpeg"};

    /**
     * True only when the path names an existing file whose lower-cased name ends with one of
     * IMAGE_EXTENSIONS, so "photo.JPG" qualifies. Anything else is treated as a URL by
     * storePicture.
     */
    private boolean isLocalImageFile(String uri) {
        File localFile = new File(uri);
        if (localFile.exists()) {
            String name = localFile.getName().toLowerCase();
            for (String ext : IMAGE_EXTENSIONS) {
                if (name.endsWith(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on a new thread because it may read from the network. It decodes the image first and
     * asks the user only when decoding succeeds; any failure, including a bad URL or an
     * undecodable image, is reported to the page as a storePicture error.
     */
    @JavascriptInterface
    public void storePicture(final String uri) {
        Runnable download = new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap b;
                    if (isLocalImageFile(uri)) {
                        b = BitmapFactory.decodeFile(uri);
                    } else {
                        InputStream is = new URL(uri).openStream();
                        b = BitmapFactory.decodeStream(is);
                        is.close();
                    }
                    // BitmapFactory returns null rather than throwing for data it cannot decode,
                    // so this turns that case into an exception and routes it to the shared error
                    // path.
                    if (b == null) {
                        throw new IOException("not a decodable image");
                    }

                    // Ask the user whether the image should be stored
                    saveOrCancel(uri, b);

                } catch (Exception e) {
                    adModel.fireMraidError(e.getMessage(), "storePicture");
                    Log.e("MRAID-2.0: storePicture(" + uri + ") failed due to exception: " + e.getMessage());
                }
            }
        };
        new Thread(download).start();
    }

    /**
     * Dialog work must run on the UI thread, so it is posted there from the download thread. It
     * needs an activity context to show a dialog; without one, nothing is shown and no event is
     * fired.
     */
    private void saveOrCancel(final String uri, final Bitmap bitmap) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final Context context = adModel.getActivityContext();
                if (context != null) {
                    final TextView msg = new TextView(context);
                    SpannableString text = new SpannableString("Do you want to save the following image " + uri + " to your gallery?");
                    // Turns the URL inside the message into a clickable link; the movement method
                    // set below is needed for the tap to open it.
                    Linkify.addLinks(text, Linkify.WEB_URLS);
                    msg.setText(text);
                    msg.setMovementMethod(LinkMovementMethod.getInstance());
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);


                    alert.setView(msg);
                    alert.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // insertImage returns the new content URI string, or null when
                                    // the insert fails, in which case no scan broadcast or saved
                                    // event is sent.
                                    String url = MediaStore.Images.Media.insertImage(adModel.getApplicationContext().getContentResolver(), bitmap, "noname", "noname");
                                    if ( url != null ) {
                                        // Asks the media scanner to rescan external storage so
                                        // gallery apps pick up the new image.
                                        context.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse( "file://" + Environment.getExternalStorageDirectory())));
                                        adModel.fireImageSaved();
                                    }

                                    // Each button recycles the bitmap, because it is no longer
                                    // needed once the user has answered.
                                    bitmap.recycle();
                                }
                            });
                    alert.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    bitmap.recycle();
                                    adModel.fireMraidError("User cancelled store picture", "storePicture");
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Prepares a resize by lifting the web view into an overlay. Both the main content and the web
     * view are moved into resizePlaceHolder, which covers the content root, and an empty frame of
     * the same size keeps the ad's slot in the host layout. Must run on the UI thread, since it
     * changes the view tree.
     */
    private void wrapAdViewWithFrameLayout() {
        AdWebView webView = adModel.getWebView();
        ViewGroup rootView = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);


        mainContentView = (ViewGroup) rootView.getChildAt(0);
        webViewContainer = (ViewGroup) webView.getParent();
        int count  = webViewContainer.getChildCount();
        // Records the web view's child index so undoResize can put it back in the same slot.
        for ( int i = 0; i < count; i++ ) {
            if ( webViewContainer.getChildAt(i) == webView ) {
                webViewIndex = i;
                break;
            }
        }

        DeviceInfo di = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
        Activity context = (Activity) rootView.getContext();

        // Offsets are measured before any view is removed, while the web view is still laid out in
        // its host.
        int left = getLeftMargin(webView);
        int top = getTopMargin(webView);

        // Margins count from the window top, but the overlay sits inside the content view, which
        // starts below the title and status bars unless fullscreen; subtracting that height keeps
        // the ad in place visually.
        if ( !di.isCurrentlyFullscreen(context) ) {
            int titleHeight = di.getTitleAndStatusBarHeight(context);
            top = top - titleHeight;
        }

        rootView.removeView(mainContentView);
        webViewContainer.removeView(webView);


        webViewPlaceHolder = new FrameLayout(webView.getContext());
        webViewContainer.addView(webViewPlaceHolder, webViewIndex, new FrameLayout.LayoutParams(webView.getWidth(), webView.getHeight()));

        resizePlaceHolder = new FrameLayout(webView.getContext());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(webView.getWidth(), webView.getHeight());

        // Main content is added before the web view so the web view is drawn above it inside the
        // overlay frame.
        resizePlaceHolder.addView(mainContentView);
        flp.leftMargin = left;
        flp.topMargin = top;
        resizePlaceHolder.addView(webView, flp);

        webView.startAnimation(createFadeInAnimation());
        rootView.addView(resizePlaceHolder);

        rootView.requestLayout();
        rootView.invalidate();
    }

    /**
     * Converts pixels to density-independent pixels with the live densityDpi: pixel / densityDpi *
     * 160, rounded down. Example: 300 px at 240 dpi gives 1.25 * 160 = 200 dp.
     */
    public int toDip(int pixel) {
        int dip = 0;
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
        DisplayMetrics updatedDisplayMetrics = deviceInfo.getUpdatedDisplayMetrics();

        double division = (double)pixel/updatedDisplayMetrics.densityDpi;
        dip = (int) Math.floor(division * DisplayMetrics.DENSITY_DEFAULT);

        return dip;
    }

    public int toPixel( int dip){
        return 0;
    }

    /**
     * Expands with no size given; both dimensions are FILL_PARENT, which getCorrectExpandDimension
     * keeps as fill.
     */
    @JavascriptInterface
    public void expand() {
        expand(null);
    }

    @JavascriptInterface
    public void expand(final String dimensionString) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Captures the default position before the web view is moved, so it reflects
                    // the host slot.
                    lazyInitAdPosition();
                    if (adState != MraidAdState.EXPANDED) {
                        if (adState == MraidAdState.RESIZED) {
                            undoResize();
                        }
                        if (dimensionString != null) {
                            AdDimension d = new AdDimension.Parser().parse(new JSONObject(dimensionString));
                            doExpand(d);
                        } else {
                            doExpand(new AdDimension(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                        }
                        // State changes only after doExpand returns without throwing, so a failed
                        // expand leaves the previous state.
                        adState = MraidAdState.EXPANDED;
                        adModel.setExpanded(true);
                    }
                } catch (Exception e) {
                    adModel.fireMraidError(e.getMessage(), "expand");
                    Log.e("MRAID-2.0: expanded ad failed " + e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adState == MraidAdState.RESIZED) {
                    Log.e("Are we undo resize here?");
                    undoResize();
                    adState = MraidAdState.DEFAULT;
                } else if (adState == MraidAdState.EXPANDED) {
                    undoExpand();
                    adState = MraidAdState.DEFAULT;
                } else if (adState == MraidAdState.DEFAULT) {
                    adState = MraidAdState.HIDDEN;
                }
                // Locks the same monitor as the synchronized getters, which the JavaScript bridge
                // may call off the UI thread, so they never observe the field mid-update.
                synchronized (MraidCommandInterface.this) {
                    adDefaultPosition = null;
                }
                requestOrientation("none");
            }
        });
    }

    @JavascriptInterface
    public void lockOrientation() {
        DeviceInfo di = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
        Activity a = (Activity) adModel.getActivityContext();
        if (a != null) {
            int requestedOrientation = di.getScreenOrientation(a);
            a.setRequestedOrientation(requestedOrientation);        // sets it to current orientation
        }
    }

    @JavascriptInterface
    public void requestOrientation(String orientation) {
        if (orientation.equals("portrait") || orientation.equals("landscape") || orientation.equals("none")) {
            Activity a = (Activity) adModel.getActivityContext();
            if (a != null) {
                if (orientation.equals("portrait")) {
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (orientation.equals("landscape")) {
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
    }

    /**
     * Reverses wrapAdViewWithFrameLayout: the overlay leaves the content root, the web view
     * returns to its original slot at its default size, and the main content goes back under the
     * content root. It acts only on the main thread and otherwise does nothing.
     */
    private void undoResize() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            WebView webView = adModel.getWebView();
            ViewGroup rootView = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
            rootView.removeView(resizePlaceHolder);

            resizePlaceHolder.removeView(webView);
            resizePlaceHolder.removeView(mainContentView);
            webViewContainer.removeView(webViewPlaceHolder);
            // Restores the ad at the size captured in adDefaultPosition, not its resized size, so
            // adDefaultPosition must still be set when this runs.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adDefaultPosition.getWidth(), adDefaultPosition.getHeight());
            webViewContainer.addView(webView, webViewIndex, lp);

            // Main content is re-added filling its parent rather than with its earlier layout
            // params.
            rootView.addView(mainContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            rootView.requestLayout();
            rootView.invalidate();

            resizePlaceHolder = null;
            webViewPlaceHolder = null;
            adModel.fireAdCollapse();
        }

    }

    /**
     * Reverses doExpand. It runs only on the main thread and only when webViewParent is set, so a
     * close after a failed expand changes nothing here.
     */
    private void undoExpand() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread() && webViewParent != null) {
            final AdWebView webView = adModel.getWebView();
            final ViewGroup parentViewGroup = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
            // Child 0 of the content view is the expanded web view placed there by doExpand;
            // removing it frees the content view for rootView.
            parentViewGroup.removeViewAt(0);

            webViewParent.removeView(placeHolder);
            webViewParent.addView(webView, placeholderViewIndex, new ViewGroup.LayoutParams(adDefaultPosition.getWidth(), adDefaultPosition.getHeight()));

            parentViewGroup.addView(rootView, rootViewLayoutParams);
            rootView = null;
            webViewParent = null;

            adModel.setExpanded(false);
            adModel.fireAdCollapse();
        }
    }

    @JavascriptInterface
    public void collapse() {
        close();
    }

    /**
     * Resizes on the UI thread from a JSON resize property, ignored while EXPANDED. The first
     * resize from DEFAULT wraps the ad in the overlay; later resizes reuse it.
     */
    @JavascriptInterface
    public void resize(final String str) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    lazyInitAdPosition();
                    if (adState != MraidAdState.EXPANDED) {
                        JsResizeProperty jrp = new JsResizeProperty.Parser().parse(new JSONObject(str));
                        // Offsets are applied to the original slot: from RESIZED the stored
                        // default position is used, so a second resize does not add to the first.
                        // The current position is read before wrapping, while the web view is
                        // still in its host.
                        AdPosition ap = adState == MraidAdState.RESIZED ? adDefaultPosition : getCurrentAdPosition();
                        if (adState == MraidAdState.DEFAULT) {
                            wrapAdViewWithFrameLayout();
                        }
                        adState = MraidAdState.RESIZED;


                        doResize(ap, jrp);
                    }
                } catch (Exception e) {
                    adModel.fireMraidError(e.getMessage(), "resize");
                    Log.e("MRAID-2.0: resize failed + " + e.getMessage());
                }
            }
        });
    }

    /**
     * Scales the page's dp values by the display density, rounding down, and places the web view
     * at the base position plus the offset. Example: density 2.0, offsetX 10, width 320 and base x
     * 100 give leftMargin 120 and width 640. The resize event reports these pixel values before
     * the view is moved.
     */
    private void doResize(AdPosition ap, JsResizeProperty jrp) {
        if (ThreadUtil.isUiThread()) {
            AdWebView webView = adModel.getWebView();
            // After wrapAdViewWithFrameLayout the parent is resizePlaceHolder, a FrameLayout, so
            // the margins set below position the ad inside the overlay.
            FrameLayout l = (FrameLayout) webView.getParent();

            DeviceInfo di = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
            float ratio = di.getDensity();

            int x_offset = (int)Math.floor(jrp.getOffsetX() * ratio);
            int y_offset = (int)Math.floor(jrp.getOffsetY() * ratio);
            int width = (int)Math.floor(jrp.getWidth() * ratio);
            int height = (int)Math.floor(jrp.getHeight() * ratio);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.leftMargin = ap.getX() + x_offset;
            lp.topMargin = ap.getY() + y_offset;

            AdPosition ap1 = new AdPosition(lp.leftMargin, lp.topMargin, width, height);
            adModel.fireAdResize(ap1);

            l.removeView(webView);
            l.addView(webView, lp);
            webView.setAnimation(createFadeInAnimation());

            l.requestLayout();
            l.invalidate();
        }
    }

    /**
     * Moves the web view into the content view in place of its first child. The original child and
     * its layout params are saved, and a placeholder with the ad's size holds its slot in the host
     * AdView. If the web view has no parent, the saved fields are cleared and nothing moves.
     */
    private void doExpand (AdDimension d) {
        if (ThreadUtil.isUiThread()) {
            final AdWebView webView = adModel.getWebView();
            final ViewGroup parentViewGroup = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
            rootView = parentViewGroup.getChildAt(0);
            rootViewLayoutParams = rootView.getLayoutParams();

            webViewParent = (AdView) webView.getParent();
            if (webViewParent == null) {
                rootView = null;
                webViewParent = null;
            } else {
                placeHolder = new FrameLayout(webView.getContext());
                int j = 0;
                int count = webViewParent.getChildCount();
                // Finds the web view's index; if it is not found, j ends at count and the
                // placeholder is appended.
                for (;j < count; j++) {
                    if (webViewParent.getChildAt(j) == webView) {
                        break;
                    }
                }
                placeholderViewIndex = j;

                // Inserting the placeholder at j shifts the web view to j + 1, so it is removed by
                // reference below rather than by index.
                webViewParent.addView(placeHolder, placeholderViewIndex, new ViewGroup.LayoutParams(webView.getWidth(), webView.getHeight()));

                d = getCorrectExpandDimension(d);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(d.getWidth(), d.getHeight());

                // Built from rootView's size before rootView is detached.
                AnimationSet as = createTranslateScaleAnimation(rootView);

                parentViewGroup.removeViewAt(0);
                webViewParent.removeView(webView);

                parentViewGroup.addView(webView, 0, params);
                webView.startAnimation(as);

                adModel.fireAdExpansion();
            }
        }
    }

    /**
     * Turns a requested size in dp into pixels, rounding up. Any non-positive request or one
     * larger than the maximum becomes FILL_PARENT. Example: density 2.0 and width 400 give 800 px;
     * if the max width is 720 px, the width becomes FILL_PARENT. FILL_PARENT as input is negative,
     * so it stays fill.
     */
    private AdDimension getCorrectExpandDimension(AdDimension d) {
        DeviceInfo di = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());

        float ratio = di.getDensity();
        int width = (int) Math.ceil(d.getWidth() * ratio);
        int height = (int) Math.ceil(d.getHeight() * ratio);

        AdDimension maxSize = getMaxSizeHelper();
        if (d.getWidth() <= 0 || width > maxSize.getWidth()) {
            width = ViewGroup.LayoutParams.FILL_PARENT;
        }
        if (d.getHeight() <= 0 || height > maxSize.getHeight()) {
            height = ViewGroup.LayoutParams.FILL_PARENT;
        }
        return new AdDimension(width, height);
    }

    /**
     * The view starts offset by half the content view's width and height at zero scale, then moves
     * to its place while growing to full size over 500 ms.
     */
    private AnimationSet createTranslateScaleAnimation(View rootView) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, rootView.getWidth() / 2,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, rootView.getHeight() / 2, Animation.ABSOLUTE, 0);
        translateAnimation.setDuration(500);

        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillBefore(false);
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(translateAnimation);
        as.addAnimation(scaleAnimation);
        return as;
    }

    /**
     * Fades the view from transparent to opaque over 3000 ms, slowing toward the end.
     */
    private AnimationSet createFadeInAnimation() {
        Animation a = new AlphaAnimation(0.00f, 1.00f);
        a.setInterpolator(new DecelerateInterpolator());
        // Set the Animation's duration
        a.setDuration(3000);

        AnimationSet as = new AnimationSet(false);
        as.addAnimation(a);
        return as;
    }

    @JavascriptInterface
    public void toast(final String msg) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(adModel.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void playVideo(final String uri) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri videoUri = Uri.parse(uri);
                    intent.setDataAndType(videoUri, "video/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adModel.getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    adModel.fireMraidError(e.getMessage(), "playVideo");
                }
            }
        });
    }

    @JavascriptInterface
    public void createCalendarEvent(final String str) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JsCalendarEvent event = new JsCalendarEvent.CalendarEventParser().parse(new JSONObject(str));
                    CalendarEventIntent.Creator creator = new CalendarEventIntent.Creator();
                    Intent c = creator.create(event);
                    adModel.getApplicationContext().startActivity(c);
                } catch (Exception e) {
                    adModel.fireMraidError(e.getMessage(), "createCalendarEvent");
                    Log.e("MRAID-2.0: parse calendar exception " + e.getMessage());
                }
            }
        });
    }

    /**
     * Converts a pixel position to dp by dividing by the density and rounding up. Example: x = 301
     * at density 2.0 gives ceil(150.5) = 151.
     */
    private AdPosition getScaledPosition(AdPosition position) {
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
        float ratio = deviceInfo.getDensity();

        int x = (int)Math.ceil(position.getX() / ratio);
        int y = (int)Math.ceil(position.getY() / ratio);
        int width = (int)Math.ceil(position.getWidth() / ratio);
        int height = (int)Math.ceil(position.getHeight() / ratio);
        return new AdPosition(x, y, width, height);
    }

    /**
     * Same dp conversion as getScaledPosition, for a width and height only.
     */
    private AdDimension getScaledDimension(AdDimension dimension) {
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
        float ratio = deviceInfo.getDensity();
        int width = (int)Math.ceil(dimension.getWidth() / ratio);
        int height = (int)Math.ceil(dimension.getHeight() / ratio);
        return new AdDimension(width, height);
    }

    /**
     * Measures where the ad is now, in pixels, using the same title-bar correction as
     * wrapAdViewWithFrameLayout. Any failure, such as a detached view, falls back to the origin
     * with the current size.
     */
    private AdPosition getCurrentAdPosition() {
        AdWebView webView = adModel.getWebView();
        AdPosition ap;
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(webView.getContext());
        try {
            View currentContent = webView.getRootView().findViewById(android.R.id.content);
            Activity a = (Activity) currentContent.getContext();
            int x = getLeftMargin(webView);
            int y;
            if (deviceInfo.isCurrentlyFullscreen(a)) {
                y = getTopMargin(webView);
            }
            else {
                y = getTopMargin(webView) - deviceInfo.getTitleAndStatusBarHeight(a);
            }

            ap = new AdPosition(x, y, webView.getWidth(), webView.getHeight());
        } catch (Exception e) {
            ap = new AdPosition(0, 0, webView.getWidth(), webView.getHeight());
        }

        return ap;
    }

    /**
     * Fills adDefaultPosition only when it is null, so the first measurement sticks until close
     * clears it; failures store the origin with the current size.
     */
    private void lazyInitAdPosition() {
        AdWebView webView = adModel.getWebView();
        AdPosition ap = adDefaultPosition;
        try {
            if (ap == null) {
                DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
                View currentContent = webView.getRootView().findViewById(android.R.id.content);
                Activity activity = (Activity) currentContent.getContext();
                int x = getLeftMargin(webView);
                int y;
                if (deviceInfo.isCurrentlyFullscreen(activity)) {
                    y = getTopMargin(webView);
                }
                else {
                    y = getTopMargin(webView) - deviceInfo.getTitleAndStatusBarHeight(activity);
                }
                adDefaultPosition = new AdPosition(x, y, webView.getWidth(), webView.getHeight());
            }
        }
        catch (Exception e) {
            adDefaultPosition = new AdPosition(0, 0, webView.getWidth(), webView.getHeight());
        }
    }

    @JavascriptInterface
    public synchronized String getCurrentPosition() {
        AdPosition c = getCurrentAdPosition();
        JSONObject jObject = new JSONObject(getScaledPosition(c).toMap());
        return jObject.toString();
    }

    @JavascriptInterface
    public synchronized String getDefaultPosition() {
        lazyInitAdPosition();
        JSONObject jObject = new JSONObject(getScaledPosition(adDefaultPosition).toMap());
        return jObject.toString();
    }

    /**
     * Largest area the ad may take, in pixels: the full screen width, and the screen height minus
     * the title and status bars unless fullscreen. On any failure it falls back to the whole
     * screen.
     */
    private AdDimension getMaxSizeHelper() {
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
        AdDimension d;
        try {
            AdWebView webView = adModel.getWebView();
            View currentContent = webView.getRootView().findViewById(android.R.id.content);
            Activity activity = (Activity) currentContent.getContext();
            int w;
            int h;
            if(deviceInfo.isCurrentlyFullscreen(activity)) {
                w = deviceInfo.getWidthPixels();
                h = deviceInfo.getHeightPixels();
            }
            else {
                w = deviceInfo.getWidthPixels();
                h = deviceInfo.getHeightPixels() - deviceInfo.getTitleAndStatusBarHeight(activity);
            }
            Log.e("getMaxSizeHelper: w=" + w + ", h=" + h);
            d = new AdDimension(w, h);
        } catch (Exception e) {
            d = new AdDimension(deviceInfo.getWidthPixels(), deviceInfo.getHeightPixels());
        }

        return d;
    }

    @JavascriptInterface
    public String getMaxSize() {
        JSONObject jObject = new JSONObject(getScaledDimension(getMaxSizeHelper()).toMap());
        return jObject.toString();
    }

    /**
     * Screen size in pixels as reported by DeviceInfo, with no bar correction.
     */
    private AdDimension getScreenSizeHelper() {
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
        int width = deviceInfo.getWidthPixels();
        int height = deviceInfo.getHeightPixels();
        return new AdDimension(width, height);
    }

    @JavascriptInterface
    public String getScreenSize() {
        JSONObject jObject = new JSONObject(getScaledDimension(getScreenSizeHelper()).toMap());
        return jObject.toString();
    }

    @JavascriptInterface
    public String getVersion() {
        String mraidVersion = "2.0";
        return mraidVersion;
    }

    @JavascriptInterface
    public boolean supports(String featureName) {
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(adModel.getApplicationContext());
        boolean isSupported = false;

        if (featureName.equals(Feature.SMS.toString())) {
            isSupported = deviceInfo.hasSmsSupport();
        } else if (featureName.equals(Feature.TEL.toString())) {
            isSupported = deviceInfo.hasTelSupport();
        } else if (featureName.equals(Feature.CALENDAR.toString())) {
            isSupported = deviceInfo.hasCalendarSupport();
        } else if (featureName.equals(Feature.INLINE_VIDEO.toString())) {
            isSupported = deviceInfo.hasHtml5VideoSupport();
        } else if (featureName.equals(Feature.STORE_PICTURE.toString())) {
            isSupported = deviceInfo.hasStorePictureSupport();
        }

        return isSupported;
    }
}
